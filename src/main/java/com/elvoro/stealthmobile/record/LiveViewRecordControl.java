/*
 * Drives recording for the live-view windows: openRecord and stopRecord first check that a window
 * is playing, then start or stop saving through that window's player. The result is shown on the
 * window's record frame and, when the window is selected, on both the portrait toolbar and the
 * landscape bar. The constructor attaches a listener to each window's RecordManager. When
 * recording stops on its own, the listener calls updateRecordButtonStatus to re-sync the buttons,
 * and a storage error shows the low-space prompt. Listeners go only to the windows listed at
 * construction time.
 */
package com.elvoro.stealthmobile.record;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.LandscapeToolbar;
import com.elvoro.stealthmobile.component.Toolbar;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.realplay.RealPlayActivity;
import com.elvoro.stealthmobile.realplay.WindowStruct;
import com.elvoro.stealthmobile.util.SdCardUtils;

/**
 * 实况录像控制类
 */
public class LiveViewRecordControl {
	private RealPlayActivity mRealActivity; //实况activity
	private Toolbar mToolbar; //主菜单
	private LandscapeToolbar mLandscapeControlbar; //横屏下控制菜单
	
	//构造函数
	public LiveViewRecordControl(RealPlayActivity activity){
		mRealActivity = activity;
		// Views must be found before listeners are set, because a stop callback reaches
		// updateRecordButtonStatus, which uses both toolbar fields.
		findViews();
		setListener();
	}
	
	private void findViews(){
		mToolbar = mRealActivity.findViewById(R.id.base_toolbar);
		mLandscapeControlbar = mRealActivity.findViewById(R.id.landscape_liveview_control_frame);
	}
	
	//设置监听函数
	private void setListener(){
		for(WindowStruct w : mRealActivity.getLiveControl().getWindowStructList()) {
			// RecordManager keeps a single listener, so this replaces any listener set earlier on
			// that manager.
			w.getRealPlay().getRecordManager().setRecordExceptionListener(new RecordManager.IRecordExceptionListener() {
				@Override
				public void onStopRecord() {
					// This can run on the record timer thread when RecordManager stops itself for
					// lack of space, which is why the update posts its view changes instead of
					// making them here.
					updateRecordButtonStatus();
				}
				@Override
				public void OnRecordExceptionCallback(RecordManager.RecordException status) {
					SdCardUtils.insufficiencySpace(mRealActivity);
				}
			});
		}
	}
	

	/**
	 * 启动录像
	 * @param curWindow    当前通道
	 */	
	public void openRecord(WindowStruct curWindow) {
		//判断是否有播放
		if(curWindow.getRealPlay().isPlaying()
				&& curWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING
				&& (!curWindow.getRealPlay().getRecordManager().isRecording())) {
			//判断SD卡是否有足够空间启动录像
			if(SdCardUtils.getFreeSpace() < RecordManager.MIN_FREE_SPACE_SIZE) {
				// With, say, 100 MiB free against the 128 MiB minimum, recording is refused and
				// only the prompt is shown.
				SdCardUtils.insufficiencySpace(mRealActivity);
			} else {
				//开启录像
				String deviceName = curWindow.getLiveActionVector().get(0).getDevice().getName();
				// The device name and channel of the window's first action name the recording, so
				// get(0) must find an entry.
				int channelNo = curWindow.getLiveActionVector().get(0).getChannel().getChannelNo();
				boolean ret = curWindow.getRealPlay().startSave(deviceName, channelNo);
				// If startSave fails, nothing on screen changes and the button stays unselected.
				if (ret) {
					//更新界面上录像图标
					curWindow.getPlayViewItemContainer().setRecordFrameVisible(true);
					//判断当前窗口是否选中，若选中，则切换toolbar中录像按钮的图片
					if(curWindow.getPlayViewItemContainer().getWindowLayout().isWindowSelected()){
						// Buttons reflect only the selected window; a recording in an unselected
						// window shows only its frame.
						mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, true);
						mLandscapeControlbar.setRecordButtonSelected(true);
					}
				}
			}
		}
	}
	
	/**
	 * 停止录像
	 * @param curWindow    当前通道
	 */
	public void stopRecord(WindowStruct curWindow) {
		//判断是否有播放
		if(curWindow.getRealPlay().isPlaying()
			&& curWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING
			&& curWindow.getRealPlay().getRecordManager().isRecording()) {
			// The frame and buttons are cleared right after stopSave, with no result checked.
			curWindow.getRealPlay().stopSave();
			curWindow.getPlayViewItemContainer().setRecordFrameVisible(false);
			if(curWindow.getPlayViewItemContainer().getWindowLayout().isWindowSelected()) {
				mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, false);
				mLandscapeControlbar.setRecordButtonSelected(false);
			}
		}
	}
	
	//更新录像按钮状态
	public synchronized void updateRecordButtonStatus() {
		// Synchronized so calls from the UI thread and the timer thread don't interleave their
		// scans; the posted work still runs later on the handler.
		for(WindowStruct w : mRealActivity.getLiveControl().getWindowStructList()) {
			//判断当前窗口是否选中
			if(w.getPlayViewItemContainer().getWindowLayout().isWindowSelected()) {
				//判断窗口是否在录像
				if(w.getRealPlay().getRecordManager().isRecording()) {
					// The recording state is read now but applied only when the handler runs the
					// post.
					GlobalApplication.getInstance().getHandler().post(new Runnable() {
						@Override
						public void run() {
							mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, true);
							mLandscapeControlbar.setRecordButtonSelected(true);
						}
					});
				} else {
					GlobalApplication.getInstance().getHandler().post(new Runnable() {
						@Override
						public void run() {
							mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, false);
							mLandscapeControlbar.setRecordButtonSelected(false);
						}
					});
				}
				// Only the first selected window sets the button state; if no window is selected,
				// the buttons are left as they are.
				break;
			}
		}
		
		//更新界面上正在录像图标
		GlobalApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Every window's frame is refreshed, not just the selected one, and each recording
				// state is read when the post runs.
				for(WindowStruct w : mRealActivity.getLiveControl().getWindowStructList()) {
					if(w.getRealPlay().getRecordManager().isRecording()) {
						w.getPlayViewItemContainer().setRecordFrameVisible(true);
					} else {
						w.getPlayViewItemContainer().setRecordFrameVisible(false);
					}
				}
			}
		});
	}
		
}
