/*
 * Runs a two-way voice talk session with one device through the HCNetSDK. startVoiceTalk reads the
 * channel's audio compression and starts a local AudioPlayer. It then opens the SDK voice channel
 * with a callback that feeds received audio to the player, and finally starts an AudioRecoder
 * whose encoded output goes back over that channel. A failing step undoes the steps already
 * started and stores an error code for getVoiceTalkLastErrorCode; stopVoiceTalk tears down
 * recorder, channel and player in reverse order.
 */
package com.elvoro.stealthmobile.voiceTalk;

import android.content.Context;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_AUDIO;
import com.hikvision.netsdk.VoiceDataCallBack;
import com.elvoro.stealthmobile.info.InfoManager;
import com.elvoro.stealthmobile.util.CustomLog;

public class VoiceTalkManager {
	private static final String TAG = "VoiceTalkManager";
	private int mUserId;
	private Context mContext;
	private VoiceDataCallBack mVoiceDataCallBack = null;
	private AudioRecoder.AudioDataCallBack mAudioCallBack = null;
	private int mAudioType = 0;
	private AudioRecoder mAudioRecoder = null;
	private AudioPlayer mAudioPlayer = null;
	private boolean mIsTalking = false;
	/**
	 * Stays -1 until a failure stores a code; a successful start never resets it, so an earlier
	 * code can outlive a later success.
	 */
	private int mVoiceTalkLastErrorCode = -1;
	/**
	 * SDK voice channel handle; -1 means no channel is open, and any value of zero or more makes
	 * startVoiceCom refuse a second open.
	 */
	private int mVoiceTalkHandle = -1;

	public VoiceTalkManager(Context context) {
		mContext = context;
	}

	/**
	 * Returns true only when player, voice channel and recorder have all started; a call while
	 * already talking fails at once with ERROR_TWO_WAY_TALK_FAIL.
	 */
	public boolean startVoiceTalk(int userId, int channel) {

		boolean result = false;
		if (mIsTalking) {
			setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_FAIL);// voice talk started
		} else {
			// Stored only here, so a call refused while talking keeps the talking device's user ID.
			mUserId = userId;
			// Get audio codec type of current channel
			NET_DVR_COMPRESSION_AUDIO audioCompression = new NET_DVR_COMPRESSION_AUDIO();
			// If the compression query fails, type 0 is used rather than ending the start.
			if (!HCNetSDK.getInstance().NET_DVR_GetCurrentAudioCompress(mUserId,audioCompression)) {
				mAudioType = 0;
			} else {
				// Map the device encoding type to the local audio type
				switch (audioCompression.byAudioEncType) {
				case 0:
					mAudioType = 0;
					break;
				case 1:
					mAudioType = 1;
					break;
				case 2:
					mAudioType = 2;
					break;
				// Device encoding 6 becomes local type 3, while 0, 1 and 2 pass through unchanged;
				// any other value ends the start before the player is created.
				case 6:
					mAudioType = 3;
					break;

				default:
					setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_AUDIO_ERROR);// unsupported audio codec
					return result;
				}

			}

			CustomLog.printLogI(TAG, "Audio codec type: "+ mAudioType);
			if (mAudioPlayer == null) {
				mAudioPlayer = new AudioPlayer();
			}
			// Play remote device talk data
			if (!mAudioPlayer.startPlay(mAudioType)) {
				mAudioPlayer.stopPlay();
				setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_FAIL);// audio output not available
				return result;
			}
			// Both callbacks are created once and kept, so later sessions reuse the same listener
			// objects.
			if (mVoiceDataCallBack == null) {
				mVoiceDataCallBack = new VoiceDataCallBack() {
					@Override
					public void fVoiceDataCallBack(int lVoiceComHandle,
							byte[] pDataBuffer, int iDataSize, int iAudioFlag) {
						processRemoteVoiceData(pDataBuffer, iDataSize);
					}
				};
			}
			// Enable voice talk
			if (!startVoiceCom(mUserId, channel, mVoiceDataCallBack)) {
				// Only the player needs undoing here; startVoiceCom has already stored the error
				// code.
				mAudioPlayer.stopPlay();
				result = false;
			} else {
				if (mAudioCallBack == null) {
					mAudioCallBack = new AudioRecoder.AudioDataCallBack() {// Talk data callback from local collection
						@Override
						public void onAudioDataCallBack(byte[] data, int len) {
							processLocalAudioData(data, len);
						}
					};
				}
				if (mAudioRecoder == null) {
					mAudioRecoder = new AudioRecoder();
				}
				// Setup voice talk data callback
				mAudioRecoder.setAudioDataCallBack(mAudioCallBack);
				// Start collecting and coding local audio data
				if (!mAudioRecoder.startRecord(mAudioType)) {
					// Recorder failure undoes both earlier steps, closing the channel before
					// stopping the player.
					stopVoiceCom();
					mAudioPlayer.stopPlay();
					setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_FAIL);// microphone not available
					return result;
				}
				CustomLog.printLogD(TAG, "Start voice talk");
				mIsTalking = true;
				result = true;
			}
		}
		return result;
	}

	public void stopVoiceTalk() {
		if (mIsTalking) {
			mAudioRecoder.stopRecord();
			stopVoiceCom();
			mAudioPlayer.stopPlay();
			// Cleared so getUserID no longer returns the previous device's ID after a stop.
			mUserId = -1;
			mIsTalking = false;
		}
	}
	
	public boolean isTalking(){
		return mIsTalking;
	}

	protected void processRemoteVoiceData(byte[] pDataBuffer,
			int iDataSize) {
		CustomLog.printLogD(TAG, "remote voice data, length: " + iDataSize);
		// Null only before the first start attempt; stopVoiceTalk keeps the player object, so this
		// check does not drop data that arrives after a stop.
		if (mAudioPlayer != null) {
			// Input the voice data to play
			mAudioPlayer.inputData(pDataBuffer, iDataSize);
		}
	}

	protected void processLocalAudioData(byte[] pDataBuffer, int iDataSize) {
		CustomLog.printLogD(TAG, "local audio data, length: " + iDataSize);
		// Send coded voice data to remote device
		voiceComSendData(pDataBuffer, iDataSize);
	}

	private boolean startVoiceCom(int userID, int voiceChan,
			VoiceDataCallBack callBack) {
		boolean result = false;
		// Enable voice talk
		if (mVoiceTalkHandle >= 0) {
			setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_FAIL);//voice talk started
		} else {
			mVoiceTalkHandle = HCNetSDK.getInstance().NET_DVR_StartVoiceCom_MR_V30(userID,voiceChan, callBack);
			if (-1 == mVoiceTalkHandle) {
				// SDK error 29 is stored as ERROR_TWO_WAY_TALK_OCCUPY and any other SDK error is
				// stored raw, so the last error code can be either an InfoManager code or an SDK
				// code.
				if (HCNetSDK.getInstance().NET_DVR_GetLastError()==29){
					setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_OCCUPY);//voice talk not available
				}else{
					setVoiceTalkLastErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());//Enable voice talk failed
				}
			} else {
				result = true;
			}
		}
		return result;
	}

	private boolean stopVoiceCom() {
		// Disable voice talk
		if (mVoiceTalkHandle >= 0) {
			HCNetSDK.getInstance().NET_DVR_StopVoiceCom(mVoiceTalkHandle);
			mVoiceTalkHandle = -1;
		}

		return true;
	}

	private boolean voiceComSendData(byte[] pSendBuf, int lBufSize) {
		boolean result = false;
		// Send data to remote device
		if (-1 == mVoiceTalkHandle) {
			CustomLog.printLogD(TAG, "startVoiceCom order error");
		} else {
			if (!HCNetSDK.getInstance().NET_DVR_VoiceComSendData(mVoiceTalkHandle, pSendBuf, lBufSize)) {
				int sdkError = HCNetSDK.getInstance().NET_DVR_GetLastError();
				CustomLog.printLogD(TAG, "NET_DVR_VoiceComSendData failed! SDK error: "+ sdkError);
			} else {
				result = true;
			}
		}
		return result;
	}

	public void setVoiceTalkLastErrorCode(int errorCode) {
		mVoiceTalkLastErrorCode = errorCode;
	}
	
	public int getVoiceTalkLastErrorCode() {
		return mVoiceTalkLastErrorCode;
	}

	public int getUserID(){
		return mUserId;
	}
}
