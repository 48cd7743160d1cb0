/*
 * Stand-in for the talk audio codec library. Frames per kind (16-bit mono PCM in, code out):
 *   0 (G722, 16 kHz): 1280 bytes -> 80, 1 (G711 u-law) and 2 (G711 A-law, 8 kHz): 320 bytes -> 160,
 *   3 (G726, 8 kHz): 640 bytes -> 80.
 * Kinds 1 and 2 are real G.711. Kinds 0 and 3 stand in with u-law of the mean of every 8 or 4 samples,
 * decoded by repeating each sample; the DVR stand-in sends the same code.
 * Only whole frames are coded; the result is the number of bytes written, or -1 on a bad handle or argument.
 */
package com.hik.audiocodec;

import java.util.HashMap;
import java.util.Map;

public class AudioCodec {
	private static final int[] PCM_FRAME = {1280, 320, 320, 640};
	private static final int[] CODE_FRAME = {80, 160, 160, 80};

	private static AudioCodec sInstance;

	private final Map<Integer, Integer> mEncoders = new HashMap<>();
	private final Map<Integer, Integer> mDecoders = new HashMap<>();
	private int mNextHandle;

	public static synchronized AudioCodec getInstance() {
		if (sInstance == null) {
			sInstance = new AudioCodec();
		}
		return sInstance;
	}

	public synchronized int OpenAudioEncoder(int nAudioType) {
		return open(mEncoders, nAudioType);
	}

	public synchronized int CloseAudioEncoder(int nHandle) {
		return (mEncoders.remove(nHandle) == null) ? -1 : 0;
	}

	public synchronized int OpenAudioDecoder(int nAudioType) {
		return open(mDecoders, nAudioType);
	}

	public synchronized int CloseAudioDecoder(int nHandle) {
		return (mDecoders.remove(nHandle) == null) ? -1 : 0;
	}

	public int EncodeAudioData(int nHandle, byte[] pInBuf, int nInLen, byte[] pOutBuf) {
		Integer kind;
		synchronized (this) {
			kind = mEncoders.get(nHandle);
		}
		if (kind == null || pInBuf == null || pOutBuf == null || nInLen < 0 || nInLen > pInBuf.length) {
			return -1;
		}
		// Real G.722 and G.726 are ADPCM codes, G.722 over two sub-bands, so a real decoder of
		// either cannot read what kinds 0 and 3 give here; for kinds 1 and 2 group is 320 / 2 /
		// 160 = 1, one byte per sample.
		int group = PCM_FRAME[kind] / 2 / CODE_FRAME[kind];
		int frames = Math.min(nInLen / PCM_FRAME[kind], pOutBuf.length / CODE_FRAME[kind]);
		int codes = frames * CODE_FRAME[kind];
		for (int i = 0; i < codes; i++) {
			int sum = 0;
			for (int j = 0; j < group; j++) {
				int at = (i * group + j) * 2;
				sum += (short) ((pInBuf[at] & 0xff) | (pInBuf[at + 1] << 8));
			}
			int sample = sum / group;
			pOutBuf[i] = (kind == 2) ? linearToAlaw(sample) : linearToUlaw(sample);
		}
		return codes;
	}

	public int DecodeAudioData(int nHandle, byte[] pInBuf, int nInLen, byte[] pOutBuf) {
		Integer kind;
		synchronized (this) {
			kind = mDecoders.get(nHandle);
		}
		if (kind == null || pInBuf == null || pOutBuf == null || nInLen < 0 || nInLen > pInBuf.length) {
			return -1;
		}
		int group = PCM_FRAME[kind] / 2 / CODE_FRAME[kind];
		int frames = Math.min(nInLen / CODE_FRAME[kind], pOutBuf.length / PCM_FRAME[kind]);
		int codes = frames * CODE_FRAME[kind];
		for (int i = 0; i < codes; i++) {
			int sample = (kind == 2) ? alawToLinear(pInBuf[i]) : ulawToLinear(pInBuf[i]);
			for (int j = 0; j < group; j++) {
				int at = (i * group + j) * 2;
				pOutBuf[at] = (byte) sample;
				pOutBuf[at + 1] = (byte) (sample >> 8);
			}
		}
		return frames * PCM_FRAME[kind];
	}

	private int open(Map<Integer, Integer> codecs, int kind) {
		if (kind < 0 || kind >= PCM_FRAME.length) {
			return -1;
		}
		int handle = mNextHandle++;
		codecs.put(handle, kind);
		return handle;
	}

	private static byte linearToUlaw(int sample) {
		int sign = (sample < 0) ? 0x80 : 0;
		int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (magnitude >> (exponent + 3)) & 0x0f;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	private static int ulawToLinear(byte code) {
		int u = ~code & 0xff;
		int magnitude = ((((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4)) - 0x84;
		return ((u & 0x80) != 0) ? -magnitude : magnitude;
	}

	private static byte linearToAlaw(int sample) {
		int sign = (sample >= 0) ? 0x80 : 0;
		int magnitude = Math.min(Math.abs(sample), 32767) >> 3;
		int code;
		if (magnitude < 32) {
			code = magnitude >> 1;
		} else {
			int exponent = 1;
			while (magnitude >= (64 << (exponent - 1)) && exponent < 7) {
				exponent++;
			}
			code = (exponent << 4) | ((magnitude >> exponent) & 0x0f);
		}
		return (byte) ((sign | code) ^ 0x55);
	}

	private static int alawToLinear(byte code) {
		int a = (code ^ 0x55) & 0xff;
		int exponent = (a & 0x70) >> 4;
		int magnitude = ((a & 0x0f) << 4) + 8;
		if (exponent != 0) {
			magnitude = (magnitude + 0x100) << (exponent - 1);
		}
		return ((a & 0x80) != 0) ? magnitude : -magnitude;
	}
}
