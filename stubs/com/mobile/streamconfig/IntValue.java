/*
 * Stand-in for the stream configuration library: an int out-parameter (StreamConfig puts the SDK
 * error of a failed quality change in it).
 */
package com.mobile.streamconfig;

public class IntValue {
	public int value;
}
