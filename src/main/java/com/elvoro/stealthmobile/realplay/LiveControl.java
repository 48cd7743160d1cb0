/*
 * Drives the live-view grid of the real-play screen. Each child of the LiveViewGroup is wrapped in
 * a WindowStruct, and mWindowStructList keeps them in the same order as the global
 * selected-channel list. The usual sequence is reCreateWindowSerial to give each window a serial,
 * then measureWindows to size and place the visible ones, then switchPage or startUnitLive to open
 * or stop playback through LivePlayActionControl. The selected window is whichever layout reports
 * isWindowSelected. Snapshot capture with flash, sound and a self-hiding toast, and voice open or
 * close, are sent to the activity's HandleTask.
 */
package com.elvoro.stealthmobile.realplay;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.channelmanager.SelectedChannelManager;
import com.elvoro.stealthmobile.channelmanager.SelectedItemInfo;
import com.elvoro.stealthmobile.component.CustomSurfaceView;
import com.elvoro.stealthmobile.component.CustomToast;
import com.elvoro.stealthmobile.component.LandscapeToolbar;
import com.elvoro.stealthmobile.component.LiveViewGroup;
import com.elvoro.stealthmobile.component.LiveViewItemContainer;
import com.elvoro.stealthmobile.component.PageIndicatorsView;
import com.elvoro.stealthmobile.component.ShotPicTranslateAnimation;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.util.CustomLog;
import com.elvoro.stealthmobile.util.FinalInfo;
import com.elvoro.stealthmobile.util.LocalFileUtils;
import com.elvoro.stealthmobile.util.Utility;
import com.elvoro.stealthmobile.util.VibrateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class LiveControl implements OnRefreshClickListener {

	public static final String TAG = "LiveManager";

	private RealPlayActivity mLiveActivity;
	private Handler mHandler;

	private LinearLayout mDeleteLayout;
	private ImageView mDeleteImageView;

	private LinearLayout mPageIndicatorFrame;
	private PageIndicatorsView mPageIndicator;

	private LiveViewGroup mLiveViewGroup;

	/**
	 * Recomputed on every drag move while a long press is held, and read once when the press ends
	 * to decide whether the dragged window is deleted.
	 */
	private boolean mIsShouldDelete = false;

	/**
	 * Screen coordinates saved when a long press starts: the group's top and the pressed window's
	 * start position. Drag progress is measured against them.
	 */
	private int[] mLiveGroupLocation = new int[2];
	private int[] mOriginalWindowLocation = new int[2];

	// 保存窗口
	private final ArrayList<WindowStruct> mWindowStructList = new ArrayList<WindowStruct>();

	/**
	 * Kept in step with the global selected list whenever a channel is removed here, by calling
	 * reCreateAllSelected after the list changes.
	 */
	private SelectedChannelManager mSelectedChannelManager;

	private LivePlayActionControl mPlayControl;

	// 截取图片提示框
	private LinearLayout mCapturePicToastFrame;
	private TextView mCapturePicToastText;
	/**
	 * Path of the last captured picture, written by requestPicShot and shown by
	 * showCapturePicToastFrame.
	 */
	private String mToastText;
	/**
	 * Number of 500 ms ticks since the toast was last shown or refreshed. Resetting it to 0
	 * extends how long the toast stays visible.
	 */
	private int mToastCount;

	private LinearLayout mLandscapePageIndicatorFrame;
	private PageIndicatorsView mLandscapePageIndicator;

	// 底部控制条
	private RelativeLayout mLandscapePopFrame;
	private LandscapeToolbar mLandscapeControlbar;

	// 拍照声音
	private MediaPlayer mMediaPlayer = null;
	// 拍照状态
	private boolean mIsStillShotPic = false;

	// 判断是否单机执行的任务
	private boolean mIsShotJudgeActionRunning = false;
	// 判断是够启动隐藏提示框的任务
	private boolean mHideToastTaskRunning = false;

	// 是否等待resume状态
	private boolean mIsWaittingResumeStatus;

	/**
	 * Lowest opacity fraction of the delete icon during a drag. 0.3 × 255 = 76.5, which is close
	 * to the fixed alpha of 76 used for the inactive icon.
	 */
	private static final float FIRST_ALPHA = 0.3f;

	/**
	 * Told after a drag-to-delete finishes. It can be null, and the call site checks for that.
	 */
	private OnDeleteWindowLiveListener mDeleteWindowListener;

	/**
	 * Callback for window deletion. deleteTheLast is true when the removed window held the highest
	 * serial in the selected list.
	 */
	public interface OnDeleteWindowLiveListener {

		public void onDeleteWindowLive(WindowStruct window, boolean deleteTheLast);

		public void onDeleteAllWindowLive();
	}

	/**
	 * Hides the capture toast about three seconds after it was last shown. The count check and the
	 * sleeps run off the UI thread, and only the hiding happens in onPostExecute on the UI thread.
	 */
	private class HideCapturePicToastTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// Starting from 0, six 500 ms sleeps give 3 s. If showCapturePicToastFrame resets the
			// count at tick 4, another six ticks (3 s) run from that moment.
			while (mToastCount < 6) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mToastCount++;
			}
			// Cleared before onPostExecute hides the frame, so a show request that arrives in that
			// gap starts a new task instead of only updating the text.
			mHideToastTaskRunning = false;
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			hideCapturePicToastFrame();
		}
	}

	/**
	 * The handler and play control are set before findViews, and setListener runs last because it
	 * attaches to views and windows that findViews creates.
	 */
	public LiveControl(RealPlayActivity activity) {
		mLiveActivity = activity;
		mHandler = activity.getLiveHandler();
		mPlayControl = new LivePlayActionControl();
		mSelectedChannelManager = GlobalAppManager.getInstance().getSelectedChannelManager();
		findViews(activity);
		setListener();
	}

	// 寻找视图
	private void findViews(Activity activity) {
		mDeleteLayout = activity.findViewById(R.id.liveview_delete_layout);
		mDeleteImageView = activity.findViewById(R.id.liveview_delete_imageview);
		// When a live rect is known, the delete icon is pushed down by the rect's top margin so it
		// lines up with the live area.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mDeleteImageView.getLayoutParams();
		if (GlobalApplication.getInstance().getLiveRect() != null) {
			p.topMargin = GlobalApplication.getInstance().getLiveRect().top;
			mDeleteImageView.setLayoutParams(p);
		}
		mPageIndicatorFrame = activity.findViewById(R.id.liveview_pageindicator_frame);
		mPageIndicator = activity.findViewById(R.id.liveview_pageindicator);

		mLiveViewGroup = activity.findViewById(R.id.liveview_liveviewgroup);
		// Cleared first so that building the list again does not leave duplicate entries.
		mWindowStructList.clear();

		// One WindowStruct per group child, in child order. The list index therefore starts out
		// equal to the child index.
		for (int i = 0; i < mLiveViewGroup.getChildCount(); i++) {
			LiveViewItemContainer liveitem = (LiveViewItemContainer) mLiveViewGroup.getChildAt(i);
			String channel = GlobalApplication.getInstance().getString(R.string.kCamera);
			liveitem.findSubViews();
			liveitem.getWindowInfoText().setText(channel + " " + i);

			WindowStruct windowStruct = new WindowStruct();
			windowStruct.setLiveViewItemContainer(liveitem);
			mWindowStructList.add(windowStruct);

			// At start only the first window is selected and has serial 0. Serial -1 makes
			// measureWindows hide the other windows.
			if (0 == i) {
				liveitem.getWindowLayout().setWindowSelected(true);
			}

			if (i == 0) {
				windowStruct.getPlayViewItemContainer().setWindowSerial(0);
			} else {
				windowStruct.getPlayViewItemContainer().setWindowSerial(-1);
			}
		}

		// 初始化为单屏
		mLiveViewGroup.setIsManyMode(false);
		// The landscape views must exist before measureWindows, because measureWindows also
		// updates the landscape page indicator.
		initLandscapeViews(activity);
		measureWindows(mLiveViewGroup, mWindowStructList, mLiveViewGroup.isManyMode());

		mCapturePicToastFrame = activity.findViewById(R.id.realplay_capturepic_toast_frame);
		mCapturePicToastText = mCapturePicToastFrame.findViewById(R.id.capture_pic_toast_txt);
	}

	// 寻找横屏的视图
	private void initLandscapeViews(Activity activity) {
		mLandscapePopFrame = activity.findViewById(R.id.landscape_liveview_pop_frame);
		mLandscapeControlbar = activity.findViewById(R.id.landscape_liveview_control_frame);
		mLandscapeControlbar.findViews();
		mLandscapePageIndicatorFrame = activity.findViewById(R.id.landscape_liveview_pageindicator_frame);
		mLandscapePageIndicator = activity.findViewById(R.id.landscape_liveview_pageindicator);

		// The landscape indicator shows page numbers and uses its own item drawable, unlike the
		// portrait one.
		mLandscapePageIndicator.setIsShowPageNumber(true);
		mLandscapePageIndicator.setItemDrawable(R.drawable.landscape_pageindicator_selector);
	}

	// 初始化横屏模式下的底部工具条的位置
	private void initLandscapeControlbarPosition() {
		// Centres the landscape toolbar and places it 20 px above the bottom. With screen width
		// 1920, toolbar width 800, app height 1080 and toolbar height 120, left = 560 and top =
		// 940.
		int screenWidth = GlobalApplication.getInstance().getScreenWidth();
		int realHeight = GlobalApplication.getInstance().getAppHeight();

		int controlbarWidth = GlobalApplication.getInstance().getLandscapeControlWidth();
		int controlbarHeight = GlobalApplication.getInstance().getLandscapeControlHeight();

		int left = (screenWidth - controlbarWidth) / 2;
		CustomLog.printLogI(TAG, "screenHeight1: " + realHeight + " controlbarHeight: " + controlbarHeight
				+ "  screenWidth: " + screenWidth + " controlbarWidth: " + controlbarWidth);
		int top = realHeight - controlbarHeight - 20;

		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mLandscapeControlbar.getLayoutParams();
		p.leftMargin = left;
		p.topMargin = top;
		mLandscapeControlbar.setLayoutParams(p);

	}

	// 设置监听器
	private void setListener() {

		// Touches on the page indicator strip are passed to the grid, so swiping over the
		// indicators pages the windows. Returning true consumes the event.
		mPageIndicatorFrame.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mLiveViewGroup.onTouchEvent(event);
				return true;
			}
		});

		mLiveViewGroup.setOnWindowLongClickListener(new LiveViewGroup.OnViewGroupTouchEventListener() {

			@Override
			public void onLongPress(LiveViewItemContainer windowContainer) {
				// Records the reference positions that onLongPressedMoveY measures the drag
				// against.
				mLiveViewGroup.getLocationOnScreen(mLiveGroupLocation);
				windowContainer.getWindowLayout().getLocationOnScreen(mOriginalWindowLocation);

				// 显示删除的layout
				mDeleteLayout.setVisibility(View.VISIBLE);
				// The delete target first appears in its inactive image at alpha 76, roughly 0.3
				// of full opacity.
				mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
				mDeleteImageView.getBackground().setAlpha(76);
				VibrateUtil.vibrate(mLiveActivity, 100);
			}

			@Override
			public void onLongPressedMoveY(LiveViewItemContainer windowContainer) {
				// Only a drag of the currently selected window changes the delete icon.
				if (getCurrentWindow().getPlayViewItemContainer() == windowContainer) {
					int[] location = new int[2];
					windowContainer.getWindowLayout().getLocationOnScreen(location);
					// Reset on every move and set true only past the threshold, so dragging back
					// down cancels the pending delete.
					mIsShouldDelete = false;

					boolean isLandscape = GlobalApplication.getInstance().isLandScape();
					if (isLandscape) {
						// In landscape the delete threshold sits one fifth of the live window
						// height above the group's top. For example, a height of 500 gives a 100
						// px margin.
						int liveWindowHeight = GlobalApplication.getInstance().getLiveWindowHeight();
						int space = liveWindowHeight / 5;

						if (location[1] < mLiveGroupLocation[1] - space) {
							mDeleteImageView.setBackgroundResource(R.drawable.delete);
							mDeleteImageView.getBackground().setAlpha(255);
							mIsShouldDelete = true;
						} else if (location[1] > mOriginalWindowLocation[1]) {
							mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
							mDeleteImageView.getBackground().setAlpha(76);
						} else {
							mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
							Drawable ico = mDeleteImageView.getBackground();
							// f is 0 at the threshold and 1 at the window's original position, so
							// alpha = (1 − 0.7f) × 255. With threshold y = 100, original y = 500
							// and current y = 300, f = 0.5 and alpha = 165.
							float f = (float) ((location[1] - (mLiveGroupLocation[1] - space)) * 1.0
									/ (mOriginalWindowLocation[1] - (mLiveGroupLocation[1] - space)));
							ico.setAlpha((int) ((1.0 - (1 - FIRST_ALPHA) * f) * 255));

						}
					} else {
						// In portrait the threshold is the group's top edge itself, with no extra
						// margin.
						if (location[1] < mLiveGroupLocation[1]) {
							mDeleteImageView.setBackgroundResource(R.drawable.delete);
							mDeleteImageView.getBackground().setAlpha(255);
							mIsShouldDelete = true;
						} else if (location[1] > mOriginalWindowLocation[1]) {
							mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
							mDeleteImageView.getBackground().setAlpha(76);
						} else {
							mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
							Drawable ico = mDeleteImageView.getBackground();
							float f = (float) ((location[1] - mLiveGroupLocation[1]) * 1.0
									/ (mOriginalWindowLocation[1] - mLiveGroupLocation[1]));
							ico.setAlpha((int) ((1.0 - (1 - FIRST_ALPHA) * f) * 255));

						}
					}
				}
			}

			@Override
			public void onLongPressEnd() {
				// The delete area is hidden on every release, whether or not a delete follows.
				mDeleteLayout.setVisibility(View.GONE);
				if (mIsShouldDelete) {
					boolean deleteTheLast = false;
					WindowStruct w = getCurrentWindow();
					// The old serial is read before deleteLive, because deleteLive shrinks the
					// selected list and gives out new serials.
					int oldWindowSerial = w.getPlayViewItemContainer().getWindowSerial();
					// 判断是否删除的是最后一个窗口
					if (oldWindowSerial == GlobalAppManager.getInstance().getSelectedList().size() - 1) { // 删除的是最后一个窗口
						deleteTheLast = true;
					}
					deleteLive(w, true);
					// After the delete, the first window of the current page becomes selected:
					// index page × 4 in many mode (page 2 gives 8) and the page number itself in
					// single mode.
					int index = 0;
					if (mLiveViewGroup.isManyMode()) {
						index = mLiveViewGroup.getCurrentPage() * 4;
					} else {
						index = mLiveViewGroup.getCurrentPage();
					}

					// The index is looked up after deleteLive has reordered the list, so it points
					// at whichever window now fills that slot.
					WindowStruct newSelected = mWindowStructList.get(index);
					newSelected.getPlayViewItemContainer().getWindowLayout().setWindowSelected(true);

					if (mDeleteWindowListener != null) {
						mDeleteWindowListener.onDeleteWindowLive(newSelected, deleteTheLast);
					}
				}
			}

			// A double click switches grid mode. Serials are rebuilt for the requested mode, the
			// page's windows are started, and the windows are then measured using the group's
			// current mode flag.
			public void onDoubleClick(int page, int currentSerial, boolean isMany, boolean isNeedStart){
				reCreateWindowSerial(GlobalAppManager.getInstance().getSelectedList().size(), isMany);
				switchPage(page, isMany, currentSerial, isNeedStart);
				measureWindows(mLiveViewGroup, mWindowStructList, mLiveViewGroup.isManyMode());
			}
		});

		mLiveViewGroup.setOnPageChangeListener(new LiveViewGroup.OnPageChangeListener() {
			// Both indicators follow the page. switchPage starts that page's windows and returns
			// the first index, which becomes the selected window.
			public void onPageChange(int page, boolean isManyMode) {
				mPageIndicator.setSelectIndex(page);
				mLandscapePageIndicator.setSelectIndex(page);

				int startPage = switchPage(page, isManyMode, -1, true);
				reSetSelectedWindow(startPage);
			}
		});

		// Refresh taps on any window come back to onReFresh, which replays that window's stored
		// action.
		for (WindowStruct window : mWindowStructList) {
			window.setOnRefreshClickListener(this);
		}
	}

	/**
	 * Measures using the mode the group is currently in.
	 */
	public void measureWindows() {
		measureWindows(mLiveViewGroup, mWindowStructList, mLiveViewGroup.isManyMode());
	}

	/**
	 * Shows windows with serial ≥ 0 and hides the rest. Each visible window gets a screen, row and
	 * column from its serial. Sizes come from the screen metrics and the live rect, and each
	 * visible window's frame, surface, flash and label are then resized. Last, the page count of
	 * the group and of both indicators is updated.
	 */
	private void measureWindows(LiveViewGroup v, ArrayList<WindowStruct> windowStructList, boolean isManyMode) {
		ArrayList<WindowStruct> visibleWindowList = new ArrayList<WindowStruct>();

		for (WindowStruct struct : windowStructList) {
			int windowSerial = struct.getPlayViewItemContainer().getWindowSerial();

			if (windowSerial > -1) {
				struct.getPlayViewItemContainer().setVisibility(View.VISIBLE);
				visibleWindowList.add(struct);
				// A visible window without a channel is a blank placeholder: its surface and
				// refresh icon are hidden and its label is cleared.
				if (!struct.getPlayViewItemContainer().isHaveLiveChannel()) {
					struct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
					struct.getPlayViewItemContainer().getWindowInfoText().setText("");
					struct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
				}
			} else {
				struct.getPlayViewItemContainer().setVisibility(View.GONE);
				struct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
				struct.getPlayViewItemContainer().getWindowInfoText().setText("");
			}
		}

		int liveScreenCount = 0;
		if (isManyMode) {
			for (int i = 0; i < visibleWindowList.size(); i++) {
				WindowStruct struct = visibleWindowList.get(i);
				int windowSerial = struct.getPlayViewItemContainer().getWindowSerial();

				// Four windows per screen in a 2×2 grid. Serial 6 gives screen 1, row 1, column 0.
				int screenIndex = windowSerial / 4;
				int row = (windowSerial % 4) / 2;
				int column = (windowSerial % 4) % 2;

				struct.getPlayViewItemContainer().setScreenIndex(screenIndex);
				struct.getPlayViewItemContainer().setRowIndex(row);
				struct.getPlayViewItemContainer().setColumnIndex(column);
			}
			// Windows from reCreateWindowSerial's many-mode branch come in whole pages. For
			// example, 8 visible windows give (8 + 1) / 4 = 2 screens.
			liveScreenCount = (visibleWindowList.size() + 1) / 4;
		} else {
			for (int i = 0; i < visibleWindowList.size(); i++) {
				WindowStruct struct = visibleWindowList.get(i);
				int windowSerial = struct.getPlayViewItemContainer().getWindowSerial();

				// In single mode every visible window is its own screen, and the screen index
				// equals the serial.
				struct.getPlayViewItemContainer().setScreenIndex(windowSerial);
				struct.getPlayViewItemContainer().setRowIndex(0);
				struct.getPlayViewItemContainer().setColumnIndex(0);
			}
			liveScreenCount = visibleWindowList.size();
		}

		boolean isTablet = GlobalApplication.getInstance().isTablet();
		boolean isLandScape = GlobalApplication.getInstance().isLandScape();
		int screenWidth = GlobalApplication.getInstance().getScreenWidth();
		int realHeight = GlobalApplication.getInstance().getAppHeight();

		int titleBarHeight = GlobalApplication.getInstance().getTitlebarHeight();
		int controlbarHeight = GlobalApplication.getInstance().getControlbarHeight();

		int toolbarHeight = GlobalApplication.getInstance().getToolbarHeight();

		// Horizontal padding comes from the live rect held by GlobalApplication.
		int leftPadding = GlobalApplication.getInstance().getLiveRect().left;
		int rightPadding = GlobalApplication.getInstance().getLiveRect().right;
		int top = GlobalApplication.getInstance().getLiveRect().top;
		int bottom = GlobalApplication.getInstance().getLiveRect().bottom;

		int surfaceFramePadding = GlobalApplication.getInstance().getSurfaceFramePadding();
		int windowSpace = GlobalApplication.getInstance().getWindowSpace();

		int windowOSDHeight = GlobalApplication.getInstance().getWindowInfoHeight();

		int liveWindowWidth = 0;
		int surfaceviewWidth = 0;

		int surfaceviewHeight = 0;
		int liveWindowHeight = 0;
		// Portrait uses a 4:3 surface. With width 1080, no padding and many mode, the window is
		// 540 wide. With frame padding 10 and spacing 5 the surface is 540 − 20 − 10 = 510 wide
		// and 382 high, and the window height adds the OSD height plus 30.
		if (!isLandScape) {

			if (isManyMode) {
				liveWindowWidth = (screenWidth - (leftPadding + rightPadding)) / 2;
				surfaceviewWidth = liveWindowWidth - surfaceFramePadding * 2 - windowSpace * 2;
				surfaceviewHeight = (int) (surfaceviewWidth * 3.0 / 4.0);
				liveWindowHeight = surfaceviewHeight + windowOSDHeight + (surfaceFramePadding + windowSpace) * 2;
			} else {
				liveWindowWidth = screenWidth - (leftPadding + rightPadding);
				surfaceviewWidth = liveWindowWidth - surfaceFramePadding * 2 - windowSpace * 2;
				surfaceviewHeight = (int) (surfaceviewWidth * 3.0 / 4.0);
				liveWindowHeight = surfaceviewHeight + windowOSDHeight + (surfaceFramePadding + windowSpace) * 2;
			}
		} else {
			// Landscape fills half or all of the screen width and app height. The surface height
			// is whatever is left after the OSD, padding and spacing, with no fixed aspect ratio.
			if (isManyMode) {
				liveWindowWidth = screenWidth / 2;
				surfaceviewWidth = liveWindowWidth - surfaceFramePadding * 2 - windowSpace * 2;
				liveWindowHeight = realHeight / 2;
				surfaceviewHeight = liveWindowHeight - windowOSDHeight - surfaceFramePadding * 2 - windowSpace * 2;
			} else {
				liveWindowWidth = screenWidth;
				surfaceviewWidth = liveWindowWidth - surfaceFramePadding * 2 - windowSpace * 2;
				liveWindowHeight = realHeight;
				surfaceviewHeight = liveWindowHeight - windowOSDHeight - surfaceFramePadding * 2 - windowSpace * 2;
			}
		}

		v.setLiveWindowWidth(liveWindowWidth);
		v.setLiveWindowHeight(liveWindowHeight);

		// Saved globally as well. The landscape drag threshold in onLongPressedMoveY reads this
		// height back.
		GlobalApplication.getInstance().setLiveWindowWidth(liveWindowWidth);
		GlobalApplication.getInstance().setLiveWindowHeight(liveWindowHeight);

		for (int i = 0; i < v.getChildCount(); i++) {
			LiveViewItemContainer liveitem = (LiveViewItemContainer) v.getChildAt(i);
			// Windows with serial -1 are skipped, so hidden windows keep their earlier layout
			// params.
			int windowSerial = getSerialByView(liveitem);
			if (windowSerial >= 0) {

				liveitem.getWindowLayout().invalidate();

				FrameLayout windowFrame = liveitem.findViewById(R.id.liveview_playwindow_frame);

				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) windowFrame.getLayoutParams();
				p.width = surfaceviewWidth;
				p.height = surfaceviewHeight;
				windowFrame.setLayoutParams(p);

				CustomSurfaceView surfaceView = liveitem.findViewById(R.id.liveview_surfaceview);

				LinearLayout.LayoutParams surfaceParams = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
				surfaceParams.width = surfaceviewWidth;
				surfaceParams.height = surfaceviewHeight;
				surfaceView.setLayoutParams(surfaceParams);

				ImageView flash = liveitem.findViewById(R.id.liveview_flash_imageview);
				FrameLayout.LayoutParams flashParams = (FrameLayout.LayoutParams) flash.getLayoutParams();
				flashParams.width = surfaceviewWidth;
				flashParams.height = surfaceviewHeight;
				flash.setLayoutParams(flashParams);

				// Only the width of the info label is set, so its height is left to the layout.
				TextView textview = liveitem.findViewById(R.id.liveview_liveinfo_textview);
				LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textview.getLayoutParams();
				textParams.width = surfaceviewWidth;
				textview.setLayoutParams(textParams);
			}
		}

		// The group gets the new screen count before the layout request, so paging uses the
		// updated count.
		v.setScreenCount(liveScreenCount);
		v.requestLayout();

		// Both indicators show one item per screen and highlight the group's current page.
		mPageIndicator.setMultiSelectable(false);
		mLandscapePageIndicator.setMultiSelectable(false);
		mPageIndicator.setItemCount(liveScreenCount);
		mLandscapePageIndicator.setItemCount(liveScreenCount);
		mPageIndicator.setSelectIndex(mLiveViewGroup.getCurrentPage());
		mLandscapePageIndicator.setSelectIndex(mLiveViewGroup.getCurrentPage());

		mPageIndicator.requestLayout();
		mLandscapePageIndicator.requestLayout();
	}

	/**
	 * Gives serials by list position from the number of selected channels. With 0 or 1 channel
	 * only window 0 is shown (with or without a channel). In many mode whole pages of four are
	 * shown, with channels on the first selectedCount. In single mode the first selectedCount
	 * windows are shown.
	 */
	public void reCreateWindowSerial(int selectedCount, boolean isManyMode) {
		if (selectedCount == 0) {
			for (int i = 0; i < mWindowStructList.size(); i++) {
				WindowStruct window = mWindowStructList.get(i);

				if (i == 0) {
					window.getPlayViewItemContainer().setWindowSerial(0);
					window.getPlayViewItemContainer().setHaveLiveChannel(false);
				} else {
					window.getPlayViewItemContainer().setWindowSerial(-1);
					window.getPlayViewItemContainer().setHaveLiveChannel(false);
				}
			}
			return;
		} else if (1 == selectedCount) {
			for (int i = 0; i < mWindowStructList.size(); i++) {
				WindowStruct window = mWindowStructList.get(i);

				if (i == 0) {
					window.getPlayViewItemContainer().setWindowSerial(0);
					window.getPlayViewItemContainer().setHaveLiveChannel(true);
				} else {
					window.getPlayViewItemContainer().setWindowSerial(-1);
					window.getPlayViewItemContainer().setHaveLiveChannel(false);
				}
			}
		} else {
			if (isManyMode) {
				// For 5 channels, pageCount = 4 / 4 + 1 = 2. Windows 0–7 get serials, windows 0–4
				// carry channels, and windows 5–7 are placeholders.
				int pageCount = Math.abs(selectedCount - 1) / 4 + 1;

				for (int i = 0; i < mWindowStructList.size(); i++) {
					WindowStruct window = mWindowStructList.get(i);

					if (i < pageCount * 4) {
						window.getPlayViewItemContainer().setWindowSerial(i);

						if (i < selectedCount) {
							window.getPlayViewItemContainer().setHaveLiveChannel(true);
						} else {
							window.getPlayViewItemContainer().setHaveLiveChannel(false);
						}
					} else {
						window.getPlayViewItemContainer().setWindowSerial(-1);
						window.getPlayViewItemContainer().setHaveLiveChannel(false);
					}
				}

			} else {
				for (int i = 0; i < mWindowStructList.size(); i++) {
					WindowStruct window = mWindowStructList.get(i);

					if (i < selectedCount) {
						window.getPlayViewItemContainer().setWindowSerial(i);
						window.getPlayViewItemContainer().setHaveLiveChannel(true);
					} else {
						window.getPlayViewItemContainer().setWindowSerial(-1);
						window.getPlayViewItemContainer().setHaveLiveChannel(false);
					}
				}
			}
		}

	}

	// 启动第一页码的未有视频的窗口
	public void openFirstScreenLive() {
		// Many mode is used whenever more than one channel is selected.
		boolean isManyMode = GlobalAppManager.getInstance().getSelectedList().size() > 1;

		reCreateWindowSerial(GlobalAppManager.getInstance().getSelectedList().size(), isManyMode);

		mLiveViewGroup.setIsManyMode(isManyMode);

		measureWindows(mLiveViewGroup, mWindowStructList, isManyMode);

		// At most the first four windows are started, which is the first page in many mode. In
		// single mode the loop runs at most once, because single mode means no more than one
		// channel.
		for (int i = 0; i < 4 && i < GlobalAppManager.getInstance().getSelectedList().size(); i++) {
			SelectedItemInfo selected = GlobalAppManager.getInstance().getSelectedList().get(i);
			WindowStruct window = mWindowStructList.get(i);
			startUnitLive(selected, window);
		}
		// The first window is selected after the first page opens.
		reSetSelectedWindow(0);
	}

	// 打开page指定的页码的未有视频的窗口
	// windowSerial 需要重新启动的窗口
	// 返回 当前页码的第一个窗口index
	private int switchPage(int page, boolean isManyMode, int windowSerial, boolean isNeedStart) {
		// Stops playback outside the page's index range and starts it inside. In many mode the
		// range is page × 4 up to the lower of page × 4 + 3 and the last selected index; for 6
		// channels, page 1 covers 4–5. With an empty list in single mode it returns 0 and touches
		// nothing.
		int startIndex = 0;
		int endIndex = 0;
		if (isManyMode) {
			startIndex = page * 4;
			int pageEndIndex = (page + 1) * 4 - 1;
			int lastSelectedIndex = GlobalAppManager.getInstance().getSelectedList().size() - 1;

			if (pageEndIndex < lastSelectedIndex) {
				endIndex = pageEndIndex;
			} else {
				endIndex = lastSelectedIndex;
			}
		} else {
			if (GlobalAppManager.getInstance().getSelectedList().size() <= 0) {
				return startIndex;
			} else {
				startIndex = page;
				endIndex = page;
			}
		}

		for (int i = 0; i < mWindowStructList.size(); i++) {
			WindowStruct window = mWindowStructList.get(i);

			if (!(startIndex <= i && i <= endIndex)) {

				// If the selected window leaves the page, its open controls are closed before its
				// playback stops.
				if (getCurrentWindow() == window) {
					// 关闭所有打开的控制条
					mLiveActivity.closeAllControl();
				}

				mPlayControl.stopLivePlay(window);
			} else {
				// Needs a selected entry at every in-range index. In single mode this means page
				// must be below the selected list size.
				SelectedItemInfo selected = GlobalAppManager.getInstance().getSelectedList().get(i);
				// The window whose index equals windowSerial is restarted only when it is neither
				// PLAYING nor REQUEST_PLAYING. The other in-range windows get openLivePlay
				// whenever isNeedStart is set. Passing -1 exempts no window.
				if (i != windowSerial) {
					if (isNeedStart) {
						startUnitLive(selected, window);
					}
				} else {
					if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING
							&& window.getWindowStatus() != WindowStruct.WindowStatusEnum.REQUEST_PLAYING) {
						if (isNeedStart) {
							startUnitLive(selected, window);
						}
					}
				}
			}
		}
		// The returned first index of the page is what onPageChange selects.
		return startIndex;
	}

	// 重新设置窗口的选中状态
	public void reSetSelectedWindow(int index) {
		// Marks only the window at index as selected. An index outside the list clears every
		// selection, and getCurrentWindow then returns null.
		for (int i = 0; i < mWindowStructList.size(); i++) {
			WindowStruct window = mWindowStructList.get(i);
			if (index == i) {
				window.getPlayViewItemContainer().getWindowLayout().setWindowSelected(true);
			} else {
				window.getPlayViewItemContainer().getWindowLayout().setWindowSelected(false);
			}
		}
	}

	// 启动窗口内的视频播放
	private void startUnitLive(SelectedItemInfo selected, WindowStruct window) {

		// Finds the device by ID, then the channel on it by type and number. The search stops at
		// the first matching device even if none of its channels match, and whatever was found,
		// null or not, is passed to openLivePlay.
		DeviceInfo device = null;
		ChannelInfo channel = null;
		for (DeviceInfo d : GlobalAppManager.getInstance().getDeviceList()) {
			if (d.getID() == selected.getDeviceID()) {
				device = d;
				for (ChannelInfo c : d.getSourceChannelList()) {
					if (c.getChannelType() == selected.getChannelType() && c.getChannelNo() == selected.getChannelNo()) {
						channel = c;
						break;
					}
				}

				break;
			}
		}
		mPlayControl.openLivePlay(window, device, channel);
	}

	// 启动窗口内的视频播放
	private void startUnitLive(WindowStruct window) {
		// Replays a window from the first action in its action vector. It returns quietly if the
		// window is null or has no actions, and logs and returns if that action lacks a device or
		// channel.
		if (window == null ){
			return;
		}
		if (! (window.getLiveActionVector().size() > 0)) {
			return;
		}
		
		BaseAction action = window.getLiveActionVector().get(0);

		DeviceInfo d = action.getDevice();
		ChannelInfo c = action.getChannel();
		
		if (d == null || c == null){
			CustomLog.printLogE(TAG, "startUnitLive device: " + d + " channel: " + c);
			return;
		}
		mPlayControl.openLivePlay(window, d, c);
	}

	// 获取视图所在的index
	private int getSerialByView(LiveViewItemContainer liveitem) {
		// Returns the serial of the WindowStruct holding this container, or -1 if no entry holds
		// it.
		int windowSerial = -1;
		for (WindowStruct window : mWindowStructList) {
			if (window.getPlayViewItemContainer() == liveitem) {
				windowSerial = window.getPlayViewItemContainer().getWindowSerial();
				return windowSerial;
			}
		}
		return windowSerial;
	}

	// 删除指定的窗口
	public void deleteLive(WindowStruct window, boolean deleteChannel) {
		// Moves the window to the end of the list so later windows shift up one slot. With
		// deleteChannel, the selected entry at the same index is removed so the two lists stay
		// aligned. Playback is then stopped if active, mode, serials and sizes are recomputed, and
		// the channel that slid onto the visible page is started.
		int deleteSerial = -1;
		// 删除之前的模式
		boolean beforeDeleteManyMode = mLiveViewGroup.isManyMode();

		for (int i = 0; i < mWindowStructList.size(); i++) {
			WindowStruct w = mWindowStructList.get(i);
			if (w == window) {
				window.getPlayViewItemContainer().getWindowLayout().setWindowSelected(false);
				if (deleteChannel) {
					// The same index i is used in both lists because mWindowStructList and the
					// selected list are kept in the same order.
					GlobalAppManager.getInstance().getSelectedList().remove(i);
					mSelectedChannelManager.reCreateAllSelected(false);
				}

				mWindowStructList.remove(i);
				deleteSerial = i;
				break;
			}
		}

		// Appended again at the end, so the removed container becomes a spare slot and the window
		// count stays the same.
		mWindowStructList.add(window);

		// Only a window that is neither IDLE nor PLAY_FAIL needs its controls closed and its
		// playback stopped.
		if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE
				&& window.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAY_FAIL) {

			// 关闭所有打开的控制条
			mLiveActivity.closeAllControl();

			// 停止视频
			mPlayControl.stopLivePlay(window);
		}

		// Many mode survives the delete only while more than one channel remains. Otherwise the
		// group drops back to single mode.
		boolean isManyMode = GlobalAppManager.getInstance().getSelectedList().size() > 1 ? mLiveViewGroup.isManyMode() : false;
		if (GlobalAppManager.getInstance().getSelectedList().size() <= 1) { // 只有一个窗口
			mLiveViewGroup.setIsManyMode(false);
		}

		reCreateWindowSerial(GlobalAppManager.getInstance().getSelectedList().size(), isManyMode);
		measureWindows(mLiveViewGroup, mWindowStructList, isManyMode);
		// 删除后重新启动的
		if (isManyMode) {
			// On page 0 the last visible index is 3. After one delete, the channel that was at
			// index 4 now sits at 3 and is started because it has just come onto the page.
			int lastShowIndex = (mLiveViewGroup.getCurrentPage() + 1) * 4 - 1;
			if (lastShowIndex < GlobalAppManager.getInstance().getSelectedList().size()) {
				SelectedItemInfo s = GlobalAppManager.getInstance().getSelectedList().get(lastShowIndex);
				WindowStruct w = mWindowStructList.get(lastShowIndex);
				startUnitLive(s, w);
			}
		} else {
			// In single mode that was single before the delete, the channel that slid into the
			// deleted index is started. Deleting index 2 of 5 starts the former index 3.
			if (!beforeDeleteManyMode) {
				if (deleteSerial < GlobalAppManager.getInstance().getSelectedList().size()) {
					SelectedItemInfo s = GlobalAppManager.getInstance().getSelectedList().get(deleteSerial);
					WindowStruct w = mWindowStructList.get(deleteSerial);
					startUnitLive(s, w);
				}
			}
		}
	}

	// 删除所有的已打开的窗口
	public void deleteAllLive(boolean removeSelected) {

		// Clears the selected list only when asked. In every case the grid goes back to page 0 in
		// single mode with one empty window.
		if (removeSelected) {
			GlobalAppManager.getInstance().getSelectedList().clear();
			mSelectedChannelManager.reCreateAllSelected(false);
		}
		mLiveViewGroup.setCurrentPage(0);
		mLiveViewGroup.setIsManyMode(false);
		reCreateWindowSerial(0, false);

		measureWindows(mLiveViewGroup, mWindowStructList, false);

	}

	/**
	 * Returns true when every window is IDLE, including when the list is empty.
	 */
	public boolean isAllWindowIdle() {
		for (WindowStruct window : mWindowStructList) {
			if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
				return false;
			}
		}
		return true;
	}

	// 停止所有的窗口
	public void stopAllLive() {
		// 关闭所有打开的控制条
		mLiveActivity.closeAllControl();

		// Every window gets stopLivePlay, whatever its status, unlike deleteLive, which checks the
		// status first.
		for (WindowStruct window : mWindowStructList) {
			mPlayControl.stopLivePlay(window);
		}
	}

	public LiveViewGroup getLiveViewGroup() {
		return mLiveViewGroup;
	}

	/**
	 * Restarts the current page's windows without exempting any window.
	 */
	public void rePlayLive() {
		boolean isManyMode = mLiveViewGroup.isManyMode();
		final int pageIndex = mLiveViewGroup.getCurrentPage();
		switchPage(pageIndex, isManyMode, -1, true);
	}

	// 拍照声音
	private void takePictureSound() {
		// Plays the shutter sound synchronously on the calling thread. Exceptions are printed and
		// swallowed so the capture itself goes on.
		try {
			// A new player is created for every shot, once the last shot's player is released; the
			// isPlaying check that follows always sees a fresh player.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = new MediaPlayer();
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.reset();
			}
			// The raw resource's descriptor is closed once the data source is set, before prepare.
			final AssetFileDescriptor fd = mLiveActivity.getResources().openRawResourceFd(R.raw.paizhao);
			mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 执行拍照操作，由异步线程调用
	public int requestPicShot(WindowStruct window) {
		// Returns -1 when there is no storage directory, the window is null, it has no actions, or
		// it is not playing. Otherwise it returns 1 or 0 for capture success or failure. The file
		// path is saved for the toast before capturing.
		int ret = -1;
		// 检查sd卡状态
		File file = Environment.getExternalStorageDirectory();

		if (file != null && window != null && window.getLiveActionVector().size() >= 1) {
			if (window.getRealPlay().isPlaying()) {
				BaseAction firstAction = window.getLiveActionVector().get(0);
				// The first action must be a LiveAction, because the cast has no type check.
				LiveAction action = (LiveAction) firstAction;
				String deviceName = action.getDevice().getName();
				int channelNo = action.getChannel().getChannelNo();
				String fileName = LocalFileUtils.getFormatedFileName(deviceName, channelNo);
				String filePath = LocalFileUtils.getCaptureFileFullPath(fileName, true);
				String thumbnailsFilePath = LocalFileUtils.getThumbnailsFileFullPath(fileName, true);

				mToastText = filePath;
				ret = action.getWindowStruct().getRealPlay().capturePictrue(filePath, thumbnailsFilePath) ? 1 : 0;
			}
		}

		return ret;
	}

	// 请求图片截取
	public void requestLiveShotPicture() {

		// A tap while no shot is pending captures at once. The next tap arms a single 3-second
		// timer, and further taps before it fires do nothing. In this class only that timer clears
		// the pending flag, which allows the next capture.
		if (Utility.isSDCardViable()) {
			// Below the minimum free space, a toast is shown and nothing is captured. The same
			// message is shown when no SD card is available.
			if (Utility.getSDCardRemainSize() < FinalInfo.SDCARD_MINIMUM_CAPACITY) {
				CustomToast.makeText(mLiveActivity, R.string.kExternalStoragyInsufficientSpace, Toast.LENGTH_SHORT)
						.show();
			} else {
				WindowStruct window = getCurrentWindow();
				if (window.getRealPlay().isPlaying()) {

					if (isStillShotPic()) { // 在取得一张之后的
						if (!isJudgeActionRunning()) { // 如果在提示框显示后的3秒后截取的
							// 启动一个3秒的任务
							setJudgeActionRunning(true);
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									setStillShotPicture(false);
									setJudgeActionRunning(false);
								}
							}, 3000);
						}

					} else {
						setStillShotPicture(true);
						// The capture runs on the activity's HandleTask with PICTURE_SHOT. The
						// flash animation and the sound start straight away on this thread,
						// without waiting for the result.
						mLiveActivity.new HandleTask(mLiveActivity.new HandleAction(
								RealPlayActivity.LIVE_TASK_ACTION.PICTURE_SHOT, window)).execute(null, null, null);
						window.getPlayViewItemContainer().getFlashImageView().setVisibility(View.VISIBLE);
						ShotPicTranslateAnimation animation = new ShotPicTranslateAnimation(window
								.getPlayViewItemContainer().getFlashImageView(), mLiveViewGroup);
						animation.setDuration(300);
						window.getPlayViewItemContainer().getFlashImageView().startAnimation(animation);
						takePictureSound();
					}
				}
			}
		} else {
			CustomToast.makeText(mLiveActivity, R.string.kExternalStoragyInsufficientSpace, Toast.LENGTH_SHORT).show();
		}

	}

	// 显示提示图片
	public void showCapturePicToastFrame() {
		// While a hide task is running, only the text is updated and the counter reset, so the
		// toast stays up three more seconds without starting a second task.
		if (mHideToastTaskRunning) {
			mCapturePicToastText.setText(mToastText);
			mToastCount = 0;
		} else {
			mToastCount = 0;
			mHideToastTaskRunning = true;
			mCapturePicToastFrame.setVisibility(View.VISIBLE);
			initToastFramePosition();
			mCapturePicToastText.setText(mToastText);
			new HideCapturePicToastTask().execute(null, null, null);
		}

	}

	// 初始化提取框的位置
	private void initToastFramePosition() {
		// Places the toast a third of the way down. An app height of 1800 gives a top margin of
		// 600.
		int realHeight = GlobalApplication.getInstance().getAppHeight();

		int top = realHeight / 3;

		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mCapturePicToastFrame.getLayoutParams();
		p.topMargin = top;
		mCapturePicToastFrame.setLayoutParams(p);

	}

	// 隐藏提示图片
	private void hideCapturePicToastFrame() {
		mCapturePicToastFrame.setVisibility(View.GONE);
	}

	public void requestOpenLiveVoice() {
		// Voice is requested only for the selected window, and only while it is playing. The open
		// runs on a HandleTask.
		WindowStruct window = getCurrentWindow();
		if (window.getRealPlay().isPlaying()) {
			mLiveActivity.new HandleTask(mLiveActivity.new HandleAction(
					RealPlayActivity.LIVE_TASK_ACTION.OPEN_LIVE_VOICE, window)).execute(null, null, null);
		}
	}

	public void requestCloseLiveVoice(WindowStruct window) {
		// The close is queued without checking the window's playback state.
		mLiveActivity.new HandleTask(mLiveActivity.new HandleAction(
				RealPlayActivity.LIVE_TASK_ACTION.CLOSE_LIVE_VOICE, window)).execute(null, null, null);
	}

	/**
	 * Stops sound on the calling thread for each window that is playing.
	 */
	public void requestStopAllLiveVoice() {
		for (WindowStruct window : mWindowStructList) {
			if (window.getRealPlay().isPlaying()) {
				window.getRealPlay().stopSound();
			}
		}
	}

	// 由线程调用，开启窗口的声音
	public synchronized boolean startSelectedWindowVoice(WindowStruct w) {
		if (w != null && w.getRealPlay().isPlaying()) {
			return w.getRealPlay().openSound();
		}
		
		return false;
	}

	/**
	 * True while the 3-second unlock timer of requestLiveShotPicture is pending.
	 */
	public boolean isJudgeActionRunning() {
		return mIsShotJudgeActionRunning;
	}

	public void setJudgeActionRunning(boolean is) {
		mIsShotJudgeActionRunning = is;
	}

	/**
	 * The flag that holds back a new capture until the unlock timer clears it.
	 */
	public void setStillShotPicture(boolean is) {
		mIsStillShotPic = is;
	}

	public boolean isStillShotPic() {
		return mIsStillShotPic;
	}

	@Override
	public void onReFresh(WindowStruct w) {
		startUnitLive(w);
	}

	public void hidePageIndicator() {
		mPageIndicatorFrame.setVisibility(View.GONE);
	}

	public void showPageIndicator() {
		mPageIndicatorFrame.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the portrait indicator view itself and the whole landscape frame, whereas
	 * hidePageIndicator hides only the portrait frame.
	 */
	public void hideBothPageIndicator() {
		mPageIndicator.setVisibility(View.GONE);
		mLandscapePageIndicatorFrame.setVisibility(View.GONE);
	}

	public void showBothPageIndicator() {
		mPageIndicator.setVisibility(View.VISIBLE);
		mLandscapePageIndicatorFrame.setVisibility(View.VISIBLE);

	}

	/**
	 * Returns the first window whose layout is selected, or null when none is.
	 */
	public WindowStruct getCurrentWindow() {
		WindowStruct w = null;
		for (WindowStruct s : mWindowStructList) {
			if (s.getPlayViewItemContainer().getWindowLayout().isWindowSelected()) {
				w = s;
				break;
			}
		}
		return w;
	}

	public void setOnDeleteWindowLiveListener(OnDeleteWindowLiveListener listener) {
		mDeleteWindowListener = listener;
	}

	public LivePlayActionControl getPlayControl() {
		return mPlayControl;
	}

	/**
	 * Returns the field itself, so callers see and can change the same list this class uses.
	 */
	public ArrayList<WindowStruct> getWindowStructList() {
		return mWindowStructList;
	}

	public void hideLandscapeToolbarFrame() {
		mLandscapePopFrame.setVisibility(View.GONE);
	}

	/**
	 * The toolbar position is recomputed each time it is shown, so it follows the current screen
	 * metrics.
	 */
	public void showLandscapeToolbarFrame() {
		mLandscapePopFrame.setVisibility(View.VISIBLE);
		initLandscapeControlbarPosition();
	}

	public LandscapeToolbar getLandscapeControlbar() {
		return mLandscapeControlbar;
	}

	/**
	 * True as soon as any window's player reports playing.
	 */
	public boolean isHaveWindowLivePlaying() {
		boolean isPlaying = false;
		for (WindowStruct window : mWindowStructList) {
			if (window.getRealPlay().isPlaying()) {
				isPlaying = true;
				break;
			}
		}
		return isPlaying;
	}

	/**
	 * Stored only. Within this class the flag is read and written through these two accessors
	 * alone.
	 */
	public void setWaittingResumeStatus(boolean is) {
		mIsWaittingResumeStatus = is;
	}

	public boolean isWaittingResumeStatus() {
		return mIsWaittingResumeStatus;
	}

}
