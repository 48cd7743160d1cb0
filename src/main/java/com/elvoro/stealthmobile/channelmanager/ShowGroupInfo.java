package com.elvoro.stealthmobile.channelmanager;

import com.elvoro.stealthmobile.util.FinalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A group row of a channel list: a device, a favorite, or a playback time row (which has no
 * children).
 */
public class ShowGroupInfo {
	private String mName;
	private ArrayList<ShowChildInfo> mChildList;
	private FinalInfo.GROUPTYPE mGroupType;

	/**
	 * @param childList kept as given (not copied); may be null for a row without children.
	 */
	public ShowGroupInfo(String name, ArrayList<ShowChildInfo> childList, FinalInfo.GROUPTYPE groupType) {
		mName = name;
		mChildList = childList;
		mGroupType = groupType;
	}

	public String getName() {
		return mName;
	}

	public FinalInfo.GROUPTYPE getGroupType() {
		return mGroupType;
	}

	/**
	 * The children list itself, or null when the group was built without one.
	 */
	public List<ShowChildInfo> getChild() {
		// Can be null, so callers that index it check getChildSize() first, as the adapter does.
		return mChildList;
	}

	public int getChildSize() {
		// A null list counts as no children.
		return null == mChildList ? 0 : mChildList.size();
	}

	/**
	 * True when the group has children and every one is selected.
	 */
	public boolean isAllSelected() {
		// This covers both a null list and an empty one: a group without children is never all
		// selected.
		if (0 == getChildSize()) {
			return false;
		}
		for (ShowChildInfo child : mChildList) {
			if (!child.isItemSelected()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when at least one child is selected.
	 */
	public boolean isHaveChannelSelected() {
		// Needed because the loop below would fail on a null list; an empty list falls through to
		// false.
		if (null == mChildList) {
			return false;
		}
		for (ShowChildInfo child : mChildList) {
			if (child.isItemSelected()) {
				return true;
			}
		}
		return false;
	}
}
