package com.elvoro.stealthmobile.quality;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;

import java.util.List;

/**
 * The custom quality list: each group row shows a setting (stream type, resolution, frame rate,
 * bitrate) and its present value, each child row one value with a radio mark when it is the
 * chosen one. It reads the caller's list, so notifyDataSetChanged shows the caller's changes.
 */
public class QualityExpandableListAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater mInflater;
	private final List<QualityGroupInfo> mGroupList;

	public QualityExpandableListAdapter(Activity activity, List<QualityGroupInfo> groupList) {
		mInflater = LayoutInflater.from(activity);
		mGroupList = groupList;
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<QualityChildInfo> children = mGroupList.get(groupPosition).getChild();
		// A group with a null child list shows no child rows.
		return children == null ? 0 : children.size();
	}

	@Override
	public QualityGroupInfo getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public QualityChildInfo getChild(int groupPosition, int childPosition) {
		return mGroupList.get(groupPosition).getChild().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions; with hasStableIds false the list does not rely on them across
		// changes.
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent for its layout params but not attached; the list adds
			// the row itself.
			convertView = mInflater.inflate(R.layout.quality_list_groupitem_layout, parent, false);
		}
		QualityGroupInfo group = getGroup(groupPosition);
		TextView name = convertView.findViewById(R.id.quality_custom_list_left_textview);
		TextView value = convertView.findViewById(R.id.quality_custom_list_right_textview);
		// Every field is set each time, so a recycled row shows no stale value.
		name.setText(group.getGroupName());
		value.setText(group.getValueName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.quality_list_childitem_layout, parent, false);
		}
		QualityChildInfo child = getChild(groupPosition, childPosition);
		TextView name = convertView.findViewById(R.id.quality_custom_list_left_textview);
		ImageView radio = convertView.findViewById(R.id.quality_custom_list_radio_imgaview);
		name.setText(child.getValueName());
		// The radio drawable shows the chosen mark in the selected state.
		radio.setSelected(child.isSelected());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The list's child click listener needs selectable children.
		return true;
	}
}
