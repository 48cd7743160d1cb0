// Stand-in for the DVR network SDK: analog channel enables and the IP channels (count, first number, enables).
package com.hikvision.netsdk;

public class NET_DVR_IPPARACFG_V40 extends NET_DVR_CONFIG {
	public byte[] byAnalogChanEnable = new byte[64];
	public int dwDChanNum;
	public int dwStartDChan;
	public NET_DVR_IPCHANINFO[] struIPChanInfo = new NET_DVR_IPCHANINFO[64];

	public NET_DVR_IPPARACFG_V40() {
		for (int i = 0; i < struIPChanInfo.length; i++) {
			struIPChanInfo[i] = new NET_DVR_IPCHANINFO();
		}
	}
}
