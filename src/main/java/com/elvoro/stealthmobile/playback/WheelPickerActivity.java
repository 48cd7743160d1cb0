/*
 * onCreate reads the tapped row's bounds, the start time and the start-or-stop flag, places the
 * wheel container under that row and builds the wheels through initWheels. One change listener
 * keeps mYear, mMonth, mDay, mHour and mMinute equal to the wheels, and a year or month change
 * rebuilds the day wheel so the day stays valid for that month. backToMainActivity packs those
 * fields into the result, hands them to TimeBarShowInfo and finishes. It runs from a tap on the
 * container's parent or from BACK.
 */
package com.elvoro.stealthmobile.playback;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.playback.widgets.NumericWheelAdapter;
import com.elvoro.stealthmobile.playback.widgets.OnWheelChangedListener;
import com.elvoro.stealthmobile.playback.widgets.WheelView;
import com.elvoro.stealthmobile.util.CustomLog;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date and time picker made of five wheels (year, month, day, hour, minute). Same contract as
 * PickerActivity: extras "postion" (left, top, width, height of the tapped row), "request_time"
 * (year, 1-based month, day, hour, minute) and "is_start_time"; a tap outside the wheels or BACK
 * returns result 1 with the time (month 0-based) and stores it as the default search start or stop.
 */
public class WheelPickerActivity extends Activity
{
    private static final String TAG = "WheelPickerActivity";
    public static final String LOCATION_POSTION = PickerActivity.LOCATION_POSTION;
    public static final String PLAYBACK_TIME = PickerActivity.PLAYBACK_TIME;
    public static final String IS_START_TIME = PickerActivity.IS_START_TIME;
    /**
     * Default year range. initWheels widens it to include the requested year, so the current year
     * index is never negative or past the end.
     */
    private static final int MIN_YEAR = 1970;
    private static final int MAX_YEAR = 2037;

    /** Set by the channel screen before it starts this picker. */
    public static PlayBackChannelActivity mPlayBackChannelActivity = null;

    /**
     * The picked time, kept equal to the wheels by the listener in initWheels. mMonth is 0-based
     * like Calendar, so it is also the month wheel's index.
     */
    private int mYear = 0;
    private int mMonth = 0; // 0-based
    private int mDay = 0;
    private int mHour = 0;
    private int mMinute = 0;
    /**
     * Decides whether backToMainActivity stores the time as the default search start or stop.
     */
    private boolean mIsStartTime = false;

    private WheelView mYearWheel;
    private WheelView mMonthWheel;
    private WheelView mDayWheel;
    private WheelView mHourWheel;
    private WheelView mMinuteWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheelpicker_layout);
        Intent intent = getIntent();
        mIsStartTime = intent.getBooleanExtra(IS_START_TIME, false);
        // Both int-array extras are required: getIntArrayExtra returns null when one is absent.
        // location needs at least four values and date at least five.
        int[] location = intent.getIntArrayExtra(LOCATION_POSTION);
        int left = location[0];
        int topMargin = location[1];
        int width = location[2];
        int height = location[3];

        int[] date = intent.getIntArrayExtra(PLAYBACK_TIME);
        mYear = date[0];
        // The caller sends a 1-based month, so 3 (March) becomes 2. That matches both the Calendar
        // month and the month wheel index.
        mMonth = date[1] - 1;
        mDay = date[2];
        mHour = date[3];
        mMinute = date[4];
        CustomLog.printLogI(TAG, "mYear: " + mYear + " mMonth: " + mMonth + " mDay: " + mDay + " mHour: " + mHour
                + " mMinute: " + mMinute);

        View container = findViewById(R.id.date_time_picker_layout);
        // The wheels sit just below the tapped row, as wide as the row.
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        // Position and width are only applied when the container sits in a RelativeLayout. A width
        // of 0 or less keeps the layout's own width.
        if (lp instanceof RelativeLayout.LayoutParams)
        {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
            rlp.leftMargin = left;
            // Row top plus row height puts the wheels at the row's bottom edge: a row at 300 px
            // that is 80 px high gives a top margin of 380.
            rlp.topMargin = topMargin + height;
            if (width > 0)
            {
                rlp.width = width;
            }
            container.setLayoutParams(rlp);
        }
        // Taps inside the wheels do not close the picker.
        container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // do nothing
            }
        });
        // The container swallows its own clicks, so only taps that reach its parent outside the
        // wheels confirm the time.
        View parent = (View) container.getParent();
        parent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                backToMainActivity();
            }
        });

        // Must follow setContentView and the reads above, since it looks up the wheels and starts
        // them at these values.
        initWheels();

        boolean isFromPlayBackChannel = intent.getBooleanExtra("from_PlayBackChannelActivity", false);
        // Not opened from the channel screen: close after 600 ms without a result.
        if (!isFromPlayBackChannel)
        {
            // The three null arguments are not read by doInBackground.
            new TimeAsynTask().execute(null, null, null);
        }
        // Writing false back into getIntent's intent means any later read of this flag in this
        // activity sees false.
        intent.putExtra("from_PlayBackChannelActivity", false);
    }

    private void initWheels()
    {
        mYearWheel = findViewById(R.id.year_picker_view);
        mMonthWheel = findViewById(R.id.month_picker_view);
        mDayWheel = findViewById(R.id.day_picker_view);
        mHourWheel = findViewById(R.id.hour_picker_view);
        mMinuteWheel = findViewById(R.id.minute_picker_view);

        // The range always includes mYear, so mYear - minYear is a valid index: with mYear 2040
        // the wheel runs from 1970 to 2040 and starts at index 70.
        int minYear = Math.min(MIN_YEAR, mYear);
        int maxYear = Math.max(MAX_YEAR, mYear);
        mYearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear, "%04d"));
        mYearWheel.setCurrentItem(mYear - minYear);

        mMonthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        mMonthWheel.setCyclic(true);
        // The wheel shows 01 to 12, and index 2 shows 03, which matches the 0-based mMonth.
        mMonthWheel.setCurrentItem(mMonth);

        // Built after the month wheel and before any listener is attached. This clamps mDay to the
        // month's length without the listener running.
        updateDayWheel();

        mHourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mHourWheel.setCyclic(true);
        mHourWheel.setCurrentItem(mHour);

        mMinuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mMinuteWheel.setCyclic(true);
        mMinuteWheel.setCurrentItem(mMinute);

        // A final copy lets the listener turn a year index back into a year. The range does not
        // change after this point.
        final int yearBase = minYear;
        OnWheelChangedListener listener = new OnWheelChangedListener()
        {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                // Each branch turns a wheel index into a value. The day wheel starts at 1, so
                // index 4 means day 5. The hour and minute wheels start at 0, so the index is the
                // value.
                if (wheel == mYearWheel)
                {
                    mYear = yearBase + newValue;
                    // A change from a leap to a non-leap year changes February's length, so the
                    // day wheel is rebuilt and the day clamped.
                    updateDayWheel();
                }
                else if (wheel == mMonthWheel)
                {
                    mMonth = newValue;
                    updateDayWheel();
                }
                else if (wheel == mDayWheel)
                {
                    mDay = newValue + 1;
                }
                else if (wheel == mHourWheel)
                {
                    mHour = newValue;
                }
                else if (wheel == mMinuteWheel)
                {
                    mMinute = newValue;
                }
            }
        };
        mYearWheel.addChangingListener(listener);
        mMonthWheel.addChangingListener(listener);
        mDayWheel.addChangingListener(listener);
        mHourWheel.addChangingListener(listener);
        mMinuteWheel.addChangingListener(listener);
    }

    /**
     * The day wheel holds the days of the chosen month; a day past the month's end drops to the
     * last day (31 March to February gives 28 or 29).
     */
    private void updateDayWheel()
    {
        // Built on the 1st, so an out-of-range mDay cannot roll the calendar into the next month
        // before the maximum is read.
        Calendar calendar = new GregorianCalendar(mYear, mMonth, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (mDay > maxDay)
        {
            mDay = maxDay;
        }
        // Catches a day below 1 from the intent, such as 0, before it is used as the index mDay -
        // 1.
        if (mDay < 1)
        {
            mDay = 1;
        }
        // The new adapter clamps the wheel's current item to the new last day. setCurrentItem then
        // selects mDay - 1, and if the listener runs it writes the same day back.
        mDayWheel.setAdapter(new NumericWheelAdapter(1, maxDay, "%02d"));
        mDayWheel.setCyclic(true);
        mDayWheel.setCurrentItem(mDay - 1);
    }

    /**
     * Sleeps off the UI thread. onPostExecute runs on the UI thread, where finish is called.
     */
    private class TimeAsynTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected Object doInBackground(Object... arg0)
        {
            try
            {
                // An interruption only cuts the wait short; finish still follows.
                Thread.sleep(600);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            finish();
        }
    }

    private void backToMainActivity()
    {
        // Month goes back 0-based, as PickerActivity returns it.
        int[] date = { mYear, mMonth, mDay, mHour, mMinute };
        CustomLog.printLogI(TAG, "backToMainActivity mYear: " + mYear + " mMonth: " + mMonth + " mDay: " + mDay
                + " mHour: " + mHour + " mMinute: " + mMinute);

        Intent intent = new Intent();
        intent.putExtra(IS_START_TIME, mIsStartTime);
        intent.putExtra(PLAYBACK_TIME, date);
        // setResult comes before finish, so the caller receives this result.
        setResult(1, intent);

        // The same array, with its 0-based month, replaces one end of the default search range.
        if (mIsStartTime)
        {
            TimeBarShowInfo.upDateDefaultSearchStartCalendar(date);
        }
        else
        {
            TimeBarShowInfo.upDateDefaultSearchStopCalendar(date);
        }
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean result = false;
        // super.onKeyUp is skipped for BACK, so the default cancel does not run. Every other key
        // gets the default handling.
        switch (keyCode)
        {
            // Back confirms the selection.
            case KeyEvent.KEYCODE_BACK:
                backToMainActivity();
                result = true;
                break;

            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }
}
