// Stand-in for the DVR network SDK: exception callback (0x8001 talk, 0x8003 preview, 0x8010 playback, 0x8015 preview reconnected).
package com.hikvision.netsdk;

public interface ExceptionCallBack {
	void fExceptionCallBack(int iType, int iUserID, int iHandle);
}
