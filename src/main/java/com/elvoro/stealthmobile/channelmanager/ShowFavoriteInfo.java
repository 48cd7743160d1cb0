/*
 * Favorite group row: the name, children and group type of ShowGroupInfo, plus the id of the
 * favorite it was built from, returned unchanged by getFavoriteID.
 */
package com.elvoro.stealthmobile.channelmanager;

import com.elvoro.stealthmobile.util.FinalInfo;

import java.util.ArrayList;

/**
 * A favorite group: its stored channels as children.
 */
public class ShowFavoriteInfo extends ShowGroupInfo {
	private long mFavoriteID;

	public ShowFavoriteInfo(long favoriteID, String name, ArrayList<ShowChildInfo> childList,
			FinalInfo.GROUPTYPE groupType) {
		super(name, childList, groupType);
		mFavoriteID = favoriteID;
	}

	public long getFavoriteID() {
		return mFavoriteID;
	}
}
