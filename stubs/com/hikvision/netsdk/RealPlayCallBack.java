// Stand-in for the DVR network SDK: live data callback (type 1 = system header, 2 = stream data).
package com.hikvision.netsdk;

public interface RealPlayCallBack {
	void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
