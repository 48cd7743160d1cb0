/*
 * Shows a date picker and a 24-hour time picker placed under an on-screen spot given by the
 * caller. The pickers start from a year, month, day, hour and minute passed in the intent, and
 * their listeners copy every change into fields. Tapping outside the picker box or pressing Back
 * packs those fields into a result with code 1, updates TimeBarShowInfo's default search start or
 * stop time, and finishes. When the from_PlayBackChannelActivity flag is not set, a background
 * task closes the screen on its own about 600 ms after it opens.
 */
package com.elvoro.stealthmobile.playback;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.util.CustomLog;

/**
 * 
 * @description 时间选择器，日历选择器
 *
 */
public class PickerActivity extends Activity
{
    private static final String TAG = "PickerActivity";
    public static final String LOCATION_POSTION = "postion"; // 外部传进来的位置
    public static final String PLAYBACK_TIME = "request_time"; // 请求回放时间
    public static final String IS_START_TIME = "is_start_time"; // 是否为开始时间

    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    private int mHour = 0;
    private int mMinute = 0;
    private boolean mIsStartTime = false; // 是否为开始时间

    /** 系统函数 **/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_time_picker);
        Intent intent = getIntent();
        // Decides which TimeBarShowInfo default is updated on close, and is echoed back in the
        // result.
        mIsStartTime = intent.getBooleanExtra(IS_START_TIME, false);
        // Expected to hold the anchor's left, top, width and height; a missing array throws here,
        // one of one to three ints throws an index error, and an empty one leaves all four at 0.
        int[] location = intent.getIntArrayExtra(LOCATION_POSTION);
        int left = 0;
        int topMargin = 0;
        int width = 0;
        int height = 0;
        for (int i = 0; i < location.length; i++)
        {
            left = location[0];
            topMargin = location[1];
            width = location[2];
            height = location[3];
        }

        // Year, month counted from 1, day, hour and minute; a missing array throws, one of one to
        // four ints throws, and an empty one leaves all at 0.
        int[] date = intent.getIntArrayExtra(PLAYBACK_TIME);
        for (int i = 0; i < date.length; i++)
        {
            mYear = date[0];
            // DatePicker counts months from 0, so a received 7 becomes 6.
            mMonth = date[1] - 1;
            mDay = date[2];
            mHour = date[3];
            mMinute = date[4];
        }
        CustomLog.printLogI(TAG, "mYear: " + mYear + " mMonth: " + mMonth + " mDay: " + mDay + " mHour: " + mHour
                + " mMinute: " + mMinute);

        RelativeLayout layout = findViewById(R.id.date_time_parent);
        // The full-screen parent catches taps outside the picker box and commits the chosen time.
        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                backToMainActivity();
            }
        });

        LinearLayout dateTime = findViewById(R.id.date_time_container);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dateTime.getLayoutParams();
        layoutParams.leftMargin = left;
        // Places the box just under the anchor: for {20, 100, 300, 40} it sits at left 20, top
        // 140, width 300.
        layoutParams.topMargin = topMargin + height;
        layoutParams.width = width;
        dateTime.setLayoutParams(layoutParams);
        // Consumes taps on the box itself, so they do not fall through to the parent and close the
        // screen.
        dateTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // do nothing
            }
        });

        TimePicker timePicker = findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(mHour);
        timePicker.setCurrentMinute(mMinute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
        {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
            {
                mHour = hourOfDay;
                mMinute = minute;
            }
        });

        DatePicker datePicker = findViewById(R.id.date_picker);
        // The listener keeps mYear, mMonth and mDay in step with the picker, with mMonth still
        // counted from 0.
        datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener()
        {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
            }
        });
        // Without this flag the screen closes itself after the delay in timeAsynTask and skips
        // backToMainActivity, so no result is set and TimeBarShowInfo is not updated.
        boolean isFromPlayBackChannel = intent.getBooleanExtra("from_PlayBackChannelActivity", false);
        if (!isFromPlayBackChannel)
        {
            new timeAsynTask().execute(null, null, null);
        }
        // Clears the flag on the activity's own intent so later getIntent calls see false.
        intent.putExtra("from_PlayBackChannelActivity", false);
    }

    /**
     * Sleeps about 600 ms off the UI thread; finish then runs on the UI thread in onPostExecute.
     */
    private class timeAsynTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected Object doInBackground(Object... arg0)
        {
            try
            {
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
        // The month goes back counted from 0, as the picker holds it, one less than the value
        // received in PLAYBACK_TIME.
        int[] date = { mYear, mMonth, mDay, mHour, mMinute };
        CustomLog.printLogI(TAG, "backToMainActivity mYear: " + mYear + " mMonth: " + mMonth + " mDay: " + mDay + " mHour: " + mHour);

        Intent intent = new Intent();
        intent.putExtra(IS_START_TIME, mIsStartTime);
        intent.putExtra(PLAYBACK_TIME, date);
        // The same code 1 is used for start and stop times; the caller tells them apart by
        // IS_START_TIME.
        setResult(1, intent);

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
        // Back is handled on key up and commits the choice rather than cancelling; every other key
        // goes to the default handling.
        switch (keyCode)
        {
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
