package com.elvoro.stealthmobile.playback.widgets;

/**
 * Wheel adapter for the whole numbers from a minimum to a maximum, each shown with a format such
 * as "%02d".
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int mMinValue;
	private int mMaxValue;
	private String mFormat;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}

	@Override
	public int getItemsCount() {
		// The count includes both ends: 1 to 12 gives 12.
		return mMaxValue - mMinValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			// Out-of-range positions give null; WheelView draws nothing for a null item.
			return null;
		}
		int value = mMinValue + index;
		return (mFormat != null) ? String.format(mFormat, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		// Needs at least one item. The width is taken from the two ends: 0 to 59 with "%02d" gives
		// 2.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}

}
