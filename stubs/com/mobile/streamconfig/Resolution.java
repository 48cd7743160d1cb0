/*
 * Stand-in for the stream configuration library: one resolution a stream of the DVR accepts, with
 * the frame rates and bitrates it accepts, read from the ability XML.
 */
package com.mobile.streamconfig;

public class Resolution {
	private final int mIndex;
	private final String mName;
	private final int mPixels;
	private final FrameRate[] mFrameRates;
	private final Bitrate[] mBitrates;

	Resolution(int index, String name, int pixels, FrameRate[] frameRates, Bitrate[] bitrates) {
		mIndex = index;
		mName = name;
		mPixels = pixels;
		mFrameRates = frameRates;
		mBitrates = bitrates;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getName() {
		return mName;
	}

	/** In the ability's order: lowest rate first. */
	public FrameRate[] getFrameRates() {
		return mFrameRates;
	}

	public Bitrate[] getBitrates() {
		return mBitrates;
	}

	/** Width times height, 0 when the ability gave no size. */
	int getPixels() {
		return mPixels;
	}
}
