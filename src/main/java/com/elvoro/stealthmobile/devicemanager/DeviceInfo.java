/*
 * Holds one surveillance device's connection settings, login session and channel lists, and runs
 * that session through the HCNetSDK singleton. login calls loginAction: on the first reference it
 * resolves the address, either directly or through the resolve server, then logs in and rebuilds
 * the source channel list in analog, IP, zero order from the SDK's device info and config queries.
 * Later callers only raise mLoginCount. Each logout lowers the count, and when it reaches zero a
 * new thread runs logoutAfterDelay after LOGOUT_TIMEOUT ms, so a quick re-login can reuse the open
 * session. The source list holds every channel and mChannelInfoList its enabled subset, and the
 * selected list and database are shared through GlobalAppManager.
 */
package com.elvoro.stealthmobile.devicemanager;

import android.util.Log;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_IPPARACFG_V40;
import com.hikvision.netsdk.NET_DVR_NETCFG_V30;
import com.hikvision.netsdk.NET_DVR_PICCFG_V30;
import com.hikvision.netsdk.NET_DVR_RESOLVE_DEVICEINFO;
import com.hikvision.netsdk.NET_DVR_UPNP_NAT_STATE;
import com.hikvision.netsdk.NET_DVR_ZEROCHANCFG;
import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.channelmanager.SelectedItemInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.util.CustomLog;
import com.elvoro.stealthmobile.util.ErrorManager;
import com.elvoro.stealthmobile.util.FinalInfo;
import com.elvoro.stealthmobile.util.Utility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 名称：DeviceInfo
 * 作用：本对象用来封装设备信息
 */
public class DeviceInfo
{
	private static final String TAG = "DeviceInfo";
	private long mID = 0; //设备id
	private String mName = ""; //设备名称
	/**
	 * Overwritten from the SDK's sSerialNumber on every fresh successful login.
	 */
	private String mSerialNo = "";

	//设备类型
	private int mType;

	//设备注册方式
	private int mRegMode = 0;
	private String mIpDomainAddress = ""; //设备IP或域名
	/**
	 * Resolver modes also write here: getIpByDDNS stores the resolved port, and the SDK login then
	 * uses it.
	 */
	private int mDevicePort = FinalInfo.DEFAULT_PORT_IP_DOMAIN; //设备端口
	private String mUserName = ""; //设备登录用户名
	private String mPassword = ""; //设备登录密码

	//设备通道数
	private int mAnalogChannelCount;//模拟通道个数
	/**
	 * The no-arg constructor sets this to 1 and the IP start to 33; loginAction replaces both with
	 * the values the SDK reports.
	 */
	private int mAnalogStartChannelNo;//模拟通道开始号
	private int mIPChannelCount; //IP通道个数
	private int mIPStartChannelNo;//IP通道开始号
	private int mZeroChannelCount;//零通道个数
	private int mZeroStartChannelNo=1; //默认为1
	/**
	 * Ordered analog channels first, then IP channels, then the zero channel. getSourceChannelList
	 * hands out shallow copies of it.
	 */
	private ArrayList<ChannelInfo> mSourceChannelList; //全部通道
	/**
	 * The entries of mSourceChannelList whose isEnable is true, kept in source order. loginAction
	 * and setSourceChannelList rebuild it.
	 */
	private ArrayList<ChannelInfo> mChannelInfoList; //可用通道

	//设备域名方式注册
	private String mDDNSAddress;
	private String mDDNSMarker;
	/**
	 * Cast to short when it is passed to the resolve server.
	 */
	private int mDDNSPort;

	//报警信息
	private int mAlarmExportFlag; //推送方式
	private ArrayList<AlarmInfo> mAlarmInfo;
	/**
	 * Set from byAlarmOutPortNum on each fresh login.
	 */
	private int mAlarmCount; //报警路数
	private int mMsgPushRcvFlag; //是否接受消息推送

	//设备是否在线
	private boolean mIsOnLine;

	//上一次操作设备错误码
	private int mLastErrorCode;

	//登录信息
	private int mUserID;
	/**
	 * Replaced by a fresh struct before each SDK login, so values from an earlier session never
	 * leak into the next parse.
	 */
	private NET_DVR_DEVICEINFO_V30 mDeviceInfoV30;
	/**
	 * Number of outstanding login references. The SDK session is closed only after this falls back
	 * to zero.
	 */
	private int mLoginCount; //登陆计数

	private int mDomainID; //设备域id

	//设备HTTP端口
	private int mHTTPPort = -1;


	/**
	 * 构造函数
	 */
	public DeviceInfo()
	{
		mSerialNo = "";
		mID = 0;
		mName = "";
		mRegMode = 0;
		mIpDomainAddress = "";
		mDevicePort = FinalInfo.DEFAULT_PORT_IP_DOMAIN;
		mUserName = "";
		mPassword = "";
		mAnalogChannelCount = 0;
		mAnalogStartChannelNo = 1;
		mIPChannelCount = 0;
		mIPStartChannelNo = 33;
		mZeroChannelCount = 0;
		mZeroStartChannelNo = 1;
		mDDNSAddress = "";
		mDDNSMarker = "";
		mDDNSPort = FinalInfo.DEFAULT_PORT_EASY_DDNS;
		mHTTPPort = -1;
		mParsedIp = "";
		// -1 means there is no open SDK session. loginAction and the logout methods test for
		// mUserID >= 0.
		mUserID = -1;

		mDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
		// Both lists exist from construction, so size, clear and iteration elsewhere work on a new
		// device.
		mSourceChannelList = new ArrayList<ChannelInfo>();
		mChannelInfoList = new ArrayList<ChannelInfo>();
		mIsOnLine = false;
		mMsgPushRcvFlag = 0;
		mLastErrorCode = -1;
		mLoginCount = 0;
	}

	/**
	 * 构造函数
	 * @param regMode 注册方式：1 IP方式，其他为域名方式
	 * @param address ip或域名
	 * @param port 端口
	 * @param userName 用户名
	 * @param password 设备验证
	 */
	public DeviceInfo(String name, String ddnsmarker, int regMode,
			String address, int port, String userName, String password)
	{
		this();

		mName = name;
		mDDNSMarker = ddnsmarker;
		mRegMode = regMode;
		// Only REG_MODE_IP_DOMAIN fills the IP fields. Any other mode puts address and port into
		// the DDNS fields and leaves mIpDomainAddress at "" with the default port.
		if (FinalInfo.REG_MODE_IP_DOMAIN == mRegMode)
		{
			mIpDomainAddress = address;
			mDevicePort = port;
		}
		else
		{
			mDDNSAddress = address;
			mDDNSPort = port;
		}
		mUserName = userName;
		mPassword = password;
	}
	
	/**
	 * 复制设备
	 * @param target 需要复制的目标设备
	 */
	public void cloneDevice(DeviceInfo target)
	{
		// The copy goes from this object into target. The channel list
		// passed on is a shallow copy, so both devices share the ChannelInfo objects.
		target.setSerialNo(mSerialNo);
		target.setID(mID);
		target.setName(mName);
		target.setRegMode(mRegMode);
		target.setAddress(mIpDomainAddress);
		target.setDDNSAddress(mDDNSAddress);
		target.setDDNSMarker(mDDNSMarker);
		target.setPort(mDevicePort);
		target.setDDNSPort(mDDNSPort);
		target.setOnline(mIsOnLine);
		target.setUserName(mUserName);
		target.setPassword(mPassword);
		target.setAnalogChannelCount(mAnalogChannelCount);
		target.setIPChannelCount(mIPChannelCount);
		target.setZeroChannelCount(mZeroChannelCount);
		target.setHTTPPort(mHTTPPort);
		// The target rebuilds its enabled list from this copy. Start channel numbers, type, domain
		// id and login state are not copied.
		target.setSourceChannelList(this.getSourceChannelList());
		target.setLastErrorCode(mLastErrorCode);
	}
	
	/**
	 * 用于初始化一个已存在的设备
	 */
	public synchronized void reNewDevice()
	{
		// setID runs before the lists are cleared, so every channel object, including any held
		// elsewhere, is stamped with device id -1.
		this.setID(-1);
		this.setAnalogChannelCount(0);
		this.setIPChannelCount(0);
		this.setZeroChannelCount(0);
		if (null != mSourceChannelList)
		{
			mSourceChannelList.clear();
		}

		if (null != mChannelInfoList)
		{
			mChannelInfoList.clear();
		}

		this.setOnline(false);
	}

	/**
	 * 用于修改一个已存在的设备属性（不包括设备通道信息）
	 * @param source
	 */
	public void setValueDevice(DeviceInfo source)
	{
		// Overwrites connection settings and counts only. Serial number, id, channel lists and
		// login session stay as they were.
		mName = source.getName();
		mRegMode = source.getRegMode();
		mIpDomainAddress = source.getAddress();
		mDDNSAddress = source.getDDNSAddress();
		mDDNSMarker = source.getDDNSMarker();
		mDevicePort = source.getPort();
		mDDNSPort = source.getDDNSPort();
		mIsOnLine = source.isOnLine();
		mUserName = source.getUserName();
		mPassword = source.getPassword();
		mAnalogChannelCount = source.getAnalogChannelCount();
		mIPChannelCount = source.getIPChannelCount();
		mZeroChannelCount = source.getZeroChannelCount();
		mHTTPPort = source.getHTTPPort();
		mLastErrorCode = source.getLastErrorCode();
	}
	
	/**
	 * Compares connection identity, not name or id. In IP mode address and port must match. In
	 * other modes DDNS address, marker and DDNS port must all match, and devices with different
	 * registration modes never match.
	 */
	public boolean isSameDevice(Object changeDevice)
	{
		boolean isSame = false;
		if (changeDevice == this)
		{
			isSame = true;
		}
		else if (changeDevice instanceof DeviceInfo)
		{
			DeviceInfo newDevice = (DeviceInfo)changeDevice;
			if (newDevice.getRegMode() == this.mRegMode)
			{
				if (FinalInfo.REG_MODE_IP_DOMAIN == mRegMode)
				{
					if (mIpDomainAddress.equals(newDevice.getAddress())
							&& mDevicePort == newDevice.getPort())
					{
						isSame = true;
					}
				}
				else
				{
					if (getDDNSAddress().equals(newDevice.getDDNSAddress())
							&& getDDNSMarker().equals(newDevice.getDDNSMarker())
							&& mDDNSPort == newDevice.getDDNSPort())
					{
						isSame = true;
					}
				}
			}
		}

		return isSame;
	}

	public long getID() {
		return mID;
	}

	public void setID(long id) {
		this.mID = id;
		// Iterates a copy of the source list and pushes the new id to each channel, so channel
		// rows follow the device id.
		for (ChannelInfo channel : getSourceChannelList())
		{
			channel.setDeviceID(mID);
		}
	}

	public String getName() {
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}
	
	public String getDDNSMarker() 
	{
		return mDDNSMarker;
	}

	public void setDDNSMarker(String alias)
	{
		mDDNSMarker = alias;
	}

	public String getSerialNo() {
		return mSerialNo;
	}

	public void setSerialNo(String serialNo) {
		this.mSerialNo = serialNo;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type)
	{
		mType = type;
	}

	public int getRegMode() {
		return mRegMode;
	}

	public void setRegMode(int regMode)
	{
		this.mRegMode = regMode;
	}

	public String getAddress() {
		return mIpDomainAddress;
	}

	public void setAddress(String ipDomainAddress) {
		this.mIpDomainAddress = ipDomainAddress;
	}

	public int getPort()
	{
		return mDevicePort;
	}

	public void setPort(int devicePort) {
		this.mDevicePort = devicePort;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public int getAnalogChannelCount()
	{
		return mAnalogChannelCount;
	}

	public void setAnalogChannelCount(int channelCount)
	{
		mAnalogChannelCount = channelCount;
	}
	
	public int getAnalogStartChannelNo()
	{
		return mAnalogStartChannelNo;
	}

	public void setAnalogStartChannelNo(int startChannelNo)
	{
		mAnalogStartChannelNo = startChannelNo;
	}

	public int getIPChannelCount() {
		return mIPChannelCount;
	}

	public void setIPChannelCount(int ipChannelNum)
	{
		this.mIPChannelCount = ipChannelNum;
	}
	
	public int getIPStartChan()
	{
		return mIPStartChannelNo;
	}

	public void setIPStartChannelNo(int startChannelNo)
	{
		mIPStartChannelNo = startChannelNo;
	}

	public void setZeroChannelCount(int channelCount)
	{
		mZeroChannelCount = channelCount;
	}

	public int getZeroChannelCount()
	{
		return mZeroChannelCount;
	}

	public void setZeroStartChannelNo(int startChannelNo)
	{
		mZeroStartChannelNo = startChannelNo;
	}
	
	public int getZeroStartChannelNo()
	{
		return mZeroStartChannelNo;
	}

	public String getDDNSAddress() {
		return mDDNSAddress;
	}

	public void setDDNSAddress(String ddnsAddress) {
		this.mDDNSAddress = ddnsAddress;
	}

	public int getDDNSPort() {
		return mDDNSPort;
	}

	public void setDDNSPort(int ddnsPort) {
		this.mDDNSPort = ddnsPort;
	}
	
	public void setAlarmExportFlag(int exportFlag)
	{
		mAlarmExportFlag = exportFlag;
	}
	
	public int getAlarmExportFlag()
	{
		return mAlarmExportFlag;
	}
	
	public void setMsgPushRcvFlag(int pushRcvFlag)
	{
		mMsgPushRcvFlag = pushRcvFlag;
	}
	
	public int getMsgPushRcvFlag()
	{
		return mMsgPushRcvFlag;
	}
	
	public void setDomainID(int domainID)
	{
		mDomainID = domainID;
	}
	
	public int getDomainID()
	{
		return mDomainID;
	}
	
	public synchronized DEVICE_STATUS_ENUM login(boolean isUpdateChannelName)
	{
		DEVICE_STATUS_ENUM resultCode = loginAction();
		
		// Placeholder channel "01" is built only when login failed and there are no channels yet.
		// A READY result skips this block and the two below.
		if (mSourceChannelList.size()<1 && DEVICE_STATUS_ENUM.FAIL == resultCode)
		{
			//登录失败且无通道时，补建一个默认通道
			String strChannelName = String.format("%02d", 1);
			ChannelInfo channel = new ChannelInfo(mID, strChannelName, FinalInfo.CHANNEL_TYPE_ANALOG, mDeviceInfoV30.byStartChan + 1, true);
			channel.setDevice(this);
			this.setAnalogStartChannelNo(1);
			mSourceChannelList.add(channel);
			mChannelInfoList.add(channel);

			// a device not yet stored (id 0 new, -1 renewed) gets its rows when it is added
			if (mID > 0) {
				GlobalAppManager.getInstance().getDeviceManager().modifyDevice(this);//写入数据库
				GlobalAppManager.getInstance().getDeviceManager().reCreateDeviceChannels(this);
			}
		}
		
		if (DeviceInfo.DEVICE_STATUS_ENUM.SUCC == resultCode)
		{
			// The lock is static, so logins of different devices take turns pruning the shared
			// global selected list.
			synchronized (mUpdateSelectedListLock) {
			//去掉已选通道中在设备中不存在子通道的项
				ArrayList<SelectedItemInfo> deleteList = new ArrayList<SelectedItemInfo>();
				// A selected item for this device is dropped when no enabled channel has its type
				// and number. For example, an IP channel now disabled on the device is removed
				// because mChannelInfoList holds only enabled channels.
				for (SelectedItemInfo s : GlobalAppManager.getInstance().getSelectedList())
				{
					if (s.getDeviceID() == this.getID())
					{
						boolean exist = false;
						for(ChannelInfo c :mChannelInfoList)
						{
							if (c.getChannelType() == s.getChannelType() && c.getChannelNo() == s.getChannelNo())
							{
								exist = true;
								break;
							}
						}
						if (!exist)
						{
							deleteList.add(s);
						}
					}
				}
				if (deleteList.size() > 0)
				{
					GlobalAppManager.getInstance().getSelectedList().removeAll(deleteList);
				}
			}
		}
		
		//同步设备名称到数据库和预览项
		if (DeviceInfo.DEVICE_STATUS_ENUM.SUCC == resultCode && isUpdateChannelName)
		{
			// The thread calls login(false) itself. Because login is synchronized, it waits until
			// this call returns, and the false flag stops it from starting yet another thread.
			new GetChannelNameThread().start();
		}
		
		return resultCode;
	}

	private String convertChannelName(byte[] sChannelName)
	{
		// Returns null when Utility.getValidByte gives null. Otherwise the charset follows the
		// default locale (Japanese and Korean by language, whatever the region), with GB2312 for every
		// locale not listed, and on an unsupported charset the platform default charset is used.
		String retName = null;
		byte[] tmpByteValue = Utility.getValidByte(sChannelName);
		if (null == tmpByteValue)
		{
			retName = null;
		}
		else
		{		
			Locale curLocale = Locale.getDefault();
			try {
				// Locale.TRADITIONAL_CHINESE is zh_TW, and equals also compares country and
				// variant, so a zh_HK default locale decodes as GB2312.
				if (curLocale.equals(Locale.TRADITIONAL_CHINESE))
				{
					retName = (new String(tmpByteValue,"BIG5")).trim();
				}
				else if(curLocale.getLanguage().equals(Locale.JAPANESE.getLanguage()))
				{
					retName = (new String(tmpByteValue,"JISX0208-1")).trim();
				}
				else if(curLocale.getLanguage().equals(Locale.KOREAN.getLanguage()))
				{
					retName = (new String(tmpByteValue,"EUC-KR")).trim();
				}
				else
				{
					retName = (new String(tmpByteValue,"GB2312")).trim();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				retName = (new String(tmpByteValue)).trim();
			}
		}

		return retName;
	}
	
	/**
	 * 名称：GetChannelNameThread
	 * 作用：获取设备通道名称的后台线程
	 */
	private class GetChannelNameThread extends Thread 
	{
		public void run()
		{
			// This login holds its own reference, so the session stays open for the loop. The
			// logout at the end releases it.
			DeviceInfo.DEVICE_STATUS_ENUM resultCode = login(false);
			//登录设备
			if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL == resultCode)
			{
				return;
			}

			ArrayList<ChannelInfo> channelList =
					DeviceInfo.this.getSourceChannelList();
			
			//重新获取设备的所有通道名称并修改数据库
			for (ChannelInfo channel : channelList)
			{
				//跳过零通道
				if (FinalInfo.CHANNEL_TYPE_ZERO == channel.getChannelType())
				{
					// Zero channels keep the resource-string name set in loginAction.
					continue;
				}

				NET_DVR_PICCFG_V30 cfgV30 = new NET_DVR_PICCFG_V30();
				// Queried per channel number with the current session id. On failure the channel's
				// name and database row are left unchanged.
				boolean state = HCNetSDK.getInstance().NET_DVR_GetDVRConfig(DeviceInfo.this.getUserID(),
						1002, channel.getChannelNo(), cfgV30);
				if (!state)
				{
					continue;
				}

				String channelName = null;
				if (cfgV30.sChanName != null
						&& cfgV30.sChanName.length > 0)
				{
					channelName = convertChannelName(cfgV30.sChanName);
					// A null conversion marks the name as not updated and saves it. A name that is
					// empty after trimming leaves the channel untouched.
					if (null == channelName)
					{
						channel.setIsNameUpdated(false);
						GlobalAppManager.getInstance().getDbEngine()
							.updateChannel(channel);
					}
					else if (!"".equals(channelName))
					{
						channel.setName(channelName);
						channel.setIsNameUpdated(true);
						GlobalAppManager.getInstance().getDbEngine()
							.updateChannel(channel);
					}
				}
				else
				{
					channel.setIsNameUpdated(false);
					GlobalAppManager.getInstance().getDbEngine()
						.updateChannel(channel);
				}
			}
			
			// Called on this background thread, not on the UI thread.
			if (mOnUpdateChannelNameListener != null)
			{
				mOnUpdateChannelNameListener.onUpdateChannelName();
			}

			DeviceInfo.this.logout();
		}
	};
	
	/**
	 * 名称：OnUpdateChannelNameListener
	 * 作用：用户更新设备通道后通知上层数据更新接口
	 */
	public interface OnUpdateChannelNameListener
	{
		public void onUpdateChannelName();
	}
	
	/**
	 * Milliseconds the delayed logout thread sleeps before calling logoutAfterDelay.
	 */
	private static final long LOGOUT_TIMEOUT = 3000;
	private OnUpdateChannelNameListener mOnUpdateChannelNameListener;

	private static Object mUpdateSelectedListLock = new Object();
	
	//解析之后的IP地址  用于设置http端口时的判断
	private String mParsedIp = "";
	
	/**
	 * login returns READY both when the count is already above zero and when the count is zero but
	 * the session is still open, waiting for its delayed logout.
	 */
	public static enum DEVICE_STATUS_ENUM
	{
		/**
		 * 只对登录的设备生效
		 * SUCC: 表示登录成功
		 * READY: 表示已登录说以直接登出即可 不需要调用登录命令。
		 * FAIL：表示登录失败，需要获取错误码
		 */
		SUCC, READY, FAIL
	}
	
	/**
	 * 登出设备:(同步，需要在非ui线程调用)
	 */
	public synchronized void logout()
	{
		// At count zero nothing is closed. The call only logs.
		if (mLoginCount > 0)
		{
			mLoginCount--;
			if (0 == mLoginCount)
			{
				// The sleep runs outside the lock, and logoutAfterDelay rechecks the count. Trace:
				// count 1, logout makes it 0, the thread sleeps; a login at 1 s sees mUserID >= 0,
				// returns READY and sets the count to 1; at 3 s logoutAfterDelay finds count 1 and
				// does nothing.
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(LOGOUT_TIMEOUT);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						logoutAfterDelay();
					}
				}).start();
			}
			else
			{
				CustomLog.printLogI(TAG, "还不能登出  "+getName()+" 登陆计数：" + mLoginCount);
			}
		}
		else
		{
			CustomLog.printLogI(TAG, "准备登出时，计数不正确，大于0。 mLoginCount "+mLoginCount);
		}
	}
	
	/**
	 * 登出设备，延迟LOGOUT_TIMEOUT毫秒后执行。
	 */
	public synchronized void logoutAfterDelay()
	{
		// Closes the session only if no login arrived during the delay and the session is still
		// open.
		if (0 == mLoginCount && mUserID >=0)
		{
			CustomLog.printLogI(TAG, "logoutAfterDelay() 正执行登出操作" + getName()
					  + " 登陆计数：" + mLoginCount);
			HCNetSDK.getInstance().NET_DVR_Logout_V30(mUserID);
			mLoginCount = 0;
			mUserID = -1;
		}
	}
	
	/**
	 * 登出设备:(同步，需要在非ui线程调用)
	 */
	public synchronized void logoutImmediately()
	{
		// Ignores the count and resets it to 0. Other holders that later call logout reach the
		// count-not-positive branch and only log.
		if (mUserID >=0)
		{
			CustomLog.printLogI(TAG, "logoutImmediately() 正执行登出操作" + getName()
					  + " 登陆计数：" + mLoginCount);
			HCNetSDK.getInstance().NET_DVR_Logout_V30(mUserID);
			mLoginCount = 0;
			mUserID = -1;
		}
	}

	private DEVICE_STATUS_ENUM loginAction()
	{
		DEVICE_STATUS_ENUM deviceState;
		
		// Three paths: count above zero just adds a reference; count zero with an open session
		// reuses it; otherwise a real SDK login.
		if (0 == mLoginCount) //判断是否需要进行登陆动作
		{
			if (mUserID >= 0) //已登陆，直接返回成功
			{
				mLoginCount++;
				deviceState = DEVICE_STATUS_ENUM.READY;
			}
			else
			{
				if (FinalInfo.REG_MODE_IP_DOMAIN == mRegMode)
				{
					// IP mode logs in to the stored address as-is. Resolver modes get mParsedIp
					// and mDevicePort from getIpByDDNS.
					mParsedIp = mIpDomainAddress;
				}
				else if((FinalInfo.REG_MODE_EASY_DDNS == mRegMode) 
						|| (FinalInfo.REG_MODE_IPSERVER == mRegMode))
				{
					// On resolve failure mUserID is untouched and the error code was already
					// stored by getIpByDDNS.
					if(!getIpByDDNS(mDDNSAddress))
					{
						setOnline(false);
						return DEVICE_STATUS_ENUM.FAIL;
					}
				}

				mDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();		
				
					//登录设备
					mUserID = HCNetSDK.getInstance().NET_DVR_Login_V30(mParsedIp,
							mDevicePort, mUserName, mPassword, mDeviceInfoV30);

				// The SDK returns -1 on failure. Any other value is the session handle used by
				// later config calls and logout.
				if (-1 != mUserID)
				{
					setOnline(true);
					mAlarmCount = mDeviceInfoV30.byAlarmOutPortNum;
					byte []byTmp = Utility.getValidByte(mDeviceInfoV30.sSerialNumber);
					mSerialNo = new String(byTmp);
					Log.i(TAG, "DeviceInfo mSerialNo: " + mSerialNo);
														
					int listSize = mSourceChannelList.size();
					//本地磁盘通道个数（模拟）
					String strChannelName;
					// Existing channel objects are reused by index, keeping their names. For
					// example, byChanNum 4 with 2 listed channels updates indices 0 and 1, then
					// adds "03" and "04" numbered byStartChan+2 and byStartChan+3.
					for (int i=0; i<mDeviceInfoV30.byChanNum; i++)
					{
						if (i<listSize)
						{
							ChannelInfo target = mSourceChannelList.get(i);
							target.setChannelType(FinalInfo.CHANNEL_TYPE_ANALOG);
							target.setChannelNo(mDeviceInfoV30.byStartChan + i);
							target.setDeviceID(mID);
							target.setDevice(this);
							target.setEnable(true);
						}
						else
						{
							strChannelName = String.format("%02d", i+1);
							ChannelInfo channel = new ChannelInfo(mID,strChannelName,
									FinalInfo.CHANNEL_TYPE_ANALOG,
									i + mDeviceInfoV30.byStartChan, true);
							channel.setDevice(this);
							mSourceChannelList.add(channel);
						}
					}

					this.setAnalogStartChannelNo(mDeviceInfoV30.byStartChan);
					this.setAnalogChannelCount(mDeviceInfoV30.byChanNum);

					//IP通道
					NET_DVR_IPPARACFG_V40 ipParaCfg = new NET_DVR_IPPARACFG_V40();
					boolean state = HCNetSDK.getInstance().NET_DVR_GetDVRConfig(mUserID,
							1062, 0, ipParaCfg);
					// If this config query fails, analog channels stay enabled as set above, and
					// the IP count and start number keep their earlier values.
					if (state)
					{
						//本地磁盘通道按照设备设置更新是否可用
						for (int i=0;i<mDeviceInfoV30.byChanNum;i++)
						{
							ChannelInfo target = mSourceChannelList.get(i);
							target.setEnable(
									(0 == ipParaCfg.byAnalogChanEnable[i])?false:true);
						}

						//IP通道
						listSize = mSourceChannelList.size();
						// IP channel i sits at index byChanNum+i. New IP channels are named from
						// "01" again. For example, 4 analog channels and dwStartDChan 33 put IP
						// channel 0 at index 4 with number 33 and name "01".
						for (int i=0; i<ipParaCfg.dwDChanNum; i++)
						{
							if ((i+mDeviceInfoV30.byChanNum)<listSize)
							{
								ChannelInfo target = mSourceChannelList.get(
										i+mDeviceInfoV30.byChanNum);
								target.setChannelType(FinalInfo.CHANNEL_TYPE_DIGIT);
								target.setChannelNo(ipParaCfg.dwStartDChan + i);
								target.setDeviceID(mID);
								target.setDevice(this);
								target.setEnable((ipParaCfg.struIPChanInfo[i].byEnable == 0) ? false : true);
							}
							else
							{
								strChannelName = String.format("%02d", i+1);
								boolean isEnable = false;
								if(0 != ipParaCfg.struIPChanInfo[i].byEnable)
								{
									isEnable = true;
								}
								ChannelInfo channel = new ChannelInfo(mID,strChannelName,
										FinalInfo.CHANNEL_TYPE_DIGIT, i+ipParaCfg.dwStartDChan,
										isEnable);
								channel.setDevice(this);
								mSourceChannelList.add(channel);
							}
						}

						this.setIPChannelCount(ipParaCfg.dwDChanNum);
						this.setIPStartChannelNo(ipParaCfg.dwStartDChan);
					}

					//获取零通道字段是否为真
					if (mDeviceInfoV30.byZeroChanNum > 0)
					{
						boolean isZeroChannelEnable = true;
						NET_DVR_ZEROCHANCFG zeroChanCfg = new NET_DVR_ZEROCHANCFG();
						boolean isSuccess = HCNetSDK.getInstance().NET_DVR_GetDVRConfig(this.getUserID(),
								1102, 1, zeroChanCfg);
						if (isSuccess)
						{
							// Stays true when the zero channel query fails.
							isZeroChannelEnable = (0 == zeroChanCfg.byEnable)?false:true;
						}
						
						listSize = mSourceChannelList.size();
						// Placed after analog and IP entries. getIPChannelCount may be the earlier
						// value if the IP config query failed.
						int zeroChanIndex = mDeviceInfoV30.byChanNum + getIPChannelCount();
						if (zeroChanIndex < listSize)
						{
							ChannelInfo target = mSourceChannelList.get(zeroChanIndex);
							target.setChannelType(FinalInfo.CHANNEL_TYPE_ZERO);
							target.setChannelNo(1);
							target.setDeviceID(mID);
							target.setDevice(this);
							target.setEnable(isZeroChannelEnable);
							String strZero = GlobalApplication.getInstance().getResources().getString(R.string.kZeroChannel);
							target.setName(strZero);
							target.setStreamType(FinalInfo.MAINSTREAM);
						}
						else
						{
							String strZero = GlobalApplication.getInstance().getResources().getString(R.string.kZeroChannel);
							ChannelInfo channel = new ChannelInfo(mID,strZero,
									FinalInfo.CHANNEL_TYPE_ZERO, 1, isZeroChannelEnable);
							channel.setDevice(this);
							channel.setStreamType(FinalInfo.MAINSTREAM);
							mSourceChannelList.add(channel);
						}
						
						// Only one zero channel is built, so the count is set to 1.
						this.setZeroChannelCount(1);
					}
					
					//刷新通道列表
					ArrayList<ChannelInfo> tempList = new ArrayList<ChannelInfo>();
					// Filters the whole source list, including any entries kept from earlier
					// logins beyond the counts reported now.
					for (ChannelInfo channel:mSourceChannelList)
					{
						if (channel.isEnable())
						{
							tempList.add(channel);
						}
					}

					mChannelInfoList.clear();
					if (tempList.size() > 0)
					{
						mChannelInfoList.addAll(tempList);
					}
					
					// Incremented only on success, so a failed login needs no matching logout.
					mLoginCount++;
					CustomLog.printLogI(TAG, getName()+" 登陆计数： "+mLoginCount);
					deviceState = DEVICE_STATUS_ENUM.SUCC;
				}
				else
				{
					setOnline(false);

					// The same SDK error is stored on the device and in the global ErrorManager.
					int errorCode =  HCNetSDK.getInstance().NET_DVR_GetLastError();
					setLastErrorCode(errorCode);
					ErrorManager.getInstace().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
					deviceState = DEVICE_STATUS_ENUM.FAIL;
				}
			}
		}
		else
		{
			// The session is already held by another caller. This only adds a reference, and the
			// channel lists are not refreshed.
			mLoginCount++;
			CustomLog.printLogI(TAG, getName()+" 登陆计数： "+mLoginCount);
			deviceState = DEVICE_STATUS_ENUM.READY;
		}

		return deviceState;
	}
	
	public int getUserID()
	{
		return mUserID;
	}
	
	/**
	 * 获取设备下的通道列表, 可用的通道列表
	 * @return 设备下的通道列表信息
	 */
	public ArrayList<ChannelInfo> getChannelList()
	{
		// A new list on each call, built from a copy of the source list. Changing it does not
		// affect the device, but the ChannelInfo objects are shared.
		ArrayList<ChannelInfo> channelList = new ArrayList<ChannelInfo>();
		for (ChannelInfo channel :this.getSourceChannelList())
		{
			if(channel.isEnable())
			{
				channelList.add(channel);
			}
		}

		return channelList;
	}
	
	/**
	 * 获取设备下的当前通道列表，包含所有通道
	 * @return 设备下的通道列表信息
	 */
	public ArrayList<ChannelInfo> getSourceChannelList()
	{
		// Shallow copy: adding or removing entries does not reach the device, but edits to the
		// ChannelInfo objects do.
		return (ArrayList<ChannelInfo>)mSourceChannelList.clone();
	}
	
	public void setSourceChannelList(ArrayList<ChannelInfo> channelList)
	{
		// The old list object is cleared before it is replaced, and the new list is kept by
		// reference. cloneDevice passes a copy, so the source device keeps its own list.
		mSourceChannelList.clear();
		mChannelInfoList.clear();
		mSourceChannelList = channelList;
		for (ChannelInfo channel : mSourceChannelList)
		{
			if (channel.isEnable())
			{
				mChannelInfoList.add(channel);
			}
		}
	}

	private boolean getIpByDDNS(String strDDNSAddressName)
	{
		boolean ret = false;

		boolean isResolved = true;
		NET_DVR_RESOLVE_DEVICEINFO ddnsInfo = new NET_DVR_RESOLVE_DEVICEINFO();
		// First try passes the marker as the device name. The retry below passes it as the serial
		// number. The short casts keep the low 16 bits, so a port of 40000 becomes -25536.
		isResolved = HCNetSDK.getInstance().NET_DVR_GetDVRIPByResolveSvr_EX(
				strDDNSAddressName, (short) mDDNSPort, mDDNSMarker,
				(short) mDDNSMarker.length(), null,
				(short) 0, ddnsInfo);
		//按名称解析失败时，改用序列号解析
		if (!isResolved)
		{
			isResolved = HCNetSDK.getInstance().NET_DVR_GetDVRIPByResolveSvr_EX(
					strDDNSAddressName, (short) mDDNSPort, "",
					(short) 0, mDDNSMarker,
					(short) mDDNSMarker.length(), ddnsInfo);
		}

		if (!isResolved)
		{
			int nErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
			setLastErrorCode(nErrorCode);
		}
		else
		{
			//解析成功
			mParsedIp = netSDKBytesToString(ddnsInfo.sGetIP);
			// The resolved port replaces mDevicePort, and the SDK login in loginAction uses it.
			mDevicePort = ddnsInfo.dwPort;
			ret = true;
		}
		
		return ret;
	}

	private String netSDKBytesToString(byte[] data)
	{
		String text= null;
		int i;
		// Stops at the first zero byte, or uses the whole array if there is none. Bytes
		// '1','2',0,'9' give "12".
		for(i=0; i<data.length; i++)
		{
			if(data[i] == 0)
			{
				break;
			}
		}

		try{
			// ASCII is a standard charset on Java, so the empty catch is not reached and the
			// result is not null.
			text = new String(data, 0, i,"ASCII");
		}catch (UnsupportedEncodingException e1) {
		}
		return text;
	}

	public void setOnline(boolean online)
	{
		mIsOnLine = online;
	}
	
	public boolean isOnLine() {
		return mIsOnLine;
	}

	public void setLastErrorCode(int lastError)
	{
		mLastErrorCode = lastError;
	}
	public int getLastErrorCode()
	{
		return mLastErrorCode;
	}
	
	public ArrayList<AlarmInfo> getAlarmInfo()
	{
		return mAlarmInfo;
	}
	
	public void setAlarmInfo(ArrayList<AlarmInfo> alarmInfo)
	{
		mAlarmInfo = alarmInfo;
	}
	
	public int getAlarmCount()
	{
		return mAlarmCount;
	}
	

	/**
	 * 名称：AlarmInfo
	 */
	public static class AlarmInfo
	{
		private boolean mIsEnable;
		private boolean mIsOpen;
		
		public AlarmInfo(boolean isEnable, boolean isOpen)
		{
			mIsEnable = false;
			mIsOpen = false;

			mIsEnable = isEnable;
			mIsOpen = isOpen;
		}
		
		public void setAlarmEnable(boolean isEnable)
		{
			mIsEnable = isEnable;
		}
		
		public boolean isAlarmEnable()
		{
			return mIsEnable;
		}
		
		public void setAlarmOpen(boolean isOpen)
		{
			mIsOpen = isOpen;
		}
		
		public boolean isAlarmOpen()
		{
			return mIsOpen;
		}
	}
	
	public void setHTTPPort(int httpPort)
	{
		mHTTPPort = httpPort;
	}
	
	public int getHTTPPort()
	{
		return mHTTPPort;
	}
	
	public void setOnUpdateChannelNameListener(OnUpdateChannelNameListener listener)
	{
		mOnUpdateChannelNameListener = listener;
	}
	
	public String getParsedIp()
	{
		return mParsedIp;
	}
	
	public void initDeviceHttpPort()
	{
		//获取网络参数
		NET_DVR_NETCFG_V30 netCfg = new NET_DVR_NETCFG_V30();
		// Uses the current mUserID, so it belongs between a login and its logout.
		boolean isSuccess = HCNetSDK.getInstance().NET_DVR_GetDVRConfig(this.getUserID(),
				1000, 0, netCfg);
		if (isSuccess)
		{
			//获取UPnp状态及端口号
			NET_DVR_UPNP_NAT_STATE upnpState = new NET_DVR_UPNP_NAT_STATE();
			isSuccess = HCNetSDK.getInstance().NET_DVR_GetUpnpNatState(this.getUserID(), upnpState);
			if (isSuccess)
			{
				// Reads the IPv4 address of the first Ethernet interface the device reports.
				byte []buffer = netCfg.struEtherNet[0].struDVRIP.sIpV4;
				byte []byTmp = Utility.getValidByte(buffer);
				String etherNetIp = new String(byTmp);
				
				 int portValue;
				 // If the address used to log in equals the device's own interface IP, the client
				 // reached it directly and the internal UPnP port is used. Otherwise the external
				 // mapped port is used.
				 if (null != getParsedIp() && getParsedIp().equals(etherNetIp))
				 {
					 //使用内网端口	 
					 portValue = upnpState.strUpnpPort[0].wInternalPort;	 
				 }
				 else
				 {
					 //使用外部端口
					 portValue = upnpState.strUpnpPort[0].wExternalPort;
				 }
					 
				 // A zero or negative port leaves mHTTPPort at its earlier value, -1 by default.
				 if (portValue > 0)
				 {					 
					 //有效
					 setHTTPPort(portValue);  
				 }
			}
		}
	}
	
	
}
