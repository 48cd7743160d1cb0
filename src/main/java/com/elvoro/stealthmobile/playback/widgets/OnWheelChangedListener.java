/*
 * Callback reporting a wheel's value moving from oldValue to newValue.
 */
package com.elvoro.stealthmobile.playback.widgets;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
