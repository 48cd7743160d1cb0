/*
 * Turns user requests into queued live actions per window. openLivePlay appends a new LiveAction
 * to the window's action vector and, depending on the window status, either opens it or stops the
 * current action so the queued one can follow. stopLivePlay drops every queued request after the
 * first and stops that one, or passes the stop to the two-way-talk listener while voice talk is
 * on. The first entry is the running action and the last is the newest request; entries in between
 * are thrown away.
 */
package com.elvoro.stealthmobile.realplay;

import android.graphics.PixelFormat;
import android.view.View;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.realplay.WindowStruct.WindowStatusEnum;
import com.elvoro.stealthmobile.util.Utility;

import java.util.Vector;

public class LivePlayActionControl {
	private ICloseTwoWayTalkListener mCloseTwoWayTalkListener;
	private ILivePlayListener mLivePlayListener;
	
	public void setOnPlayActionListener(final ILivePlayListener listener) {
		this.mLivePlayListener = listener;
	}
	
	public void setOnTwoWayTalkListener(final ICloseTwoWayTalkListener listener) {
		this.mCloseTwoWayTalkListener = listener;
	}
	
	public void openLivePlay(final WindowStruct ws, final DeviceInfo di, final ChannelInfo ci) {
		//	show progress bar
		ws.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);
		
		// Only an idle or failed window moves to REQUEST_PLAYING and shows the starting text. A
		// busy window keeps its status, and that status picks the branch below.
		if ((ws.getWindowStatus() == WindowStatusEnum.IDLE) || (ws.getWindowStatus() == WindowStatusEnum.PLAY_FAIL)) {
			ws.setWindowStatus(WindowStatusEnum.REQUEST_PLAYING);
			//update info box with start live message
			Utility.updateOSD(ws, di, ci, R.string.kStartingLiveView);
		}
		
		ws.showLiveErrorInfo(false);                                                                     
		ws.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);                                  
		ws.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);
		ws.getPlayViewItemContainer().getSurfaceView().setVisibility(View.VISIBLE);
		ws.getPlayViewItemContainer().getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
		
		final Vector<BaseAction> liveActionVector = ws.getLiveActionVector();
		final LiveAction action = new LiveAction(ws, di, ci);
		action.addLivePlayListener(this.mLivePlayListener);
		// The new action is queued before the status switch, so every branch below finds it in the
		// queue.
		liveActionVector.add(action);
		
		final WindowStatusEnum windowStatus = ws.getWindowStatus();

		switch (windowStatus) {
			case IDLE:
			case PLAY_FAIL:
				// An idle or failed window drops all queued actions, the new one included, and
				// hides its views.
				liveActionVector.clear();
				
				ws.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
				ws.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
				ws.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
				break;
			case REQUEST_PLAYING:
				// Keeps only the first and last entries, so [A, B, C, D] becomes [A, D].
				if (liveActionVector.size() > 2) {
					final Vector<BaseAction> needToRemoveVector = new Vector<BaseAction>();
					for (int i = 1; i < (liveActionVector.size() - 1); i++) {
						needToRemoveVector.add(liveActionVector.get(i));
					}
					
					liveActionVector.removeAll(needToRemoveVector);
				}
				
				// With two entries the first is stopped, and its stop handler leaves the newest
				// one for the listeners. A single entry is the new action itself and is opened
				// directly.
				if (liveActionVector.size() == 2) {
					liveActionVector.get(0).stopPlay();
				} else if (liveActionVector.size() == 1) {
					liveActionVector.get(0).openPlay();
				}
				break;
			case PLAYING:
			case REQUEST_STOPING:
				if (liveActionVector.size() > 2) {
					final Vector<BaseAction> needToRemoveVector = new Vector<BaseAction>();
					for (int i = 1; i < (liveActionVector.size() - 1); i++) {
						needToRemoveVector.add(liveActionVector.get(i));
					}
					
					liveActionVector.removeAll(needToRemoveVector);
				}
				
				// A playing action is stopped so the newest can follow. While REQUEST_STOPING, the
				// stop already under way ends in onStopLiveFinish, which picks up the newest
				// entry.
				if (WindowStatusEnum.PLAYING == windowStatus) {
					liveActionVector.get(0).stopPlay();
				}

				break;
		}
	}
	
	public void stopLivePlay(final WindowStruct ws) {
		//check window stop
		if ((ws.getWindowStatus() != WindowStatusEnum.REQUEST_STOPING) 
				&& (ws.getWindowStatus() != WindowStatusEnum.IDLE) 
				&& (ws.getWindowStatus() != WindowStatusEnum.PLAY_FAIL)) {
			//stop play
			ws.showLiveErrorInfo(false);
			ws.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);
			
			// During voice talk the listener closes the talk and the live view together.
			if (ws.isVoiceTalking() == true) {
				//stop voice talk and play
				this.mCloseTwoWayTalkListener.onClostTwoWayTalkAndStopLive(ws);
			} else {
				//just stop play
				final Vector<BaseAction> liveActionVector = ws.getLiveActionVector();
				//remove all actions except first one
				if (liveActionVector.size() > 1) {
					final Vector<BaseAction> needToRemoveVector = new Vector<BaseAction>();
					// Removes index 1 onward, so [A, B, C] becomes [A]. The stop handler then
					// finds nothing queued and reports false.
					for (int i = 1; i < liveActionVector.size(); i++) {
						needToRemoveVector.add(liveActionVector.get(i));
					}
					liveActionVector.removeAll(needToRemoveVector);
				}
				
				//get first action
				final BaseAction firstAction = liveActionVector.get(0);
				//update stopping osd info
				Utility.updateOSD(ws, firstAction.getDevice(), firstAction.getChannel(), R.string.kStopping);
				firstAction.stopPlay();
			}
		}
	}
}
