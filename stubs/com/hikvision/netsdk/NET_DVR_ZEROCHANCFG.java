// Stand-in for the DVR network SDK: zero channel config (enabled or not).
package com.hikvision.netsdk;

public class NET_DVR_ZEROCHANCFG extends NET_DVR_CONFIG {
	public byte byEnable;
}
