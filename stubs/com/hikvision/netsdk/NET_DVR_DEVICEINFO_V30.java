// Stand-in for the DVR network SDK: what a login tells about the simulated DVR.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
	public byte[] sSerialNumber = new byte[48];
	public byte byAlarmOutPortNum;
	public byte byChanNum;
	public byte byStartChan;
	public byte byZeroChanNum;
}
