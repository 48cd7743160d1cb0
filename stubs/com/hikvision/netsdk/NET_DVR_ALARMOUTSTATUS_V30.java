// Stand-in for the DVR network SDK: alarm output states, 1 = on.
package com.hikvision.netsdk;

public class NET_DVR_ALARMOUTSTATUS_V30 {
	public byte[] Output = new byte[64];
}
