/*
 * Owns one writable SQLite database and the per-table adapters built on it, and combines their
 * calls into device, channel, favorite and selection operations. openDB must run first: it creates
 * the helper, opens the database and builds every adapter on the same handle. Only removeDevice
 * checks that the database is open before using an adapter. A device is stored in two steps, the
 * device row and then its channel rows. Reads work the same way: the parent list is loaded first,
 * then each device or favorite is filled with its child rows.
 */
package com.elvoro.stealthmobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elvoro.stealthmobile.channelmanager.FavoriteInfo;
import com.elvoro.stealthmobile.channelmanager.SelectedItemInfo;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class DBEngine {
	
	public final static String TAG = "DBEngine";
	private Context mContext = null;
	private DatabaseHelper mDatabaseHelper = null;
	private DeviceInfoAdapter mDeviceInfoAdapter = null;
	private ChannelInfoAdapter mChannelInfoAdapter = null;
	private FavoriteInfoAdapter mFavoriteInfoAdapter = null;
	private FavoriteItemInfoAdapter mFavoriteItemInfoAdapter = null;
	private SelectedChannelAdapter mSelectedChannelAdapter = null;	
	private SQLiteDatabase mDB = null;
	/**
	 * Guards openDB and closeDB so that repeated calls do nothing.
	 */
	private boolean mIsDbOpened = false;
	
	public DBEngine(Context context) {
		mContext = context;
	}
	
	/**
	 * A second call while open keeps the existing handle and adapters, and the method always
	 * returns true. getWritableDatabase may run DatabaseHelper's onCreate or onUpgrade.
	 */
	public boolean openDB() {
		if (!isDBOpened()){
			mDatabaseHelper = new DatabaseHelper(mContext);
			mDB = mDatabaseHelper.getWritableDatabase();
			setDBOpened(true);
			mDeviceInfoAdapter = new DeviceInfoAdapter(mDB);
			mChannelInfoAdapter = new ChannelInfoAdapter(mDB);
			mFavoriteInfoAdapter = new FavoriteInfoAdapter(mDB);
			mFavoriteItemInfoAdapter = new FavoriteItemInfoAdapter(mDB);
			mSelectedChannelAdapter = new SelectedChannelAdapter(mDB);
		}		
		return true;
	}
	
	/**
	 * Closing the helper closes the shared handle, so the adapters held in the fields cannot be
	 * used until openDB replaces them.
	 */
	public void closeDB() {
		if (isDBOpened()){
			mDatabaseHelper.close();
			setDBOpened(false);
		}
	}
	
	/**
	 * Returns the new row ID, or -1 for null input or a failed insert. The ID is written back into
	 * the device before its channels are rebuilt, because channel rows are stamped with
	 * device.getID().
	 */
	public long addDevice(DeviceInfo device) {
		long deviceID = -1;
		
		if (null == device) {
			deviceID = -1;
			return deviceID;
		}
		
		deviceID = mDeviceInfoAdapter.addDevice(device);
		
		if (-1 == deviceID) {
			return -1;
		}
		
		device.setID(deviceID);
		reCreateDeviceChannels(device);
		
		return deviceID;
	}
	
	public boolean updateDevice(DeviceInfo device) {
		if (null == device) {
			return false;
		}
		
		return mDeviceInfoAdapter.updateDevice(device);
	}
	
	/**
	 * Removes the device row first; channel rows are removed only if that succeeded. If channel
	 * removal fails, it is tried once more and the call still reports true.
	 */
	public boolean removeDevice(long devID) {
		boolean bSuc = false;
		
		if (!isDBOpened()) {
			return false;
		}
		
		bSuc = mDeviceInfoAdapter.removeDevice(devID);
		
		if (bSuc) {
			bSuc = mChannelInfoAdapter.removeChannels(devID);
			if (!bSuc) {
				mChannelInfoAdapter.removeChannels(devID);
				bSuc = true;
			}
		}
		
		return bSuc;
	}
	
	/**
	 * Clears the device's channel rows and then inserts its current list; && skips the insert when
	 * the delete fails.
	 */
	public boolean reCreateDeviceChannels(DeviceInfo device) {
		if (null == device) {
			return false;
		}
		
		return mChannelInfoAdapter.removeChannels(device.getID()) 
					&& mChannelInfoAdapter.addChannels(device);
	}
	
	public boolean updateChannel(ChannelInfo channel) {
		if (null == channel) {
			return false;
		}
		
		return mChannelInfoAdapter.updateChannel(channel);
	}
	
	public boolean removeDeviceChannels(long deviceID) {
		return mChannelInfoAdapter.removeChannels(deviceID);
	}
	
	/**
	 * Fills the caller's list, then attaches each device's stored channels; the flag is passed
	 * straight through to the device adapter.
	 */
	public void getDeviceList(ArrayList<DeviceInfo> deviceList, boolean isNeedDecrypt) {
		
		mDeviceInfoAdapter.getDeviceList(deviceList, isNeedDecrypt);
		
		Iterator<DeviceInfo> deviceIterator = deviceList.iterator();
		DeviceInfo device;
		ArrayList<ChannelInfo> channelList;
		
		while (deviceIterator.hasNext()) {
			device = deviceIterator.next();
			channelList = mChannelInfoAdapter.getChannelList(device);
			device.setSourceChannelList(channelList);
		}
	}
	
	/**
	 * Follows the same two steps as addDevice: the favorite's new ID is set on the object before
	 * its item rows are written. The result of writing the items is ignored.
	 */
	public long addFavorite(FavoriteInfo favoriteInfo) {
		long favoriteID = -1;
		
		if (null == favoriteInfo) {
			favoriteID = -1;
			return favoriteID;
		}
		
		favoriteID = mFavoriteInfoAdapter.addFavorite(favoriteInfo);
		
		if (-1 == favoriteID) {
			return -1;
		}
		
		favoriteInfo.setID(favoriteID);
		mFavoriteItemInfoAdapter.addFavoriteItems(favoriteInfo);
		
		return favoriteID;
	}
	
	/**
	 * Item rows are deleted only after the favorite row was removed successfully.
	 */
	public boolean removeFavorite(long favoriteID) {
		return mFavoriteInfoAdapter.removeFavorite(favoriteID) 
				&& mFavoriteItemInfoAdapter.removeAllFavoriteItem(favoriteID);
	}
	
	public boolean removeFavoriteItemsByDeviceID(long deviceID) {
		return mFavoriteItemInfoAdapter.removeAllFavoriteItemsBySameDeviceID(deviceID);
	}
	
	public boolean removeSelectItemsByDeviceID(long deviceID) {
		return mSelectedChannelAdapter.removeSelects(deviceID);
	}
	
	public void getAllFavorites(ArrayList<FavoriteInfo> favoriteList) {
		
		mFavoriteInfoAdapter.getFavoriteList(favoriteList);
		
		for (FavoriteInfo favoriteInfo : favoriteList) {
			mFavoriteItemInfoAdapter.getFavoriteItemList(favoriteInfo);
		}
	}
	
	/**
	 * Each item receives the ID returned for its inserted row.
	 */
	public void addAllSelected(ArrayList<SelectedItemInfo> selectedItemList) {
		for (SelectedItemInfo item : selectedItemList) {
			long selectedID = mSelectedChannelAdapter.addSelected(item);
			item.setSelectedID(selectedID);
		}
	}
	
	public boolean removeAllSelected() {
		return mSelectedChannelAdapter.removeAllSelected();
	}

	public boolean getAllSelected(ArrayList<SelectedItemInfo> selectedList) {
		return mSelectedChannelAdapter.getAllSelected(selectedList);
	}
	
	private boolean isDBOpened() {
		return mIsDbOpened;
	}
	
	private void setDBOpened(boolean isOpen) {
		mIsDbOpened = isOpen;
	}
}
