// Stand-in for the DVR network SDK: live view request (channel; link mode top bit set = sub stream).
package com.hikvision.netsdk;

public class NET_DVR_CLIENTINFO {
	public int lChannel;
	public int lLinkMode;
	public String sMultiCastIP;
}
