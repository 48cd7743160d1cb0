package com.elvoro.stealthmobile.md5;

/**
 * Base64 encoder with the standard alphabet and '=' padding. The output is a single line, with
 * no line breaks, so it can go into an HTTP header (e.g. Basic authorization).
 */
public class BASE64Encoder {
	private static final char[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	public String encode(byte[] data) {
		// Exact output length: four characters per started three-byte group, so 5 bytes give 8.
		// Null data throws.
		StringBuilder out = new StringBuilder(((data.length + 2) / 3) * 4);
		int i = 0;
		// Three bytes give four characters.
		while (i + 3 <= data.length) {
			// "& 0xff" undoes Java's byte sign extension, so 0x80 counts as 128, not -128.
			int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8) | (data[i + 2] & 0xff);
			out.append(ALPHABET[(n >> 18) & 0x3f]);
			out.append(ALPHABET[(n >> 12) & 0x3f]);
			out.append(ALPHABET[(n >> 6) & 0x3f]);
			out.append(ALPHABET[n & 0x3f]);
			i += 3;
		}
		int rest = data.length - i;
		// One leftover byte fills two characters (its 8 bits plus 4 zero bits) and two pads; two
		// bytes fill three characters and one pad.
		if (1 == rest) {
			int n = (data[i] & 0xff) << 16;
			out.append(ALPHABET[(n >> 18) & 0x3f]);
			out.append(ALPHABET[(n >> 12) & 0x3f]);
			out.append("==");
		} else if (2 == rest) {
			int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8);
			out.append(ALPHABET[(n >> 18) & 0x3f]);
			out.append(ALPHABET[(n >> 12) & 0x3f]);
			out.append(ALPHABET[(n >> 6) & 0x3f]);
			out.append('=');
		}
		return out.toString();
	}
}
