/*
 * Shows an expandable list for choosing what to play back: groups 0 and 1 are the start and end
 * time rows, and every later group is a device whose children are its channels, with zero-type
 * channels left out. A channel can be picked by tapping its row, by tapping a device that has one
 * channel, or by tapping a device's radio box. Each pick clears the flags on all channels, marks
 * one, and stores it in GlobalAppManager as the playback selection, which is also used to restore
 * the check marks when the list is rebuilt. Tapping a time row opens WheelPickerActivity with
 * request code 1, and any returned result rewrites both times. The play button checks the stored
 * selection against the current device list before it starts PlayBackActivity.
 */
package com.elvoro.stealthmobile.playback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.channelmanager.BaseChannelActivity;
import com.elvoro.stealthmobile.channelmanager.SelectedItemInfo;
import com.elvoro.stealthmobile.channelmanager.ShowChannelInfo;
import com.elvoro.stealthmobile.channelmanager.ShowChildInfo;
import com.elvoro.stealthmobile.channelmanager.ShowDeviceInfo;
import com.elvoro.stealthmobile.channelmanager.ShowGroupInfo;
import com.elvoro.stealthmobile.component.ChannelExpandableListView;
import com.elvoro.stealthmobile.component.CustomToast;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.util.FinalInfo;

import java.util.ArrayList;
import java.util.List;

public class PlayBackChannelActivity extends BaseChannelActivity
{
    private TextView mStartDateText;

    private TextView mEndDateText;

    private View mStartDateView;

    private View mEndDateView;

    private Button mPlayBackBtn;

    private static final int START_DATE = 1;

    private static final int END_DATE = 2;

    private List<ShowGroupInfo> mListData = new ArrayList<ShowGroupInfo>();

    /**
     * Position of the one device group that is currently expanded, or -1 when none is; the group
     * click handler uses it so that opening a device closes the previous one.
     */
    private int mExpandedGroupPosition = -1;

    /**
     * Which time row was last tapped, 0 for start or 1 for end; getDateAndTime reads it to choose
     * the picker's mode and starting time.
     */
    private int mGroupPosition;

    /**
     * Intent extra key, set to true on the picker intent so that WheelPickerActivity can tell
     * where it was opened from.
     */
    public static final String FROM_PlayBackChannelActivity_KEY = "from_PlayBackChannelActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.channel_activity);

        super.setToolbarVisible(false);
        super.setUnderBarVisible(true);
        super.getLeftButton().setVisibility(View.GONE);

        // The order matters: findViews assigns mListView before initListData sets its adapter, and
        // setListeners casts mAdapter, so it must run after initListData has created it.
        findViews();

        initListData();

        setListeners();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result that carries an Intent refreshes the times; a result without data leaves
        // the shown times unchanged.
        if (data != null)
        {
            // Request code 1 is the code getDateAndTime uses for the picker; finishActivity(1)
            // closes anything still running under that code before the rows are rewritten.
            if (1 == requestCode)
            {
                finishActivity(1);

                updateDisplay();
            }
        }

    }

    private void findViews()
    {
        findViewById(R.id.base_content).setBackgroundResource(R.drawable.list_view_bg);
        setTitle(R.string.kListChannel);

        getRightButton().setBackgroundResource(R.drawable.channel_backbutton_selector);

        getUnderBarRightButton().setBackgroundResource(R.drawable.list_right_bg);
        mPlayBackBtn = super.getUnderBarCenterButton();
        mPlayBackBtn.setText(R.string.kStartPlayback);
        mListView = findViewById(R.id.channel_expandablelistview);
    }

    @Override
    protected void initListData()
    {
        // Clearing first stops repeated calls from appending duplicates. The two time placeholders
        // have empty names and no children, and they must stay at positions 0 and 1, because every
        // handler counts device groups from index 2.
        mListData.clear();

        // 开始时间；
        ShowGroupInfo startTime = new ShowGroupInfo("", null, FinalInfo.GROUPTYPE.PLAY_BACK_START_TIME);
        mListData.add(startTime);
        // 结束时间；
        ShowGroupInfo endTime = new ShowGroupInfo("", null, FinalInfo.GROUPTYPE.PLAY_BACK_END_TIME);
        mListData.add(endTime);

        // Device groups follow the order of GlobalAppManager's device list, so group i+2 is device
        // i.
        for (int i = 0; i < GlobalAppManager.getInstance().getDeviceList().size(); i++)
        {
            DeviceInfo device = GlobalAppManager.getInstance().getDeviceList().get(i);

            ShowDeviceInfo group = createShowDeviceData(device);

            mListData.add(group);
        }

        // A refresh builds a new adapter, which keeps the device box listener of the one before.
        PlayBackChannelExpandableListAdapter.OnGroupItemRadioBoxClickListener radioBoxListener = (null == mAdapter)
                ? null : ((PlayBackChannelExpandableListAdapter) mAdapter).getGroupRadioBoxClickListener();
        // The adapter keeps this same mListData reference, so selection flags changed by the
        // handlers appear after notifyDataSetChanged without rebuilding anything.
        mAdapter = new PlayBackChannelExpandableListAdapter(this, mListData);
        ((PlayBackChannelExpandableListAdapter) mAdapter).setGroupRadioBoxClickListener(radioBoxListener);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void setListeners()
    {

        ((PlayBackChannelExpandableListAdapter)mAdapter)
                .setGroupRadioBoxClickListener(new PlayBackChannelExpandableListAdapter.OnGroupItemRadioBoxClickListener()
                {
                    @Override
                    public void onRadioBoxClick(int groupPosition, boolean isSelected)
                    {
                        // Only device rows bind a radio box, so groupPosition here is 2 or more.
                        // isSelected reports whether this device already holds the selected
                        // channel. Tapping a filled box, or the box of a device with no channels,
                        // does nothing, so a selection is never cleared this way.
                        ShowGroupInfo group = mListData.get(groupPosition);

                        if ((null != group.getChild()) && (group.getChild().size() > 0))
                        {
                            if (!isSelected)
                            {
                                // 点击选择框，选择当前一个IPC，其他IPC全不选；前两项为时间项
                                for (int i = 2; i < mListData.size(); i++)
                                {
                                    ShowGroupInfo g = mListData.get(i);
                                    for (ShowChildInfo c : g.getChild())
                                    {
                                        c.setItemSelected(false);
                                    }
                                }
                                // The device's radio box always picks its first channel. For
                                // example, a device with four channels gets child 0 selected, and
                                // that child's device ID, type and number become the global
                                // selection.
                                ShowChildInfo child = group.getChild().get(0);
                                child.setItemSelected(true);
                                SelectedItemInfo selectedInfo = new SelectedItemInfo(
                                        child.getDeviceID(),
                                        child.getChannelType(),
                                        child.getChannelNo());
                                GlobalAppManager.getInstance().setPlayBackSelectedItem(
                                        selectedInfo);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id)
            {
                // Positions 0 and 1 are the time rows. Returning false passes the click on to the
                // list's default handling after the picker has been launched.
                if (2 > groupPosition)
                {
                    // 点击时间，更新
                    mGroupPosition = groupPosition;
                    getDateAndTime(v);
                    return false;
                }
                else
                {
                    // A device with exactly one channel acts like a channel row: it is selected
                    // directly, and returning true consumes the click so the group is never
                    // expanded.
                    if (mListData.get(groupPosition).getChildSize() == 1)
                    {
                        ShowGroupInfo groupData = mListData.get(groupPosition);
                        for (int i = 2; i < mListData.size(); i++)
                        {
                            ShowGroupInfo g = mListData.get(i);
                            for (ShowChildInfo info : g.getChild())
                            {
                                info.setItemSelected(false);
                            }
                        }
                        ShowChildInfo child = groupData.getChild().get(0);
                        child.setItemSelected(true);
                        SelectedItemInfo selectedInfo = new SelectedItemInfo(
                                child.getDeviceID(),
                                child.getChannelType(),
                                child.getChannelNo());
                        GlobalAppManager.getInstance().setPlayBackSelectedItem(
                                selectedInfo);
                        mAdapter.notifyDataSetChanged();
                        return true;
                    }

                    // Keeps only one group open. With none open, the tapped group expands. Tapping
                    // the open group collapses it. Tapping another group swaps them: for example,
                    // with 3 open, tapping 5 collapses 3, expands 5 and stores 5.
                    if (-1 == mExpandedGroupPosition)
                    {
                        mListView.expandGroup(groupPosition);
                        mListView.setSelectedGroup(groupPosition);
                        mExpandedGroupPosition = groupPosition;
                    }
                    else if (groupPosition == mExpandedGroupPosition)
                    {
                        mListView.collapseGroup(mExpandedGroupPosition);
                        mExpandedGroupPosition = -1;
                    }
                    else
                    {
                        mListView.collapseGroup(mExpandedGroupPosition);
                        mListView.expandGroup(groupPosition);
                        mListView.setSelectedGroup(groupPosition);
                        mExpandedGroupPosition = groupPosition;
                    }
                }

                // Returning true stops the list from toggling the group itself, since expansion is
                // handled above.
                return true;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent,
                    View v, int groupPosition, int childPosition, long id)
            {

                // groupPosition is assumed to be a device group (2 or more), since the time groups
                // are built with no children. Every channel flag in every device is cleared before
                // this child is marked, so at most one channel is checked at a time.
                ShowGroupInfo group = mListData.get(groupPosition);
                ShowChildInfo child = group.getChild().get(childPosition);

                // 点击选择框，选择当前一个通道，其他通道全不选；
                for (int i = 2; i < mListData.size(); i++)
                {
                    ShowGroupInfo g = mListData.get(i);
                    for (ShowChildInfo info : g.getChild())
                    {
                        info.setItemSelected(false);
                    }
                }
                child.setItemSelected(true);
                SelectedItemInfo selectedInfo = new SelectedItemInfo(
                        child.getDeviceID(),
                        child.getChannelType(),
                        child.getChannelNo());
                GlobalAppManager.getInstance().setPlayBackSelectedItem(
                        selectedInfo);
                mAdapter.notifyDataSetChanged();
                return false;
            }
        });

        mListView.setOnRefreshCallback(new ChannelExpandableListView.ChannelListViewCallback()
        {

            @Override
            public void onRefreshAction()
            {

                // A refresh gesture on the list calls the base class's doLoginDevices.
                doLoginDevices();
            }
        });

        super.getRightButton().setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // The right toolbar button opens playback with "playback_need_open" set to false
                // and does not check any selection.
                startPlayBackActivity(false);
            }
        });

        mPlayBackBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The stored selection may come from an earlier list, so it is looked up again in
                // the current device list before playback starts.
                SelectedItemInfo select = GlobalAppManager.getInstance()
                        .getPlayBackSelectedItem();
                if (null != select)
                {
                    ChannelInfo channel = null;
                    for (DeviceInfo d : GlobalAppManager.getInstance()
                            .getDeviceList())
                    {
                        // The device is matched by ID, and then its source channel list is
                        // searched by type and number. The outer break stops after the first
                        // matching device, even when none of its channels match.
                        if (d.getID() == select.getDeviceID())
                        {
                            for (ChannelInfo c : d.getSourceChannelList())
                            {
                                if (c.getChannelType() == select
                                        .getChannelType()
                                        && c.getChannelNo() == select
                                                .getChannelNo())
                                {
                                    channel = c;
                                    break;
                                }
                            }
                            break;
                        }
                    }

                    // channel stays null if the selected device or channel is no longer in the
                    // list; the user is then asked to choose one again.
                    if (null == channel)
                    {
                        CustomToast.makeText(PlayBackChannelActivity.this,
                                R.string.kSelectAtLeastOneChannel,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A fresh SelectedItemInfo built from the matched ChannelInfo replaces the
                    // stored one before PlayBackActivity is started with searching enabled.
                    SelectedItemInfo selectedInfo = new SelectedItemInfo(
                            channel.getDeviceID(),
                            channel.getChannelType(),
                            channel.getChannelNo());
                    GlobalAppManager.getInstance().setPlayBackSelectedItem(
                            selectedInfo);

                    startPlayBackActivity(true);
                }
                else
                {
                    CustomToast.makeText(PlayBackChannelActivity.this,
                            R.string.kSelectAtLeastOneChannel,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void startPlayBackActivity(boolean isNeedSearchFile)
    {
        Intent i = new Intent();
        i.setClass(this, PlayBackActivity.class);
        // The flag goes under the "playback_need_open" key, which PlayBackActivity reads.
        i.putExtra("playback_need_open", isNeedSearchFile);
        startActivity(i, true);
    }

    private ShowDeviceInfo createShowDeviceData(DeviceInfo device)
    {
        ArrayList<ShowChildInfo> channelList = new ArrayList<ShowChildInfo>();

        for (int i = 0; i < device.getChannelList().size(); i++)
        {
            ChannelInfo channel = device.getChannelList().get(i);
            // Channels of type FinalInfo.CHANNEL_TYPE_ZERO get no child row, so a child's index
            // need not match its index in the device's channel list.
            if (FinalInfo.CHANNEL_TYPE_ZERO != channel.getChannelType())
            {
                ShowChildInfo child = new ShowChannelInfo(device.getID(),
                        channel.getChannelType(), channel.getChannelNo(),
                        ChannelInfo.getChannelName(channel.getChannelType(),
                                channel.getName(), channel.isNameUpdated()));
                // 恢复之前选中的通道；
                if (checkChannelSelected(child))
                {
                    child.setItemSelected(true);
                }
                channelList.add(child);
            }
        }

        // The device's online flag is passed in so the adapter can pick the enabled or disabled
        // icons.
        return new ShowDeviceInfo(device.getID(),
                device.getName(), channelList,
                FinalInfo.GROUPTYPE.DEVICE, device.isOnLine());
    }

    /**
     * Returns true only when the device ID, channel type and channel number all equal the stored
     * playback selection, and false when nothing is stored.
     */
    private boolean checkChannelSelected(ShowChildInfo child)
    {
        boolean isSelected = false;
        SelectedItemInfo selectedItem = GlobalAppManager.getInstance()
                .getPlayBackSelectedItem();
        if (null == selectedItem)
        {
            return isSelected;
        }
        else
        {
            if (child.getDeviceID() == selectedItem.getDeviceID()
                    && child.getChannelType() == selectedItem.getChannelType()
                    && child.getChannelNo() == selectedItem.getChannelNo())
            {
                isSelected = true;
                return isSelected;
            }
            else
            {
                return isSelected;
            }
        }

    }

    // 刷新时间显示；
    void updateDisplay()
    {
        // 刷新开始时间；
        mStartDateView = mListView.getChildAt(1);
        // The rows are taken by their index among the list's current child views, 1 for start and
        // 2 for end, not by group position.
        mStartDateText = mStartDateView.findViewById(R.id.playback_start_end_time);
        mEndDateView = mListView.getChildAt(2);
        mEndDateText = mEndDateView.findViewById(R.id.playback_start_end_time);
        String sStartTime = TimeBarShowInfo.createTimeString(TimeBarShowInfo.getDefualtSearchTime()[0]);
        // Both strings come from TimeBarShowInfo's default search time pair, index 0 for start and
        // 1 for end. They are also handed to the adapter, so later rebinds of those rows show them
        // instead of the dates the adapter computed when it was built.
        mStartDateText.setText(sStartTime);

        ((PlayBackChannelExpandableListAdapter)mAdapter).setRefreshStartDate(sStartTime);
        // 刷新结束时间；
        String sStopTime = TimeBarShowInfo.createTimeString(TimeBarShowInfo.getDefualtSearchTime()[1]);
        mEndDateText.setText(sStopTime);

        ((PlayBackChannelExpandableListAdapter)mAdapter).setRefreshEndDate(sStopTime);

    }

    // 获取日期
    private void getDateAndTime(View v)
    {
        // Puts this activity in a static field on WheelPickerActivity before the picker is
        // launched.
        WheelPickerActivity.mPlayBackChannelActivity = this;

        Intent intent = new Intent();

        // Packs the tapped row's screen x, y, measured width and height under the "postion" key.
        // For example, a row at (0, 300) measuring 1080 by 150 gives {0, 300, 1080, 150}.
        int[] locationArray = new int[2];
        v.getLocationOnScreen(locationArray);
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        int[] positionArray = new int[4];
        positionArray[0] = locationArray[0];
        positionArray[1] = locationArray[1];
        positionArray[2] = width;
        positionArray[3] = height;
        intent.setClass(PlayBackChannelActivity.this, WheelPickerActivity.class);
        intent.putExtra("postion", positionArray);
        // Row 1 opens the picker for the end time and row 0 for the start time, each seeded with
        // the matching entry of the default search time pair.
        if (1 == mGroupPosition)
        {
            intent.putExtra("is_start_time", false);
            intent.putExtra("request_time", TimeBarShowInfo.getDefualtSearchTime()[1]);
        }
        else if (0 == mGroupPosition)
        {
            intent.putExtra("is_start_time", true);
            intent.putExtra("request_time", TimeBarShowInfo.getDefualtSearchTime()[0]);
        }
        // Closes any picker still open under request code 1, so only one is running when the new
        // one starts.
        finishActivity(1);
        intent.putExtra(FROM_PlayBackChannelActivity_KEY, true);
        startActivityForResult(intent, 1);
    }

}
