// Stand-in for the DVR network SDK: one recording found by NET_DVR_FindNextFile_V30.
package com.hikvision.netsdk;

public class NET_DVR_FINDDATA_V30 {
	public NET_DVR_TIME struStartTime = new NET_DVR_TIME();
	public NET_DVR_TIME struStopTime = new NET_DVR_TIME();
	public byte byFileType;
}
