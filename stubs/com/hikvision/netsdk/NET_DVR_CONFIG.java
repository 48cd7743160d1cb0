// Stand-in for the DVR network SDK: base type of the config structs that
// NET_DVR_GetDVRConfig / NET_DVR_SetDVRConfig fill in and read.
package com.hikvision.netsdk;

public abstract class NET_DVR_CONFIG {
}
