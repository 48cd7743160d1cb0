package com.elvoro.stealthmobile.channelmanager;

/**
 * One channel chosen for live view: a row of the selectedchannel table and an entry of the
 * global selected list.
 */
public class SelectedItemInfo {
	/**
	 * Row id in the selectedchannel table; -1 until the item is stored.
	 */
	private long mSelectedID;
	private long mDeviceID;
	private int mChannelType;
	private int mChannelNo;

	public SelectedItemInfo() {
		// -1 marks an item not yet stored in the table.
		mSelectedID = -1;
		mDeviceID = -1;
		mChannelType = 0;
		mChannelNo = 0;
	}

	public SelectedItemInfo(long deviceID, int channelType, int channelNo) {
		// Runs first so mSelectedID starts at -1 before the given fields are set.
		this();
		mDeviceID = deviceID;
		mChannelType = channelType;
		mChannelNo = channelNo;
	}

	/**
	 * Copies every field of this item into dest.
	 */
	public void cloneValue(SelectedItemInfo dest) {
		// The row id is copied too, so dest then names the same table row as this item.
		dest.mSelectedID = mSelectedID;
		dest.mDeviceID = mDeviceID;
		dest.mChannelType = mChannelType;
		dest.mChannelNo = mChannelNo;
	}

	public void setSelectedID(long selectedID) {
		mSelectedID = selectedID;
	}

	public long getDeviceID() {
		return mDeviceID;
	}

	public void setDeviceID(long deviceID) {
		mDeviceID = deviceID;
	}

	public int getChannelType() {
		return mChannelType;
	}

	public void setChannelType(int channelType) {
		mChannelType = channelType;
	}

	public int getChannelNo() {
		return mChannelNo;
	}

	public void setChannelNo(int channelNo) {
		mChannelNo = channelNo;
	}
}
