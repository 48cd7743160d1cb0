// Stand-in for the DVR network SDK: network config; interface 0 holds the DVR's own LAN address.
package com.hikvision.netsdk;

public class NET_DVR_NETCFG_V30 extends NET_DVR_CONFIG {
	public NET_DVR_ETHERNET_V30[] struEtherNet = new NET_DVR_ETHERNET_V30[2];

	public NET_DVR_NETCFG_V30() {
		for (int i = 0; i < struEtherNet.length; i++) {
			struEtherNet[i] = new NET_DVR_ETHERNET_V30();
		}
	}
}
