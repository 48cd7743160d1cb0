// Stand-in for the DVR network SDK: the encoding of one stream (indexes as listed in HCNetSDK's ability XML).
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSION_INFO_V30 {
	public byte byStreamType;
	public byte byResolution;
	public byte byBitrateType;
	public byte byPicQuality;
	public int dwVideoBitrate;
	public int dwVideoFrameRate;
	public short wIntervalFrameI;
	public byte byIntervalBPFrame;
	public byte byVideoEncType;
	public byte byAudioEncType;
}
