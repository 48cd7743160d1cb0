/*
 * Base for playback requests on a window. It holds the window, device and channel a request
 * targets, plus whether opening should first search recorded files; the field defaults to true but
 * the constructor always overwrites it. Subclasses supply login, start and stop, and a window's
 * action vector stores these as queued requests.
 */
package com.elvoro.stealthmobile.playback;

import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.realplay.WindowStruct;

public abstract class PlayBackBaseAction {

    protected WindowStruct mWindowStruct;
    protected DeviceInfo mDeviceInfo;
    protected ChannelInfo mChannelInfo;

    private boolean mIsNeedSearchFile = true;

    public PlayBackBaseAction( WindowStruct wStruct, DeviceInfo device, ChannelInfo channel, boolean isNeedSearchFile ) {
        mWindowStruct = wStruct;
        mDeviceInfo   = device;
        mChannelInfo  = channel;
        mIsNeedSearchFile = isNeedSearchFile;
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

    public boolean isNeedSearchFile() {
        return mIsNeedSearchFile;
    }

    public abstract void deviceLogin();


    public abstract void startPlay();

    public abstract void stopPlay();
}
