// Stand-in for the DVR network SDK: an IPv4 address as NUL-terminated text.
package com.hikvision.netsdk;

public class NET_DVR_IPADDR {
	public byte[] sIpV4 = new byte[16];
}
