/*
 * Drives the alarm-output panel of the live view screen: it shows and hides a portrait and a
 * landscape AlarmScrollBar, reads alarm-output states from a device and switches an output when
 * its button is tapped. getDeviceAlarmInfo logs in, queries the outputs through HCNetSDK, stores
 * them on the DeviceInfo and logs out. A list of AlarmItemData given to setDataPortraitAlarm
 * becomes the shared list that both bars later draw from. Taps on either bar go to setAlarmAction,
 * which logs in, switches the output, logs out and mirrors the new state into that shared list.
 * mIsAlarmOpen only records whether the panel was opened or closed, apart from the state of any
 * output.
 */
package com.elvoro.stealthmobile.realplay;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ALARMOUTSTATUS_V30;
import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.AlarmScrollBar;
import com.elvoro.stealthmobile.component.LandscapeToolbar;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.util.Utility;

import java.util.ArrayList;

public class AlarmControl {
    private static String TAG = "AlarmManager";

    private Handler mHandler;
    
    /**
     * Last HCNetSDK error recorded by getDeviceAlarmInfo; 0 until a query fails, and a later
     * success does not clear it.
     */
    private int mLastErrorCode = 0;
    private LandscapeToolbar mLandControlbar;
    private RelativeLayout mLandscapeAlarmFrame;
    private LinearLayout mPortraitAlarmFrame;
    
    private AlarmScrollBar mLandscapeAlarmScrollBar;
    private AlarmScrollBar mPortraitAlarmScrollBar;
    
    private RealPlayActivity mActivity;
    private boolean mIsAlarmOpen;

    /**
     * List shared by both scroll bars; while it is null, showAlarmFrame shows the portrait frame
     * without new data and leaves the landscape frame hidden.
     */
    ArrayList<AlarmScrollBar.AlarmItemData> mAlarmData;

    public AlarmControl(RealPlayActivity activity) {
        this.mActivity = activity;
        this.mHandler = activity.getLiveHandler();
        // Views are looked up before listeners are attached, because setListener uses both scroll
        // bars.
        findViews(activity);
        setListener();
    }
    
    private void findViews(Activity activity) {
        mPortraitAlarmFrame = activity.findViewById(R.id.alarm_frame);
        mPortraitAlarmScrollBar = activity.findViewById(R.id.alarm_scrollbar);
        mPortraitAlarmScrollBar.initAlarmBar(false);

        mLandscapeAlarmFrame = activity.findViewById(R.id.landscape_alarm_frame);
        mLandscapeAlarmScrollBar = activity.findViewById(R.id.landscape_alarm_bar);
        mLandscapeAlarmScrollBar.initAlarmBar(true);
        mLandControlbar = activity.findViewById(R.id.landscape_liveview_control_frame);
    }
    
    private void setListener() {
        // One listener instance serves both bars, so a tap in either orientation goes through
        // setAlarmAction.
        AlarmScrollBar.OnAlarmItemClickListener listener =
                new AlarmScrollBar.OnAlarmItemClickListener() {
                    @Override
                    public void onAlarmItemClick(AlarmScrollBar.AlarmImageButton button) {
                        setAlarmAction(button);
                    }
                };
        mPortraitAlarmScrollBar.setOnAlarmItemClickListener(listener);
        mLandscapeAlarmScrollBar.setOnAlarmItemClickListener(listener);
    }

    private void  setAlarmAction(AlarmScrollBar.AlarmImageButton button) {
        // Only ALARM items act; taps on other item types do nothing.
        if (button.getItemData().getItemType() == AlarmScrollBar.AlarmItemType.ALARM) {
            final AlarmScrollBar.AlarmItemData item = (AlarmScrollBar.AlarmItemData)button.getItemData();
            WindowStruct windowStruct =  item.getWindowStruct();
            DeviceInfo deviceInfo = null;
            // Finds the device whose login user ID matches the item's; if none matches or login
            // fails, the tap is dropped without any message.
            for (DeviceInfo device : GlobalAppManager.getInstance().getDeviceList()) {
                if (device.getUserID() == item.getUserID()) {
                    deviceInfo = device;
                    break;
                }
            }
            if (deviceInfo != null) {
                if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL == deviceInfo.login(false)) {
                    return;
                }
            }else {
                return;
            }
            // Sends 0 when the item is currently open and 1 when it is closed, asking for the
            // opposite state; logout follows right after, whatever the result.
            boolean isOk = HCNetSDK.getInstance().NET_DVR_SetAlarmOut((int)item.getUserID(), item.getAlarmIndex(), item.isAlarmOpen() ? 0 : 1);
            deviceInfo.logout();
            if (!isOk) {
                // On failure the item's channel is matched by type and number so the error text
                // can be shown on its window; without both a window and a channel no message
                // appears, and the item keeps its state either way.
                ChannelInfo channelInfo = null;
                for (ChannelInfo channel : deviceInfo.getChannelList()) {
                    if (channel.getChannelType() == item.getChannelType()) {
                        if (channel.getChannelNo() == item.getChannelNumber()) {
                            channelInfo = channel;
                            break;
                        }
                    }
                }
                if (windowStruct != null && channelInfo != null) {
                    int errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    String errorInfo = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(errorCode);
                    Utility.showWindowErrorInfo(windowStruct, deviceInfo, channelInfo, errorInfo);
                }
            }else {
                // Only a successful call flips the item's open flag.
                if (item.isAlarmOpen()) {
                    item.setIsAlarmOpen(false);
                }else {
                    item.setIsAlarmOpen(true);
                }
            }

            // Copies the result into the first shared entry with the same alarm index, so the bar
            // in the other orientation shows the same state; this reads mAlarmData as filled by
            // setDataPortraitAlarm.
            for (AlarmScrollBar.AlarmItemData data : mAlarmData) {
                if (data.getAlarmIndex() == item.getAlarmIndex()) {
                    data.setIsAlarmOpen(item.isAlarmOpen());
                    break;
                }
            }
            // The button's selected look follows the item's state, which after a failed call is
            // unchanged.
            button.setSelected(item.isAlarmOpen());
        }
    }
    
    public void setDataPortraitAlarm(ArrayList<AlarmScrollBar.AlarmItemData> listData) {
        // Keeps the list itself, so the landscape bar and tap handling later work on these same
        // entries.
        this.mAlarmData = listData;
        mPortraitAlarmScrollBar.setAlarmDataList(listData);
    }

    public void closeAlarm() {
        setAlarmOpen(false);
        // Hides both frames and clears the landscape toolbar's alarm button.
        hideAlarmFrame(true, true);
    }
    
    public void openAlarm() {
        setAlarmOpen(true);
        showAlarmFrame();
    }
    
    public void showAlarmFrame() {
        // In landscape the toolbar is shown with its alarm button marked; in portrait the
        // landscape frame is forced hidden.
        if( GlobalApplication.getInstance().isLandScape() )
        {
            mLandControlbar.showControlbar();
            mLandControlbar.getAlarmButton().setSelected(true);
            if(mAlarmData != null) {
                mLandscapeAlarmFrame.setVisibility(View.VISIBLE);
                mLandscapeAlarmScrollBar.setAlarmDataList(mAlarmData);
            }
        }
        else
        {
            mPortraitAlarmFrame.setVisibility(View.VISIBLE);
            mLandscapeAlarmFrame.setVisibility(View.GONE);
            if(mAlarmData != null) {
                mPortraitAlarmScrollBar.setAlarmDataList(mAlarmData);
            }
        }
    }
    
    public void hideAlarmFrame(boolean isHidePortrait, boolean isHideLandscape) {
        // Hiding portrait also hides the landscape frame, but only isHideLandscape clears the
        // toolbar button; hideAlarmFrame(true, false) hides both frames yet leaves the button
        // selected.
        if( isHidePortrait )
        {
            mLandscapeAlarmFrame.setVisibility(View.GONE);
            mPortraitAlarmFrame.setVisibility(View.GONE);
        }
        if( isHideLandscape )
        {
            mLandscapeAlarmFrame.setVisibility(View.GONE);
            mLandControlbar.getAlarmButton().setSelected(false);
        }            
    }

    /**
     * 获得报警输出信息
     * @param deviceInfo
     */
    public boolean getDeviceAlarmInfo(DeviceInfo deviceInfo) {
        boolean isSuccess = false;
        // Returns false without a query when login fails; no error code is recorded in that case.
        if( DeviceInfo.DEVICE_STATUS_ENUM.FAIL == deviceInfo.login(false) )
            return isSuccess;

        NET_DVR_ALARMOUTSTATUS_V30 alarmStatus = new NET_DVR_ALARMOUTSTATUS_V30();
        boolean ret = HCNetSDK.getInstance().NET_DVR_GetAlarmOut_V30(deviceInfo.getUserID(), alarmStatus);
        // A failed query records the SDK error for getLastErrorCode and leaves the device's stored
        // alarm info unchanged.
        if (!ret) {
            setLastErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
            deviceInfo.logout();
        } else {
            // Reads at most eight outputs: with an alarm count of 12 entries 0 to 7 are read, with
            // 3 only 0 to 2, and with 0 or less the device gets an empty list.
            int count = 8;
            if (deviceInfo.getAlarmCount() < 8) {
                count = deviceInfo.getAlarmCount();
            }
            ArrayList<DeviceInfo.AlarmInfo> alarmInfoList = new ArrayList<DeviceInfo.AlarmInfo>();
            if (0 < count) {
                for (int i = 0; i < count; i++) {
                    // Each entry is marked present, and marked on when its Output value is
                    // positive.
                    DeviceInfo.AlarmInfo alarmInfo = new DeviceInfo.AlarmInfo(true, alarmStatus.Output[i] > 0);
                    alarmInfoList.add(alarmInfo);
                }
            }
            deviceInfo.setAlarmInfo(alarmInfoList);
            deviceInfo.logout();

            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Records the panel's open state only; no view changes here.
     */
    public void setAlarmOpen(boolean isAlarmOpen) {
        this.mIsAlarmOpen = isAlarmOpen;
    }

    public boolean isAlarmOpen() {
        return mIsAlarmOpen;
    }

    public AlarmScrollBar getHorizontalAlarmScrollBar() {
        return mLandscapeAlarmScrollBar;
    }

    public void setLastErrorCode(int errorCode) {
        this.mLastErrorCode = errorCode;
    }

    public int getLastErrorCode() {
        return mLastErrorCode;
    }
}
