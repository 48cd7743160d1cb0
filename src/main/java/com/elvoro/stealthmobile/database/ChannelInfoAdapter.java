/*
 * Maps channel records to and from the channelinfo SQLite table, using a database handle that the
 * caller supplies. Every write goes through getChannelDbValues, which flattens a ChannelInfo into
 * column values, so inserts and updates store the same shape. getChannelList reads rows back by
 * column position in mTableHeader order and rebuilds ChannelInfo objects tied to the given device.
 * Rows are keyed by device ID, and removeChannels clears all rows of one device, which DBEngine
 * pairs with addChannels to rebuild a device's channel set.
 */
package com.elvoro.stealthmobile.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelInfoAdapter {
	
	private static final String TAG = "ChannelInfoAdapter";
	/**
	 * Shared handle owned by the caller; every method here uses it without a null or open check.
	 */
	private SQLiteDatabase mDb = null;
	public final static String TABLE_NAME = "channelinfo";	
	public final static String DEVICEID = "nDeviceID";
	public final static String CHANNELNO = "nChannelNo";
	public final static String CHANNELNAME = "chChannelName";
	public final static String CHANNELTYPE = "nChannelType";	
	public final static String ENABLE = "nEnable";	
	public final static String UPDATENAME = "nUpdateName";
	public final static String RESERVE1 = "nReserve1";
	public final static String RESERVE2 = "nReserve2";	
	public final static String RESERVECHAR1 = "chReserve1";
	public final static String RESERVECHAR2 = "chReserve2";	
	/**
	 * Column order for queries; getChannelList reads cursor columns by index 0 to 6, so reordering
	 * this array changes which value lands in which field.
	 */
	private final String[] mTableHeader = {DEVICEID, CHANNELNO, CHANNELNAME, CHANNELTYPE, ENABLE, UPDATENAME,
											RESERVE1, RESERVE2, RESERVECHAR1, RESERVECHAR2};
	
	public ChannelInfoAdapter(SQLiteDatabase db)
	{
		mDb = db;		
	}
	
	/**
	 * Inserts one row per channel in the device's source list, stamped with device.getID(), which
	 * must already be the stored ID. Returns false only for a null device; the result of each
	 * insert is ignored.
	 */
	public boolean addChannels(DeviceInfo device) {
		if (device != null) {
			List<ChannelInfo> channelList = device.getSourceChannelList();
			
			Iterator<ChannelInfo> iter = channelList.iterator();
			
			while (iter.hasNext()) {
				addChannel(device.getID(), iter.next());
			}
			
			return true;
			
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true when the insert yields a row ID; SQLiteDatabase.insert returns -1 on a write
	 * error, and a thrown exception also becomes false.
	 */
	public boolean addChannel(long deviceID, ChannelInfo channel) {
		
		if (null == channel) {
			return false;
		}
		boolean isSuccess = false;		
		try {
			long rowId = mDb.insert(TABLE_NAME, null, getChannelDbValues(deviceID, channel));
			
			if (-1 == rowId){
				isSuccess = false;
			}
			else{
				isSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
	/**
	 * Matches the row on device ID, channel number and channel type, then overwrites every column.
	 * row stays -1 only when update throws, so a call that matches zero rows still returns true.
	 */
	public boolean updateChannel(ChannelInfo channel) {
		ContentValues value = getChannelDbValues(channel.getDeviceID(), channel);
		int row = -1;
		
		try {
			row = mDb.update(TABLE_NAME, value, DEVICEID + "=" + channel.getDeviceID() + " and " + 
					CHANNELNO + "=" + channel.getChannelNo() + " and " + CHANNELTYPE + "=?",
					new String[] {String.valueOf(channel.getChannelType())});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return row > -1;
	}
	
	/**
	 * Deletes all channel rows for the device inside a transaction; deleting nothing still counts
	 * as success.
	 */
	public boolean removeChannels(long deviceId) {
		boolean bFlg = false;
		try {
			mDb.beginTransaction();
			mDb.delete(TABLE_NAME, DEVICEID + "=?", new String[] {String.valueOf(deviceId)});
			mDb.setTransactionSuccessful();
			bFlg = true;
		}catch (Exception e){
			e.printStackTrace();
			bFlg = false;
		}finally{
			mDb.endTransaction();
		}
		return bFlg;
	}
	
	/**
	 * Returns an empty list if the query throws; each row becomes a ChannelInfo linked back to the
	 * passed device object.
	 */
	public ArrayList<ChannelInfo> getChannelList(DeviceInfo device) {
		long deviceID = device.getID();
		ArrayList<ChannelInfo> channelList = new ArrayList<ChannelInfo>();
		Cursor dbCursor = null;
		
		try {
			dbCursor = mDb.query(TABLE_NAME, mTableHeader, DEVICEID + "=" + deviceID, null, null, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return channelList;
		}
		
		if (dbCursor.moveToFirst()) {
			do {
				long devID = dbCursor.getLong(0);
				int channelNo = dbCursor.getInt(1);
				String channelName = dbCursor.getString(2);
				int channelType = dbCursor.getInt(3);
				// Any nonzero stored value reads back as true, matching the 1 or 0 written by
				// getChannelDbValues.
				boolean enable = dbCursor.getInt(4) == 0 ? false : true;
				boolean isNameUpdated = dbCursor.getInt(5) == 0 ? false : true;
				// Column 6 is RESERVE1, where getChannelDbValues stores the stream type.
				int streamType = dbCursor.getInt(6);
				
				ChannelInfo channel = new ChannelInfo(devID, channelName, channelType, channelNo, enable);
				channel.setDevice(device);
				channel.setChannelNo(channelNo);
				channel.setChannelType(channelType);
				channel.setIsNameUpdated(isNameUpdated);
				channel.setStreamType(streamType);
				
				channelList.add(channel);					
			} while (dbCursor.moveToNext());
		}
		dbCursor.close();
		return channelList;
	}
	
	/**
	 * Booleans are stored as 1 or 0: an enabled channel whose name was not updated gives nEnable=1
	 * and nUpdateName=0. The unused reserved columns are filled with 0 or empty strings.
	 */
	private ContentValues getChannelDbValues(long deviceID, ChannelInfo channel) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(DEVICEID, deviceID);
		initialValues.put(CHANNELNO, channel.getChannelNo());
		initialValues.put(CHANNELNAME, channel.getName());
		initialValues.put(CHANNELTYPE, channel.getChannelType());
		if (channel.isEnable()) {
			initialValues.put(ENABLE, 1);
		} else {
			initialValues.put(ENABLE, 0);
		}
		
		if (channel.isNameUpdated()) {
			initialValues.put(UPDATENAME, 1);
		} else {
			initialValues.put(UPDATENAME, 0);
		}
		
		// the first reserved integer column holds the stream type
		initialValues.put(RESERVE1, channel.getStreamType());
		initialValues.put(RESERVE2, 0);
		initialValues.put(RESERVECHAR1, "");
		initialValues.put(RESERVECHAR2, "");
		
		return initialValues;
	}
}
