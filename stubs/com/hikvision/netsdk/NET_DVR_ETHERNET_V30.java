// Stand-in for the DVR network SDK: one network interface of the DVR.
package com.hikvision.netsdk;

public class NET_DVR_ETHERNET_V30 {
	public NET_DVR_IPADDR struDVRIP = new NET_DVR_IPADDR();
}
