/*
 * Renders the activity's shared group list: positions 0 and 1 become start and end time rows from
 * the date-picker layout, and the later positions become device rows with channel children from
 * the device item layout. The time rows show the refresh strings once the activity has set them,
 * and otherwise the default search times computed in the constructor. Device rows show a fold
 * arrow, icons for online or offline devices, and a radio box that is filled when any channel is
 * selected; tapping the box calls the registered listener. Child rows show the channel name and
 * its selection state. Each bound view is tagged with its kind and data under R.id keys.
 */
package com.elvoro.stealthmobile.playback;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.channelmanager.ShowChildInfo;
import com.elvoro.stealthmobile.channelmanager.ShowDeviceInfo;
import com.elvoro.stealthmobile.channelmanager.ShowGroupInfo;
import com.elvoro.stealthmobile.util.FinalInfo;

import java.util.List;

public class PlayBackChannelExpandableListAdapter extends BaseExpandableListAdapter
{

    private Context mContext;

    private List<ShowGroupInfo> mGroupList;

    private LayoutInflater mLayoutInflater;

    private String mStartDate;

    private String mEndDate;

    private OnGroupItemRadioBoxClickListener mGroupRadioBoxClickListener;

    /**
     * Values tagged onto group views under channel_type_key to mark the kind of row.
     */
    private enum ITEM_ENUM{
        PLAY_BACK_START_TIME,
        PLAY_BACK_END_TIME,
        DEVICE,
        DEVICE_CHANNEL
    }
    // 更新ListItem的值；
    private String mRefreshStartDate;

    private String mRefreshEndDate;

    public void setRefreshStartDate(String refreshStartDate){
        mRefreshStartDate = refreshStartDate;
    }

    public void setRefreshEndDate(String refreshEndDate){
        mRefreshEndDate = refreshEndDate;
    }

    public PlayBackChannelExpandableListAdapter(Context context, List<ShowGroupInfo> groupListData)
    {
        mContext = context;
        mGroupList = groupListData;

        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The default dates are computed once, so later changes to the default search time appear
        // only through the refresh setters.
        getCurrentDate();

    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return mGroupList.get(groupPosition)
                .getChild().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are plain positions and hasStableIds returns false, so the list does not rely on ids
        // to follow items across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition,
            int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent)
    {

        // Child views reuse convertView, because every child uses the same device item layout.
        if (null == convertView)
        {
            convertView = mLayoutInflater.inflate(R.layout.playback_devicelist_item,
                    null);
        }
        bindChildView(convertView, groupPosition, childPosition, isLastChild);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return mGroupList.get(groupPosition).getChildSize();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return mGroupList.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return mGroupList.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent)
    {
        // Group views are inflated fresh on every call instead of reusing convertView, because
        // positions 0 and 1 use a different layout from device rows.
        View view = null;
        // 前两项为开始时间和结束时间；
        if (2 > groupPosition)
        {

            view = mLayoutInflater.inflate(R.layout.playback_listitem_datepicker,
                    null);
            ((ImageView) view.findViewById(R.id.playback_fold_unfold))
                    .setBackgroundResource(R.drawable.list_put_away);

            // Sets the title column width to the start-time label's pixel width at the title's
            // text size plus 10. For example, label bounds from 2 to 122 give a width of 130. Both
            // time rows use this label, so their columns line up.
            LinearLayout titleLayout = view.findViewById(R.id.playbackchannel_timeitem_title_layout);
            TextView titleText = view.findViewById(R.id.playback_start_end_txt);
            Paint paint = new Paint();
            String startTimeLabel = mContext.getResources().getString(R.string.kStartTime);
            Rect labelBounds = new Rect();
            paint.setTextSize(titleText.getTextSize());
            paint.getTextBounds(startTimeLabel, 0, startTimeLabel.length(), labelBounds);
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams)(titleLayout.getLayoutParams());
            titleParams.width = (labelBounds.right - labelBounds.left) + 10;
        }
        else
        {

            // 设备列表；
            view = mLayoutInflater.inflate(R.layout.playback_devicelist_item, null);
        }
        bindGroupView(groupPosition, view, isExpanded, mGroupList.get(groupPosition));

        return view;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    private void bindGroupView(final int groupPosition, View parent, boolean isExpanded, final ShowGroupInfo groupData)
    {
        // The branch follows the group's type, not its position. A DEVICE group is only bound when
        // it is also a ShowDeviceInfo; otherwise only the background is set.
        parent.setBackgroundResource(R.drawable.list_view_equipment_bg);
        FinalInfo.GROUPTYPE groupType = groupData.getGroupType();
        if (FinalInfo.GROUPTYPE.PLAY_BACK_START_TIME == groupType)
        {
            parent.setTag(R.id.channel_type_key, ITEM_ENUM.PLAY_BACK_START_TIME);
            ((ImageView)parent.findViewById(R.id.playback_calendar)).setBackgroundResource(R.drawable.list_starttime);
            ((TextView)parent.findViewById(R.id.playback_start_end_txt)).setText(R.string.kStartTime);
            // 初始化开始时间；
            TextView startTime = parent
                    .findViewById(R.id.playback_start_end_time);
            // A null refresh string means the activity has not pushed a time yet, so the
            // constructor's default is shown.
            if (null == mRefreshStartDate)
            {
                startTime.setText(mStartDate);
            }
            else
            {
                startTime.setText(mRefreshStartDate);
            }
        }
        else if (FinalInfo.GROUPTYPE.PLAY_BACK_END_TIME == groupType)
        {
            parent.setTag(R.id.channel_type_key, ITEM_ENUM.PLAY_BACK_END_TIME);
            ((ImageView)parent.findViewById(R.id.playback_calendar)).setBackgroundResource(R.drawable.list_endtime);
            ((TextView)parent.findViewById(R.id.playback_start_end_txt)).setText(R.string.kEndTime);
            // 初始化结束时间；
            TextView endTime = parent
                    .findViewById(R.id.playback_start_end_time);
            if (null == mRefreshEndDate)
            {
                endTime.setText(mEndDate);
            }
            else
            {
                endTime.setText(mRefreshEndDate);
            }
        }

        // 设备列表数据处理
        else if ((FinalInfo.GROUPTYPE.DEVICE == groupType)
                && (groupData instanceof ShowDeviceInfo))
        {
            ImageView icon = parent
                    .findViewById(R.id.playback_channel_listitem_icon);

            parent.setTag(R.id.channel_type_key, ITEM_ENUM.DEVICE);

            ShowDeviceInfo device = (ShowDeviceInfo) groupData;
            // A single-channel device hides its fold arrow and uses channel-style icons, matching
            // the activity's handling of such a group as a direct selection.
            if (1 == groupData.getChildSize())
            {
                ((ImageView) parent.findViewById(R.id.playback_channel_fold_unfold_imageview))
                        .setVisibility(View.INVISIBLE);
                if (device.isOnLine())
                {
                    icon.setBackgroundResource(R.drawable.list_equipment_channel);
                }
                else
                {
                    icon.setBackgroundResource(R.drawable.list_equipment_channel_dis);
                }
            }
            else
            {
                ImageView fold = parent.findViewById(R.id.playback_channel_fold_unfold_imageview);
                fold.setVisibility(View.VISIBLE);
                if (isExpanded)
                {
                    fold.setBackgroundResource(R.drawable.list_put_open);
                }
                else
                {
                    fold.setBackgroundResource(R.drawable.list_put_away);
                }
                if (device.isOnLine())
                {
                    icon.setBackgroundResource(R.drawable.list_equipment);
                }
                else
                {

                    icon.setBackgroundResource(R.drawable.list_equipment_dis);
                }
            }
            TextView deviceText = parent
                    .findViewById(R.id.playback_channel_listitem_text_0);
            deviceText.setText(groupData.getName());
            ImageView listItemState = parent
                    .findViewById(R.id.playback_channel_listitem_state_imageview);
            // The box shows whether any of this device's channels is selected, not a state of the
            // device itself.
            if (groupData.isHaveChannelSelected())
            {
                listItemState
                        .setBackgroundResource(R.drawable.list_radiobox_full);
            }
            else
            {
                listItemState
                        .setBackgroundResource(R.drawable.list_radiobox_empty);
            }
            // A new listener is attached on every bind and captures this position and group. A
            // listener must be registered before the box is tapped; with none set, the call throws
            // NullPointerException.
            listItemState.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    mGroupRadioBoxClickListener
                            .onRadioBoxClick(groupPosition,
                                    groupData.isHaveChannelSelected());
                }
            });

            parent.setTag(R.id.channel_item_data_key, groupData);
        }
    }

    private void bindChildView(View parent, int groupPosition,
            int childPosition, boolean isLastChild)
    {

        ShowGroupInfo groupData = mGroupList
                .get(groupPosition);
        ShowChildInfo childData = groupData.getChild().get(childPosition);

        ((ImageView) parent.findViewById(R.id.playback_channel_fold_unfold_imageview))
                .setVisibility(View.INVISIBLE);
        ImageView icon = parent
                .findViewById(R.id.playback_channel_listitem_icon);
        // Children of device groups take the online or offline channel icon from their device; any
        // other group gets the plain channel icon.
        if (groupData instanceof ShowDeviceInfo)
        {
            if (((ShowDeviceInfo) groupData).isOnLine())
            {
                icon.setBackgroundResource(R.drawable.list_channel);
            }
            else
            {
                icon.setBackgroundResource(R.drawable.list_channel_dis);
            }
        }
        else
        {
            icon.setBackgroundResource(R.drawable.list_channel);
        }
        TextView deviceName = parent
                .findViewById(R.id.playback_channel_listitem_text_0);
        deviceName.setText(childData.getName());

        // Only device groups (position 2 and up) show a radio box state. The box is made
        // non-clickable so a tap reaches the row and fires the activity's child click handler.
        if (groupPosition > 1)
        {
            ImageView radioBox = parent
                    .findViewById(R.id.playback_channel_listitem_state_imageview);
            radioBox.setClickable(false);
            if (!childData.isItemSelected())
            {
                radioBox.setBackgroundResource(R.drawable.list_radiobox_empty);
            }
            else
            {
                radioBox.setBackgroundResource(R.drawable.list_radiobox_full);
            }
        }

        parent.setTag(R.id.channel_item_data_key, childData);
    }

    // 获取默认搜索时间
    private void getCurrentDate()
    {
        // 更新开始时间；
        mStartDate = TimeBarShowInfo.createTimeString(TimeBarShowInfo.getDefualtSearchTime()[0]);
        // 更新结束时间
        mEndDate = TimeBarShowInfo.createTimeString(TimeBarShowInfo.getDefualtSearchTime()[1]);
    }

    public void setGroupRadioBoxClickListener(OnGroupItemRadioBoxClickListener listener)
    {
        mGroupRadioBoxClickListener = listener;
    }

    /**
     * The activity reads this before replacing the adapter so the same listener can be set on the
     * new one.
     */
    public OnGroupItemRadioBoxClickListener getGroupRadioBoxClickListener()
    {
        return mGroupRadioBoxClickListener;
    }

    /**
     * isChannelSelected receives whether the device already holds the selected channel.
     */
    public interface OnGroupItemRadioBoxClickListener
    {
        void onRadioBoxClick(int position, boolean isChannelSelected);
    }
}
