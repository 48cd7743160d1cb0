/*
 * Stand-in for the stream configuration library: one bitrate a resolution of the DVR accepts
 * (index as used in the compression config, display name, kbps), read from the ability XML.
 */
package com.mobile.streamconfig;

public class Bitrate {
	private final int mIndex;
	private final String mName;
	private final int mKbps;

	Bitrate(int index, String name, int kbps) {
		mIndex = index;
		mName = name;
		mKbps = kbps;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getName() {
		return mName;
	}

	int getKbps() {
		return mKbps;
	}
}
