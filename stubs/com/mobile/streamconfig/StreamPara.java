/*
 * Stand-in for the stream configuration library: the resolution, frame rate and bitrate of the
 * main (0) and sub (1) stream of a channel, as read from its compression config. A bitrate is an
 * index of the ability, or a custom kbps value (GetBitrate then answers -1).
 */
package com.mobile.streamconfig;

public class StreamPara {
	private final int[] mResolution = new int[2];
	private final int[] mFrameRate = new int[2];
	private final int[] mBitrate = new int[2];
	private final int[] mBitrateValue = new int[2];

	StreamPara() {
	}

	public int GetResolution(int stream) {
		return mResolution[stream];
	}

	public int GetFrameRate(int stream) {
		return mFrameRate[stream];
	}

	public int GetBitrate(int stream) {
		return mBitrate[stream];
	}

	/** The bitrate in kbps (the custom value, or that of the listed bitrate). */
	public int GetBitrateValue(int stream) {
		return mBitrateValue[stream];
	}

	public void SetResolution(int stream, int index) {
		mResolution[stream] = index;
	}

	public void SetFrameRate(int stream, int index) {
		mFrameRate[stream] = index;
	}

	public void SetBitrate(int stream, int index) {
		mBitrate[stream] = index;
	}

	public void SetBitrateValue(int stream, int kbps) {
		mBitrate[stream] = -1;
		mBitrateValue[stream] = kbps;
	}
}
