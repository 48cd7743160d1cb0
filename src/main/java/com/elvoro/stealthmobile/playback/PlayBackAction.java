/*
 * Runs one playback request for one window. startPlay marks the window as playing and launches
 * OpenPlayBackTask, which logs in, searches recorded files when needed, starts the window's
 * PlayBack and polls until the open settles; the result is shown and passed to listeners on the UI
 * thread. stopPlay launches StopPlayBackTask, which waits up to 100 s for that open to finish
 * before stopping. mIsShouldFinishedAction suppresses a late open result once a stop is requested,
 * and mIsFinishStart gates the stop task. After stopping, the window's action vector decides which
 * queued request listeners are told about next.
 */
package com.elvoro.stealthmobile.playback;

import android.os.AsyncTask;
import android.view.Surface;
import android.view.View;

import com.hikvision.netsdk.HCNetSDK;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.info.InfoManager;
import com.elvoro.stealthmobile.realplay.WindowStruct;
import com.elvoro.stealthmobile.util.CustomLog;
import com.elvoro.stealthmobile.util.Utility;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Vector;

public class PlayBackAction extends PlayBackBaseAction {

    public static final String TAG = "PlayBackAction";
    /**
     * Once set by stopPlay, a second stopPlay does nothing, and an open in progress stops before
     * starting playback or discards its result.
     */
    private boolean mIsShouldFinishedAction = false;	//whether the action is expected to stop.
    /**
     * Set at the end of openPlayBackFinish on success or failure; StopPlayBackTask waits for it.
     */
    private boolean mIsFinishStart = false;	 		 	//whether open playback action is finished.
    /**
     * Error id recorded by the failing step of the open task and turned into text in
     * openPlayBackFinish.
     */
    private int mLastErrorCode = -1;

    /**
     * Notified by openPlayBackFinish and onStopPlayBackFinish, both called from onPostExecute;
     * null listeners are never added.
     */
    private final LinkedList<IPlayBackPlayListener> mListenerList = new LinkedList<IPlayBackPlayListener>();

    public PlayBackAction( WindowStruct wStruct, DeviceInfo device, ChannelInfo channel,
                           boolean isNeedSearchFile ) {
        super( wStruct, device, channel, isNeedSearchFile );
    }

    /**
     * Login happens inside OpenPlayBackTask, so this does nothing.
     */
    @Override
    public void deviceLogin() {}

    public void addPlayBackPlayListener( IPlayBackPlayListener listener ) {
        if( null != listener ) {
            mListenerList.add( listener );
        }
    }

    @Override
    public void startPlay() {
        // The refresh icon stays hidden while the open runs; a failed open shows it again.
        mWindowStruct.setWindowStatus( WindowStruct.WindowStatusEnum.PLAYING );
        mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility( View.GONE );
        new OpenPlayBackTask().execute( null, null, null );
    }

    @Override
    public void stopPlay() {
        // Only the first stop request starts a stop task.
        if( isShouldFinishedAction() ) {
            return;
        }
        this.setShouldFinishedAction(true);
        mWindowStruct.setWindowStatus( WindowStruct.WindowStatusEnum.REQUEST_STOPING );

        new StopPlayBackTask().execute( null, null, null );
    }

    @Override
    public WindowStruct getWindowStruct() {
        return mWindowStruct;
    }

    @Override
    public DeviceInfo getDevice() {
        return mDeviceInfo;
    }

    @Override
    public ChannelInfo getChannel() {
        return mChannelInfo;
    }

    public void setShouldFinishedAction( boolean is ) {
        mIsShouldFinishedAction = is;
    }

    public boolean isShouldFinishedAction() {
        return mIsShouldFinishedAction;
    }

    public void setFinishedStart( boolean is ) {
        mIsFinishStart = is;
    }

    public boolean isFinishedStart() {
        return mIsFinishStart;
    }

    /**
     * Runs after the open task on the UI thread. If a stop was requested meanwhile, the UI update
     * and listener calls are skipped, but the start is still marked finished so the waiting stop
     * task can proceed.
     */
    private void openPlayBackFinish( boolean isSuccess ) {
        mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility( View.INVISIBLE );
        ChannelInfo curChannel = DeviceManager.getCurrentChannel( mChannelInfo );
        if( !isShouldFinishedAction() ) {
            if( isSuccess ) {
                mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(Utility.playBackText(mDeviceInfo, curChannel));
                mWindowStruct.getPlayViewItemContainer().getWindowInfoText().requestLayout();
                mWindowStruct.setIsAcceptCallBackTime(true);
            } else {
                mWindowStruct.setWindowStatus( WindowStruct.WindowStatusEnum.PLAY_FAIL );

                // The error text comes from mLastErrorCode as set by whichever step of the open
                // task failed.
                String errStr = GlobalApplication.getInstance().getInfoManager().getErrorStringByID( mLastErrorCode );
                String channelStr = ChannelInfo.getChannelName(curChannel.getChannelType(), curChannel.getName(),
                        curChannel.isNameUpdated() );
                mWindowStruct.getPlayViewItemContainer().getWindowInfoText().
                        setText(mDeviceInfo.getName() + "-" + channelStr + " [" + errStr + "]");
                mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility( View.VISIBLE );
            }

            for( IPlayBackPlayListener listener : mListenerList ) {
                listener.onOpenPlayBackFinish( isSuccess, mWindowStruct, mDeviceInfo, curChannel, isNeedSearchFile() );
            }
        }

        this.setFinishedStart( true );
    }

    /**
     * Runs after the stop task. The window's action vector holds queued requests, and all but the
     * newest are dropped: for [a, b, c] only c remains and becomes runAction.
     */
    private void onStopPlayBackFinish() {
        Vector<PlayBackBaseAction> actionVector = mWindowStruct.getPlayBackActionVector();
        if( actionVector.size() > 1 ) {
            Vector<PlayBackBaseAction> removeVector = new Vector<PlayBackBaseAction>();
            for( int i = 0; i < (actionVector.size()-1); i++ ) {
                removeVector.add( actionVector.get(i) );
            }
            actionVector.removeAll( removeVector );
        }
        else if( 1 == actionVector.size() ){
            actionVector.clear();
        }

        //clear old data.
        mWindowStruct.setWindowStatus( WindowStruct.WindowStatusEnum.IDLE );
        mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText( " " );
        mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility( View.INVISIBLE );

        // The remaining request is removed from the vector and passed to listeners with true if it
        // is a PlayBackAction and false otherwise, along with its device, channel and search
        // setting.
        if( actionVector.size() > 0 ) {
            PlayBackBaseAction runAction = actionVector.get(0);
            actionVector.clear();
            if( runAction instanceof PlayBackAction ) {
                for( IPlayBackPlayListener listener : mListenerList ) {
                    listener.onStopPlayBackFinish(true,
                            mWindowStruct, runAction.getDevice(), runAction.getChannel(),
                            runAction.isNeedSearchFile());
                }
            }
            else {
                for( IPlayBackPlayListener listener : mListenerList ) {
                    listener.onStopPlayBackFinish(false,
                            mWindowStruct, runAction.getDevice(), runAction.getChannel(),
                            runAction.isNeedSearchFile());
                }
            }
        }
        else {
            // With nothing queued, the surface is hidden and listeners get false with this
            // action's own device and channel.
            mWindowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility( View.INVISIBLE );
            mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility( View.INVISIBLE );
            for( IPlayBackPlayListener listener : mListenerList ) {
                listener.onStopPlayBackFinish( false, mWindowStruct, mDeviceInfo, mChannelInfo, false);
            }
        }
    }

    private void setLastErrorCode( int errorCode ) {
        mLastErrorCode = errorCode;
    }

    /**
     * Does the slow open work off the UI thread and returns a Boolean success to onPostExecute.
     */
    private class OpenPlayBackTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground( Object... params ) {
            // A failed login ends the open with the device's error code; each later failure logs
            // the device out again.
            if( DeviceInfo.DEVICE_STATUS_ENUM.FAIL == mDeviceInfo.login( true ) ) {
                setLastErrorCode( mDeviceInfo.getLastErrorCode() );
                return false;
            }

            int userID = mDeviceInfo.getUserID();
            Surface surface = mWindowStruct.getPlayViewItemContainer().getSurfaceView().getHolder().getSurface();
            ChannelInfo channelInfo = DeviceManager.getCurrentChannel( mChannelInfo );
            // Replaces the stored channel with the current channel object, so later steps and the
            // stop task use it.
            mChannelInfo = channelInfo;
            // Gives the surface one 800 ms chance to become valid before failing with the surface
            // error.
            if( !surface.isValid() ) {
                try	{
                    Thread.sleep( 800 );
                }
                catch (InterruptedException e ) {
                }
            }

            if( !surface.isValid() ) {
                //8002: window surface is not available.
                setLastErrorCode( InfoManager.ERROR_SURFACE_INVALID );
                mDeviceInfo.logout();
                return false;
            }

            // Gives up if a stop was requested during the login or the surface wait.
            if( isShouldFinishedAction() ) {
                mDeviceInfo.logout();
                return false;
            }

            Calendar startZeroTime 	= Calendar.getInstance();
            Calendar stopOverTime 	= Calendar.getInstance();
            TimeBarShowInfo timeBarInfo = mWindowStruct.getTimeBarShowInfo();
            // A fresh open searches files over the default range from TimeBarShowInfo and marks
            // the channel as having files. A continued open starts at the time bar's scroll
            // position and ends at the last found file's stop time, or at the search stop time
            // when there is none.
            if( isNeedSearchFile() ) {
                TimeBarShowInfo.initDefualtCalendar( startZeroTime, stopOverTime );
                FileSearch fileSearch = mWindowStruct.getTimeBarShowInfo().getFileSearch();
                boolean bRet = fileSearch.searchFile(userID, channelInfo.getChannelNo(),
                        startZeroTime, stopOverTime);
                if( !bRet ) {
                    setLastErrorCode( fileSearch.getLastInfoCode() );
                    mDeviceInfo.logout();
                    return false;
                }
                channelInfo.setHavePlayFile(true);
            }
            else {
                startZeroTime.setTimeInMillis( timeBarInfo.getScrollTime() );
                if( null != timeBarInfo.getFileSearch().getLastFileStopTime() ) {
                    stopOverTime.setTimeInMillis( timeBarInfo.getFileSearch().getLastFileStopTime().getTimeInMillis() );
                }
                else {
                    stopOverTime.setTimeInMillis( timeBarInfo.getSearchFileStopTime().getTimeInMillis() );
                }
            }

            boolean isSuccess = mWindowStruct.getPlayBack().startPlay( userID, channelInfo.getChannelNo(),
                    startZeroTime, stopOverTime,
                    mWindowStruct.getPlayViewItemContainer().getSurfaceView().getHolder() );
            if( !isSuccess ) {
                setLastErrorCode( HCNetSDK.getInstance().NET_DVR_GetLastError() );
            }

            //8011: opening playback timed out.
            for( int i = 0; i < 200; i++ ) {
                if( mWindowStruct.getPlayBack().isPlayActionFinish() ) {
                    if( isSuccess ) {
                        // A callback arrived but no player opened, so the start counts as failed.
                        if( !mWindowStruct.getPlayBack().isPlaying() ) {
                            mWindowStruct.getPlayBack().stopPlay();
                            isSuccess = false;
                            setLastErrorCode( InfoManager.ERROR_PLAYBACK_PLAYSDK_START_FAIL );
                        }
                    }
                    break;
                }

                if( 199 == i ) {
                    mWindowStruct.getPlayBack().stopPlay();
                    isSuccess = false;
                    setLastErrorCode( InfoManager.ERROR_PLAYBACK_PLAYSDK_START_FAIL );
                    break;
                }

                try {
                    Thread.sleep( 100 );
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The channel is marked playing only on success; any failure logs the device out.
            if( isSuccess ) {
                channelInfo.setPlaying( true );
            }

            if( !isSuccess ) {
                mDeviceInfo.logout();
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground returns a Boolean on every path, so the cast holds.
            openPlayBackFinish( (Boolean)result );
        }
    }

    /**
     * Stops playback off the UI thread after the open has finished, then refreshes the window in
     * onPostExecute.
     */
    private class StopPlayBackTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground( Object... params ) {
            // Waits in 50 ms steps, up to 2000 times (100 s), for the open to finish. Then a
            // running PlayBack is stopped, the device logged out and the channel marked not
            // playing; after a failed open nothing is stopped, since that path already logged out.
            int n = 0;
            while( n < 2000 ) {
                if( !isFinishedStart() ) {
                    try {
                        Thread.sleep( 50 );
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                    n++;
                    continue;
                }

                if( mWindowStruct.getPlayBack().isPlaying() ) {
                    mDeviceInfo.logout();
                    mWindowStruct.getPlayBack().stopPlay();
                    ChannelInfo curChannel = DeviceManager.getCurrentChannel( mChannelInfo );
                    if( null != curChannel ) {
                        curChannel.setPlaying( false );
                    }
                }
                break;
            }

            // If the wait ran out, the failure is only logged, and onStopPlayBackFinish still
            // runs.
            if( !isFinishedStart() ) {
                CustomLog.printLogE(TAG, "stop playback error!");
            }

            return null;
        }

        @Override
        protected void onPostExecute( Object result ) {
            onStopPlayBackFinish();
        }
    }
}
