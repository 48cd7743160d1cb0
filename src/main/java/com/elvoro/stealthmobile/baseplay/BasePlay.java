/*
 * Shared base for video players built on the PlayM4 Player. The integer mPlayPort is the single
 * switch: -1 means no player is open, and recording, picture capture and surface binding all do
 * nothing or return false until it is valid. Nothing in this class assigns mPlayPort,
 * mDataHeadBuffer or mHeadDataSize, so they keep their defaults until a subclass sets them.
 * Recording hands the port and stream header to the owned RecordManager. As a SurfaceHolder
 * callback, it attaches the holder to the player's window on creation and detaches it on
 * destruction.
 */
package com.elvoro.stealthmobile.baseplay;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.elvoro.stealthmobile.record.RecordManager;
import com.elvoro.stealthmobile.util.CaptureUtil;
import com.elvoro.stealthmobile.util.CustomLog;

import org.MediaPlayer.PlayM4.Player;

public abstract class BasePlay implements SurfaceHolder.Callback{

    /**
     * 2*1024*1024 = 2,097,152 bytes.
     */
    protected static final int PLAYBUF_SIZE = 2*1024*1024; //2M
    private static final String TAG = "BasePlay";
    protected final RecordManager mRecordManager = new RecordManager();
    protected int mPlayHandle = -1;
    protected int mPlayPort = -1;
    /**
     * Stream header bytes; startSave passes them with mHeadDataSize to the recorder, and the size
     * gives how many bytes of the buffer count.
     */
    protected byte[] mDataHeadBuffer;
    protected int mHeadDataSize;
    protected SurfaceHolder mSurfaceHolder;
    private boolean mIsSoundOn = true;
    private boolean mIsPlayActionFinish = false;
	
    public RecordManager getRecordManager(){
    	return mRecordManager;
    }
    
	public boolean startSave(String deviceName, int channelNo){
		// Needs a non-negative port; with none open nothing is recorded and false is returned.
		if (0 <= mPlayPort){
			return mRecordManager.startRecord(deviceName, channelNo,
											  mPlayPort, mDataHeadBuffer, mHeadDataSize);
		}
		return false;
    }
	
    public void stopSave(){
    	if (-1 != mPlayPort){
			mRecordManager.stopRecord();
		}
    }
	
	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder){
    	Surface surface = surfaceholder.getSurface();
    	boolean result = true;
    	// Binding only happens when a player port exists and the surface is valid; otherwise the
    	// call is skipped and nothing is logged.
    	if (-1 != mPlayPort && surface.isValid()){
            result = Player.getInstance().setVideoWindow(mPlayPort, 0, surfaceholder);
    		if (!result){
    			CustomLog.printLogE(TAG, "player set video window failed!");
    		}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height){
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder){
    	Surface surface = surfaceholder.getSurface();
    	boolean result = true;
    	if (-1 != mPlayPort && surface.isValid()){
            // Passing null for the holder detaches the player from window 0 before the surface
            // goes away.
            result = Player.getInstance().setVideoWindow(mPlayPort, 0, null);
    		if (!result){
    			CustomLog.printLogE(TAG, "player release video window failed!");
    		}
    	}
	}

	public boolean capturePictrue(String filename, String thumbFilename){
		boolean result = false;		
		if (-1 == mPlayPort){
			result = false;
		}
		else{			
			// Delegates both the full picture and the thumbnail to CaptureUtil, using the current
			// port.
			result = CaptureUtil.capturePictureAndThumbnails(mPlayPort, filename, thumbFilename);
		}
		
		return result;
	}
	
	public int getPlayPort(){
		return mPlayPort;
	}

    public boolean isPlaying() {
        // Any port from 0 upward counts as playing; -1 does not.
        return (mPlayPort >= 0);
    }

    protected abstract boolean openPlayer(byte[] databuf, int headdatalen);
    
    protected abstract void closePlayer();
    
    public void setSoundOn(boolean isSoundOn){
    	mIsSoundOn = isSoundOn;
    }
    
    public boolean isSoundOn(){
    	return mIsSoundOn;
    }
    
    public abstract boolean openSound();
    
    public abstract void stopSound();
    
    public boolean isPlayActionFinish(){
    	return mIsPlayActionFinish;
    }
    
    public void setPlayActionFinish(boolean isFinish){
    	// Only stored here; no method in this class reads it except the getter.
    	mIsPlayActionFinish = isFinish;
    }
}
