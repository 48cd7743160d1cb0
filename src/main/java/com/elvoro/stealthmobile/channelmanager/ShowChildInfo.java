/*
 * Holds one channel's device id, channel type and number, and display name, plus a selected flag
 * that starts false. The list adapter reads the flag for the check box and the badge, and the
 * group's all and some checks count it.
 */
package com.elvoro.stealthmobile.channelmanager;

/**
 * A channel row of a channel list, with its selected state.
 */
public class ShowChildInfo {
	private long mDeviceID;
	private int mChannelType;
	private int mChannelNo;
	private String mName;
	/**
	 * Only setItemSelected changes it.
	 */
	private boolean mIsItemSelected = false;

	public ShowChildInfo(long deviceID, int channelType, int channelNo, String name) {
		mDeviceID = deviceID;
		mChannelType = channelType;
		mChannelNo = channelNo;
		mName = name;
	}

	public long getDeviceID() {
		return mDeviceID;
	}

	public int getChannelType() {
		return mChannelType;
	}

	public int getChannelNo() {
		return mChannelNo;
	}

	/**
	 * The channel's display name.
	 */
	public String getName() {
		return mName;
	}

	public boolean isItemSelected() {
		return mIsItemSelected;
	}

	public void setItemSelected(boolean isSelected) {
		mIsItemSelected = isSelected;
	}
}
