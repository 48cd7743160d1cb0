/*
 * Does the same job for the playback screen's current window: openRecord and stopRecord check that
 * the window is playing, then start or stop saving through its playback object. Each change
 * updates the record frame and both toolbars, with no selection check. The exception listener is
 * attached once, to whichever window is current at construction, so a self-stop re-syncs the
 * buttons and a space error shows the low-storage prompt.
 */
package com.elvoro.stealthmobile.record;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.PlayBackLandscapeToolBar;
import com.elvoro.stealthmobile.component.Toolbar;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.playback.PlayBackActivity;
import com.elvoro.stealthmobile.realplay.WindowStruct;
import com.elvoro.stealthmobile.util.SdCardUtils;

public class PlayBackRecordControl {
	private PlayBackActivity mActivity;
	private Toolbar mToolbar;
	private PlayBackLandscapeToolBar mLandscapeControlbar;
	
	public PlayBackRecordControl(PlayBackActivity activity) {
		mActivity = activity;
		findViews();
		// setListener reads the playback control's current window, so that control must already
		// exist when this class is built.
		setListener();
	}
	
	private void findViews() {
		mToolbar = mActivity.findViewById(R.id.base_toolbar);
		mLandscapeControlbar = mActivity.findViewById(R.id.playback_landscape_toolbar);
	}
	
	private void setListener() {
		WindowStruct window = mActivity.getPlayBackControl().getCurrentWindowStruct();
		// Only the window current at this moment gets the listener.
		window.getPlayBack().getRecordManager().setRecordExceptionListener(new RecordManager.IRecordExceptionListener() {
			@Override
			public void onStopRecord() {
				// Can be reached from the record timer thread when space runs out, hence the
				// posted updates in updateRecordButtonStatus.
				updateRecordButtonStatus();
			}
			
			@Override
			public void OnRecordExceptionCallback(RecordManager.RecordException status) {
				SdCardUtils.insufficiencySpace(mActivity);
			}
		});
	}
	

	/**
	 * 启动录像
	 * @param curWindow    当前通道
	 */
	public void openRecord(WindowStruct curWindow) {
		//判断窗口是否在回放
		if(curWindow.getPlayBack().isPlaying()
				&& curWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING
				&& (!curWindow.getPlayBack().getRecordManager().isRecording())) {
			//判断SD卡容量是否足够
			if(SdCardUtils.getFreeSpace() < RecordManager.MIN_FREE_SPACE_SIZE) {
				// With less than 128 MiB (134,217,728 bytes) free, recording is refused and only
				// the prompt is shown.
				SdCardUtils.insufficiencySpace(mActivity);
			} else {
				//启动录像
				String deviceName = curWindow.getPlayBackActionVector().get(0).getDevice().getName();
				int channelNo = curWindow.getPlayBackActionVector().get(0).getChannel().getChannelNo();
				// The name and channel come from the first playback action, so the vector must
				// hold at least one entry.
				boolean ret = curWindow.getPlayBack().startSave(deviceName, channelNo);
				if (ret) {
					//更新界面上录像图标
					curWindow.getPlayViewItemContainer().setRecordFrameVisible(true);
					//更新界面上按钮状态
					mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, true);
					// Buttons are set without the selection check that the live view uses.
					mLandscapeControlbar.setRecordButtonSelected(true);					
				}
			}
		}
	}
	
	/**
	 * 停止录像
	 * @param curWindow    当前通道
	 */
	public void stopRecord(WindowStruct curWindow) {
		//判断窗口是否在回放	
		if(curWindow.getPlayBack().isPlaying()
				&& curWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING
				&& (curWindow.getPlayBack().getRecordManager().isRecording())) {
			//停止录像
			curWindow.getPlayBack().stopSave();
			// The frame and buttons are cleared right after stopSave, with no result checked.
			curWindow.getPlayViewItemContainer().setRecordFrameVisible(false);
			mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, false);
			mLandscapeControlbar.setRecordButtonSelected(false);
		}
	}
	
	//更新录像按钮状态
	public synchronized void updateRecordButtonStatus() {
		// The window is read once for the recording check, but each posted task fetches the
		// current window again when it runs, so the frame change applies to whatever window is
		// current at that point.
		WindowStruct window = mActivity.getPlayBackControl().getCurrentWindowStruct();
		//判断窗口是否在录像
		if(window.getPlayBack().getRecordManager().isRecording()) {
			GlobalApplication.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					//更新界面上录像按钮图标
					mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, true);
					mLandscapeControlbar.setRecordButtonSelected(true);
					mActivity.getPlayBackControl().getCurrentWindowStruct().getPlayViewItemContainer().setRecordFrameVisible(true);
				}
			});
		} else {
			GlobalApplication.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, false);
					mLandscapeControlbar.setRecordButtonSelected(false);
					mActivity.getPlayBackControl().getCurrentWindowStruct().getPlayViewItemContainer().setRecordFrameVisible(false);
				}
			});
		}
	}
	
}
