package com.elvoro.stealthmobile.channelmanager;

/**
 * A channel under a device group.
 */
public class ShowChannelInfo extends ShowChildInfo {

	/**
	 * Differs from ShowChildInfo only in type; the adapter treats any child that is not a favorite
	 * item as a device channel.
	 */
	public ShowChannelInfo(long deviceID, int channelType, int channelNo, String name) {
		super(deviceID, channelType, channelNo, name);
	}
}
