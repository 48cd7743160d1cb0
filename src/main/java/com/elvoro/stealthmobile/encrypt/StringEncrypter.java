package com.elvoro.stealthmobile.encrypt;

import android.util.Base64;

import com.elvoro.stealthmobile.md5.BASE64Encoder;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Encrypts strings (device passwords) with DESede and the given key; the first 24 bytes of the
 * key string's UTF-8 form are the key. The cipher runs in ECB mode with PKCS5
 * padding. encrypt gives the Base64 text of the cipher text of the string's UTF-8
 * bytes; decrypt reverses it.
 */
public class StringEncrypter {
	public static final String DESEDE_ENCRYPTION_SCHEME = "DESede";

	private static final String UNICODE_FORMAT = "UTF-8";

	private SecretKey mKey;
	private String mTransformation;

	public StringEncrypter(String encryptionScheme, String encryptionKey) throws EncryptionException {
		try {
			// DESedeKeySpec needs at least 24 bytes and ignores the rest. A shorter key fails here
			// and comes out as an EncryptionException.
			byte[] keyAsBytes = encryptionKey.getBytes(UNICODE_FORMAT);
			if (!DESEDE_ENCRYPTION_SCHEME.equals(encryptionScheme)) {
				throw new EncryptionException("Encryption scheme not supported: " + encryptionScheme);
			}
			KeySpec keySpec = new DESedeKeySpec(keyAsBytes);
			mKey = SecretKeyFactory.getInstance(encryptionScheme).generateSecret(keySpec);
			mTransformation = encryptionScheme + "/ECB/PKCS5Padding";
		} catch (EncryptionException e) {
			// Passed on as it is, so the scheme message is not wrapped in a second exception.
			throw e;
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	public String encrypt(String unencryptedString) throws EncryptionException {
		try {
			// A new Cipher for each call, so no Cipher instance is shared between calls.
			Cipher cipher = Cipher.getInstance(mTransformation);
			cipher.init(Cipher.ENCRYPT_MODE, mKey);
			// A null string fails here and is thrown as an EncryptionException.
			byte[] cipherText = cipher.doFinal(unencryptedString.getBytes(UNICODE_FORMAT));
			return new BASE64Encoder().encode(cipherText);
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	public String decrypt(String encryptedString) throws EncryptionException {
		try {
			Cipher cipher = Cipher.getInstance(mTransformation);
			cipher.init(Cipher.DECRYPT_MODE, mKey);
			// Base64.DEFAULT also accepts line breaks in the text. A wrong key or damaged text
			// usually fails the padding check and is thrown as an EncryptionException.
			byte[] clearText = cipher.doFinal(Base64.decode(encryptedString, Base64.DEFAULT));
			return new String(clearText, UNICODE_FORMAT);
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	public static class EncryptionException extends Exception {
		private static final long serialVersionUID = 1L;

		public EncryptionException(String message) {
			super(message);
		}

		public EncryptionException(Throwable t) {
			super(t);
		}
	}
}
