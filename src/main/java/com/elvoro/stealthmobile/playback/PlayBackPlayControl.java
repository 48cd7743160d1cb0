/*
 * Opens and stops playback in one window by keeping a queue of playback actions in the window's
 * own vector and driving the first entry according to the window status. openPlayBack shows the
 * loading views, appends a new action with the current listener, trims the queue to its first and
 * newest entries, and then either starts the new action or stops the one ahead of it. stopPlayBack
 * discards all queued requests and stops the action at the head. Both methods are synchronized on
 * this control object, so calls through one instance never overlap.
 */
package com.elvoro.stealthmobile.playback;

import android.graphics.PixelFormat;
import android.view.View;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.realplay.WindowStruct;
import com.elvoro.stealthmobile.util.Utility;

import java.util.Vector;

/**
 * PlayBackPlayControl class for control playBack play operation
 */
public class PlayBackPlayControl {

    /**
     * Attached to each PlayBackAction that openPlayBack creates after it is set; actions already
     * queued keep the listener they were given.
     */
    private IPlayBackPlayListener mPlayBackPlayListener;

    /**
     * Sets the listener passed to every playback action created afterwards
     *
     * @param listener
     */
    public void setOnPlayBackPlayListener(IPlayBackPlayListener listener) {
        mPlayBackPlayListener = listener;
    }

    /**
     * The function control playBack play operation
     * @param ws
     * @param info
     * @param cinfo
     * @param isSearch
     *            ｛
     *            true:Need search file;
     *            false:Needn't search file;
     *            ｝
     */
    public synchronized void openPlayBack(WindowStruct ws, DeviceInfo info,
            ChannelInfo cinfo, boolean isSearch) {

        ws.getPlayViewItemContainer().getProgressBar()
                .setVisibility(View.VISIBLE);

        // An idle or failed window is moved to REQUEST_PLAYING here, so on that path the switch
        // below takes the REQUEST_PLAYING case.
        if (ws.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE
                || ws.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAY_FAIL) {
            ws.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_PLAYING);
            Utility.updateOSD(ws, info, cinfo, R.string.kStartingPlayback);
        }
        ws.getPlayViewItemContainer().getRefreshImageView()
                .setVisibility(View.INVISIBLE);
        ws.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);
        ws.getPlayViewItemContainer().getSurfaceView().setVisibility(View.VISIBLE);
        ws.getPlayViewItemContainer().getSurfaceView().getHolder()
                .setFormat(PixelFormat.TRANSPARENT);

        // The window's vector acts as the queue: index 0 is the action being played or stopped,
        // and the last element is the newest request.
        Vector<PlayBackBaseAction> actionVector = ws.getPlayBackActionVector();
        PlayBackAction action = new PlayBackAction(ws, info, cinfo, isSearch);
        action.addPlayBackPlayListener(mPlayBackPlayListener);
        actionVector.add(action);

        switch (ws.getWindowStatus()) {

        // Empties the whole queue, including the action just added, and hides the refresh icon,
        // progress bar and surface.
        case IDLE:
        case PLAY_FAIL:
            actionVector.clear();
            ws.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
            ws.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
            ws.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
            break;
        case PLAYING:
        case REQUEST_STOPING:
            // Keeps only the head and the newest request: with [A, B, C] plus new D the vector is
            // [A, B, C, D], indices 1 and 2 are removed, and [A, D] remains.
            if (actionVector.size() > 2) {
                Vector<PlayBackBaseAction> removeVector = new Vector<PlayBackBaseAction>();
                for (int i = 1; i < actionVector.size() - 1; i++) {
                    removeVector.add(actionVector.get(i));
                }
                actionVector.removeAll(removeVector);
            }
            // Only a playing window gets a stop here; in REQUEST_STOPING no new stop is issued and
            // the new action stays queued behind index 0.
            if (WindowStruct.WindowStatusEnum.PLAYING == ws
                    .getWindowStatus()) {
                PlayBackBaseAction stopPlay = actionVector.get(0);
                stopPlay.stopPlay();
                Utility.updateOSD(ws, stopPlay.getDevice(), stopPlay.getChannel(),
                        R.string.kStopping);
            }
            break;
        case REQUEST_PLAYING:
            if (actionVector.size() > 2) {
                Vector<PlayBackBaseAction> removeVector = new Vector<PlayBackBaseAction>();
                for (int i = 1; i < actionVector.size() - 1; i++) {
                    removeVector.add(actionVector.get(i));
                }
                actionVector.removeAll(removeVector);
            }
            // With two entries the earlier request is stopped and the new one waits; with one
            // entry the queue was empty before this call, so the new action starts at once.
            if (actionVector.size() == 2) {
                PlayBackBaseAction stopPlay = actionVector.get(0);
                stopPlay.stopPlay();
                Utility.updateOSD(ws, stopPlay.getDevice(), stopPlay.getChannel(),
                        R.string.kStopping);
            } else if (actionVector.size() == 1) {
                actionVector.get(0).startPlay();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Stops the current playback action and drops the queued ones
     *
     * @param ws
     */
    public synchronized void stopPlayBack(WindowStruct ws) {

        // Returns without any effect when the window is already stopping, idle or failed.
        if (ws.getWindowStatus() == WindowStruct.WindowStatusEnum.REQUEST_STOPING
                || ws.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE
                || ws.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAY_FAIL) {
            return;
        }
        ws.showLiveErrorInfo(false);
        ws.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);

        Vector<PlayBackBaseAction> actionVector = ws.getPlayBackActionVector();
        // Discards every queued request after index 0, leaving only the current action.
        if (actionVector.size() > 1) {
            Vector<PlayBackBaseAction> removeVector = new Vector<PlayBackBaseAction>();
            for (int i = 1; i < actionVector.size(); i++) {
                removeVector.add(actionVector.get(i));
            }
            actionVector.removeAll(removeVector);
        }

        // Needs a non-empty queue, since Vector.get(0) throws ArrayIndexOutOfBoundsException on an
        // empty one; the OSD shows the stopping text before the stop call is made.
        PlayBackBaseAction stopPlay = actionVector.get(0);
        Utility.updateOSD(ws, stopPlay.getDevice(), stopPlay.getChannel(), R.string.kStopping);
        stopPlay.stopPlay();
    }
}
