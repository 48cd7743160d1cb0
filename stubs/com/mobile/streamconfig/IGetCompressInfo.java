/*
 * Stand-in for the stream configuration library: the callback through which StreamConfig reads a
 * channel's compression config into the given struct; returns 0 or the SDK error.
 */
package com.mobile.streamconfig;

import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;

public interface IGetCompressInfo {
	int GetCompressInfoImpl(int nChannel, NET_DVR_COMPRESSIONCFG_V30 compressCfg);
}
