/*
 * Stores and loads device records in the deviceinfo SQLite table through a database handle
 * supplied by the caller. Writes go through getDeviceDbValues, which maps a DeviceInfo to column
 * values and encrypts the login password with the shared StringEncrypter. Reads in getDeviceList
 * map each row back by column position and decrypt the password only when asked. The HTTP port
 * travels in the nReserve1 column in both directions, and the domain and other reserve columns are
 * written as fixed values. Errors are printed and turned into return values rather than thrown.
 */
package com.elvoro.stealthmobile.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.encrypt.StringEncrypter;

import java.util.ArrayList;

//该类是对应设备数据项的一些操作，包括新增和删除等
public class DeviceInfoAdapter 
{
	private static final String TAG				= "DeviceInfoAdapter";
	//下面是关于数据库设备表的字段列
	public static final String TABLE_NAME 		= "deviceinfo";
	/**
	 * Row key; getDeviceDbValues never writes it, so on insert SQLite assigns it and on update it
	 * only selects which row changes.
	 */
	public static final String ID				= "nDeviceID";
	public static final String DEVICENAME		= "chDeviceName";
	public static final String DEVICESERIALNO   = "chDeviceSerialNo";
	public static final String DEVICETYPE		= "nDeviceType";
	public static final String REGMODE			= "nRegMode";
	public static final String DEVICEADDR		= "chDeviceAddr";
	public static final String DEVICEPORT		= "nDevicePort";
	public static final String DEVICELOGNAME	= "chDeviceLoginName";
	public static final String DEVICELOGPWD		= "chDeviceLoginPwd";
	public static final String CHANNELCOUNT		= "nChannelNum";
	public static final String STARTCHANNELNO	= "nStartChan";
	public static final String IPCHANNELCOUNT	= "nIPChannelNum";
	public static final String STARTIPCHANNELNO = "nStartIPChan";
	public static final String ZEROCHANNELCOUNT = "nZeroChannelNum";
	public static final String STARTZEROCHANNELNO = "nStartZeroChannelNo";
	public static final String DDNSADDRESS		= "chDDNSAddress";
	public static final String DDNS_MARKER		= "chDDNSMarker";
	public static final String DDNSPORT			= "nDDNSPort";
	public static final String ALARMRCVFLAG		= "nAlarmRcvFlag";
	public static final String MSGPUSHFLAG		= "nMsgPushFlag";
	public static final String DOMAINID			= "nDomainID";
	/**
	 * Holds the device HTTP port rather than spare data: getDeviceDbValues writes it and
	 * getDeviceList reads it back at index 21.
	 */
	public static final String RESERVE1			= "nReserve1";
	public static final String RESERVE2			= "nReserve2";
	public static final String RESERVE3			= "nReserve3";
	public static final String RESERVECHAR1		= "chReserve1";
	public static final String RESERVECHAR2		= "chReserve2";
	public static final String RESERVECHAR3		= "chReserve3";
	
	//数据库表中设备表字段列
	private final String[] mTableHeader = {ID,DEVICENAME,DEVICESERIALNO,DEVICETYPE,REGMODE,DEVICEADDR,
			DEVICEPORT,DEVICELOGNAME,DEVICELOGPWD,CHANNELCOUNT,STARTCHANNELNO,
			IPCHANNELCOUNT,STARTIPCHANNELNO,
			ZEROCHANNELCOUNT,STARTZEROCHANNELNO,DDNSADDRESS,DDNS_MARKER,DDNSPORT,
			ALARMRCVFLAG,MSGPUSHFLAG,DOMAINID,RESERVE1,
			RESERVE2,RESERVE3,RESERVECHAR1,RESERVECHAR2,
			RESERVECHAR3};
	private SQLiteDatabase mDb 								= null;
	//该字段为加解密对象，负责设备密码的加解密
	private StringEncrypter mStringEncrypter				= null;
	
	/**
	 * Keeps the handle and builds the encrypter for the login password; if construction throws,
	 * mStringEncrypter stays null, and the later encrypt and decrypt calls then fail inside their
	 * own catch blocks.
	 */
	public DeviceInfoAdapter(SQLiteDatabase db)
	{
		mDb 				= db;
    	try 
    	{
        	// The same instance both encrypts in getDeviceDbValues and decrypts in getDeviceList,
        	// so stored passwords are only readable with this algorithm and key.
        	mStringEncrypter = new StringEncrypter("DESede", "PLACEHOLDER_ENCRYPTION_KEY_0000000");
		}
    	catch (StringEncrypter.EncryptionException e) 
    	{
			e.printStackTrace();
		}
	}
	/**************************************************************************** 
	 * @Function name: addDevice 
	 * @Description:新增一个设备 
	 * @Input params: device-需要添加的设备对象。 
	 * @Output params: 若失败，则设备ID为-1.
	 * @Return value: 负数-失败，成功-表示返回的设备ID值。
	 * @Throws: 无
	 *****************************************************************************/  
	public long addDevice(DeviceInfo dev)
	{
	    ContentValues initialValues = getDeviceDbValues(dev);
	    // Starts at -1 so a thrown exception yields the same failure value that
	    // SQLiteDatabase.insert returns on error; on success it becomes the new row ID.
	    long deviceId = -1;
	    try
	    {
	        deviceId = mDb.insert(TABLE_NAME, null, initialValues);
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
		return deviceId;
	}

	/**************************************************************************** 
	 * @Function name: removeDevice 
	 * @Description:删除设备id对应的设备信息。
	 * @Input params:devID-需要删除的设备ID 
	 * @Output params: 无
	 * @Return value: true-删除成功，false-删除失败。
	 * @Throws: 无
	 *****************************************************************************/  
	public boolean removeDevice(long devID) 
	{
	    int rowCount = -1;
	    try
	    {
	        // The long ID is concatenated into the WHERE clause, e.g. devID 7 gives nDeviceID=7.
	        rowCount = mDb.delete(TABLE_NAME, ID + "=" + devID, null);
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
		// Any completed delete counts as success, so an ID that matches no row (rowCount 0) still
		// returns true; only an exception leaves -1 and gives false.
		return rowCount > -1;
	}
	/**************************************************************************** 
	 * @Function name: updateDevice 
	 * @Description:更新设备ID指定的设备。 
	 * @Input params: device-需要更新的设备。
	 * @Output params:无
	 * @Return value: true-更新成功，false-更新失败。
	 * @Throws: 无
	 *****************************************************************************/  
	public boolean updateDevice(DeviceInfo dev)
	{
	    // The values omit nDeviceID, so the row key is untouched; if encryption failed, the
	    // password column is absent and keeps its stored value.
	    ContentValues initialValues = getDeviceDbValues(dev);
	    int rowCount = -1; 
	    try
	    {
	        rowCount = mDb.update(TABLE_NAME, initialValues, ID + "=" + dev.getID(), null);
	    }
	    catch(Exception e){
	        e.printStackTrace();
	    }
		// As in removeDevice, zero matched rows still returns true; only an exception gives false.
		return rowCount > -1;   
	}
	/**************************************************************************** 
	 * @Function name: getDeviceList 
	 * @Description: 查询所有设备列表。
	 * @Input params: deviceList-设备列表。
	 * @Output params: 无
	 * @Return value: true-查询成功，false-查询失败。
	 * @Throws: 无
	 *****************************************************************************/  
	public boolean getDeviceList(ArrayList<DeviceInfo> deviceList, boolean isNeedDecrypt)
	{
		// Emptied first, so after a failed query the list is empty and after success it holds
		// exactly the rows read here.
		deviceList.clear();
		Cursor dbCursor = null;
		try
		{
			// Fetches every column in mTableHeader with no filter or ordering; the positional
			// reads below depend on that array's order.
			dbCursor = mDb.query(TABLE_NAME, mTableHeader, null, null, null, null, null);
		}
		catch(SQLiteException e)
		{
		    e.printStackTrace();
		    return false;
		}
		if (dbCursor == null)
		{
		    Log.e(TAG, "Query device info failed");
		    return false;
		}
		// moveToFirst is false for an empty table, which skips the loop and still returns true
		// with an empty list.
		if (dbCursor.moveToFirst()) 
		{
		    do 
		    {
		        DeviceInfo device = new DeviceInfo();
		        // Indexes 0 to 21 follow mTableHeader; reordering that array requires changing
		        // every read here.
		        Long deviceID 	= dbCursor.getLong(0);
		        String deviceName = dbCursor.getString(1);
		        String deviceSerialNo = dbCursor.getString(2);
		        int deviceType 	  = dbCursor.getInt(3);
		        int regMode 		  = dbCursor.getInt(4);
		        String deviceAddr = dbCursor.getString(5);
		        int devicePort 	  = dbCursor.getInt(6);
		        String deviceLoginName  = dbCursor.getString(7);
		        String deviceLoginPwd     = dbCursor.getString(8);
		        int channelCount 		    = dbCursor.getInt(9);
		        int startChannelNo		= dbCursor.getInt(10);
		        int ipChannelCount  = dbCursor.getInt(11);
		        int startIPChannel = dbCursor.getInt(12);
		        int zeroChannelCount = dbCursor.getInt(13);
		        int startZeroChannelNo = dbCursor.getInt(14);
		        String ddnsAddr = dbCursor.getString(15);
		        String ddnsMarker = dbCursor.getString(16);
		        int ddnsPort = dbCursor.getInt(17);
		        int alarmFlag  = dbCursor.getInt(18);
		        int msgFlag = dbCursor.getInt(19);
		        int domainID = dbCursor.getInt(20);
		        int httpPort = dbCursor.getInt(21);//http port 存了在Reserve1
		        
		        device.setID(deviceID);
		        device.setName(deviceName);
		        device.setSerialNo(deviceSerialNo);
		        device.setType(deviceType);
		        device.setRegMode(regMode);
		        device.setAddress(deviceAddr);
		        device.setPort(devicePort);
		        device.setUserName(deviceLoginName);
		        
		        // With isNeedDecrypt false, the stored ciphertext is copied as it is; with true, a
		        // failed decrypt leaves the password unset and the device is still added.
		        if (isNeedDecrypt)
		        {
	        		try 
	            	{
	            	    String pwd = mStringEncrypter.decrypt(deviceLoginPwd);
		                device.setPassword(pwd);
	            	} 
	            	catch (Exception e) 
	            	{
	            		e.printStackTrace();
	            	}
		        }
		        else
		        {
		        	device.setPassword(deviceLoginPwd);
		        }
		        
		        device.setAnalogChannelCount(channelCount);
		        device.setAnalogStartChannelNo(startChannelNo);
		        device.setIPChannelCount(ipChannelCount);
		        device.setIPStartChannelNo(startIPChannel);
		        device.setZeroChannelCount(zeroChannelCount);
		        device.setZeroStartChannelNo(startZeroChannelNo);
		        device.setDDNSAddress(ddnsAddr);
		        device.setDDNSMarker(ddnsMarker);
		        device.setDDNSPort(ddnsPort);
		        device.setAlarmExportFlag(alarmFlag);
		        device.setMsgPushRcvFlag(msgFlag);
		        device.setDomainID(domainID);
		        device.setHTTPPort(httpPort);//另保存
		        deviceList.add(device);
		    } while (dbCursor.moveToNext());
		}
		// Reached only after a non-null cursor was obtained; the two early returns happen before a
		// cursor exists or when it is null.
		dbCursor.close();
		return true;
	}
	//将获得的设备对象信息初始化成数据库对应的ContentValues对象，后续的增删改会用到
		private ContentValues getDeviceDbValues(DeviceInfo dev) 
		{
		    ContentValues initialValues = new ContentValues();
		    initialValues.put(DEVICENAME, dev.getName());
		    initialValues.put(DEVICESERIALNO, dev.getSerialNo());
		    initialValues.put(DEVICETYPE, dev.getType());
		    initialValues.put(REGMODE, dev.getRegMode());
		    initialValues.put(DEVICEADDR, dev.getAddress());
		    initialValues.put(DEVICEPORT, dev.getPort());
		    initialValues.put(DEVICELOGNAME, dev.getUserName());
		    try 
		    {
		    	// If encryption throws, including when the encrypter could not be built,
		    	// DEVICELOGPWD is left out, so insert stores the column default and update keeps
		    	// the old value.
		    	String pwd = mStringEncrypter.encrypt(dev.getPassword());
		    	initialValues.put(DEVICELOGPWD, pwd);
			} 
		    catch (Exception e) 
			{
				e.printStackTrace();
			}
		    
		    initialValues.put(CHANNELCOUNT, dev.getAnalogChannelCount());
		    initialValues.put(STARTCHANNELNO, dev.getAnalogStartChannelNo());
		    initialValues.put(IPCHANNELCOUNT, dev.getIPChannelCount());
		    initialValues.put(STARTIPCHANNELNO, dev.getIPStartChan());
		    initialValues.put(ZEROCHANNELCOUNT, dev.getZeroChannelCount());
		    initialValues.put(STARTZEROCHANNELNO, dev.getZeroStartChannelNo());
		    initialValues.put(DDNSADDRESS, dev.getDDNSAddress());
		    initialValues.put(DDNS_MARKER, dev.getDDNSMarker());
		    initialValues.put(DDNSPORT, dev.getDDNSPort());
		    initialValues.put(ALARMRCVFLAG, dev.getAlarmExportFlag());
		    initialValues.put(MSGPUSHFLAG, dev.getMsgPushRcvFlag());
		    // Domain ID is always written as 0 whatever the DeviceInfo holds, although
		    // getDeviceList still reads the column back into setDomainID.
		    initialValues.put(DOMAINID, 0);
		    initialValues.put(RESERVE1, dev.getHTTPPort());//httpport存在Reserve中
		    // The remaining reserve columns get fixed zero and empty values, so each write sets
		    // them explicitly.
		    initialValues.put(RESERVE2, 0);
		    initialValues.put(RESERVE3, 0);
		    initialValues.put(RESERVECHAR1, "");
		    initialValues.put(RESERVECHAR2, "");
		    initialValues.put(RESERVECHAR3, "");
		    
		    return initialValues;
		}
}
