package com.elvoro.stealthmobile.playback;

import java.util.Calendar;

/**
 * One recorded file found by a search: its type and the span it covers (already clipped to the
 * searched range by FileSearch).
 */
public class FileInfo {
	/**
	 * The Calendars are kept by reference, not copied; changing them later changes this FileInfo.
	 */
	private int mFileType;
	private Calendar mStartTime;
	private Calendar mStopTime;

	public FileInfo(int fileType, Calendar startTime, Calendar stopTime) {
		mFileType = fileType;
		mStartTime = startTime;
		mStopTime = stopTime;
	}

	public int getFileType() {
		return mFileType;
	}

	public Calendar getStartTime() {
		return mStartTime;
	}

	public Calendar getStopTime() {
		return mStopTime;
	}
}
