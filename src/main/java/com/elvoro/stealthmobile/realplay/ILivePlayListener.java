/*
 * Callbacks reporting whether opening or stopping live view succeeded, with the window, device and
 * channel involved.
 */
package com.elvoro.stealthmobile.realplay;

import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;

public interface ILivePlayListener {
	void onOpenLiveFinish(boolean isSuccess, WindowStruct windowStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo);
	void onStopLiveFinish(boolean isSuccess, WindowStruct windowStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo);
}
