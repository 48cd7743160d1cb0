/*
 * Creates and migrates the app's SQLite schema through Android's SQLiteOpenHelper. The helper
 * calls onCreate for a new database file and onUpgrade when the stored version is below VERSION3.
 * onCreate builds the device, channel, favorite, favorite item and selected channel tables. The
 * channel table takes its names from ChannelInfoAdapter's constants, so the schema and the adapter
 * stay aligned. Upgrades keep device records: from version 1 they are read with the old-format
 * adapter, every listed table is dropped and recreated, and the devices are reinserted. From
 * version 2 each device row is read and written back through the current adapter, unless an
 * app-version and package check returns early.
 */
package com.elvoro.stealthmobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.util.CustomLog;

import java.util.ArrayList;
import java.util.Iterator;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	public final String TAG = "DatabaseHelper";
	private final static int VERSION1 = 1;
	private final static int VERSION2 = 2;
	private final static int VERSION3 = 3;
	private final static int ENCRYPT_APP_VERSION_CODE = 12;
	
	public DatabaseHelper(Context context) {
		super(context, "database.hik", null, VERSION3);
	}
	
	/**
	 * Each create helper catches its own failure and returns false. These results are ignored
	 * here, so one failing table does not stop the rest from being created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		CustomLog.printLogI(TAG, "openDb onCreate");
		createDeviceTable(db);
		createChannelTable(db);
		createFavoriteTable(db);
		createFavoriteItemTable(db);
		createSelectedTable(db);		
	}

	/**
	 * Runs only with oldVersion 1 or 2, because the helper is opened at VERSION3 and a new file
	 * goes to onCreate instead; only version 1 databases get the table rebuild.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		CustomLog.printLogI(TAG, "onUpgrade oldVersion: " + oldVersion + " newVersion: " + newVersion);
		
		if (oldVersion == VERSION1) {
			// Devices must be read before the drops below, because the old table is gone
			// afterwards; channel, favorite and selection rows are not carried over.
			DeviceInfoAdapterVersion1 deviceInfoAdapterVersion1 = new DeviceInfoAdapterVersion1(db);
			final ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
			
			deviceInfoAdapterVersion1.getDeviceList(deviceList);
			
			db.execSQL("DROP TABLE IF EXISTS userinfo;");
			db.execSQL("DROP TABLE IF EXISTS domainfo;");
			db.execSQL("DROP TABLE IF EXISTS deviceinfo;");
			db.execSQL("DROP TABLE IF EXISTS channelinfo;");
			db.execSQL("DROP TABLE IF EXISTS groupinfo;");
			db.execSQL("DROP TABLE IF EXISTS groupiteminfo;");
			db.execSQL("DROP TABLE IF EXISTS bookmarkinfo;");
			db.execSQL("DROP TABLE IF EXISTS bookmarkiteminfo;");
			db.execSQL("DROP TABLE IF EXISTS localcfginfo;");
			db.execSQL("DROP TABLE IF EXISTS favoriteinfo;");
			db.execSQL("DROP TABLE IF EXISTS favoriteiteminfo;");
			db.execSQL("DROP TABLE IF EXISTS selectedchannel;");
			
			// Recreates the current tables in the emptied database before the devices are
			// reinserted with the current adapter.
			onCreate(db);
			
			DeviceInfoAdapter deviceInfoAdapter = new DeviceInfoAdapter(db);
			Iterator<DeviceInfo> iter = deviceList.iterator();
			while (iter.hasNext()) {
				deviceInfoAdapter.addDevice(iter.next());
			}
		} else if (oldVersion == VERSION2) {
			// databases written by this app version are already in the current form
			if (GlobalApplication.getInstance().getLastVersionCode() == ENCRYPT_APP_VERSION_CODE
					&& "com.elvoro.SECvision".equals(GlobalApplication.getInstance().getPackageName())) {
				return;
			}
			// Reads devices with isNeedDecrypt false and updates each one in place, so every
			// device row is rewritten through the current adapter.
			final ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
			
			DeviceInfoAdapter deviceInfoAdapter = new DeviceInfoAdapter(db);
			deviceInfoAdapter.getDeviceList(deviceList, false);
			Iterator<DeviceInfo> iter = deviceList.iterator();
			while (iter.hasNext()) {
				deviceInfoAdapter.updateDevice(iter.next());
			}
		}
	}
	
	
	/**
	 * The nDeviceID autoincrement supplies the device IDs that channel, favorite item and selected
	 * channel rows refer to through their own nDeviceID column.
	 */
	private boolean createDeviceTable(SQLiteDatabase db) {
		boolean isCreated = true;
		String deviceInfoSql = "CREATE TABLE deviceinfo ( "
				+ "nDeviceID INTEGER primary key autoincrement, "
				+ "chDeviceName text not null, "
				+ "chDeviceSerialNo text ,"
				+ "nDeviceType INTEGER, "
				+ "nRegMode INTEGER, "
				+ "chDeviceAddr text, "
				+ "nDevicePort INTEGER, "
				+ "chDeviceLoginName text, "
				+ "chDeviceLoginPwd text, "
				+ "nChannelNum INTEGER, "
				
				+ "nStartChan INTEGER, "
				+ "nIPChannelNum INTEGER, "
				+ "nStartIPChan INTEGER, "
				+ "nZeroChannelNum INTEGER, "	
				+ "nStartZeroChannelNo INTEGER, "
				+ "chDDNSAddress text ,"
				+ "chDDNSMarker text not null, "
				+ "nDDNSPort INTEGER, "
				+ "nAlarmRcvFlag INTEGER, "
				+ "nMsgPushFlag INTEGER, "
				+ "nDomainID INTEGER, "
				+ "nReserve1 INTEGER, "	
				+ "nReserve2 INTEGER, "		
				+ "nReserve3 INTEGER, "
				+ "chReserve1 text, "
				+ "chReserve2 text, "
				+ "chReserve3 text "
				+ ");";
		
		try{
			db.execSQL(deviceInfoSql);
		}catch (Exception e){
			e.printStackTrace();
			isCreated = false;
		}
		
		return isCreated;
	}
	
	/**
	 * Has no primary key, so rows are found only by device ID, channel number and type, and the
	 * schema does not reject duplicates.
	 */
	private boolean createChannelTable(SQLiteDatabase db) 
	{
		boolean isCreated = true;
		
		String channelInfoSql = "CREATE TABLE "+ChannelInfoAdapter.TABLE_NAME+" ( "
				+ ChannelInfoAdapter.DEVICEID+" INTEGER, "
				+ ChannelInfoAdapter.CHANNELNO+" INTEGER, "
				+ ChannelInfoAdapter.CHANNELNAME+" text, "
				+ ChannelInfoAdapter.CHANNELTYPE+" INTEGER, "
				+ ChannelInfoAdapter.ENABLE+" INTEGER, "							
				+ ChannelInfoAdapter.UPDATENAME+" INTEGER, "			
				+ ChannelInfoAdapter.RESERVE1+" INTEGER, "		
				+ ChannelInfoAdapter.RESERVE2+" INTEGER, "
				+ ChannelInfoAdapter.RESERVECHAR1+" text ,"
				+ ChannelInfoAdapter.RESERVECHAR2+" text "
				+ ");";	
		
		try{
			db.execSQL(channelInfoSql);
		}catch (Exception e){
			e.printStackTrace();
			isCreated = false;
		}
		return isCreated;
	}
	
	/**
	 * nFavoriteID is generated here; favoriteiteminfo rows refer to it by value.
	 */
	private boolean createFavoriteTable(SQLiteDatabase db) 
	{
		boolean isCreated = true;
		
		String favoriteInfoSql = "CREATE TABLE favoriteinfo ( "		
				+ "nFavoriteID INTEGER primary key autoincrement, "
				+ "chFavoriteName text, "		
				+ "nReserve1 INTEGER, "		
				+ "nReserve2 INTEGER, "
				+ "chReserve1 text, "
				+ "chReserve2 text "
				+ ");";	
		
		try{
			db.execSQL(favoriteInfoSql);
		}catch (Exception e){
			e.printStackTrace();
			isCreated = false;
		}
		return isCreated;
	}
	
	/**
	 * Each row links a favorite to one device channel and records the stream type chosen for it.
	 */
	private boolean createFavoriteItemTable(SQLiteDatabase db) 
	{
		boolean isCreated = true;
		
		String favoriteItemInfoSql = "CREATE TABLE favoriteiteminfo ( "
				+ "nFavoriteID INTEGER, "
				+ "nDeviceID INTEGER, "						
				+ "nChannelType INTEGER, "
				+ "nChannelNo INTEGER, "
				+ "nStreamType INTEGER, "
				+ "nReserve1 INTEGER, "
				+ "nReserve2 INTEGER, "
				+ "chReserve1 text, "
				+ "chReserve2 text "
				+ ");";
		
		try{
			db.execSQL(favoriteItemInfoSql);
		}catch (Exception e){
			e.printStackTrace();
			isCreated = false;
		}
		
		return isCreated;
	}

	/**
	 * Selected channels get their own autoincrement ID, which DBEngine.addAllSelected stores back
	 * on each item.
	 */
	private boolean createSelectedTable(SQLiteDatabase db) 
	{
		boolean isCreated = true;
		
		String selectedSql = "CREATE TABLE selectedchannel ( "
				+ "nSelectedID INTEGER primary key autoincrement, "
				+ "nDeviceID INTEGER, "
				+ "nChannelType INTEGER, "
				+ "nChannelNo INTEGER, "
				+ "nReserve1 INTEGER, "
				+ "nReserve2 INTEGER, "
				+ "chReserve1 text, "
				+ "chReserve2 text "
				+ ");";
		
		try{
			db.execSQL(selectedSql);
		}catch (Exception e){
			e.printStackTrace();
			isCreated = false;
		}
		
		return isCreated;
	}
}
