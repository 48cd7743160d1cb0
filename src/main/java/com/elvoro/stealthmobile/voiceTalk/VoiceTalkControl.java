package com.elvoro.stealthmobile.voiceTalk;

import android.os.Handler;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.LandscapeToolbar;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.realplay.BaseAction;
import com.elvoro.stealthmobile.realplay.RealPlayActivity;
import com.elvoro.stealthmobile.realplay.WindowStruct;

public class VoiceTalkControl {
	private String TAG = "VoiceTalkControl";
	private Handler mHandler;
	private boolean mIsVoiceTalkRunning = false;
	private boolean mIsVoiceTalkJudgeRunning = false;
	private LandscapeToolbar mLandControlbar;
	private VoiceTalkManager mVoiceTalkManager;
	private RealPlayActivity mActivity;

	public VoiceTalkControl(RealPlayActivity activity) {
		mActivity = activity;
		mHandler = activity.getLiveHandler();
		mVoiceTalkManager = new VoiceTalkManager(activity);
		mLandControlbar=activity.findViewById(R.id.landscape_liveview_control_frame);
	}

	/**
	 * Starts talk on the first live action's device; returns false when the window is null, has no
	 * actions or is not playing. Talk always uses channel 1, whatever the window's channel.
	 */
	public boolean startTwoWayTalkBackground(WindowStruct w) {
		boolean succ = false;
		if (w == null || w.getLiveActionVector().size() < 1) {
			return succ;
		}
		if (!w.getRealPlay().isPlaying()) {
			return succ;
		}
		BaseAction action = w.getLiveActionVector().get(0);
		// Log in to the device
		if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL == action.getDevice().login(false)) {
			return succ;
		}
		// Enable voice talk
		int loginid = action.getDevice().getUserID();
		succ=mVoiceTalkManager.startVoiceTalk(loginid, 1);
		// A failed start logs the device out again so the login made above does not stay open.
		if(!succ){
			action.getDevice().logout();
		}
		// The window flag mirrors the result, so it is cleared on failure too.
		w.setIsVoiceTalking(succ);
		return succ;
	}



	public void requestOpenVoiceTalk(final WindowStruct w,ChannelInfo channel) {

		if (!w.getRealPlay().isPlaying()){
			return;
		}
		// While the running flag is set, clicks only arm a three second timer that clears both
		// flags; no task is queued until then.
		if (isVoiceTalkRunning()) {// has started voice talk
			// ignore repeated clicks on the voice talk button within three seconds
			if (isVoiceJudgeRunning()) {
				return;
			}
			setVoiceJudgeRunning(true);

			mHandler.postDelayed(new Runnable() { // delay three seconds
				@Override
				public void run() {
					setVoiceJudgeRunning(false);
					setVoiceTalkRunning(false);
				}
			}, 3000);
		} else {// no started voice talk
			// Opening runs in a background task of the activity, not on the caller's thread.
			RealPlayActivity.OpenTwoWayAction openAction = mActivity.new OpenTwoWayAction(
					RealPlayActivity.LIVE_TASK_ACTION.OPEN_TWOWAY_VOICE_TALK, w,channel);
			mActivity.new HandleTask(openAction).execute(null,null,null);
		}

	}

	/**
	 * Uses the same three second guard as opening, so a close right after an open is held back
	 * until the flags clear.
	 */
	public void requestCloseVoiceTalk(final WindowStruct w) {
		if (isVoiceTalkRunning()) {// is running
			// Compare the click time twice smaller than three seconds
			if (isVoiceJudgeRunning()) {
				return;
			}
			setVoiceJudgeRunning(true);
			mHandler.postDelayed(new Runnable() { // delay three seconds
						@Override
						public void run() {
							setVoiceJudgeRunning(false);
							setVoiceTalkRunning(false);
						}
					}, 3000);
		} else {
			// close voice talk in a background task
			RealPlayActivity.HandleAction voiceAction = mActivity.new HandleAction(
					RealPlayActivity.LIVE_TASK_ACTION.CLOSE_TWOWAY_VOICE_TALK, w);
			mActivity.new HandleTask(voiceAction).execute(null,null,null);
		}

	}

    public void closeTwoWayTalkBackground(WindowStruct window) {
        if(mVoiceTalkManager.isTalking()){
		    // Talk is stopped before the logout, so nothing is sent on a dead session. Logs out only
		    // the first device in the cloned list whose user ID matches the one used to start talk.
		    int userId = mVoiceTalkManager.getUserID();
		    mVoiceTalkManager.stopVoiceTalk();
		    for (DeviceInfo d : GlobalAppManager.getInstance().getCloneDeviceList()) {
                if (d.getUserID() == userId) {
                    d.logout();
                    break;
                }
            }
   	    	// Every window is then marked not talking, since only one talk session exists.
            for (WindowStruct w : mActivity.getLiveControl().getWindowStructList()) {
                w.setIsVoiceTalking(false);
            }
        }else{
            return;
        }

    }

	public void setVoiceTalkRunning(boolean is) {
		mIsVoiceTalkRunning = is;
	}
	
	public boolean isVoiceTalkRunning(){
		return mIsVoiceTalkRunning;
	}

	public void setVoiceJudgeRunning(boolean is) {
		mIsVoiceTalkJudgeRunning = is;
	}

	public boolean isVoiceJudgeRunning() {
		return mIsVoiceTalkJudgeRunning;
	}

	/**
	 * Reads the landscape state and discards it; the argument is ignored.
	 */
	public void setVoiceTalkSelected(boolean is) {
		GlobalApplication.getInstance().isLandScape();
	}

	public LandscapeToolbar getLandscapeControlbar() {
		return mLandControlbar;
	}

	public int getVoiceTalkLastErrorCode() {
		return mVoiceTalkManager.getVoiceTalkLastErrorCode();
	}

	public boolean isTalking(){
		return mVoiceTalkManager.isTalking();
	}
	

}
