// Stand-in for the DVR network SDK: one IP channel of the DVR (enabled or not).
package com.hikvision.netsdk;

public class NET_DVR_IPCHANINFO {
	public byte byEnable;
}
