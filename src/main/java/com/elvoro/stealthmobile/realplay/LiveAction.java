/*
 * Runs one live-view session for a window. openPlay starts a background task that logs in, waits
 * for the surface, starts the stream and reports back on the UI thread. stopPlay starts a second
 * background task that waits for that start to finish before it stops and logs out. Two flags
 * shared by both tasks set their order: a stop request makes a pending start give up, and the stop
 * waits until the start has reported. After the stop, the window's action queue is cut to its
 * newest request, and listeners learn whether another device and channel are waiting.
 */
package com.elvoro.stealthmobile.realplay;

import android.os.AsyncTask;
import android.view.Surface;
import android.view.View;

import com.hikvision.netsdk.HCNetSDK;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceManager;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.info.InfoManager;
import com.elvoro.stealthmobile.realplay.WindowStruct.WindowStatusEnum;
import com.elvoro.stealthmobile.util.FinalInfo;
import com.elvoro.stealthmobile.util.Utility;

import java.util.LinkedList;
import java.util.Vector;

public class LiveAction extends BaseAction {
	/**
	 * Set once a stop is requested. It lets stopPlay start only one stop task, makes the open task
	 * log out instead of starting play, and makes onOpenLiveFinish skip its UI and listener
	 * updates.
	 */
	private boolean mIsShouldFinishedAction = false;
	/**
	 * Becomes true at the end of onOpenLiveFinish on success and failure alike. StopLiveTask polls
	 * it so it does not stop a stream whose start is still in progress.
	 */
	private boolean mIsFinishStart = false;
	/**
	 * Written on the background thread when a step fails and read on the UI thread to look up the
	 * error text. Stays -1 until a failure is recorded.
	 */
	private int mLastErrorCode = -1;
	private final LinkedList<ILivePlayListener> mListenerList = new LinkedList<ILivePlayListener>();

	public LiveAction(final WindowStruct ws, final DeviceInfo di, final ChannelInfo ci) {
		super(ws, di, ci);
	}

	/**
	 * Left empty because the login happens inside OpenLiveTask, right before play starts.
	 */
	@Override
	public void deviceLogin() {
	}

	@Override
	public void openPlay() {
		// The status turns to PLAYING before the background start runs. A newer request handled by
		// LivePlayActionControl then sees a playing window and stops this action rather than
		// opening a second one beside it.
		this.mWindowStruct.setWindowStatus(WindowStatusEnum.PLAYING);
		this.mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);                                    
		new OpenLiveTask().execute(null, null, null);
	}

	@Override
	public void stopPlay() {
		// Only the first call does anything. Once the flag is set, later calls return at once.
		if (this.isShouldFinishedAction() == false) {
			this.setShouldFinishedAction(true);
			this.mWindowStruct.setWindowStatus(WindowStatusEnum.REQUEST_STOPING);
			new StopLiveTask().execute(null, null, null);
		}
	}

	public void addLivePlayListener(final ILivePlayListener listener) {
		if (listener != null) {
			this.mListenerList.add(listener);
		}
	}
	
	public void setShouldFinishedAction(final boolean is) {
		this.mIsShouldFinishedAction = is;
	}

	public boolean isShouldFinishedAction() {
		return this.mIsShouldFinishedAction;
	}
	
	public void setFinishedStart(final boolean is) {
		this.mIsFinishStart = is;
	}
	
	public boolean isFinishedStart() {
		return this.mIsFinishStart;
	}
	
	/**
	 * Called from OpenLiveTask.onPostExecute, so it runs on the UI thread after the background
	 * start has returned.
	 */
	private void onOpenLiveFinish(final boolean isSuccess) {
		this.mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
		
		final ChannelInfo currentChannel = DeviceManager.getCurrentChannel(this.mChannelInfo);		
		
		//	is should not finished action
		if (this.isShouldFinishedAction() == false) {
			if (isSuccess == true) {
				final String info = Utility.updateQualityText(this.mDeviceInfo, currentChannel);
				this.mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(info);
				this.mWindowStruct.getPlayViewItemContainer().getWindowInfoText().requestLayout();
			} else {
				// On failure the info text shows the device name, the channel name and the error
				// string for mLastErrorCode, and the refresh icon hidden by openPlay is shown
				// again.
				this.mWindowStruct.setWindowStatus(WindowStatusEnum.PLAY_FAIL);
				
				final String errorStr = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(this.mLastErrorCode);
				final String channelName = ChannelInfo.getChannelName(this.mChannelInfo.getChannelType(), this.mChannelInfo.getName(), this.mChannelInfo.isNameUpdated());
				final String info = this.mDeviceInfo.getName() + "-" + channelName + " [" + errorStr + "]";
				this.mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(info);
				this.mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
			}
		
			for (final ILivePlayListener listener : this.mListenerList) {
				listener.onOpenLiveFinish(isSuccess, this.mWindowStruct, this.mDeviceInfo, currentChannel);
			}
		}
				
		// Set even when a stop was requested, because StopLiveTask waits on this flag before it
		// can stop and log out.
		this.setFinishedStart(true);
	}

	/**
	 * Called on the UI thread after StopLiveTask. It drops every queued action except the newest,
	 * then resets the window to IDLE. For example, a queue [A, B, C] becomes [C], and a queue
	 * holding only this action becomes empty.
	 */
	private void onStopLiveFinish() {
		final Vector<BaseAction> liveActionVector = this.mWindowStruct.getLiveActionVector();
		if (liveActionVector.size() > 1) {
			final Vector<BaseAction> needToRemoveVector = new Vector<BaseAction>();
			for (int i = 0; i < (liveActionVector.size() - 1); i++) {
				needToRemoveVector.add(liveActionVector.get(i));
			}
			liveActionVector.removeAll(needToRemoveVector);
		} else if (liveActionVector.size() == 1) {
			liveActionVector.clear();
		}
		
		this.mWindowStruct.setWindowStatus(WindowStatusEnum.IDLE);
		this.mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(" ");
		this.mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
		// A remaining entry is a request made while this one was stopping. The queue is emptied,
		// and listeners get true with that action's device and channel.
		if (liveActionVector.size() > 0) {
			final BaseAction action = liveActionVector.get(0);
			liveActionVector.clear();

			if (action instanceof LiveAction) {
				for (final ILivePlayListener listener : this.mListenerList) {
					listener.onStopLiveFinish(true, this.mWindowStruct, action.getDevice(), action.getChannel());
				}
			} else {
				for (final ILivePlayListener listener : this.mListenerList) {
					listener.onStopLiveFinish(false, this.mWindowStruct, null, null);
				}
			}
		} else {
			// Nothing is waiting, so the video surface and spinner are hidden and listeners get
			// false with no device or channel.
			this.mWindowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
			this.mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
			
			for (final ILivePlayListener listener : this.mListenerList) {
				listener.onStopLiveFinish(false, this.mWindowStruct, null, null);
			}
		}
	}
	
	/**
	 * Runs the blocking login, surface wait, start and polling off the UI thread. It returns a
	 * Boolean that onPostExecute passes to onOpenLiveFinish.
	 */
	private class OpenLiveTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(final Object ... params) {
			// A failed login(true) records the device's own last error code for the failure text.
			if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL == LiveAction.this.mDeviceInfo.login(true)) {
				LiveAction.this.mLastErrorCode = LiveAction.this.mDeviceInfo.getLastErrorCode();
				return Boolean.valueOf(false);
			} else {
				final int userID = LiveAction.this.mDeviceInfo.getUserID();				
				final Surface surface = LiveAction.this.mWindowStruct.getPlayViewItemContainer().getSurfaceView().getHolder().getSurface();
				
				final ChannelInfo currentChannel = DeviceManager.getCurrentChannel(LiveAction.this.mChannelInfo);
				// The current channel object replaces the stored one, so the failure text and the
				// stop task's lookup start from it.
				LiveAction.this.mChannelInfo = currentChannel;
				
				// The surface may not be ready yet, so it waits 800 ms once and then fails with
				// ERROR_SURFACE_INVALID.
				if ((surface.isValid() == false)) {
					try {Thread.sleep(800);} catch (final InterruptedException e) {};
					if (surface.isValid() == false) {
						LiveAction.this.mLastErrorCode = InfoManager.ERROR_SURFACE_INVALID;
						LiveAction.this.mDeviceInfo.logout();
						return Boolean.valueOf(false);
					}
				}
				
				// A stop requested during the login or the surface wait ends here. The device is
				// logged out and false is returned without starting play.
				if (LiveAction.this.isShouldFinishedAction() == false) {
					// mute sound for channel type 3
					if (LiveAction.this.mChannelInfo.getChannelType() != FinalInfo.CHANNEL_TYPE_ZERO)
					{
						LiveAction.this.mWindowStruct.getRealPlay().setSoundOn(true);        
					} else {
						LiveAction.this.mWindowStruct.getRealPlay().setSoundOn(false);
					}				
					currentChannel.getAbility();
					final int streamType = currentChannel.getStreamType();
					// start play
					boolean isSuccess = LiveAction.this.mWindowStruct.getRealPlay().startPlay(userID,
							currentChannel.getChannelType(), currentChannel.getChannelNo(), streamType,
							LiveAction.this.mWindowStruct.getPlayViewItemContainer().getSurfaceView().getHolder());
					
					if (isSuccess == false) {
						LiveAction.this.mLastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
					}
					
					//sub stream play fail,then play main stream
					boolean isPlaySubStream = (streamType == FinalInfo.SUBSTREAM);
					
					// If the sub stream failed with one of the listed SDK error codes, the channel
					// is marked as lacking a sub stream and switched to the main stream. It is
					// saved through the database engine so later opens start on the main stream,
					// and play is retried once.
					if (((isSuccess == false)
							&&(isPlaySubStream == true))
								&& ((LiveAction.this.mLastErrorCode == 23)
									|| LiveAction.this.mLastErrorCode == 29 
									|| LiveAction.this.mLastErrorCode == 404
									|| LiveAction.this.mLastErrorCode == 410
									|| LiveAction.this.mLastErrorCode == 416
									|| LiveAction.this.mLastErrorCode == 91))
					{
						currentChannel.getStreamConfig().setNotSupportSubStream();
						currentChannel.getAbility();
						currentChannel.setStreamType(FinalInfo.MAINSTREAM);
						GlobalAppManager.getInstance().getDbEngine().updateChannel(currentChannel);
						isSuccess = LiveAction.this.mWindowStruct.getRealPlay().startPlay(userID,
								currentChannel.getChannelType(), currentChannel.getChannelNo(), FinalInfo.MAINSTREAM,
								LiveAction.this.mWindowStruct.getPlayViewItemContainer().getSurfaceView().getHolder());
						
						if (isSuccess == false) {
							LiveAction.this.mLastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
						}
					}
					
					// Polls up to 200 times at 100 ms, about 20 s, for the play action to finish;
					// on timeout it stops and fails with ERROR_PLAYSDK_START_LIVE_FAIL.
					for (int i = 0; i < 200; i++) {
						if (LiveAction.this.mWindowStruct.getRealPlay().isPlayActionFinish() == false) {
							if (199 == i) {
								LiveAction.this.mWindowStruct.getRealPlay().stopPlay();
								LiveAction.this.mLastErrorCode = InfoManager.ERROR_PLAYSDK_START_LIVE_FAIL;
								LiveAction.this.mDeviceInfo.logout();
								return Boolean.valueOf(false);
							}

							try {Thread.sleep(100);} catch (final InterruptedException e) {e.printStackTrace();}
						} else {
							// The start call reported success, but the player is not playing once
							// its action has finished, so this also counts as a failure.
							if ((isSuccess == true) && (LiveAction.this.mWindowStruct.getRealPlay().isPlaying() == false)) {
								LiveAction.this.mWindowStruct.getRealPlay().stopPlay();
								LiveAction.this.mLastErrorCode = InfoManager.ERROR_PLAYSDK_START_LIVE_FAIL;
								LiveAction.this.mDeviceInfo.logout();
								return Boolean.valueOf(false);
							} else {
								// Reached when the action has finished. A failed start falls
								// through to the logout below.
								break;
							}
						}
					}
					
					// The channel is marked playing only on success. StopLiveTask clears the mark
					// after stopping.
					if (isSuccess == true) {
						currentChannel.setPlaying(true);
					}

					if (isSuccess == false) {
						LiveAction.this.mDeviceInfo.logout();
					}
					
					return Boolean.valueOf(isSuccess);
				} else {
					LiveAction.this.mDeviceInfo.logout();
					return Boolean.valueOf(false);
				}
			}
		}

		@Override
		protected void onPostExecute(final Object result) {
			LiveAction.this.onOpenLiveFinish(((Boolean)result).booleanValue());
		}
	}

	/**
	 * Stops the session once the start has finished, then passes control to onStopLiveFinish on
	 * the UI thread.
	 */
	private class StopLiveTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(final Object ... params) {
			for (int i = 0; i < 500; i++) {
				// Waits up to 500 times 50 ms, about 25 s, for onOpenLiveFinish to set the
				// finished flag. If the flag never comes, the loop ends without stopping anything.
				if (LiveAction.this.isFinishedStart() == false) {
					try {Thread.sleep(50);} catch (final InterruptedException e) {e.printStackTrace();}
				} else {
					// Only a stream that is actually playing is stopped and logged out here. Each
					// failed or abandoned start path in OpenLiveTask already logs out.
					if (LiveAction.this.mWindowStruct.getRealPlay().isPlaying() == true) {
						LiveAction.this.mWindowStruct.getRealPlay().stopPlay();
						LiveAction.this.mDeviceInfo.logout();
						
						final ChannelInfo currentChannel = DeviceManager.getCurrentChannel(LiveAction.this.mChannelInfo);
						if (currentChannel != null) {
							currentChannel.setPlaying(false);
						}
						
					}
					
					break;
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(final Object result) {
			// Runs after every stop attempt, including one that ran out of time waiting for the
			// start.
			LiveAction.this.onStopLiveFinish();
		}
	}
}
