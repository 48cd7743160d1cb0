// Stand-in for the DVR network SDK: compression config of a channel
// (struNormHighRecordPara = main stream, struNetPara = sub stream).
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSIONCFG_V30 extends NET_DVR_CONFIG {
	public NET_DVR_COMPRESSION_INFO_V30 struNormHighRecordPara = new NET_DVR_COMPRESSION_INFO_V30();
	public NET_DVR_COMPRESSION_INFO_V30 struRes = new NET_DVR_COMPRESSION_INFO_V30();
	public NET_DVR_COMPRESSION_INFO_V30 struEventRecordPara = new NET_DVR_COMPRESSION_INFO_V30();
	public NET_DVR_COMPRESSION_INFO_V30 struNetPara = new NET_DVR_COMPRESSION_INFO_V30();
}
