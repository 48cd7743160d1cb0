/*
 * Stores and reads a device's selected channels in the selectedchannel SQLite table, using a
 * database handle that the caller opens and keeps. Each row is written from a SelectedItemInfo,
 * which supplies the device ID, channel type and channel number; the reserve columns get fixed
 * defaults. Rows can be added one at a time, removed for one device or all at once, and loaded
 * back into a caller's list, with failures reported through return values.
 */
package com.elvoro.stealthmobile.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elvoro.stealthmobile.channelmanager.SelectedItemInfo;

import java.util.ArrayList;

public class SelectedChannelAdapter {

	public static final String TAG = "SelectedChannelAdapter";
	
	public static final String TABLE_NAME = "selectedchannel";
	public static final String SELECTEDID = "nSelectedID";	
	public static final String DEVICEID = "nDeviceID";
	public static final String CHANNELTYPE = "nChannelType";
	public static final String CHANNELNO = "nChannelNo";
	
	public static final String RESERVE1 = "nReserve1";
	public static final String RESERVE2 = "nReserve2";
	public static final String RESERVECHAR1 = "chReserve1";
	public static final String RESERVECHAR2 = "chReserve2";
	
	/**
	 * getAllSelected reads cursor columns by index in this order: 0 is nSelectedID, 1 the device
	 * ID, 2 the channel type and 3 the channel number. Reordering this array breaks those reads.
	 */
	private final String[] mTableHeader = 
		{ SELECTEDID, DEVICEID, CHANNELTYPE, CHANNELNO,
		  RESERVE1, RESERVE2, RESERVECHAR1, RESERVECHAR2
		};

	private SQLiteDatabase mDb = null;

	public SelectedChannelAdapter(SQLiteDatabase db) {
		this.mDb = db;
	}

	/**
	 * nSelectedID is left out of the values, so insert does not set it. The reserve columns get 0
	 * and empty strings so every row has them filled.
	 */
	private ContentValues createSelectedDBValues(SelectedItemInfo select) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(DEVICEID, select.getDeviceID());
		initialValues.put(CHANNELTYPE, select.getChannelType());
		initialValues.put(CHANNELNO, select.getChannelNo());
		
		initialValues.put(RESERVE1, 0);
		initialValues.put(RESERVE2,0);
		initialValues.put(RESERVECHAR1,"");
		initialValues.put(RESERVECHAR2,"");

		return initialValues;
	}

	/**
	 * Returns the new row ID, or -1 if insert reports an error or throws.
	 */
	public long addSelected(SelectedItemInfo select) {		
		ContentValues initialValues = createSelectedDBValues(select);
		long ret = -1;
		try
		{
			ret = mDb.insert(TABLE_NAME, null, initialValues);				
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The return of true comes after setTransactionSuccessful, so endTransaction in finally
	 * commits the delete. If delete throws, endTransaction rolls it back and false is returned.
	 * Zero matching rows still counts as success.
	 */
	public boolean removeSelects(long deviceID) {
		boolean bFlg = false; 
		try
		{
			mDb.beginTransaction();
			mDb.delete(TABLE_NAME, DEVICEID + "=?", new String[]{String.valueOf(deviceID)});
			mDb.setTransactionSuccessful();			
			return true;	
		}
		catch (Exception e)
		{
			bFlg = false;
			e.printStackTrace();
		}
		finally
		{
			mDb.endTransaction();
		}
		
		return bFlg;
	}
	
	/**
	 * Clears selectedList first, so after a false return the list is empty rather than stale. An
	 * empty table yields true and an empty list.
	 */
	public boolean getAllSelected(ArrayList<SelectedItemInfo> selectedList)
	{
		selectedList.clear();
		
		Cursor dbCursor = null;
			
		try
		{
			dbCursor = mDb.query(TABLE_NAME, mTableHeader, null, null, null,
					null, null);
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
			return false;
		}
		
		if (dbCursor == null)
		{
			Log.e(TAG, "Query selectedchannel info failed");
			return false;
		}
		
		if (dbCursor.moveToFirst())
		{
			do
			{
				SelectedItemInfo selectedInfo = new SelectedItemInfo();
				Long selectedID = dbCursor.getLong(0);
				Long deviceID = dbCursor.getLong(1);
				int channelType = dbCursor.getInt(2);
				int channelNo = dbCursor.getInt(3);
				
				selectedInfo.setSelectedID(selectedID);
				selectedInfo.setDeviceID(deviceID);
				selectedInfo.setChannelType(channelType);
				selectedInfo.setChannelNo(channelNo);
				selectedList.add(selectedInfo);
			}while (dbCursor.moveToNext());
			
			dbCursor.close();
			return true;
		}
		
		dbCursor.close();
		
		return true;
	}
	
	//del all
	public boolean removeAllSelected() {
		int ret = -1;
		try {
			// delete returns a row count of zero or more, so the result is false only when it
			// throws and ret stays -1.
			ret = mDb.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret > -1;
	}
}
