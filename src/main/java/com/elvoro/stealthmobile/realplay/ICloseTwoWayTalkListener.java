/*
 * Callback asked to end two-way talk and stop live view on a window.
 */
package com.elvoro.stealthmobile.realplay;

public interface ICloseTwoWayTalkListener {
	void onClostTwoWayTalkAndStopLive(WindowStruct windowStruct);
}
