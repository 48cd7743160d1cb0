/*
 * Stand-in for the stream configuration library: the callback through which StreamConfig reads the
 * DVR's ability XML of a channel (null or "" when it could not be read).
 */
package com.mobile.streamconfig;

public interface IGetVideoAbility {
	String GetVideoAbilityImpl(int nChannel);
}
