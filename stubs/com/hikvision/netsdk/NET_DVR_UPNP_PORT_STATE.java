// Stand-in for the DVR network SDK: one UPnP port mapping (ports as int so that all 16 bits fit).
package com.hikvision.netsdk;

public class NET_DVR_UPNP_PORT_STATE {
	public int wInternalPort;
	public int wExternalPort;
}
