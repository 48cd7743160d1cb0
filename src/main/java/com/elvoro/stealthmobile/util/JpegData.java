/*
 * Carries one captured JPEG: the buffer, the count of valid leading bytes, and the picture width
 * and height.
 */
package com.elvoro.stealthmobile.util;

class JpegData {
	public byte[] jpegBuffer = null;
	public int jpegSize = 0;
	public int picWidth = 0;
	public int picHeight = 0;
}
