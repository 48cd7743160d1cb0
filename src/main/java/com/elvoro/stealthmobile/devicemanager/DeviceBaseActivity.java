/*
 * Base activity for the device add and edit screens. It keeps the device being edited, and whether
 * that device is new, in static fields, so each instance of this class and its subclasses sees the
 * same object. savedData writes that device and the flag to the "devicemanager" preferences file.
 * getSavedData rebuilds them from that file when no edit device is held. The last chosen
 * registration mode is stored under its own key, apart from the device fields.
 */
package com.elvoro.stealthmobile.devicemanager;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.elvoro.stealthmobile.component.BaseActivity;
import com.elvoro.stealthmobile.util.FinalInfo;

public class DeviceBaseActivity extends BaseActivity {
	
	/**
	 * Static, so it is shared by every instance of this class and its subclasses. Set it with
	 * setEditDevice before calling savedData.
	 */
	private static DeviceInfo mEditDevice = null;
	public static String PREFERENCE_FILE_DEVICEMANAGER = "devicemanager";
	public static String PREFERENCE_KEY_IS_ADDDEVICE = "adddevice";
	public static String PREFERENCE_KEY_DEVICE_SERIALNO = "device_serialno";
	public static String PREFERENCE_KEY_DEVICE_ID = "device_id";
	public static String PREFERENCE_KEY_DEVICE_NAME = "device_name";
	public static String PREFERENCE_KEY_DEVICE_REGMODE = "device_regmode";
	public static String PREFERENCE_KEY_DEVICE_IP = "device_ip";
	public static String PREFERENCE_KEY_DEVICE_DDNSADDRESS = "device_ddnsaddress";
	public static String PREFERENCE_KEY_DEVICE_DDNSMARKER = "device_ddnsmarker";
	public static String PREFERENCE_KEY_DEVICE_PORT = "device_port";
	public static String PREFERENCE_KEY_DEVICE_DDNSPORT = "device_ddnsport";
	public static String PREFERENCE_KEY_DEVICE_USERNAME = "device_username";
	public static String PREFERENCE_KEY_DEVICE_PASSWORD = "device_password";
	public static String PREFERENCE_KEY_DEVICE_CHANNELCOUNT = "device_channelcount";
	public static String PREFERENCE_KEY_DEVICE_IPCHANNELCOUNT = "device_ipchannelcount";
	public static String PREFERENCE_KEY_DEVICE_ZEROCHANNELCOUNT = "device_zerochannelcount"; 
	public static String PREFERENCE_KEY_DEVICE_LASTREGMODE = "device_lastregmode"; 
	
	/**
	 * Starts true; getSavedData replaces it with the stored flag, which reads false when it was
	 * never saved.
	 */
	private static boolean mIsNewDevice = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Remembers the registration mode chosen last.
	 */
	protected void saveThisRegMode(int regMode) {
		SharedPreferences preferences = getSharedPreferences(PREFERENCE_FILE_DEVICEMANAGER, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PREFERENCE_KEY_DEVICE_LASTREGMODE, regMode);
		editor.commit();
	}
	
	/**
	 * Returns the stored mode, or REG_MODE_EASY_DDNS when none was ever saved. getSavedData falls
	 * back to REG_MODE_IP_DOMAIN instead for the device's own mode.
	 */
	protected int getLastRegMode() {
		SharedPreferences preferences = getSharedPreferences(PREFERENCE_FILE_DEVICEMANAGER, MODE_PRIVATE);
		return preferences.contains(PREFERENCE_KEY_DEVICE_LASTREGMODE) ? preferences.getInt(PREFERENCE_KEY_DEVICE_LASTREGMODE, FinalInfo.REG_MODE_EASY_DDNS) : FinalInfo.REG_MODE_EASY_DDNS;
	}
	
	protected void getSavedData() {
		// Only rebuilds when nothing is held, so getSavedData does not overwrite an edit device
		// already set in this process with preference data.
		if (getEditDevice() == null) {
			SharedPreferences p = getSharedPreferences(PREFERENCE_FILE_DEVICEMANAGER, MODE_PRIVATE);
			// The add/edit flag is restored from the same file, so isNewDevice matches the
			// restored device.
			boolean isNew = p.getBoolean(PREFERENCE_KEY_IS_ADDDEVICE, false);
			setIsNewDevice(isNew);
			DeviceInfo d = new DeviceInfo();
			String serial = p.getString(PREFERENCE_KEY_DEVICE_SERIALNO, "");
			// Missing keys give a blank device: ID -1, empty strings, and ports and channel counts
			// of 0.
			long id = p.getLong(PREFERENCE_KEY_DEVICE_ID, -1);
			String name = p.getString(PREFERENCE_KEY_DEVICE_NAME, "");
			int regmode = p.getInt(PREFERENCE_KEY_DEVICE_REGMODE, FinalInfo.REG_MODE_IP_DOMAIN);
			String ip = p.getString(PREFERENCE_KEY_DEVICE_IP, "");
			String ddnsAddress = p.getString(PREFERENCE_KEY_DEVICE_DDNSADDRESS, "");
			String ddnsMarker = p.getString(PREFERENCE_KEY_DEVICE_DDNSMARKER, "");
			int port = p.getInt(PREFERENCE_KEY_DEVICE_PORT, 0);
			int ddnsport = p.getInt(PREFERENCE_KEY_DEVICE_DDNSPORT, 0);
			String username = p.getString(PREFERENCE_KEY_DEVICE_USERNAME, "");
			String password = p.getString(PREFERENCE_KEY_DEVICE_PASSWORD, "");
			int channelCount = p.getInt(PREFERENCE_KEY_DEVICE_CHANNELCOUNT, 0);
			int ipChannelCount = p.getInt(PREFERENCE_KEY_DEVICE_IPCHANNELCOUNT, 0);
			int zeroChannelCount = p.getInt(PREFERENCE_KEY_DEVICE_ZEROCHANNELCOUNT, 0);
			d.setSerialNo(serial);
			d.setID(id);
			d.setName(name);
			d.setRegMode(regmode);
			d.setAddress(ip);
			d.setDDNSAddress(ddnsAddress);
			d.setDDNSMarker(ddnsMarker);
			d.setPort(port);
			d.setDDNSPort(ddnsport);
			d.setUserName(username);
			d.setPassword(password);
			d.setAnalogChannelCount(channelCount);
			d.setIPChannelCount(ipChannelCount);
			d.setZeroChannelCount(zeroChannelCount);
			// The rebuilt device becomes the shared edit device for all subclasses.
			setEditDevice(d);
		}
	}
	
	/**
	 * Writes the same keys getSavedData reads. getEditDevice must be non-null here, because each
	 * field is read from it.
	 */
	protected void savedData() {
			SharedPreferences p = getSharedPreferences(PREFERENCE_FILE_DEVICEMANAGER, MODE_PRIVATE);
			SharedPreferences.Editor e = p.edit();
			e.putBoolean(PREFERENCE_KEY_IS_ADDDEVICE, isNewDevice());
			e.putString(PREFERENCE_KEY_DEVICE_SERIALNO, getEditDevice().getSerialNo());
			e.putLong(PREFERENCE_KEY_DEVICE_ID, getEditDevice().getID());
			e.putString(PREFERENCE_KEY_DEVICE_NAME, getEditDevice().getName());
			e.putInt(PREFERENCE_KEY_DEVICE_REGMODE, getEditDevice().getRegMode());
			e.putString(PREFERENCE_KEY_DEVICE_IP, getEditDevice().getAddress());
			e.putString(PREFERENCE_KEY_DEVICE_DDNSADDRESS, getEditDevice().getDDNSAddress());
			e.putString(PREFERENCE_KEY_DEVICE_DDNSMARKER, getEditDevice().getDDNSMarker());
			e.putInt(PREFERENCE_KEY_DEVICE_PORT, getEditDevice().getPort());
			e.putInt(PREFERENCE_KEY_DEVICE_DDNSPORT, getEditDevice().getDDNSPort());
			e.putString(PREFERENCE_KEY_DEVICE_USERNAME, getEditDevice().getUserName());
			e.putString(PREFERENCE_KEY_DEVICE_PASSWORD, getEditDevice().getPassword());
			e.putInt(PREFERENCE_KEY_DEVICE_CHANNELCOUNT, getEditDevice().getAnalogChannelCount());
			e.putInt(PREFERENCE_KEY_DEVICE_IPCHANNELCOUNT, getEditDevice().getIPChannelCount());
			e.putInt(PREFERENCE_KEY_DEVICE_ZEROCHANNELCOUNT, getEditDevice().getZeroChannelCount());
			// commit writes synchronously on the calling thread; its boolean result is not
			// checked.
			e.commit();
	}
	
	public DeviceInfo getEditDevice() {
		return mEditDevice;
	}

	public void setEditDevice(DeviceInfo device) {
		mEditDevice = device;
	}
	
	public void setIsNewDevice(boolean isNew) {
		mIsNewDevice = isNew;
	}
	
	public boolean isNewDevice() {
		return mIsNewDevice;
	}
}
