/*
 * Stand-in for the stream packing converter used to record RTP-packed streams: it writes the stream
 * header, with its system format byte (8) set to the target format, and then every data block it is
 * given, unchanged, to the file it is given. Create refuses a header that is not the DVR stand-in's
 * (40 bytes starting "SIMH").
 */
package com.hik.streamconvert;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class StreamConvert {
	/** Receives the converted data as it is written, when given to Start. */
	public interface StreamConvertCB {
		void onConvertData(int nHandle, byte[] pData, int nSize);
	}

	private static final int HEADER_SIZE = 40;

	private static StreamConvert sInstance;

	private final Map<Integer, Conversion> mConversions = new HashMap<>();
	private int mNextHandle;

	private static class Conversion {
		byte[] header;
		StreamConvertCB callBack;
		OutputStream out;
	}

	public static synchronized StreamConvert getInstance() {
		if (sInstance == null) {
			sInstance = new StreamConvert();
		}
		return sInstance;
	}

	public synchronized int Create(byte[] pHeader, int nHeaderLen, int nTargetType) {
		if (pHeader == null || nHeaderLen < HEADER_SIZE || pHeader.length < HEADER_SIZE
				|| pHeader[0] != 'S' || pHeader[1] != 'I' || pHeader[2] != 'M' || pHeader[3] != 'H'
				|| nTargetType < 1 || nTargetType > 255) {
			return -1;
		}
		Conversion c = new Conversion();
		c.header = java.util.Arrays.copyOf(pHeader, HEADER_SIZE);
		c.header[8] = (byte) nTargetType;
		int handle = mNextHandle++;
		mConversions.put(handle, c);
		return handle;
	}

	public synchronized boolean Start(int nHandle, StreamConvertCB pCallBack, String sFileName) {
		Conversion c = mConversions.get(nHandle);
		if (c == null || c.out != null) {
			return false;
		}
		c.callBack = pCallBack;
		return open(nHandle, c, sFileName);
	}

	public synchronized boolean InputData(int nHandle, int nDataType, byte[] pData, int nSize) {
		Conversion c = mConversions.get(nHandle);
		if (c == null || c.out == null || pData == null || nSize < 0 || nSize > pData.length) {
			return false;
		}
		return write(nHandle, c, pData, nSize);
	}

	/** Closes the current file and goes on in a new one, which starts with the header again. */
	public synchronized boolean ManualSwitch(int nHandle, String sFileName) {
		Conversion c = mConversions.get(nHandle);
		if (c == null || c.out == null) {
			return false;
		}
		close(c);
		return open(nHandle, c, sFileName);
	}

	public synchronized boolean Stop(int nHandle) {
		Conversion c = mConversions.get(nHandle);
		if (c == null || c.out == null) {
			return false;
		}
		return close(c);
	}

	public synchronized boolean Release(int nHandle) {
		Conversion c = mConversions.remove(nHandle);
		if (c == null) {
			return false;
		}
		close(c);
		return true;
	}

	private boolean open(int handle, Conversion c, String fileName) {
		if (fileName == null) {
			return false;
		}
		try {
			c.out = new BufferedOutputStream(new FileOutputStream(fileName));
		} catch (IOException e) {
			return false;
		}
		return write(handle, c, c.header, c.header.length);
	}

	private boolean write(int handle, Conversion c, byte[] data, int size) {
		try {
			c.out.write(data, 0, size);
		} catch (IOException e) {
			return false;
		}
		if (c.callBack != null) {
			c.callBack.onConvertData(handle, data, size);
		}
		return true;
	}

	private boolean close(Conversion c) {
		if (c.out == null) {
			return true;
		}
		try {
			c.out.close();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			c.out = null;
		}
	}
}
