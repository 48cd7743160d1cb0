package com.elvoro.stealthmobile.channelmanager;

import com.elvoro.stealthmobile.util.FinalInfo;

import java.util.ArrayList;

/**
 * A device group: its channels as children and the device's online state when the list was built.
 */
public class ShowDeviceInfo extends ShowGroupInfo {
	private long mDeviceID;
	/**
	 * Fixed at construction with no setter, so a changed online state shows only in a newly built
	 * group.
	 */
	private boolean mIsOnLine;

	public ShowDeviceInfo(long deviceID, String name, ArrayList<ShowChildInfo> childList,
			FinalInfo.GROUPTYPE groupType, boolean isOnLine) {
		super(name, childList, groupType);
		mDeviceID = deviceID;
		mIsOnLine = isOnLine;
	}

	public long getDeviceID() {
		return mDeviceID;
	}

	public boolean isOnLine() {
		return mIsOnLine;
	}
}
