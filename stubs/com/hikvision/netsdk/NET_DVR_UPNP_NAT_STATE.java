// Stand-in for the DVR network SDK: UPnP port mappings; entry 0 is the HTTP port, entry 1 the SDK port.
package com.hikvision.netsdk;

public class NET_DVR_UPNP_NAT_STATE {
	public NET_DVR_UPNP_PORT_STATE[] strUpnpPort = new NET_DVR_UPNP_PORT_STATE[12];

	public NET_DVR_UPNP_NAT_STATE() {
		for (int i = 0; i < strUpnpPort.length; i++) {
			strUpnpPort[i] = new NET_DVR_UPNP_PORT_STATE();
		}
	}
}
