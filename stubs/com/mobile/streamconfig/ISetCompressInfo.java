/*
 * Stand-in for the stream configuration library: the callback through which StreamConfig writes a
 * channel's compression config; returns 0 or the SDK error.
 */
package com.mobile.streamconfig;

import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;

public interface ISetCompressInfo {
	int SetCompressInfoImpl(int nChannel, NET_DVR_COMPRESSIONCFG_V30 compressCfg);
}
