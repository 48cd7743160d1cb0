// Stand-in for the DVR network SDK: picture config of a channel; only the channel name is simulated.
package com.hikvision.netsdk;

public class NET_DVR_PICCFG_V30 extends NET_DVR_CONFIG {
	public byte[] sChanName = new byte[32];
}
