package com.elvoro.stealthmobile.channelmanager;

/**
 * Told when a channel-list check box is clicked.
 */
public interface OnListItemCheckBoxClickListener {
	/**
	 * @param isGroupCheckClick true for a group row's box, false for a channel row
	 * @param groupPosition the group of the clicked row
	 * @param oldStatus the box state before the click: CheckBoxImageView.ALL, SOME or NO
	 */
	void onCheckBoxClick(boolean isGroupCheckClick, int groupPosition, int oldStatus);
}
