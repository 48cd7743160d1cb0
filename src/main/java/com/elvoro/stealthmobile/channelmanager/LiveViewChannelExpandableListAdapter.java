/*
 * Shows favorite and device groups with their channels as rows of one expandable list. Group rows
 * and channel rows both use the same row layout, and each bind shows or hides parts of it. The
 * badge and check box of a group are computed each time from the selected flags of its children.
 * The check box of a group reports clicks to an OnListItemCheckBoxClickListener, which changes the
 * selection; a channel row is toggled by the row click instead. The adapter only reads the group
 * list; it changes no selection itself.
 */
package com.elvoro.stealthmobile.channelmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.CheckBoxImageView;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;

import java.util.List;

/**
 * Adapter for the live-view channel list: favorite and device groups with their channels, all in
 * R.layout.channel_list_item. Each row is tagged with its kind (channel_type_key) and its data
 * (channel_item_data_key), which the activity's long-click handler reads.
 */
public class LiveViewChannelExpandableListAdapter extends BaseExpandableListAdapter {

	/** The number badges run from list_number_00 to list_number_16. */
	private static final int[] NUMBER_DRAWABLES = {
			R.drawable.list_number_00, R.drawable.list_number_01, R.drawable.list_number_02,
			R.drawable.list_number_03, R.drawable.list_number_04, R.drawable.list_number_05,
			R.drawable.list_number_06, R.drawable.list_number_07, R.drawable.list_number_08,
			R.drawable.list_number_09, R.drawable.list_number_10, R.drawable.list_number_11,
			R.drawable.list_number_12, R.drawable.list_number_13, R.drawable.list_number_14,
			R.drawable.list_number_15, R.drawable.list_number_16 };

	/**
	 * Kept by reference, not copied: the caller changes selections in these same objects and then
	 * calls notifyDataSetChanged to redraw.
	 */
	private List<ShowGroupInfo> mGroupList;

	private LayoutInflater mLayoutInflater;

	/**
	 * May stay null; a click on a group's box then does nothing.
	 */
	private OnListItemCheckBoxClickListener mCheckBoxClickListener;

	public enum ITEM_ENUM {
		DEVICE,
		FAVORITE,
		DEVICE_CHANNEL,
		FAVORITE_CHANNEL
	}

	public LiveViewChannelExpandableListAdapter(Context context, List<ShowGroupInfo> groupListData) {
		mGroupList = groupListData;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnListItemCheckBoxClickListener(OnListItemCheckBoxClickListener listener) {
		mCheckBoxClickListener = listener;
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// getChildSize gives 0 for a group without a child list, so such a group expands to
		// nothing.
		return mGroupList.get(groupPosition).getChildSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupList.get(groupPosition).getChild().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so the list does not rely on them
		// across data changes; a child id also repeats across groups.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// A recycled row comes from an earlier group; bindGroupView sets every part it touches
		// again, so no icon, tag or listener carries over.
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.channel_list_item, null);
		}
		bindGroupView(groupPosition, convertView, isExpanded, mGroupList.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.channel_list_item, null);
		}
		bindChildView(groupPosition, childPosition, convertView);
		return convertView;
	}

	private void bindGroupView(final int groupPosition, View view, boolean isExpanded,
			ShowGroupInfo groupData) {
		view.setBackgroundResource(R.drawable.list_view_equipment_bg);

		ImageView icon = view.findViewById(R.id.channel_listitem_icon);
		ImageView fold = view.findViewById(R.id.channel_fold_unfold_imageview);
		fold.setVisibility(View.VISIBLE);
		// list_put_open while expanded, list_put_away while folded.
		fold.setBackgroundResource(isExpanded ? R.drawable.list_put_open : R.drawable.list_put_away);

		if (groupData instanceof ShowDeviceInfo) {
			view.setTag(R.id.channel_type_key, ITEM_ENUM.DEVICE);
			boolean isOnLine = ((ShowDeviceInfo) groupData).isOnLine();
			// A single-channel device toggles its channel instead of expanding, so it shows no
			// fold arrow and the channel icon.
			if (1 == groupData.getChildSize()) {
				fold.setVisibility(View.INVISIBLE);
				icon.setBackgroundResource(isOnLine ? R.drawable.list_equipment_channel
						: R.drawable.list_equipment_channel_dis);
			} else {
				icon.setBackgroundResource(isOnLine ? R.drawable.list_equipment
						: R.drawable.list_equipment_dis);
			}
		} else {
			// Any group that is not a ShowDeviceInfo, such as a favorite, is tagged FAVORITE and
			// always keeps its fold arrow.
			view.setTag(R.id.channel_type_key, ITEM_ENUM.FAVORITE);
			icon.setBackgroundResource(R.drawable.list_collection_channel);
		}
		// The long-click handler reads this data tag together with channel_type_key.
		view.setTag(R.id.channel_item_data_key, groupData);

		((TextView) view.findViewById(R.id.channel_listitem_text_0)).setText(groupData.getName());
		TextView text1 = view.findViewById(R.id.channel_listitem_text_1);
		text1.setText("");
		text1.setVisibility(View.GONE);

		// The badge shows how many of the group's channels are selected (at most 16).
		int selectedCount = 0;
		// Example: 3 of 20 channels selected picks list_number_03; all 20 selected gives min(20,
		// 16) = 16, so list_number_16.
		for (int i = 0; i < groupData.getChildSize(); i++) {
			if (groupData.getChild().get(i).isItemSelected()) {
				selectedCount++;
			}
		}
		ImageView number = view.findViewById(R.id.channel_listitem_number_imageview);
		number.setVisibility(View.VISIBLE);
		number.setBackgroundResource(NUMBER_DRAWABLES[Math.min(selectedCount,
				NUMBER_DRAWABLES.length - 1)]);

		final CheckBoxImageView checkBox = (CheckBoxImageView) view
				.findViewById(R.id.channel_listitem_state_imageview);
		// A group with no children falls through to NO, since isAllSelected and
		// isHaveChannelSelected are both false for it.
		if (groupData.isAllSelected()) {
			checkBox.setCheckBoxType(CheckBoxImageView.ALL);
		} else if (groupData.isHaveChannelSelected()) {
			checkBox.setCheckBoxType(CheckBoxImageView.SOME);
		} else {
			checkBox.setCheckBoxType(CheckBoxImageView.NO);
		}

		// The box passes its state before the click; the listener changes the selection.
		View stateLayout = view.findViewById(R.id.channel_listitem_state_layout);
		// A new listener on each bind captures this groupPosition and box, so a recycled row
		// reports the group it shows now; the box type is read at click time.
		stateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mCheckBoxClickListener) {
					mCheckBoxClickListener.onCheckBoxClick(true, groupPosition,
							checkBox.getCheckBoxType());
				}
			}
		});
	}

	private void bindChildView(int groupPosition, int childPosition, View view) {
		ShowGroupInfo groupData = mGroupList.get(groupPosition);
		ShowChildInfo childData = groupData.getChild().get(childPosition);

		// 0 removes any background, so only group rows get list_view_equipment_bg.
		view.setBackgroundResource(0);
		// INVISIBLE keeps the arrow's space in the row, while the badge is GONE and takes none.
		view.findViewById(R.id.channel_fold_unfold_imageview).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.channel_listitem_number_imageview).setVisibility(View.GONE);

		ImageView icon = view.findViewById(R.id.channel_listitem_icon);
		TextView text1 = view.findViewById(R.id.channel_listitem_text_1);
		if (childData instanceof ShowFavoriteItemInfo) {
			view.setTag(R.id.channel_type_key, ITEM_ENUM.FAVORITE_CHANNEL);
			// A favorite channel shows its device's name too; the icon follows that device's
			// online state.
			DeviceInfo device = GlobalAppManager.getInstance().getDeviceById(
					childData.getDeviceID());
			// The device is looked up at bind time; a device id that is no longer found counts as
			// offline.
			icon.setBackgroundResource(null != device && device.isOnLine()
					? R.drawable.list_channel_equipment : R.drawable.list_channel_equipment_dis);
			text1.setText(((ShowFavoriteItemInfo) childData).getDeviceName());
			text1.setVisibility(View.VISIBLE);
		} else {
			view.setTag(R.id.channel_type_key, ITEM_ENUM.DEVICE_CHANNEL);
			// A channel under a group that is not a ShowDeviceInfo counts as online.
			boolean isOnLine = !(groupData instanceof ShowDeviceInfo)
					|| ((ShowDeviceInfo) groupData).isOnLine();
			icon.setBackgroundResource(isOnLine ? R.drawable.list_channel
					: R.drawable.list_channel_dis);
			text1.setText("");
			text1.setVisibility(View.GONE);
		}
		view.setTag(R.id.channel_item_data_key, childData);

		((TextView) view.findViewById(R.id.channel_listitem_text_0)).setText(childData.getName());

		// A channel's box only shows its state: the row click (onChildClick) toggles it.
		CheckBoxImageView checkBox = (CheckBoxImageView) view
				.findViewById(R.id.channel_listitem_state_imageview);
		checkBox.setCheckBoxType(childData.isItemSelected() ? CheckBoxImageView.ALL
				: CheckBoxImageView.NO);
		View stateLayout = view.findViewById(R.id.channel_listitem_state_layout);
		stateLayout.setOnClickListener(null);
		stateLayout.setClickable(false);
	}
}
