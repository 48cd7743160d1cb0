// Stand-in for the DVR network SDK: playback data callback (type 1 = system header, 2 = stream data).
package com.hikvision.netsdk;

public interface PlaybackCallBack {
	void fPlayDataCallBack(int iPlayHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
