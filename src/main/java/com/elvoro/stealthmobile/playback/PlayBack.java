/*
 * Plays back recorded video from one device channel over a time range. startPlay gets a playback
 * handle from the network SDK and registers mPlayDataCallBack. That callback opens the local
 * player from the stream-head packet, then feeds each later packet to the player and to any active
 * recording. The inherited handle mPlayHandle and player port mPlayPort are -1 while unused, and
 * every method checks them before calling either SDK. setPlayActionFinish marks when an open
 * attempt has settled so callers can poll for it. stopPlay tears down recording, then the handle,
 * then sound and the player, in that order.
 */
package com.elvoro.stealthmobile.playback;

import android.view.SurfaceHolder;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;
import com.elvoro.stealthmobile.baseplay.BasePlay;
import com.elvoro.stealthmobile.util.CustomLog;
import com.elvoro.stealthmobile.util.ErrorManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.MediaPlayer.PlayM4.Player;

public class PlayBack extends BasePlay {

    private static final String TAG = "PlayBack";

    /**
     * Values for mPlayStat; only STAT_STOP, STAT_PLAY and STAT_PAUSE are ever assigned in this
     * class.
     */
    public static final int STAT_STOP 	= 0;//stop
    public static final int STAT_PLAY 	= 1;//play
    public static final int STAT_PAUSE 	= 2;//pause
    public static final int STAT_SLOW 	= 3;//slow
    public static final int STAT_FAST 	= 4;//fast
    /**
     * Set to STAT_PLAY by a successful openPlayer and to STAT_STOP by closePlayer, and switched
     * between STAT_PLAY and STAT_PAUSE by pause and resume.
     */
    private int  mPlayStat 			    = STAT_STOP;
    /**
     * Lets openSound and stopSound skip the player call when audio is already in the wanted state.
     */
    private boolean mIsSoundOpen 		= false;

    //OSD time.
    private Calendar mOSDTime 			= new GregorianCalendar();
    /**
     * Reused by getOSDTime; its fields are zeroed before each query, so a query that fills nothing
     * reads year 0.
     */
    private Player.MPSystemTime mPlayBackSystemTime = new Player.MPSystemTime();

    /**
     * Set by stopPlay to end the input retry loop in the data callback; startPlay clears it for
     * the next session.
     */
    private boolean  mQuitFlag = false;
    /**
     * Cached progress percentage; once it reaches 99, getPlaybackPos stops asking the SDK and
     * waits for the player buffer to drain.
     */
    private int      mPlaybackPos 		= 0;

    /**
     * Called by the SDK with each playback packet of the handle registered in startPlay.
     */
    private PlaybackCallBack mPlayDataCallBack = new PlaybackCallBack() {
        @Override
        public void fPlayDataCallBack(int iPlayHandle, int iDataType, byte[] pDataBuffer, int iDataSize) {
            //Play data call back; data type 1 is the stream head.
            if(HCNetSDK.NET_DVR_SYSHEAD == iDataType && -1 == mPlayPort ) {
                // Only a stream head arriving while no player is open reaches here, so the player
                // is opened at most once per session.
                boolean openPlayerFlag = openPlayer(pDataBuffer, iDataSize);
                //if open player is success, then keep a copy of the media head data.
                if(openPlayerFlag) {
                    // The copy is sized from the array length, while mHeadDataSize keeps iDataSize
                    // as the count of valid bytes.
                    mDataHeadBuffer = new byte[pDataBuffer.length];
                    System.arraycopy( pDataBuffer,0, mDataHeadBuffer, 0, pDataBuffer.length);
                    mHeadDataSize = iDataSize;
                }
                // Marks the open attempt as settled whether or not the player opened; the caller
                // then checks isPlaying to tell the two apart.
                setPlayActionFinish(true);
            }
            else {
                // Data arriving with no open player, for example after a failed open, is dropped,
                // but the attempt is still marked settled.
                if( -1 == mPlayPort ) {
                    setPlayActionFinish(true);
                    return;
                }

                // Retries while inputData refuses the packet, up to 2000 tries 10 ms apart (about
                // 20 s), after which the packet is dropped; stopPlay ends the loop early through
                // mQuitFlag.
                for( int i = 0; i < 2000 && false == mQuitFlag; i++ ) {
                    if( Player.getInstance().inputData( mPlayPort, pDataBuffer, iDataSize ) ) {
                        // Only packets the player accepted are passed on to an active recording.
                        if( mRecordManager.isRecording() ) {
                            mRecordManager.inputData( pDataBuffer, iDataSize );
                        }
                        break;
                    }
                    else {
                        try {
                            Thread.sleep( 10 );
                        }
                        catch( InterruptedException e ) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    };

    /**
     * Start play.
     * @param userID:        user id after device login success.
     * @param channel:       channel to play.
     * @param startTime:     start time.
     * @param stopTime:      stop time.
     * @param holder:        SurfaceHolder to show video window.
     * @return :             true is play success, false is not success.
     */
    synchronized public boolean startPlay( int userID, int channel, Calendar startTime, Calendar stopTime,
                                           SurfaceHolder holder ) {
        boolean ret = true;
        // Marks an open as in progress; each failing return below sets it back to true, while on
        // success the data callback sets it once the stream head arrives.
        setPlayActionFinish(false);
        // An existing handle means a session is already running, so a second one is refused.
        if( -1 != mPlayHandle ) {
            setPlayActionFinish(true);
            return false;
        }

        // Cleared so the new session's callback does not quit at once after an earlier stopPlay
        // set the flag.
        mQuitFlag       = false;
        mSurfaceHolder  = holder;
        NET_DVR_TIME startDVRTime = calendarToNetSDKTime(startTime);
        NET_DVR_TIME stopDVRTime  = calendarToNetSDKTime(stopTime);
        //Start playback by time.
        mPlayHandle = HCNetSDK.getInstance().NET_DVR_PlayBackByTime(userID, channel, startDVRTime, stopDVRTime);
        if( -1 == mPlayHandle ) {
            ErrorManager.getInstace().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
            setPlayActionFinish(true);
            return false;
        }

        //Set play data call back.
        HCNetSDK.getInstance().NET_DVR_SetPlayDataCallBack(mPlayHandle, mPlayDataCallBack );
        //Control playback: 1 starts playing.
        ret = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(mPlayHandle, 1,
                null, 0, null);
        // A new session restarts progress at 0 and registers this object for surface events.
        if( ret ) {
            mPlaybackPos = 0;
            mSurfaceHolder.addCallback( this );
            return true;
        }

        // Releasing the handle and resetting it to -1 lets the next startPlay pass the handle
        // check.
        ErrorManager.getInstace().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
        HCNetSDK.getInstance().NET_DVR_StopPlayBack(mPlayHandle);
        mPlayHandle = -1;
        setPlayActionFinish(true);
        return false;
    }

    /**Stop play.*/
    synchronized public void stopPlay() {
        // Set first so a callback waiting in its retry loop stops feeding the port that is about
        // to close.
        mQuitFlag = true;

        //If is recording, then stop record.
        if( mRecordManager.isRecording() ) {
            this.stopSave();
        }

        //Stop playback.
        if( -1 != mPlayHandle ) {
            HCNetSDK.getInstance().NET_DVR_StopPlayBack(mPlayHandle);
            mPlayHandle = -1;
        }

        //Stop play.
        if( -1 != mPlayPort ) {
            // Sound is stopped before closePlayer resets mPlayPort, because stopSound does nothing
            // once the port is -1.
            this.stopSound();
            this.closePlayer();
        }
        mPlaybackPos = 0;
    }

    /**
     * Pause.
     */
    synchronized public boolean pause() {
        boolean isSuccess = true;
        // Fails when no player is open or the session is stopped; pausing an already paused
        // session returns true without any SDK call.
        if( -1 == mPlayPort || STAT_STOP == mPlayStat ) {
            return false;
        }

        if( STAT_PAUSE != mPlayStat ) {
            // The local player is paused first, then the device stream through the SDK.
            Player.getInstance().pause( mPlayPort, 1 );
            //Control playback: 3 pauses.
            isSuccess = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40( mPlayHandle,
                    3, null, 0, null );
            CustomLog.printLogI(TAG, "pause bRet" + isSuccess);
            if( isSuccess ) {
                mPlayStat = STAT_PAUSE;
            } else {
                ErrorManager.getInstace().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
            }

        }

        return isSuccess;
    }

    /**
     * Resume.
     */
    synchronized public boolean resume() {
        boolean isSuccess = true;
        if( -1 == mPlayPort || STAT_STOP == mPlayStat ) {
            return false;
        }

        // Only a paused session is resumed; calling this while playing returns true without any
        // SDK call.
        if( STAT_PAUSE == mPlayStat ) {
            Player.getInstance().pause( mPlayPort, 0 );
            //Control playback: 4 resumes.
            isSuccess = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(mPlayHandle,
                    4, null, 0, null);
            CustomLog.printLogI(TAG, "resume bRet" + isSuccess);
            if( isSuccess ) {
                mPlayStat = STAT_PLAY;
            } else {
                ErrorManager.getInstace().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
            }
        }

        return isSuccess;
    }

    /**
     * Get playback status.
     */
    public int getPlayBackStatus() {
        return mPlayStat;
    }

    /**
     * Open audio.
     */
    @Override
    public boolean openSound() {
        // Returns true when audio is already open and false when no player port is open.
        if( -1 != mPlayPort ) {

            //Is not opened.
            if( !mIsSoundOpen ) {
                if( !Player.getInstance().playSound(mPlayPort) ) {
                    return false;
                }
                mIsSoundOpen = true;
            }
            return true;
        }
        return false;
    }

    /**Stop audio.*/
    @Override
    public void stopSound() {
        if( -1 != mPlayPort ) {

            //If opened audio.
            if( mIsSoundOpen ) {
                Player.getInstance().stopSound();
                mIsSoundOpen = false;
            }
        }
    }

    /**
     * Get audio status.
     */
    public boolean isSoundOpen() {
        return mIsSoundOpen;
    }


    /**Open player.*/
    @Override
    protected boolean openPlayer( byte[] mediaHeader, int size ) {
        // One player per session: a call while a port is already open fails.
        if( -1 != mPlayPort ) {
            return false;
        }

        mPlayPort = Player.getInstance().getPort();
        if( -1 != mPlayPort ) {
            //Stream open mode 1: file stream.
            Player.getInstance().setStreamOpenMode(mPlayPort, 1);

            // Opens the stream from the head data with a 2*1024*1024 byte (2 MiB) source buffer;
            // each failure path frees the port and resets it to -1 so the callback's -1 checks
            // remain valid.
            if( !Player.getInstance().openStream(mPlayPort, mediaHeader, size, 2*1024*1024) ) {
                Player.getInstance().freePort(mPlayPort);
                mPlayPort = -1;
            }
            else {
                if( !Player.getInstance().play(mPlayPort, mSurfaceHolder) ) {
                    Player.getInstance().closeStream(mPlayPort);
                    Player.getInstance().freePort(mPlayPort);
                    mPlayPort = -1;
                }
                else {
                    // Audio follows isSoundOn; a failed playSound only leaves mIsSoundOpen false
                    // and does not fail the open.
                    if( isSoundOn() ) {
                        mIsSoundOpen = Player.getInstance().playSound( mPlayPort );
                    }
                    mPlayStat = STAT_PLAY; //play normally.
                    return true;
                }
            }
        }

        return false;
    }

    /**Close player.*/
    @Override
    protected void closePlayer() {
        if( -1 != mPlayPort ) {
            Player.getInstance().closeStream(mPlayPort);
            Player.getInstance().freePort(mPlayPort);
            mPlayPort = -1;
        }
        // The state goes to STAT_STOP even when no port was open.
        mPlayStat = STAT_STOP;
    }

    /*
     * Calendar time convert to NetSDK time.
     */
    private NET_DVR_TIME calendarToNetSDKTime(Calendar time){
        // Calendar months count from 0 and SDK months from 1, so MONTH 0 (January) becomes dwMonth
        // 1; HOUR_OF_DAY gives the 24-hour value.
        NET_DVR_TIME netSDKTime = new NET_DVR_TIME();
        netSDKTime.dwYear 	= time.get(Calendar.YEAR);
        netSDKTime.dwMonth 	= time.get(Calendar.MONTH) + 1;
        netSDKTime.dwDay 	= time.get(Calendar.DAY_OF_MONTH);
        netSDKTime.dwHour 	= time.get(Calendar.HOUR_OF_DAY);
        netSDKTime.dwMinute = time.get(Calendar.MINUTE);
        netSDKTime.dwSecond = time.get(Calendar.SECOND);
        return netSDKTime;
    }

    /**
     * Get playback OSD time.
     */
    public Calendar getOSDTime() {
        // Cleared so a query that writes nothing leaves year 0, which makes the method return null
        // below.
        mPlayBackSystemTime.year = 0;
        mPlayBackSystemTime.month= 0;
        mPlayBackSystemTime.day  = 0;
        mPlayBackSystemTime.hour = 0;
        mPlayBackSystemTime.min  = 0;
        mPlayBackSystemTime.sec  = 0;
        Player.getInstance().getSystemTime( mPlayPort, mPlayBackSystemTime );

        int year   = mPlayBackSystemTime.year;
        int month  = mPlayBackSystemTime.month;
        int day    = mPlayBackSystemTime.day;
        int hour   = mPlayBackSystemTime.hour;
        int min    = mPlayBackSystemTime.min;
        int sec    = mPlayBackSystemTime.sec;

        if( 0 == year ) {
            return null;
        }

        // Fills and returns the shared mOSDTime instance, turning the month back to 0-based: a
        // player month of 3 becomes MONTH 2 (March).
        mOSDTime.set( year,(month - 1), day, hour, min, sec);
        return mOSDTime;
    }

    /**
     * Returns progress in percent. The SDK value is capped at 99, and 100 is reported only after
     * the player's source buffer is empty, so the end means the data has been played and not
     * merely received. For example, the SDK returns 100, so the call returns 99; a later call
     * finds leftBytes 0 and returns 100, which then stays until startPlay or stopPlay resets it.
     */
    public int getPlaybackPos() {
        if( mPlaybackPos < 99 ) {
            int retVal = HCNetSDK.getInstance().NET_DVR_GetPlayBackPos(mPlayHandle);
            if( 100 == retVal ) {
                mPlaybackPos = 99;
            }
            else {
                mPlaybackPos = retVal;
            }
        }
        else {
            if( 99 == mPlaybackPos ) {
                int leftBytes = Player.getInstance().getSourceBufferRemain(mPlayPort);
                CustomLog.printLogI(TAG, "leftBytes" + leftBytes);
                if( leftBytes <= 0 ) {
                    mPlaybackPos = 100;
                }
            }
        }

        return mPlaybackPos;
    }
}
