// Stand-in for the DVR network SDK: two-way talk callback with encoded audio (flag 1 = from the device).
package com.hikvision.netsdk;

public interface VoiceDataCallBack {
	void fVoiceDataCallBack(int lVoiceComHandle, byte[] pDataBuffer, int iDataSize, int iAudioFlag);
}
