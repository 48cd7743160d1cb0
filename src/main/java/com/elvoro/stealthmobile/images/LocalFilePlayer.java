/*
 * Plays one local media file onto a SurfaceHolder through a port of the shared PlayM4 Player.
 * startPlay takes a port, registers this object as surface and file-reference callback, opens the
 * file and starts playback, and a failure at any step undoes the earlier steps and returns false.
 * A port of -1 means nothing is open; most other methods check it and then return false or 0.
 * mPlayStat records stopped, playing or paused, as set by this class alone. The surface callbacks
 * attach the player to a recreated surface and detach it before the surface is destroyed.
 */
package com.elvoro.stealthmobile.images;

import android.view.SurfaceHolder;

import com.elvoro.stealthmobile.util.CaptureUtil;
import com.elvoro.stealthmobile.util.CustomLog;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

//play local file, support pause, resume and capture
public class LocalFilePlayer implements PlayerCallBack.PlayerFileRefCB,
SurfaceHolder.Callback {
    /**
     * Values getPlayStatus can return; they change only through startPlay, stop, pause and resume.
     */
    public static final int STAT_STOP = 0;
    public static final int STAT_PLAYING = 1;
    public static final int STAT_PAUSE = 2;
    
    private static final String TAG = "LocalFilePlayer";
    /**
     * -1 means no open port; every Player call here is guarded by it except closeSound.
     */
    private int mPlayPort = -1;
    private SurfaceHolder mSurfaceHolder = null;
    private int mPlayStat = STAT_STOP;
    
    public boolean startPlay(String url, SurfaceHolder holder){
        if(null == holder){
            return false;
        }
        
        mSurfaceHolder = holder;        
        // Registered before playback so that later surface recreation reaches surfaceCreated;
        // every failure path removes it again.
        mSurfaceHolder.addCallback(this);
        mPlayPort = Player.getInstance().getPort();
        // getPort returns -1 when no port is available.
        if(-1 == mPlayPort){
            CustomLog.printLogI(TAG, "getPort failed");
            mSurfaceHolder.removeCallback(this);
            return false;
        }
        
        CustomLog.printLogI(TAG, "mPlayPort: " + mPlayPort);
        
        Player.getInstance().setFileRefCallBack(mPlayPort, this);
        // The undo steps run in reverse order: a file that was opened is closed before its port is
        // freed.
        boolean bRet = Player.getInstance().openFile(mPlayPort, url);
        if(!bRet)
        {
            CustomLog.printLogI(TAG, "openFile failed, error: " + Player.getInstance().getLastError(mPlayPort));
            Player.getInstance().freePort(mPlayPort);
            mPlayPort = -1;
            mSurfaceHolder.removeCallback(this);
            return false;
        }
        
        bRet = Player.getInstance().play(mPlayPort, holder);
        if(!bRet)
        {
            CustomLog.printLogI(TAG, "play failed, error: " + Player.getInstance().getLastError(mPlayPort));
            Player.getInstance().closeFile(mPlayPort);
            Player.getInstance().freePort(mPlayPort);
            mPlayPort = -1;
            mSurfaceHolder.removeCallback(this);
            return false;
        }
        mPlayStat = STAT_PLAYING;
        return true;
    }
    
    /**
     * With no open port, this only resets the status; otherwise it stops, closes and frees the
     * port in that order and drops the surface callback.
     */
    public void stop(){
        if(mPlayPort >= 0){
            Player.getInstance().stop(mPlayPort);
            Player.getInstance().closeFile(mPlayPort);
            Player.getInstance().freePort(mPlayPort);
            mPlayPort = -1;
            mSurfaceHolder.removeCallback(this);
        }
        mPlayStat = STAT_STOP;
    }
    
    public int getPlayStatus(){
        return mPlayStat;
    }
    
    public boolean pause(){
        if(-1 == mPlayPort) return false;
        // The same Player call pauses with 1 and resumes with 0, and the status changes only when
        // the player reports success.
        boolean bRet = Player.getInstance().pause(mPlayPort, 1);
        if(bRet){
            mPlayStat = STAT_PAUSE;
        }
        return bRet;
    }
    
    public boolean resume(){
        if(-1 == mPlayPort) return false;
        boolean bRet = Player.getInstance().pause(mPlayPort, 0);
        if(bRet){        
            mPlayStat = STAT_PLAYING;
        }
        return bRet;
    }
    
    public boolean openSound(){
        if(-1 == mPlayPort) return false;
        return Player.getInstance().playSound(mPlayPort);
    }
    
    public boolean closeSound(){
        // Takes no port and is not guarded, so it is passed to the player even when nothing is
        // open.
        return Player.getInstance().stopSound();
    }
    
    public long getFileTime(){
        // Without a port, 0 is returned rather than a player value.
        if(-1 == mPlayPort) return 0;
        return Player.getInstance().getFileTime(mPlayPort);
    }
    
    public float getPlayPos(){
        if(-1 == mPlayPort) return 0;
        return Player.getInstance().getPlayPos(mPlayPort);
    }
    
    public boolean setPlayPos(float pos){
        if(-1 == mPlayPort) return false;
        return Player.getInstance().setPlayPos(mPlayPort, pos);
    }
    
    public int getPlayedTime(){
        if(-1 == mPlayPort) return 0;
        return Player.getInstance().getPlayedTime(mPlayPort);
    }
    
    public boolean capturePictrue(String filePath, String thumbnailsFilePath){
        if(-1 == mPlayPort) return false;
        // Capture works on the open port; without one it returns false.
        return CaptureUtil.capturePictureAndThumbnails(mPlayPort, filePath, thumbnailsFilePath);
    }
        
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A recreated surface is handed back to the player so that video keeps drawing on it.
        if(-1 == mPlayPort) return;
        if (holder.getSurface().isValid()) {
            if (holder.getSurface().isValid()) {
                if (!Player.getInstance().setVideoWindow(mPlayPort, 0, holder)) {
                    CustomLog.printLogI(TAG, "Player setVideoWindow failed!");
                }
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(-1 == mPlayPort) return;
        if (holder.getSurface().isValid()) {
            // Passing null detaches the player from the surface before the surface goes away.
            if (!Player.getInstance().setVideoWindow(mPlayPort, 0, null)) {
                CustomLog.printLogI(TAG, "Player releaseVideoWindow failed!");
            }
        }
    }
    
    @Override
    public void onFileRefDone(int result) {
        
    }
}
