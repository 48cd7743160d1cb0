/*
 * Callback pair bracketing a wheel's scrolling: start, then finish.
 */
package com.elvoro.stealthmobile.playback.widgets;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);

}
