package com.elvoro.stealthmobile.channelmanager;

/**
 * A channel under a favorite group; getName() is the channel name and getDeviceName() the name of
 * its device.
 */
public class ShowFavoriteItemInfo extends ShowChildInfo {
	/**
	 * The favorite this channel was listed under.
	 */
	private long mFavoriteID;
	/**
	 * Stored when built; the adapter shows it as the row's second line.
	 */
	private String mDeviceName;

	public ShowFavoriteItemInfo(long favoriteID, long deviceID, int channelType, int channelNo,
			String deviceName, String channelName) {
		super(deviceID, channelType, channelNo, channelName);
		mFavoriteID = favoriteID;
		mDeviceName = deviceName;
	}

	public long getFavoriteID() {
		return mFavoriteID;
	}

	public String getDeviceName() {
		return mDeviceName;
	}
}
