/*
 * Holds the intent extra keys passed between the registration-type and device-edit screens, along
 * with the maximum lengths of the device, DDNS and favorite text fields.
 */
package com.elvoro.stealthmobile.devicemanager;

/**
 * 设备管理模块相关常量。
 * 
 */
public class DeviceManagerConstant {
	/**
	 * 从注册类型修改界面返回的标识
	 */
	public final static String FROM_REG_TYPE_ACTIVITY_KEY = "just_change_register_type";
	/**
	 * This extra carries whether the chosen registration mode differs from the mode the option
	 * screen opened with.
	 */
	public final static String REGISTER_MODE_CHANGED_KEY = "register_mode_change";

	// 以下为字段最大长度。

	public final static int DEVICE_NAME_MAX = 32; // 设备名称最大长度

	public final static int DEVICE_USERNAME_MAX = 32; // 设备用户名最大长度

	public final static int DEVICE_PASSWORD_MAX = 16; // 设备密码最大长度

	public final static int DEVICE_ADDR_MAX = 128; // 设备IP地址/域名的最大长度

	public final static int DDNS_ADDR_MAX = 128; // DDNS地址最大长度

	public final static int DDNS_IDENTIFY_MAX = 64; // DDNS标识码最大长度

	public static final int FAVORITE_NAME_MAX = 32;
}
