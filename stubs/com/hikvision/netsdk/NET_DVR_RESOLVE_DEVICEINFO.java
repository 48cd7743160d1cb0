// Stand-in for the DVR network SDK: a DDNS answer (NUL-terminated IP text and the device port).
package com.hikvision.netsdk;

public class NET_DVR_RESOLVE_DEVICEINFO {
	public byte[] sGetIP = new byte[16];
	public int dwPort;
}
