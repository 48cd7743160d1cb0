/*
 * Base for per-window playback actions: it binds a window, its device and its channel at
 * construction, and leaves logging in, starting and stopping playback to subclasses.
 */
package com.elvoro.stealthmobile.realplay;

import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;

public abstract class BaseAction {
	protected WindowStruct mWindowStruct;
	protected DeviceInfo mDeviceInfo;
	protected ChannelInfo mChannelInfo;

	public BaseAction(WindowStruct windowStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo) {
		this.mWindowStruct = windowStruct;
		this.mDeviceInfo = deviceInfo;
		this.mChannelInfo = channelInfo;
	}

	public WindowStruct getWindowStruct() {
		return mWindowStruct;
	}

	public DeviceInfo getDevice() {
		return mDeviceInfo;
	}

	public ChannelInfo getChannel() {
		return mChannelInfo;
	}

	/**
	 * Subclasses supply these steps; nothing here enforces their order.
	 */
	public abstract void deviceLogin();

	public abstract void openPlay();

	public abstract void stopPlay();
}
