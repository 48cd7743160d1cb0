package com.elvoro.stealthmobile.global;

import android.content.Context;

import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.elvoro.stealthmobile.channelmanager.FavoriteManager;
import com.elvoro.stealthmobile.channelmanager.SelectedChannelManager;
import com.elvoro.stealthmobile.channelmanager.SelectedItemInfo;
import com.elvoro.stealthmobile.cloudmessage.CloudConstant;
import com.elvoro.stealthmobile.database.DBEngine;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceManager;
import com.elvoro.stealthmobile.exception.SDKExceptionCallBackManager;

import java.util.ArrayList;

/**
 * Process-wide data of the app: the device list, the database, the managers, the channels
 * selected for live view and the one for playback, and the network SDK set-up.
 */
public class GlobalAppManager {

	/**
	 * Created lazily under the class lock, so concurrent first calls still share one instance.
	 */
	private static GlobalAppManager mInstance = null;

	/** The one live device list: DeviceManager and DBEngine change it in place. */
	private final ArrayList<DeviceInfo> mDeviceList = new ArrayList<DeviceInfo>();

	/** The channels shown in live view. */
	private ArrayList<SelectedItemInfo> mSelectedList = new ArrayList<SelectedItemInfo>();

	/** The channel chosen for playback, or null. */
	private SelectedItemInfo mPlayBackSelectedItem = null;

	private DBEngine mDbEngine = null;
	private final DeviceManager mDeviceManager = new DeviceManager();
	private final FavoriteManager mFavoriteManager = new FavoriteManager();
	private final SelectedChannelManager mSelectedChannelManager = new SelectedChannelManager();

	/**
	 * Set only when NET_DVR_Init succeeds, so a failed init is tried again on the next
	 * configNetSDK call.
	 */
	private boolean mIsNetSDKConfigured = false;

	/** Class name of the activity that started or came to the front last. */
	private volatile String mTopActivityName = null;

	public static synchronized GlobalAppManager getInstance() {
		if (null == mInstance) {
			mInstance = new GlobalAppManager();
		}
		return mInstance;
	}

	private GlobalAppManager() {
	}

	/**
	 * Makes the database engine on the first call and opens the database (a no-op while open).
	 */
	public synchronized void initDB(Context context) {
		if (null == mDbEngine) {
			// Holds the application context, so the engine never keeps an activity alive.
			mDbEngine = new DBEngine(context.getApplicationContext());
		}
		mDbEngine.openDB();
	}

	public synchronized DBEngine getDbEngine() {
		return mDbEngine;
	}

	/**
	 * Initialises the network SDK once and sends its exceptions to SDKExceptionCallBackManager.
	 */
	public synchronized void configNetSDK(Context context) {
		if (mIsNetSDKConfigured) {
			return;
		}
		HCNetSDK sdk = HCNetSDK.getInstance();
		if (sdk.NET_DVR_Init()) {
			mIsNetSDKConfigured = true;
			// The exception callback is registered once, right after the first successful init.
			sdk.NET_DVR_SetExceptionCallBack(new ExceptionCallBack() {
				@Override
				public void fExceptionCallBack(int type, int userID, int handle) {
					SDKExceptionCallBackManager.getInstance().onException(type, userID, handle);
				}
			});
		}
	}

	/**
	 * The live device list, the same object on every call.
	 */
	public ArrayList<DeviceInfo> getDeviceList() {
		return mDeviceList;
	}

	/**
	 * A new list holding the same DeviceInfo objects as the live list.
	 */
	public ArrayList<DeviceInfo> getCloneDeviceList() {
		return new ArrayList<DeviceInfo>(mDeviceList);
	}

	/**
	 * The device with this id, or null.
	 */
	public DeviceInfo getDeviceById(long deviceID) {
		// Walks a copy, so adding or removing devices while the loop runs does not break it. With
		// duplicate ids, the first in list order wins.
		for (DeviceInfo device : getCloneDeviceList()) {
			if (device.getID() == deviceID) {
				return device;
			}
		}
		return null;
	}

	public DeviceManager getDeviceManager() {
		return mDeviceManager;
	}

	public FavoriteManager getFavoriteManager() {
		return mFavoriteManager;
	}

	public SelectedChannelManager getSelectedChannelManager() {
		return mSelectedChannelManager;
	}

	/**
	 * The live selected-channel list (callers change it in place).
	 */
	public ArrayList<SelectedItemInfo> getSelectedList() {
		return mSelectedList;
	}

	/**
	 * Replaces the reference as given, null included. Lists handed out earlier by getSelectedList
	 * keep pointing at the old one.
	 */
	public void setSelectedList(ArrayList<SelectedItemInfo> list) {
		mSelectedList = list;
	}

	public SelectedItemInfo getPlayBackSelectedItem() {
		return mPlayBackSelectedItem;
	}

	public void setPlayBackSelectedItem(SelectedItemInfo item) {
		mPlayBackSelectedItem = item;
	}

	public String getTopActivityName() {
		return mTopActivityName;
	}

	public void setTopActivityName(String name) {
		mTopActivityName = name;
	}

	/**
	 * True when push messages are on for at least one device.
	 */
	public boolean isHaveCloudMessageOpen() {
		// Walks a copy like getDeviceById. An empty list gives false.
		for (DeviceInfo device : getCloneDeviceList()) {
			if (CloudConstant.CLOUDMESSAGE_OPEN == device.getMsgPushRcvFlag()) {
				return true;
			}
		}
		return false;
	}
}
