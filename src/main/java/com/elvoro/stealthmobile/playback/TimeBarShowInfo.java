/*
 * Holds the times behind the playback time bar and the playback file search range. Each instance
 * keeps its own scroll time, SDK callback time and FileSearch. All instances share a static pair
 * of default search calendars, whose span is held between one minute and three days. The file
 * search range is read from FileSearch when both its ends are set and from these defaults
 * otherwise, so setDefaultSearchCalendar must fill the defaults first.
 */
package com.elvoro.stealthmobile.playback;

import com.elvoro.stealthmobile.util.Utility;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeBarShowInfo {
    private static final String TAG = "TimeBarShowInfo";
    public static final int PLAYBACK_START_STOP_DAY_SPACE = 3;
    /**
     * Computed in int arithmetic: 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which fits in an int
     * before it is widened to long.
     */
    public static final long START_STOP_TIME_SPACE = PLAYBACK_START_STOP_DAY_SPACE * 24 * 60 * 60 * 1000;
    public static final long ONE_MINUTE_TIME = 60 * 1000;
    /**
     * Element 0 is the default search start and element 1 the default stop; both stay null until
     * setDefaultSearchCalendar runs, so the update, init and get methods below throw
     * NullPointerException if called earlier.
     */
    private static Calendar[] mDefaultCalendarArray = new GregorianCalendar[2];

    public static void initDefaultCalendarArray() {
    }

    private static Calendar[] getDefaultCalendarArray() {
        return mDefaultCalendarArray;
    }

    /**
     * Per-instance time of the scroll position, set from a Calendar or from raw milliseconds.
     */
    private Calendar mScrollCalendar = Calendar.getInstance();
    private Calendar mCallbackCalendar = Calendar.getInstance();
    private final FileSearch mFileSearch = new FileSearch();

    public Calendar getSearchFileStartTime() {
        // Uses the FileSearch range only when both its start and stop are non-null; otherwise it
        // falls back to the shared default.
        return (mFileSearch.getStartCalendar() != null && mFileSearch
                .getStopCalendar() != null) ? mFileSearch.getStartCalendar()
                : getDefaultCalendarArray()[0];
    }

    public Calendar getSearchFileStopTime() {

        return (mFileSearch.getStartCalendar() != null && mFileSearch
                .getStopCalendar() != null) ? mFileSearch.getStopCalendar()
                : getDefaultCalendarArray()[1];
    }

    public void setScrolllCalendar(Calendar source) {
        // A null source is ignored; otherwise only the milliseconds are copied, so later changes
        // to source do not move the scroll time.
        if (source == null) {
            return;
        }
        mScrollCalendar.setTimeInMillis(source.getTimeInMillis());
    }

    public void setScrolllCalendarByCallBack(long time) {
        mScrollCalendar.setTimeInMillis(time);
    }

    public long getScrollTime() {
        return mScrollCalendar.getTimeInMillis();
    }

    /**
     * Same copy-by-milliseconds rule as setScrolllCalendar, but for the time reported through the
     * SDK callback.
     */
    public void setSDKCallBackTime(Calendar source) {
        if (source == null) {
            return;
        }
        mCallbackCalendar.setTimeInMillis(source.getTimeInMillis());
    }

    public long getSDKCallBackTime() {
        return mCallbackCalendar.getTimeInMillis();
    }

    public static void setDefaultSearchCalendar() {

        // The stop becomes the current moment, and its fields are read to build the start.
        getDefaultCalendarArray()[1] = Calendar.getInstance();
        int year = getDefaultCalendarArray()[1].get(Calendar.YEAR);
        int month = getDefaultCalendarArray()[1].get(Calendar.MONTH);
        int day = getDefaultCalendarArray()[1].get(Calendar.DAY_OF_MONTH);
        int hour = getDefaultCalendarArray()[1].get(Calendar.HOUR_OF_DAY);
        int minute = getDefaultCalendarArray()[1].get(Calendar.MINUTE);
        getDefaultCalendarArray()[1].set(Calendar.MONTH, month);

        getDefaultCalendarArray()[0] = Calendar.getInstance();
        // The day can fall below 1; a default GregorianCalendar is lenient, so day 2 minus 3 gives
        // day -1, the day before the last day of the previous month. Seconds are zeroed and
        // milliseconds keep their current value.
        getDefaultCalendarArray()[0].set(year, month, day - PLAYBACK_START_STOP_DAY_SPACE, hour, minute, 0);
    }

    /**
     * source holds year, month, day, hour and minute; source[1] goes straight into Calendar.MONTH,
     * which counts from 0, while getDefualtSearchTime returns the month plus 1.
     */
    public static void upDateDefaultSearchStartCalendar(int[] source) {
        getDefaultCalendarArray()[0].set(Calendar.YEAR, source[0]);
        getDefaultCalendarArray()[0].set(Calendar.MONTH, source[1]);
        getDefaultCalendarArray()[0].set(Calendar.DAY_OF_MONTH, source[2]);
        getDefaultCalendarArray()[0].set(Calendar.HOUR_OF_DAY, source[3]);
        getDefaultCalendarArray()[0].set(Calendar.MINUTE, source[4]);
        getDefaultCalendarArray()[0].set(Calendar.SECOND, 0);

        // Moves the stop to keep the span legal: a start at 00:00 on day 10 with the stop on day
        // 20 gives a stop at 00:00 on day 13, and a stop less than one minute after the start,
        // including one before it, becomes start plus one minute.
        if ((getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis()) > START_STOP_TIME_SPACE) {
            getDefaultCalendarArray()[1].setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis() + START_STOP_TIME_SPACE);
        } else if ((getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis()) < ONE_MINUTE_TIME) {
            getDefaultCalendarArray()[1].setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis() + ONE_MINUTE_TIME);
        }
    }

    public static void upDateDefaultSearchStopCalendar(int[] source) {
        getDefaultCalendarArray()[1].set(Calendar.YEAR, source[0]);
        getDefaultCalendarArray()[1].set(Calendar.MONTH, source[1]);
        getDefaultCalendarArray()[1].set(Calendar.DAY_OF_MONTH, source[2]);
        getDefaultCalendarArray()[1].set(Calendar.HOUR_OF_DAY, source[3]);
        getDefaultCalendarArray()[1].set(Calendar.MINUTE, source[4]);
        getDefaultCalendarArray()[1].set(Calendar.SECOND, 0);

        // Same limits, but the start moves: a stop at 12:00 on day 20 with the start on day 1
        // gives a start at 12:00 on day 17.
        if ((getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis()) > START_STOP_TIME_SPACE) {
            getDefaultCalendarArray()[0].setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis() - START_STOP_TIME_SPACE);
        } else if ((getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis()) < ONE_MINUTE_TIME) {
            getDefaultCalendarArray()[0].setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis() - ONE_MINUTE_TIME);
        }
    }

    public static void initDefualtCalendar(Calendar start, Calendar end) {

        // Copies the default times into the caller's calendars, so the shared objects are never
        // handed out.
        start.setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis());
        end.setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis());
    }

    public static int[][] getDefualtSearchTime() {
        // Row 0 is the start and row 1 the stop; each row holds year, month counted from 1, day,
        // hour and minute.
        int[][] timeArray = new int[2][5];
        for (int i = 0; i < 2; i++) {
            timeArray[i][0] = getDefaultCalendarArray()[i].get(Calendar.YEAR);
            timeArray[i][1] = getDefaultCalendarArray()[i].get(Calendar.MONTH) + 1;
            timeArray[i][2] = getDefaultCalendarArray()[i].get(Calendar.DAY_OF_MONTH);
            timeArray[i][3] = getDefaultCalendarArray()[i].get(Calendar.HOUR_OF_DAY);
            timeArray[i][4] = getDefaultCalendarArray()[i].get(Calendar.MINUTE);
        }

        return timeArray;
    }

    public FileSearch getFileSearch() {
        return mFileSearch;
    }

    public static String createTimeString(int[] source) {
        StringBuilder result = new StringBuilder();
        // Joins the five fields as year-month-day, then two spaces, then hour:minute, passing
        // every field except the year through Utility.pad.
        result.append(source[0]).append("-")
                .append(Utility.pad(source[1])).append("-")
                .append(Utility.pad(source[2])).append("  ")
                .append(Utility.pad(source[3])).append(":")
                .append(Utility.pad(source[4]));

        return result.toString();
    }
}
