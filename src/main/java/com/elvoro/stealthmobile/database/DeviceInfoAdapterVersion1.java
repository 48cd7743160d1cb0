/*
 * Reads device rows from the older deviceinfo layout and converts each one into the current
 * DeviceInfo form. It only queries; it never writes. In this layout some reserve columns held
 * named data, and getDeviceList translates the old registration modes into the current FinalInfo
 * modes, routing the address and port into either the direct-address fields or the DDNS fields.
 */
package com.elvoro.stealthmobile.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.util.FinalInfo;

import java.util.ArrayList;

/*
 * 该类是对应旧版本(版本1)的设备数据表的操作，主要是查询。
 */
public class DeviceInfoAdapterVersion1 
{
	public static final String TAG 		  = "DeviceInfoAdapterVersion1";
	//下面是关于数据库设备表的字段列
	public static final String TABLE_NAME 		= "deviceinfo";
	public static final String ID				= "nDeviceID";
	public static final String DEVICENAME		= "chDeviceName";
	public static final String DEVICESERIALNO   = "chDeviceSerialNo";
	public static final String REGMODE			= "nRegMode";
	public static final String DEVICEADD		= "chDeviceAddr";
	public static final String DEVICEPORT		= "nDevicePort";
	public static final String DEVICELOGNAME	= "chDeviceLoginName";
	public static final String DEVICELOGPWD		= "chDeviceLoginPwd";
	public static final String CHANNELNUM		= "nChannelNum";
	public static final String DOMAINID			= "nDomainID";
	/**
	 * In this layout the reserve columns carried named data; of these, only chReserve1, the DDNS
	 * address at index 12, is read below.
	 */
	public static final String ISALARMOPEN      = "nReserve1";
	public static final String RESERVE2			= "nReserve2";
	public static final String DDNSADDRESS		= "chReserve1";
	public static final String RESERVECHAR2		= "chReserve2";
	//数据库表中设备表字段列
	private final String[] mTableHeader = {ID,DEVICENAME,DEVICESERIALNO,REGMODE, DEVICEADD,DEVICEPORT,
										DEVICELOGNAME,DEVICELOGPWD,CHANNELNUM,DOMAINID,ISALARMOPEN,
										RESERVE2,DDNSADDRESS,RESERVECHAR2};
	//数据库对象
	private SQLiteDatabase mDb 		= null;
    							
	public DeviceInfoAdapterVersion1(SQLiteDatabase db)
	{
		mDb = db;
	}
    /**************************************************************************** 
     * @Function name: getDeviceList 
     * @Description:查询旧版本(版本1)的数据库设备表的内容。
     * @Input params: deviceList-返回的设备列表。 
     * @Output params:
     * @Return value: true-查询成功，false-查询失败。
     * @Throws: 无
     *****************************************************************************/  
	public boolean getDeviceList(ArrayList<DeviceInfo> deviceList)
	{
		// Unlike DeviceInfoAdapter.getDeviceList, the list is not cleared, so converted rows are
		// appended to whatever the caller passed in.
		Cursor dbCursor = null;
		try
		{
			dbCursor = mDb.query(TABLE_NAME, mTableHeader, null, null, null, null, null);
		}
		catch(SQLiteException e)
        {
            e.printStackTrace();
            return false;
        }
		if (dbCursor == null)
		{
		    Log.e(DeviceInfoAdapterVersion1.TAG, "Query version1 device info failed!");
		    return false;
		}
		
		if (dbCursor.moveToFirst()) 
		{
		    do 
		    {
		        DeviceInfo device = new DeviceInfo();
		        Long version1DeviceID 	        = dbCursor.getLong(0);
		        String version1DeviceName       = dbCursor.getString(1);
		        String version1DeviceSerialNo   = dbCursor.getString(2);
		        int version1RegMode 		    = dbCursor.getInt(3);
		        String version1DeviceAddr       = dbCursor.getString(4);
		        int version1Port 	            = dbCursor.getInt(5);
		        String version1DeviceLoginName  = dbCursor.getString(6);
		        String version1DeviceLoginPwd   = dbCursor.getString(7);
		        int version1ChannelCount 		= dbCursor.getInt(8);
		        String version1DNSAddress          = dbCursor.getString(12);
		        
		        device.setID(version1DeviceID);
		        device.setName(version1DeviceName);
		        device.setSerialNo(version1DeviceSerialNo);

		        // IP and domain modes both map to the single address-and-port mode. The IP-server
		        // mode maps to the DDNS fields instead, reusing the device name as the DDNS marker
		        // and the device port as the DDNS port. Any other value leaves registration mode,
		        // address and port unset.
		        switch(version1RegMode)
		        {
		            case FinalInfo.VERSION1_IP_MODE:
		            case FinalInfo.VERSION1_DOMAIN_MODE:
		                device.setRegMode(FinalInfo.REG_MODE_IP_DOMAIN);
		                device.setAddress(version1DeviceAddr);
		                device.setPort(version1Port);
		                break;
		            case FinalInfo.VERSION1_IPSERVER_MODE:
		                // A fixed host name selects the easy-DDNS mode; any other address,
		                // including null, stays in the generic IP-server mode. Because equals is
		                // called on the literal, a null column needs no separate check.
		                if ("www.hiddns.com".equals(version1DNSAddress))
		                {
		                    device.setRegMode(FinalInfo.REG_MODE_EASY_DDNS);
		                }
		                else
		                {
		                    device.setRegMode(FinalInfo.REG_MODE_IPSERVER);
		                }
		                
		                device.setDDNSAddress(version1DNSAddress);
		                device.setDDNSMarker(version1DeviceName);
		                device.setDDNSPort(version1Port);
		                break;
		            default:
		                break;
		        }

		        device.setUserName(version1DeviceLoginName);
                // The password is copied exactly as the old table stored it; this class does no
                // decryption.
                device.setPassword(version1DeviceLoginPwd);
		       
		        device.setAnalogChannelCount(version1ChannelCount);
		        deviceList.add(device);
		     } while (dbCursor.moveToNext());
		}
		dbCursor.close();
		return true;
	}
}
