/*
 * Shared constants for the cloud push-message feature, read by the message store and the alarm
 * list screen. They cover request timeouts and operation codes, HTTP method names, intent action
 * names and extra keys, the field keys a notification carries, and the alarm type codes. The
 * numeric alarm type codes are compared with a message's type index to decide how a row is
 * labelled and whether it offers linkage.
 */
package com.elvoro.stealthmobile.cloudmessage;

public class CloudConstant {
	/**
	 * Timeout in milliseconds: 15 * 1000 gives 15000 ms.
	 */
	public static final int TIMEOUT_DDNS = 15 * 1000;
	public static final String DDNS_SERVICE_ADDRESS = "push-server.example";
	/**
	 * Operation codes for adding or removing a device; the two values only need to differ from
	 * each other.
	 */
	public static final int ADD_DEVICE_TO_DDNS = 1;
	public static final int DELETE_DEVICE_TO_DDNS = 2;
	
	public static final String HTTP_METHOD_GET = "GET";
	public static final String HTTP_METHOD_POST = "POST";
	public static final String HTTP_METHOD_DELETE = "DELETE";
	public static final String HTTP_METHOD_PUT = "PUT";
	public static final String PUSH_STRING_SUCCESS = "SUCCESS";
	public static final String PUSH_VALUE_SUCCESS = "1";
	public static final String CLOUD_ACCOUNT_MISSING = "ACCOUNT_MISSING";
	public static final String CLOUD_INFO_ACTION = "com.elvoro.SECvision.cloudmessage.ERROR_INFO";
	public static final String CLOUD_INFO_ERROR = "get_registerid_error";
	
	/**
	 * Push timeout in milliseconds: 10 * 1000 gives 10000 ms.
	 */
	public static final int TIMEOUT_PUSH = 10 * 1000;
	/**
	 * Unlike the rest of this class, these four keys are plain static fields, so code can reassign
	 * them at runtime.
	 */
	public static String KEY_MESSAGE = "message";
	public static String KEY_EXT = "ext";
	public static String KEY_FROM = "from";
	public static String KEY_COLLAPSE_KEY = "collapse_key";
	
	// Set the sender ID to your own
	public static final String SENDER_ID = "YOUR_SENDER_ID"; 
	
	public static final String NOTIFICATION_ACTION = "com.elvoro.SECvision.cloudmessage.CloudMessageReceiver";
	public static final String NOTIFICATION_TYPE = "NOTIFICATION_MESSAGE";
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	public static final String NOTIFICATION_EXT = "NOTIFICATION_EXT";
	public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";
	
	public static final String IS_FROM_CLOUDMESSAGE = "IS_FROM_CLOUDMESSAGE";
	/**
	 * Two-state flag values, 0 for closed and 1 for open.
	 */
	public static final int CLOUDMESSAGE_CLOSE = 0;
	public static final int CLOUDMESSAGE_OPEN = 1;
	
	/**
	 * Key names for the fields of a received alarm message: type index, type text, time, device
	 * name and serial, channel name and number, and version.
	 */
	public static final String CLOUDMESSAGE_INFO_MESSAGE_TYPE_INDEX = "notification_message_type_index";
	public static final String CLOUDMESSAGE_INFO_MESSAGE_TYPE = "notification_message_type";
	public static final String CLOUDMESSAGE_INFO_MESSAGE_TIME = "notification_message_time";
	public static final String CLOUDMESSAGE_INFO_DEVICE_NAME = "notification_device_name";
	public static final String CLOUDMESSAGE_INFO_DEVICE_SERIAL = "notification_device_serial";
	public static final String CLOUDMESSAGE_INFO_CHANNEL_NAME = "notification_channel_name";
	public static final String CLOUDMESSAGE_INFO_CHANNEL_NUMBER = "notification_channel_number";
	public static final String CLOUDMESSAGE_INFO_VERSION = "notification_version";
	
	public static final int ALARM_INTERVAL = 30;
	public static final String ALARM_SERVICE_ADDRESS = "push-server.example";
	public static final int ALARM_SERVICE_PORT = 7200;	
	
	public static final String XMPP_RESOURCE_NAME = "VideoGo";
	
	/**
	 * Numeric alarm type codes. TYPE_IO_VALUE (1) is compared with a message's type index to
	 * choose the "A<channel>" label and to hide the linkage control on that row.
	 */
	public static final int TYPE_VMD_VALUE = 0;
	public static final int TYPE_IO_VALUE = 1;
	public static final int TYPE_VIDEOLOSS_VALUE = 2;
	public static final int TYPE_SHELTERALARM_VALUE = 3;

	
	/**
	 * String names of the alarm types. TYPE_TAMPERDETECTION has no numeric counterpart among the
	 * values above.
	 */
	public static final String TYPE_VMD = "vmd";
	public static final String TYPE_IO = "io";
	public static final String TYPE_VIDEOLOSS = "videoloss";
	public static final String TYPE_SHELTERALARM = "shelteralarm";
	public static final String TYPE_TAMPERDETECTION = "tamperdetection";
	
}
