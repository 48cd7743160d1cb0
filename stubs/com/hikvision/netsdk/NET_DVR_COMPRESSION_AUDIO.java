// Stand-in for the DVR network SDK: the talk audio codec (0 G722, 1 G711 u-law, 2 G711 A-law, 6 G726).
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSION_AUDIO {
	public byte byAudioEncType;
}
