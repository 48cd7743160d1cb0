// Stand-in for the DVR network SDK: an int passed by reference.
package com.hikvision.netsdk;

public class INT_PTR {
	public int iValue;
}
