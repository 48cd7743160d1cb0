/*
 * Stand-in for the stream configuration library: one frame rate a resolution of the DVR accepts
 * (index as used in the compression config, display name), read from the ability XML.
 */
package com.mobile.streamconfig;

public class FrameRate {
	private final int mIndex;
	private final String mName;

	FrameRate(int index, String name) {
		mIndex = index;
		mName = name;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getName() {
		return mName;
	}
}
