/*
 * Background timer that, while running, signals its listener on the UI thread whenever more than
 * eight seconds have passed since the last recorded action.
 */
package com.elvoro.stealthmobile.realplay;

import android.os.AsyncTask;

import java.util.Calendar;

public class LandscapeBarHideTask extends AsyncTask<Object, Object, Object> {

    private final static int TASK_LOOP_INTERVAL = 500; // 查询间隔
    private final static int HIDE_TIMEOUT = 8000;

    private IPostExecuteListener mListener;
    private long mLastActionTime = 0;

    public LandscapeBarHideTask(IPostExecuteListener listener) {
        super();
        this.mListener = listener;
    }

    public void resetActionTime() {
        this.mLastActionTime = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    protected Object doInBackground(Object... params) {
        this.resetActionTime();
        // Ticks every 500 ms until cancelled; the check after sleeping keeps a task cancelled
        // during the sleep from publishing one more tick.
        while (!this.isCancelled()) {
            try {
                Thread.sleep(TASK_LOOP_INTERVAL);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if (this.isCancelled())
                break;
            this.publishProgress();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        long currTime = Calendar.getInstance().getTimeInMillis();
        // Fires on every tick past the timeout, not once: with no reset, onUpdate runs at about
        // 8.5 s, then 9 s, and so on until resetActionTime is called.
        if (currTime - mLastActionTime > HIDE_TIMEOUT) {
            if (null != mListener)
                mListener.onUpdate();
        }
    }

    public interface IPostExecuteListener {
        void onUpdate();
    }
}
