/*
 * Keeps a show/hide flag for the landscape control bar and runs a background LandscapeBarHideTask
 * that clears the flag through its onUpdate callback. The task is created in onStart and cancelled
 * in onStop, and it is recreated on configuration changes if absent. Every touch resets the task's
 * timer so the bar stays visible while the user interacts. The flag is only ever set to true when
 * a task exists.
 */
package com.elvoro.stealthmobile.baseplay;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.elvoro.stealthmobile.component.BaseActivity;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.realplay.LandscapeBarHideTask;

public abstract class BasePlayActivity extends BaseActivity {

	protected LandscapeBarHideTask mLandscapebarControlTask;
	protected boolean mIsLandscapeShow = false;
	
	protected void hideLandscapebar(){
		setLandscapebarShow(false);
	}
	
	protected void showLandscapebar(){
		// Without a running task the bar is not shown, so nothing could later hide it.
		if (mLandscapebarControlTask != null) {
			setLandscapebarShow(true);
			mLandscapebarControlTask.resetActionTime();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		startLandbarHideTask();
	}
		
	@Override
	protected void onStop() {
		stopLandbarHideTask();
		super.onStop();
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
        // Ensures the task exists before the orientation branch, since showLandscapebar needs it.
        startLandbarHideTask();
        
		if (GlobalApplication.getInstance().isLandScape()) {
			showLandscapebar();
		} else {
			hideLandscapebar();
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent touchEvent) {
        if (mLandscapebarControlTask != null) {
            mLandscapebarControlTask.resetActionTime();
        }
        
		return super.dispatchTouchEvent(touchEvent);
	}
	
	protected void showOrHide() {
		if (isLandscapebarShow()) {
           hideLandscapebar();
        } else {
    		showLandscapebar();
        }
	}
	
	private void setLandscapebarShow(boolean isShow) {
		mIsLandscapeShow = isShow;
	}
	
	private boolean isLandscapebarShow() {
	    return mIsLandscapeShow;
    }
	
	private void startLandbarHideTask() {
		if (mLandscapebarControlTask == null) {
			// The listener clears the flag when the task calls onUpdate.
			mLandscapebarControlTask = new LandscapeBarHideTask(new LandscapeBarHideTask.IPostExecuteListener() {

				@Override
				public void onUpdate() {
					hideLandscapebar();
				}

			});
			// Runs on the thread-pool executor so this long-running task does not occupy the
			// serial AsyncTask queue other tasks use.
			mLandscapebarControlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
		}
	}
	
	private void stopLandbarHideTask() {
		if (mLandscapebarControlTask != null) {
			// false lets a running doInBackground finish without interruption; it only marks the
			// task cancelled.
			mLandscapebarControlTask.cancel(false);
			// An AsyncTask executes once, so clearing the reference lets the next onStart build a
			// fresh one.
			mLandscapebarControlTask = null;
		}			
	}	
}
