/*
 * Holds the data of one cloud alarm message. parseExt fills most of it from the push ext string:
 * it turns the device's timestamp with zone offset into an absolute instant and looks up display
 * names in GlobalAppManager's cloned device list. The time lives in one final Calendar that is
 * written only through setCalendar and copied out on every read.
 */
package com.elvoro.stealthmobile.cloudmessage;

import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class CloudMessageStruct {
	// 保存的数据---从intent中获取
	private String mDeviceSerial = "";
	private String mDeviceName = "";
	private String mMessageType = "";
	/**
	 * Stays -1 until parseMessageType maps a known type to a CloudConstant value.
	 */
	private int mMessageTypeIndex = -1;
	private String mVersion = "";
	// 通道序数
	private int mChannelNumber = -1;
	private String mChannelName = "";
	private boolean mIsRead = false;
	/**
	 * This Calendar is never handed out; getCalendar returns a copy, so callers cannot shift a
	 * stored message's time.
	 */
	private final Calendar mCalendar = Calendar.getInstance();
	// 是否是由本地联动触发的消息
	private boolean mIsLinkaging = false;

	// 分钟的间隔
	public static final long ONE_MINUTE = 60 * 1000;
	// 小时的间隔
	public static final long ONE_HOUR = 60 * 60 * 1000;

	public void setDeviceSerial(String serial) {
		mDeviceSerial = serial;
	}

	public String getDeviceSerail() {
		return mDeviceSerial;
	}

	public void setDeviceName(String deviceName) {
		mDeviceName = deviceName;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public void setMessageType(String type) {
		mMessageType = type;
	}

	public String getMessageType() {
		return mMessageType;
	}

	public void setMessageTypeIndex(int index) {
		mMessageTypeIndex = index;
	}

	public int getMessageTypeIndex() {
		return mMessageTypeIndex;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setChannelNumber(int num) {
		mChannelNumber = num;
	}

	public int getChannelNumber() {
		return mChannelNumber;
	}

	public void setChannelName(String channelName) {
		mChannelName = channelName;
	}

	public String getChannelName() {
		return mChannelName;
	}

	public void setCalendar(long milliseconds) {
		mCalendar.setTimeInMillis(milliseconds);
	}

	public Calendar getCalendar() {
		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.setTimeInMillis(mCalendar.getTimeInMillis());
		return tempCalendar;
	}

	public void setIsRead(boolean is) {
		mIsRead = is;
	}

	public boolean isRead() {
		return mIsRead;
	}

	public void setIsLinkage(boolean is) {
		mIsLinkaging = is;
	}

	public boolean isLinkaging() {
		return mIsLinkaging;
	}

	// 解析Ext，保存一些需要的信息
	public static void parseExt(String ext, CloudMessageStruct messageStruct) {
		// ext = device + "," + time + "," + channel + "," + version
		String[] exts = ext.split(",");
		// 设置设备序列号
		messageStruct.setDeviceSerial(exts[0]);
		// 设置版本
		messageStruct.setVersion(exts[3]);
		// 设置通道数
		messageStruct.setChannelNumber(Integer.valueOf(exts[2]));
		// 处理返回的ext中的时间，如：2015-06-12T15:52:10+08:00
		// 或 2015-06-12T15:52:10-08:00，时区带“+”或“－”。解析方法如下

		// [exts[1]是时间]得到字符串“2015-06-12T15:52:10+08:00”
		String dateAndZoneStr = exts[1];
		Calendar tempCalendar = Calendar.getInstance();
		// 根据“T”分割日期和时间
		String[] dateAndZoneParts = dateAndZoneStr.split("T");
		// "2015-06-12"
		String dateStr = dateAndZoneParts[0];
		// "15:52:10+08:00"
		String timeAndZoneStr = dateAndZoneParts[1];
		// 根据“+”号分割时间和时区
		String[] zoneParts = timeAndZoneStr.split("\\+");
		// 不包含“+”号时分割结果只有一项，改按“-”号分割
		boolean isPositive;
		// Splitting only the text after T keeps the date's hyphens out of the way. With no plus
		// sign the split returns the whole string, so a minus split is tried instead. A string
		// with neither sign, such as one ending in Z, leaves a single item, and indexing
		// zoneParts[1] below throws.
		if (null == zoneParts || zoneParts.length <= 1) {
			// 重新分割
			zoneParts = timeAndZoneStr.split("\\-");
			// 负时区
			isPositive = false;
		} else {
			// 正时区
			isPositive = true;
		}
		// "15:52:10"
		String timeStr = zoneParts[0];

		// "08:00"
		String zoneStr = zoneParts[1];
		// ---解析日期
		String[] dateParts = dateStr.split("-");
		int year = Integer.valueOf(dateParts[0]);
		int month = Integer.valueOf(dateParts[1]);
		int day = Integer.valueOf(dateParts[2]);

		// ---解析时间
		String[] timeParts = timeStr.split(":");
		int hour = Integer.valueOf(timeParts[0]);
		int minute = Integer.valueOf(timeParts[1]);
		int second = Integer.valueOf(timeParts[2]);

		// ---解析时区
		String[] zoneArray = zoneStr.split(":");
		// The offset's hours and minutes are both unsigned, and the sign comes from isPositive;
		// for example 05:30 gives 5 h plus 30 min = 19,800,000 ms.
		int zoneHour = Integer.valueOf(zoneArray[0]);
		int zoneMinute = Integer.valueOf(zoneArray[1]);

		// 时区偏移的毫秒数
		long zoneTime = zoneHour * ONE_HOUR + zoneMinute * ONE_MINUTE;
		// 设置日期和时间，Calendar的月份从0开始
		tempCalendar.set(year, month - 1, day, hour, minute, second);
		// Trace: a device stamp of 15:52:10+08:00 on a phone at +02:00 is read as local time,
		// giving 13:52:10 UTC. Removing 8 h gives 05:52:10 UTC, and adding the local offset below
		// gives 07:52:10 UTC, the instant the device meant.
		long time = tempCalendar.getTimeInMillis();
		// 根据时区前进或后退
		if (isPositive) {
			time = time - zoneTime;
		} else {
			time = time + zoneTime;
		}

		// 获取本机的时区对象
		TimeZone localZone = TimeZone.getDefault();
		// 加上本机时区与格林时区的毫秒差
		tempCalendar.setTimeInMillis(time + localZone.getOffset(tempCalendar.getTimeInMillis()));
		messageStruct.setCalendar(tempCalendar.getTimeInMillis());

		// 根据设备序列号获取相应设备名
		ArrayList<DeviceInfo> cloneList = GlobalAppManager.getInstance()
				.getCloneDeviceList();
		// The first device whose serial matches supplies the name; if none matches, the device and
		// channel names stay empty strings.
		for (DeviceInfo deviceInfo : cloneList) {
			if (deviceInfo.getSerialNo()
					.equals(messageStruct.getDeviceSerail())) {
				messageStruct.setDeviceName(deviceInfo.getName());

				// 根据通道号获取相应通道名
				for (ChannelInfo channelInfo : deviceInfo.getChannelList()) {
					// Channels are matched by number, so a channel the device lacks leaves the
					// channel name empty; ChannelInfo.getChannelName builds the display text from
					// type, stored name and the updated flag.
					if (channelInfo.getChannelNo() == messageStruct
							.getChannelNumber()) {
						String channelName = ChannelInfo.getChannelName(
								channelInfo.getChannelType(),
								channelInfo.getName(),
								channelInfo.isNameUpdated());
						messageStruct.setChannelName(channelName);
						break;
					}
				}
				// Stops after the first matching serial, even if no channel matched.
				break;
			}
		}
	}
}
