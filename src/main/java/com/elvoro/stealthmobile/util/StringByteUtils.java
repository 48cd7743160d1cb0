package com.elvoro.stealthmobile.util;

import java.io.UnsupportedEncodingException;

/**
 * Byte and string conversions for SDK buffers.
 */
public class StringByteUtils {

	/**
	 * Decodes UTF-8 bytes (e.g. an XML reply of the device) into a String.
	 */
	public static String byteTOString(byte[] bytes) throws UnsupportedEncodingException {
		// "UTF-8" is always supported, and malformed bytes become U+FFFD instead of throwing.
		return new String(bytes, "UTF-8");
	}
}
