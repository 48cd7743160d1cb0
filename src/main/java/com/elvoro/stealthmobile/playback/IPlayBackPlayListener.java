/*
 * Callback pair reporting whether opening or stopping playback succeeded, with the window, device
 * and channel involved and the isOpenPreview flag.
 */
package com.elvoro.stealthmobile.playback;

import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.realplay.WindowStruct;

/**
 * 
 * @description 回放播放接口
 *
 */
public interface IPlayBackPlayListener
{

    void onOpenPlayBackFinish(boolean success, WindowStruct windowStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo, boolean isOpenPreview);

    void onStopPlayBackFinish(boolean success, WindowStruct windowStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo, boolean isOpenPreview);

}
