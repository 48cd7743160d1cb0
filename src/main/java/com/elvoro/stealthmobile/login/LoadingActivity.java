/*
 * Splash screen that gates startup, runs one-time setup off the main thread and then forwards to
 * the next screen. On a cold start, onCreate shows the password dialog if a password is stored;
 * otherwise it starts LoadingTask, which onValidity(true) also starts. On a warm start it only
 * forwards a notification tap and otherwise closes. LoadingTask loads app metrics, the database
 * and device data, migrates data after an upgrade, prunes stale selected channels and waits out a
 * minimum splash time. Then onPostExecute picks the next activity.
 */
package com.elvoro.stealthmobile.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.channelmanager.SelectedChannelManager;
import com.elvoro.stealthmobile.channelmanager.SelectedItemInfo;
import com.elvoro.stealthmobile.cloudmessage.CloudGlobalManager;
import com.elvoro.stealthmobile.cloudmessage.CloudInfoActivity;
import com.elvoro.stealthmobile.cloudmessage.CloudMessageStruct;
import com.elvoro.stealthmobile.component.PermissionActivity;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceManager;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.newfeature.NewFeatureActivity;
import com.elvoro.stealthmobile.playback.TimeBarShowInfo;
import com.elvoro.stealthmobile.realplay.RealPlayActivity;
import com.elvoro.stealthmobile.sysconfig.CheckUpdates;
import com.elvoro.stealthmobile.util.CustomLog;

import java.util.ArrayList;

public class LoadingActivity extends PermissionActivity {

	public String TAG = "LoadingActivity";
	/**
	 * Written by LoadingTask on an upgrade and read in onPostExecute to choose the new-feature
	 * screen.
	 */
	private boolean mIsFirstRunningApp = false;
	private boolean mIsFromNotify = false;
	/**
	 * Set by the back key and cleared in onStart. While it is true, the start helpers finish
	 * without launching anything.
	 */
	private boolean mIsBackKeyPressed = false;
	/**
	 * Snapshot of the global flag taken in onCreate. initAppInfo later sets that flag to true, and
	 * the back key sets it to false.
	 */
	private boolean mIsProcessRunning;
	
	//system upgrade.
    private static final String DEMO_IP = "203.0.113.5";
    private static final int DEMO_PORT = 8800;
    private static final String DEMO_USERNAME = "guest";
    private static final String DEMO_PASSWORD = "DEMO_PASSWORD_PLACEHOLDER";
    private static final String DEMO_NAME = "Hangzhou, China";
    
    private static final String OLD_DEMO_IP = "203.0.113.18";
    private static final int OLD_DEMO_PORT = 8800;
    /**
     * Only installs upgrading from a version code below 11 get the old demo device rewritten.
     */
    private static final int CHANGE_DEMO_VERSION = 11;
	
	/**
	 * Minimum splash time in milliseconds. For example, 600 ms of work is padded with a 1200 ms
	 * sleep.
	 */
	private static final long LOAD_MIN_TIME = 1800;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_activity);
		
		Intent intent = getIntent();		
		SharedPreferences preference = getSharedPreferences("system_config", 
				Context.MODE_PRIVATE);
		boolean isSetPassword = false;
		if (preference != null) {
			mPassword = preference.getString("password", "");
			// An empty stored password, which is also the default when the key is missing, skips
			// the dialog.
			if (mPassword.length() == 0){
				isSetPassword = false;
			}
			else {
				isSetPassword = true;
			}
		}
		
		mIsProcessRunning = GlobalApplication.getInstance().isProcessRunning();
		mIsFromNotify = isFromNotify(intent);
		CustomLog.printLogI(TAG, " mIsProcessRunning:  " + mIsProcessRunning + " mIsFromNotify: " + mIsFromNotify);
		// Queued before any branching so the message is there on both the cold-start and the
		// already-running paths.
		if (mIsFromNotify){
			addNotifyMessage(intent);
		}
		
    	if (!mIsProcessRunning) {
    		if (isSetPassword ) {
    			mPasswordDialog.show();
    		}
    		else{
    			new LoadingTask().execute(null, null, null);
    		}
		}
    	else if (mIsProcessRunning) {
    		if (mIsFromNotify) {
            	startMessageInfoActivity();
    		}
    		else {
    			// Any launch that is not from a notification while the process is already running
    			// logs a stack trace and closes this screen.
    			try {
					throw new Exception("ERROR: LOADING FROM OTHER APPLICATION OR HOME SHELL!");
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			}
		}
	}

	@Override
	protected void onStart()
	{
		mIsBackKeyPressed = false;
		super.onStart();
	}
	
	/**
	 * Skips launching if back was pressed, but finish runs either way, so this screen leaves the
	 * back stack.
	 */
	private void startMainActivity()
	{
		if (!mIsBackKeyPressed)
		{
			Intent intent = new Intent();
			intent.setClass(LoadingActivity.this, RealPlayActivity.class);
			startActivity(intent);
		}
		
		finish();
		
	}
	
	private void startNewfeatureActivity()
	{
		if (!mIsBackKeyPressed)
		{
			Intent intent = new Intent();
			intent.setClass(LoadingActivity.this, NewFeatureActivity.class);
			startActivity(intent);
		}
		
		finish();
	}
	
	private void startMessageInfoActivity()
	{
		if (!mIsBackKeyPressed)
		{
			Intent intent = new Intent();
			intent.setClass(LoadingActivity.this, CloudInfoActivity.class);
			startActivity(intent);
		}
		
		finish();
	}

	private boolean isFromNotify(Intent intent)
	{
		return intent != null ? intent.getBooleanExtra("IS_FROM_CLOUDMESSAGE", false) : false;
	}

	@Override
	public void onValidity(boolean isValidity) {
		if (isValidity) {
			new LoadingTask().execute(null, null, null);
		}		
	}
	
	/**
	 * Absent int and long extras read as 0 and absent strings as null, so a partial payload still
	 * queues a message.
	 */
	private void addNotifyMessage(Intent intent) {
		Bundle bundle = intent.getExtras();
		String messageType = bundle.getString("notification_message_type");
		int messageTypeIndex = bundle.getInt("notification_message_type_index");
		String deviceSerial = bundle.getString("notification_device_serial");
		String deviceName = bundle.getString("notification_device_name");
		int channelNumber = bundle.getInt("notification_channel_number");
		String channelName = bundle.getString("notification_channel_name");
		String version = bundle.getString("notification_version");
		long time = bundle.getLong("notification_message_time");
		
		CloudMessageStruct cloudMessageStruct = new CloudMessageStruct();
		cloudMessageStruct.setMessageType(messageType);
		cloudMessageStruct.setMessageTypeIndex(messageTypeIndex);
		cloudMessageStruct.setDeviceSerial(deviceSerial);
		cloudMessageStruct.setDeviceName(deviceName);
		cloudMessageStruct.setChannelNumber(channelNumber);
		cloudMessageStruct.setChannelName(channelName);
		cloudMessageStruct.setCalendar(time);
		cloudMessageStruct.setVersion(version);
		CloudGlobalManager.getInstance().addMessage(cloudMessageStruct);
	}

	
	private class LoadingTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			long startRunTime = System.currentTimeMillis();
			// Marks the process as running and records screen metrics before the database and
			// device data load.
			LoginUtils.initAppInfo(LoadingActivity.this, false);
			GlobalAppManager.getInstance().initDB(LoadingActivity.this);
			SharedPreferences preference = getSharedPreferences(				"system_config", Context.MODE_PRIVATE);
			int oldVersionCode = GlobalApplication.getInstance().getLastVersionCode();
			int curVersionCode = CheckUpdates.getCurVersionCode(LoadingActivity.this);
			// An upgrade, for example stored 10 and installed 12, counts as a first run; equal
			// codes do not.
			boolean isFirstRunning = oldVersionCode < curVersionCode;
			if (isFirstRunning) {
				mIsFirstRunningApp = true;
				// Stores the new version code and turns three settings on. commit writes
				// synchronously, which blocks only this worker thread.
				SharedPreferences.Editor editor = preference.edit();
				editor.putInt("current_version_code", curVersionCode);
				editor.putBoolean("real_play", true);
				editor.putBoolean("check_channel", true);
				editor.putBoolean("start_live", true);
				editor.commit();
				
				//the demo device stored with the old address is moved to the new demo address after upgrading.
				GlobalAppManager.getInstance().getDeviceManager().getDeviceList(true);
				DeviceManager deviceManager = GlobalAppManager.getInstance().getDeviceManager();
				ArrayList<DeviceInfo> deviceList = GlobalAppManager.getInstance().getDeviceList();
				for (DeviceInfo deviceInfo : deviceList) {
					// Upgrading from 10 rewrites and saves the first device found at the old demo
					// address and port. The break leaves any further matching entries unchanged.
					if (	oldVersionCode < CHANGE_DEMO_VERSION && 
							deviceInfo.getAddress().equals(OLD_DEMO_IP) && 
							deviceInfo.getPort() == OLD_DEMO_PORT) {
						deviceInfo.setName(DEMO_NAME);
						deviceInfo.setAddress(DEMO_IP);
						deviceInfo.setPort(DEMO_PORT);
						deviceInfo.setUserName(DEMO_USERNAME);
						deviceInfo.setPassword(DEMO_PASSWORD);
						deviceManager.modifyDevice(deviceInfo);
						break;
					}
				}
			}
			
			//init NetSDK
			GlobalAppManager.getInstance().configNetSDK(LoadingActivity.this);
			GlobalAppManager.getInstance().getDeviceManager().getDeviceList(true);
			GlobalAppManager.getInstance().getFavoriteManager().getAllFavorites();
			GlobalAppManager.getInstance().getSelectedChannelManager().getAllSelected();
			
			//drop selected channels whose device or channel no longer exists
			ArrayList<SelectedItemInfo> clearSelectedList = new ArrayList<SelectedItemInfo>();
			// Stale items are collected into clearSelectedList and removed after the loop, because
			// removing them inside the for-each would throw ConcurrentModificationException.
			ArrayList<SelectedItemInfo> selectedList = GlobalAppManager.getInstance().getSelectedList();
			for (SelectedItemInfo selectedItemInfo : selectedList) {
				boolean isExist = false;
				ArrayList<DeviceInfo> cloneDeviceList = GlobalAppManager.getInstance().getCloneDeviceList();
				for (DeviceInfo deviceInfo : cloneDeviceList) {
					// Once a device ID matches, only that device's channels are searched and the
					// device search stops, whether or not a channel is found. A channel counts
					// only when both its type and its number match.
					if (deviceInfo.getID() == selectedItemInfo.getDeviceID()) {
						ArrayList<ChannelInfo> channelList = deviceInfo.getSourceChannelList();						
						for (ChannelInfo channelInfo : channelList) {
							if (channelInfo.getChannelType() == selectedItemInfo.getChannelType() &&
								channelInfo.getChannelNo() == selectedItemInfo.getChannelNo()) {
								isExist = true;
								break;
							}					
						}
						break;
					}
				}
				if (!isExist) {
					clearSelectedList.add(selectedItemInfo);
				}
			}
			// reCreateAllSelected runs only when at least one item was dropped.
			if (clearSelectedList.size() > 0) {
				GlobalAppManager.getInstance().getSelectedList().removeAll(clearSelectedList);
				SelectedChannelManager manager = GlobalAppManager.getInstance().getSelectedChannelManager();
				manager.reCreateAllSelected(true);
			}
			
			// If the work took 2000 ms, no sleep happens. An interrupted sleep just logs and moves
			// on.
			long spaceTime = System.currentTimeMillis() - startRunTime;
			if (spaceTime < LOAD_MIN_TIME) {
				try {
					Thread.sleep(LOAD_MIN_TIME - spaceTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			TimeBarShowInfo.setDefaultSearchCalendar();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A first run outranks a notification tap, so after an upgrade the new-feature screen
			// opens even when launched from a notification.
			if (mIsFirstRunningApp) {
				startNewfeatureActivity();
			}
			else {
				if (mIsFromNotify) {
					startMessageInfoActivity();
                }
				else {
					startMainActivity();
                }
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			// A LoadingTask that is still running will then finish this activity without launching
			// anything. The global running flag is also cleared.
			mIsBackKeyPressed = true;
			GlobalApplication.getInstance().setProcessRunning(false);
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
