/*
 * Supplies a wheel's items by index, count and maximum text length.
 */
package com.elvoro.stealthmobile.playback.widgets;

public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();
}
