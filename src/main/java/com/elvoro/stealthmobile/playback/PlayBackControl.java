/*
 * Runs a single-window video playback screen: it builds one WindowStruct per child of the playback
 * view group, shows only the first child, and sends every playback action to the window at index
 * 0. Picks on the portrait or landscape time bar are clamped to the searched file range and
 * restart playback through PlayBackPlayControl. Dragging a long-pressed window upward past a
 * threshold deletes it. A background AsyncTask polls the playing window every 500 ms and moves
 * both time bars to the reported on-screen time. Snapshots show a flash animation, play a shutter
 * sound and show a path toast that hides itself. The constructor must run findViews before
 * setListener, because the listeners are attached to the views and window list that findViews
 * fills.
 */
package com.elvoro.stealthmobile.playback;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.channelmanager.SelectedItemInfo;
import com.elvoro.stealthmobile.component.CustomSurfaceView;
import com.elvoro.stealthmobile.component.LiveViewGroup;
import com.elvoro.stealthmobile.component.LiveViewItemContainer;
import com.elvoro.stealthmobile.component.PlayBackLandscapeToolBar;
import com.elvoro.stealthmobile.component.ShotPicTranslateAnimation;
import com.elvoro.stealthmobile.component.TimeBar;
import com.elvoro.stealthmobile.component.Toolbar;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.realplay.OnRefreshClickListener;
import com.elvoro.stealthmobile.realplay.WindowStruct;
import com.elvoro.stealthmobile.util.CustomLog;
import com.elvoro.stealthmobile.util.LocalFileUtils;
import com.elvoro.stealthmobile.util.Utility;
import com.elvoro.stealthmobile.util.VibrateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlayBackControl {

	/**
	 * Log tag used by the polling task when the player reports no on-screen time.
	 */
	public static String TAG = "PlayBackManager";
	
	private TimeBar mTimeBar;
	
	private FrameLayout mTimeBarFrameLayout;
	
	private LiveViewGroup mPlayViewGroup;
	
	/**
	 * Filled in view-child order by findViews. Index 0 is the window that getCurrentWindowStruct,
	 * startUnitPlayBack and deletePlayBackWindow always use.
	 */
	private final ArrayList<WindowStruct> mWindowStructList = new ArrayList<WindowStruct>();
	
	private TimeBar.TimePickedCallBack mTimeBarCallBack;
	
	private PlayBackActivity mPlayBackActivity;
	
	private PlayBackPlayControl mPlayBackActionControl;

	/**
	 * Comes from the activity. It is used only to post the delayed reset of the snapshot flags.
	 */
	private Handler mHandler;
	private LinearLayout mDeleteLayout;
	private ImageView mDeleteImageView;
	/**
	 * Recomputed on every long-press move and read when the press ends. It is true only while the
	 * dragged window sits above the delete threshold.
	 */
	private boolean mIsShouldDelete = false;
	/**
	 * Screen position of the view group, recorded at long-press start. Only the y value at index 1
	 * is read.
	 */
	private int[] mLiveGroupLocation = new int[2];
	/**
	 * Screen position of the pressed window at long-press start. Its y value is the point below
	 * which the delete icon stays at its faintest.
	 */
	private int[] mOriginalWindowLocation = new int[2];
	private LinearLayout mCapturePicToastFrame;
	private TextView mCapturePicToastText;
	
	private PlayBackLandscapeToolBar mPlayBackLandscapeToolBar;
	private RelativeLayout mPlayBackLandscapePopFrame;
	
	/**
	 * Shutter-sound player, released and replaced on every shot.
	 */
	private MediaPlayer mMediaPlayer = null;
	/**
	 * While true, shot requests take no picture. The first request made in that state schedules a
	 * reset to false 3 s later.
	 */
	private boolean mIsStillShotPic = false;
	/**
	 * Keeps a second reset runnable from being posted while one is already pending.
	 */
	private boolean mIsShotJudgeActionRunning = false;
	
	private TimeBar mLandscapeTimeBar;

	/**
	 * Capture file path set by requestPicShot and shown by the toast.
	 */
	private String mToastText;
	/**
	 * Counts 500 ms ticks of HideCapturePicToastTask. Setting it back to 0 restarts the roughly 3
	 * s display.
	 */
	private int mToastCount;
	/**
	 * True while a HideCapturePicToastTask is counting. This lets showCapturePicToastFrame extend
	 * the running task instead of starting another.
	 */
	private boolean mHideToastTaskRunning = false;

	private PlayBackSDKCallBack mPlayBackSDKCallBack;
	
	/**
	 * Resting alpha of the delete icon. (int)(0.3*255) gives 76.
	 */
	private static final float FIRST_ALPHA = 0.3f;
	
	/**
	 * The handler and play control are set before findViews. setListener runs last because it
	 * needs the time bars, view group and filled window list.
	 */
	public PlayBackControl(PlayBackActivity playBackActivity) {
		this.mPlayBackActivity = playBackActivity;
		this.mHandler = mPlayBackActivity.getPlayBackHandler();
		this.mPlayBackActionControl = new PlayBackPlayControl();
		findViews(playBackActivity);
		setListener();
	}
	
	public void openPlayBackCallBack(){
		// Runs on the thread-pool executor so the endless polling loop does not block AsyncTasks
		// started with plain execute, which share the serial executor. The field keeps only the
		// newest task, so closePlayBackCallBack stops only that one.
		this.mPlayBackSDKCallBack = new PlayBackSDKCallBack();
		this.mPlayBackSDKCallBack.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
	}
	
	public void closePlayBackCallBack(){
		// The null check covers a close before any open. stopThread only clears a flag, so the
		// loop ends after its current sleep of up to 500 ms.
		if (this.mPlayBackSDKCallBack != null) {
			this.mPlayBackSDKCallBack.stopThread();
		}
	}
	
	private void findViews(Activity activity){
		mDeleteLayout = activity.findViewById(R.id.playback_delete_layout);
		mDeleteImageView = activity.findViewById(R.id.playback_delete_imageview);
		// The delete icon's top margin is aligned with the top of the live area rectangle. The
		// cast requires the icon's parent to be a LinearLayout.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)mDeleteImageView.getLayoutParams();
		p.topMargin = GlobalApplication.getInstance().getLiveRect().top;
		mDeleteImageView.setLayoutParams(p);
		
		mPlayViewGroup = activity.findViewById(R.id.playback_view_group);
		mWindowStructList.clear();
		// Each child must be a LiveViewItemContainer, or the cast throws. Its subviews are looked
		// up before its label is set, for example "<camera string> 2" for the third child.
		for(int i=0; i < mPlayViewGroup.getChildCount(); ++i){
			LiveViewItemContainer liveitem = (LiveViewItemContainer)mPlayViewGroup.getChildAt(i);
			String cameraText = GlobalApplication.getInstance().getString(R.string.kCamera);
			liveitem.findSubViews();
			liveitem.getWindowInfoText().setText(cameraText + " " + i);
			
			WindowStruct windowStruct = new WindowStruct();
			windowStruct.setLiveViewItemContainer(liveitem);
			mWindowStructList.add(windowStruct);
			// Only the first child is selected and gets serial 0. The others get -1, which
			// measureWindows treats as hidden (GONE). No child starts with a live channel, so
			// every surface stays invisible until playback.
			if(i == 0){
				liveitem.getWindowLayout().setWindowSelected(true);
			}
			if(i == 0){
				windowStruct.getPlayViewItemContainer().setWindowSerial(0);
			}else{
				windowStruct.getPlayViewItemContainer().setWindowSerial(-1);
			}
			windowStruct.getPlayViewItemContainer().setHaveLiveChannel(false);
		}
		// Single-window mode is set before measuring, so the shown window gets the full-width
		// size.
		mPlayViewGroup.setIsManyMode(false);
		measureWindows(mPlayViewGroup,mWindowStructList,mPlayViewGroup.isManyMode());
		
		mTimeBarFrameLayout = activity.findViewById(R.id.playback_controlbar);
		mTimeBar = activity.findViewById(R.id.timebar_control);
		
		mCapturePicToastFrame = activity.findViewById(R.id.playback_capturepic_toast_frame);
		mCapturePicToastText = mCapturePicToastFrame.findViewById(R.id.capture_pic_toast_txt);
		
		mPlayBackLandscapePopFrame = activity.findViewById(R.id.playback_landscape_pop_frame);
		mPlayBackLandscapeToolBar = mPlayBackLandscapePopFrame.findViewById(R.id.playback_landscape_toolbar);
		
		mLandscapeTimeBar = mPlayBackLandscapePopFrame.findViewById(R.id.landscape_timebar_control);
		
		// The landscape toolbar is asked to find its own subviews only after the toolbar view
		// itself has been found.
		mPlayBackLandscapeToolBar.findViews();
	}
	
	public LiveViewGroup getPlayViewGroup() {
		return this.mPlayViewGroup;
	}
	
	public void hideLandscapeToolbarFrame(){
		mPlayBackLandscapePopFrame.setVisibility(View.GONE);
	}
	
	public void showLandscapeToolbarFrame(){
		mPlayBackLandscapePopFrame.setVisibility(View.VISIBLE);
		initLandscapeControlbarPosition();
	}
	
	/**
	 * Sizes the toolbar's time bar frame to the toolbar's reported time bar width, then places the
	 * toolbar two thirds down the app height and centres it horizontally. Example: a 1920 px
	 * screen with a 1200 px toolbar gives a left margin of 360, and an app height of 1080 gives a
	 * top margin of 720. If the toolbar width is still 0, the left margin keeps its previous
	 * value.
	 */
	private void initLandscapeControlbarPosition(){
		int screenWidth = GlobalApplication.getInstance().getScreenWidth();
		int realHeight = GlobalApplication.getInstance().getAppHeight();
		
		LinearLayout frame = mPlayBackLandscapeToolBar.findViewById(R.id.playback_landscape_timebar_frame);
		LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams)frame.getLayoutParams();
		frameParams.width = mPlayBackLandscapeToolBar.getTimeBarWidth();
		frame.setLayoutParams(frameParams);
		
		int left = 0;
		int top = realHeight*2/3;
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)mPlayBackLandscapeToolBar.getLayoutParams();
		int controlbarWidth = mPlayBackLandscapeToolBar.getLandscapeWidth();
		if(controlbarWidth>0){
			left = (screenWidth-controlbarWidth)/2;
			p.leftMargin = left;
		}
		p.topMargin = top;
		mPlayBackLandscapeToolBar.setLayoutParams(p);
	}
	
	public void showPortraitTimeBar(){
		this.mTimeBarFrameLayout.setVisibility(View.VISIBLE);
	}
	
	public void hidePortraitTimeBar(){
		this.mTimeBarFrameLayout.setVisibility(View.GONE);
	}
	
	private void setListener(){
		mTimeBarCallBack = new TimeBar.TimePickedCallBack() {
			
			@Override
			public void onTimePickedCallback(Calendar calendar) {
				WindowStruct window = getCurrentWindowStruct();
				if (window.getTimeBarShowInfo().getFileSearch().getFileCount() > 0){
					if (window.getTimeBarShowInfo().getFileSearch().getFirstFileStartTime() != null) {
						Calendar firstStartTime = Calendar.getInstance();
						firstStartTime.setTime(window.getTimeBarShowInfo().getFileSearch().getFirstFileStartTime().getTime());
						if (calendar.before(firstStartTime)) {
							calendar.setTimeInMillis(firstStartTime.getTimeInMillis());
						}
					}
					if (window.getTimeBarShowInfo().getFileSearch().getLastFileStopTime() != null) {
						Calendar lastStopTime = Calendar.getInstance();
						lastStopTime.setTime(window.getTimeBarShowInfo().getFileSearch().getLastFileStopTime().getTime());
						if (calendar.after(lastStopTime)) {
							// A pick after the last stop time lands PLAYBACK_MOVE_BACK_TIME
							// milliseconds before that stop rather than exactly on it.
							calendar.setTimeInMillis(lastStopTime.getTimeInMillis() - PlayBackFinalInfo.PLAYBACK_MOVE_BACK_TIME);
						}
					}
					// The clamped time is stored on the window's time bar info before playback
					// restarts.
					window.getTimeBarShowInfo().setScrolllCalendar(calendar);
					
					SelectedItemInfo selectedItem = GlobalAppManager.getInstance().getPlayBackSelectedItem();
					if (selectedItem != null) {
						startUnitPlayBack(selectedItem, false);
					}
				}
			}
		};
		// Both time bars share one callback, so portrait and landscape picks behave the same.
		mTimeBar.setTimeBarCallback(this.mTimeBarCallBack);
		mLandscapeTimeBar.setTimeBarCallback(this.mTimeBarCallBack);
		
		mPlayViewGroup.setOnWindowLongClickListener(new LiveViewGroup.OnViewGroupTouchEventListener() {
			
			@Override
			public void onLongPressedMoveY(LiveViewItemContainer viewContainer) {
				int[] moveWindowLocation = new int[2];
				viewContainer.getWindowLayout().getLocationOnScreen(moveWindowLocation);
				// The flag is cleared on every move, so dragging back below the threshold disarms
				// deletion.
				mIsShouldDelete = false;
				boolean isLandscape = GlobalApplication.getInstance().isLandScape();
				if(isLandscape){
					int windowHeight = GlobalApplication.getInstance().getLiveWindowHeight();
					// In landscape the threshold is one fifth of a window height above the group
					// top. For example, a window height of 1000 puts it 200 px above the group
					// top.
					int moveHeight = windowHeight/5;
					if(moveWindowLocation[1]<(mLiveGroupLocation[1]-moveHeight)){
						mDeleteImageView.setBackgroundResource(R.drawable.delete);
						mDeleteImageView.getBackground().setAlpha(255);
						mIsShouldDelete = true;
					}else if(moveWindowLocation[1]>mOriginalWindowLocation[1]){
						mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
						mDeleteImageView.getBackground().setAlpha((int)(FIRST_ALPHA*255));
					}else{
						mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
						Drawable ico = mDeleteImageView.getBackground();
						float scale = (float)((moveWindowLocation[1]-(mLiveGroupLocation[1]-moveHeight))*1.0/(mOriginalWindowLocation[1]-(mLiveGroupLocation[1]-moveHeight)));
						ico.setAlpha((int)((1.0-scale*(1-FIRST_ALPHA))*255.0));
					}
				}else{
					if(moveWindowLocation[1]<mLiveGroupLocation[1]){
						mDeleteImageView.setBackgroundResource(R.drawable.delete);
						mDeleteImageView.getBackground().setAlpha(255);
						mIsShouldDelete = true;
					}else if(moveWindowLocation[1]>mOriginalWindowLocation[1]){
						mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
						mDeleteImageView.getBackground().setAlpha((int)(FIRST_ALPHA*255));
					}else{
						mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
						Drawable ico = mDeleteImageView.getBackground();
						float scale = (float)((moveWindowLocation[1]-mLiveGroupLocation[1])*1.0/(mOriginalWindowLocation[1]-mLiveGroupLocation[1]));
						ico.setAlpha((int)((1.0-scale*(1-FIRST_ALPHA))*255.0));
					}
				}
			}
			
			@Override
			public void onLongPressEnd() {
				// The delete area is hidden on every release. Deletion is a full stop only when
				// the last move left the window above the threshold.
				mDeleteLayout.setVisibility(View.GONE);
				if(mIsShouldDelete){
					deletePlayBackWindow(true);
				}
			}
			
			@Override
			public void onLongPress(LiveViewItemContainer viewContainer) {
				// The group and window positions recorded here are the reference points for every
				// later move. The icon starts faint, and the device vibrates for 100 ms.
				mPlayViewGroup.getLocationOnScreen(mLiveGroupLocation);
				viewContainer.getWindowLayout().getLocationOnScreen(mOriginalWindowLocation);
				mDeleteLayout.setVisibility(View.VISIBLE);
				mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
				mDeleteImageView.getBackground().setAlpha((int)(FIRST_ALPHA*255));
				VibrateUtil.vibrate(mPlayBackActivity, 100);
			}
			
			@Override
			public void onDoubleClick(int page, int currentSerial, boolean isMany, boolean isNeedStart) {
			}
		});
		
		// Every window gets the same refresh listener. It ignores which window was clicked and
		// restarts the globally selected item in window 0, reusing the current file list unless
		// that list is empty.
		for (WindowStruct windowStruct : mWindowStructList) {
			windowStruct.setOnRefreshClickListener(new OnRefreshClickListener() {
				@Override
				public void onReFresh(WindowStruct windowStruct) {
					SelectedItemInfo selectedItem = GlobalAppManager.getInstance().getPlayBackSelectedItem();
					if (selectedItem != null) {
						startUnitPlayBack(selectedItem, false);
					}
				}
			});
		}
		
	}
	
	public void startPlayBackFinish(WindowStruct window, DeviceInfo info, ChannelInfo channelInfo, boolean result, boolean isSearchFile) {
		// Acts only on a successful start that came with a new file search. Both time bars are
		// cleared, loaded with the file list and set to the first file's start time, and that time
		// is also stored as the last reported playback time.
		if (result){
			List<FileInfo> fileInfoList = window.getTimeBarShowInfo().getFileSearch().getFileList();
			if (isSearchFile) {
				if (this.mTimeBar != null){
					this.mTimeBar.reset();
					if (fileInfoList != null) {
						this.mTimeBar.addFileInfoList(fileInfoList);
						this.mTimeBar.setCurrentTime(fileInfoList.get(0).getStartTime());
						window.getTimeBarShowInfo().setSDKCallBackTime(fileInfoList.get(0).getStartTime());
					}
				}
				if (this.mLandscapeTimeBar != null) {
					mLandscapeTimeBar.reset();
					if (fileInfoList != null) {
						this.mLandscapeTimeBar.addFileInfoList(fileInfoList);
						this.mLandscapeTimeBar.setCurrentTime(fileInfoList.get(0).getStartTime());
						window.getTimeBarShowInfo().setSDKCallBackTime(fileInfoList.get(0).getStartTime());
					}
				}
			}
		}
	}
	
	public void deletePlayBackWindow(boolean isTotallyStop) {
		// Always removes window 0. The first action's channel is marked as having no playing file
		// before playback is stopped.
		WindowStruct window = mWindowStructList.get(0);
		
		if (window.getPlayBackActionVector() != null && window.getPlayBackActionVector().size() > 0) {
			PlayBackBaseAction action = window.getPlayBackActionVector().get(0);
			action.getChannel().setHavePlayFile(false);
		}
		mPlayBackActionControl.stopPlayBack(window);
		window.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
		window.getPlayViewItemContainer().getWindowInfoText().setText("");
		window.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
		
		// A full stop clears both time bars, the global selection, the file search results and the
		// live-channel flag. Otherwise a resume point RESUME_PLAYBACK_TIME before the last
		// reported playback time is stored for a later restart.
		if (isTotallyStop){
			mTimeBar.reset();
			mLandscapeTimeBar.reset();
			GlobalAppManager.getInstance().setPlayBackSelectedItem(null);
			window.getTimeBarShowInfo().getFileSearch().reset();
			window.getPlayViewItemContainer().setHaveLiveChannel(false);
		} else {
			window.getTimeBarShowInfo().setScrolllCalendarByCallBack(window.getTimeBarShowInfo().getSDKCallBackTime() - PlayBackFinalInfo.RESUME_PLAYBACK_TIME);
		}
		// Sound and enlarge are turned off in both toolbars and zoom is disabled, whichever kind
		// of stop this is.
		mPlayBackActivity.getToolbar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
		this.getLandscapeToolbar().getSoundButton().setSelected(false);
		mPlayBackActivity.getToolbar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE, false);
		this.getLandscapeToolbar().getEnlargeButton().setSelected(false);
		window.getPlayViewItemContainer().getCustomScrollView().setZoom(false);
	}
	
	/**
	 * 启动回放：寻找对应的设备和通道，文件列表为空时强制搜索文件
	 * @param selectedItem  选中的设备和通道
	 */
	public void startUnitPlayBack(SelectedItemInfo selectedItem, boolean isSearchFile) {
		DeviceInfo device = null;
		ChannelInfo channel = null;
		// The first device with a matching ID ends the scan even when none of its channels match.
		// A missing device or channel then leads to a full delete.
		for(DeviceInfo d : GlobalAppManager.getInstance().getDeviceList()){
			if(d.getID() == selectedItem.getDeviceID()){
				device = d;
				for(ChannelInfo c : d.getSourceChannelList()){
					if(c.getChannelType() == selectedItem.getChannelType()
							&& c.getChannelNo() == selectedItem.getChannelNo()){
						channel = c;
						break;
					}
				}
				break;
			}
		}
		if (device != null && channel != null) {
			WindowStruct window = mWindowStructList.get(0);
			// An empty file list forces a search, overriding the caller's false.
			if (window.getTimeBarShowInfo().getFileSearch().getFileCount() < 1) {
				isSearchFile = true;
			}
			mPlayBackActionControl.openPlayBack(window, device, channel, isSearchFile);
		} else {
			deletePlayBackWindow(true);
		}
	}
	
	public void measureWindows() {
		// Re-measures with the group's current mode, for example after the orientation changes.
		measureWindows(mPlayViewGroup, mWindowStructList, mPlayViewGroup.isManyMode());
	}
	
	private void measureWindows(LiveViewGroup viewGroup, ArrayList<WindowStruct> windowStructList, boolean isManyMode) {
		ArrayList<WindowStruct> shownWindowStructList = new ArrayList<WindowStruct>();
		for (WindowStruct windowStruct : windowStructList) {
			// A serial above -1 marks a shown window. A shown window with no live channel keeps
			// its surface, text and refresh icon blank. A hidden window is set to GONE.
			if(windowStruct.getPlayViewItemContainer().getWindowSerial() > -1){
				windowStruct.getPlayViewItemContainer().setVisibility(View.VISIBLE);
				shownWindowStructList.add(windowStruct);
				if(!windowStruct.getPlayViewItemContainer().isHaveLiveChannel()){
					windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
					windowStruct.getPlayViewItemContainer().getWindowInfoText().setText("");
					windowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
				}
			}else{
				windowStruct.getPlayViewItemContainer().setVisibility(View.GONE);
				windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
				windowStruct.getPlayViewItemContainer().getWindowInfoText().setText("");
			}
		}
		
		int screenCount = 0;
		if(isManyMode){
			for (int i = 0; i < shownWindowStructList.size(); i++) {
				WindowStruct windowStruct = shownWindowStructList.get(i);
				int windowSerial = windowStruct.getPlayViewItemContainer().getWindowSerial();
				// Many mode puts four windows on each screen in a 2x2 grid. Example: serial 5
				// gives screen 1, row 0, column 1.
				int screenIndex = windowSerial / 4;
				int rowIndex = ((windowSerial % 4) / 2);
				int columnIndex = ((windowSerial % 4) % 2);
				windowStruct.getPlayViewItemContainer().setScreenIndex(screenIndex);
				windowStruct.getPlayViewItemContainer().setRowIndex(rowIndex);
				windowStruct.getPlayViewItemContainer().setColumnIndex(columnIndex);
			}
			// Integer division: 3 shown windows give a count of 1, and 7 give 2.
			screenCount = (shownWindowStructList.size() + 1) / 4;
		}
		else{
			for (int i = 0; i < shownWindowStructList.size(); i++) {
				WindowStruct windowStruct = shownWindowStructList.get(i);
				int windowSerial = windowStruct.getPlayViewItemContainer().getWindowSerial();
				// Single mode gives each window its own screen, indexed by its serial.
				windowStruct.getPlayViewItemContainer().setScreenIndex(windowSerial);
				windowStruct.getPlayViewItemContainer().setRowIndex(0);
				windowStruct.getPlayViewItemContainer().setColumnIndex(0);
			}
			screenCount = shownWindowStructList.size();
		}
		
		boolean isTablet = GlobalApplication.getInstance().isTablet();
		boolean isLandScape = GlobalApplication.getInstance().isLandScape();
		int screenWidth = GlobalApplication.getInstance().getScreenWidth();
		int realHeight = GlobalApplication.getInstance().getAppHeight();
		int titlebarHeight = GlobalApplication.getInstance().getTitlebarHeight();
		int controlbarHeight = GlobalApplication.getInstance().getControlbarHeight();
		int toolbarHeight = GlobalApplication.getInstance().getToolbarHeight();
		int leftPadding = GlobalApplication.getInstance().getLiveRect().left;
		int rightPadding = GlobalApplication.getInstance().getLiveRect().right;
		int topPadding = GlobalApplication.getInstance().getLiveRect().top;
		int bottomPadding = GlobalApplication.getInstance().getLiveRect().bottom;
		int surfaceFramePadding = GlobalApplication.getInstance().getSurfaceFramePadding();
		int windowSpace = GlobalApplication.getInstance().getWindowSpace();
		int windowOSDHeight = GlobalApplication.getInstance().getWindowInfoHeight();
		
		int windowWidth = screenWidth;
		int windowHeight = realHeight;
		int surfaceWidth = 0;
		int surfaceHeight = 0;
		// In portrait the surface is the window width minus frame padding and spacing on both
		// sides, with height at 3/4 of that width. Example: width 1080, no side padding, frame
		// padding 4 and spacing 2 give a 1068x801 surface and a window height of 801 + OSD height
		// + 12.
		if(!isLandScape){
			if(isManyMode){
				windowWidth = ((screenWidth - leftPadding - rightPadding)/2);
				surfaceWidth = windowWidth - surfaceFramePadding * 2 - windowSpace * 2;
				surfaceHeight = (int) ((double)surfaceWidth * 3 / 4);
				windowHeight = surfaceHeight + windowOSDHeight + (surfaceFramePadding + windowSpace) * 2;
			}else{
				windowWidth = screenWidth - leftPadding - rightPadding;
				surfaceWidth = windowWidth - surfaceFramePadding * 2 - windowSpace * 2;
				surfaceHeight = (int) ((double)surfaceWidth * 3 / 4); 
				windowHeight =  surfaceHeight + windowOSDHeight + (surfaceFramePadding + windowSpace) * 2;
			}
		}else{
			if(isManyMode){
				windowWidth = screenWidth / 2;
				surfaceWidth = windowWidth - surfaceFramePadding * 2 - windowSpace * 2;
				windowHeight = realHeight/2;
				surfaceHeight = windowHeight - windowOSDHeight - surfaceFramePadding * 2 - windowSpace * 2;
			}else{
				windowWidth = screenWidth;
				surfaceWidth = windowWidth - surfaceFramePadding * 2 - windowSpace * 2;
				windowHeight = realHeight;
				surfaceHeight = windowHeight - windowOSDHeight - surfaceFramePadding * 2 - windowSpace * 2;
			}
		}
		viewGroup.setLiveWindowWidth(windowWidth);
		viewGroup.setLiveWindowHeight(windowHeight);
		// The window size is also published globally, where the landscape long-press handler reads
		// the window height for its delete threshold.
		GlobalApplication.getInstance().setLiveWindowWidth(windowWidth);
		GlobalApplication.getInstance().setLiveWindowHeight(windowHeight);
		for(int windowCount = 0;windowCount < viewGroup.getChildCount();windowCount++){
			LiveViewItemContainer liveitem = (LiveViewItemContainer)viewGroup.getChildAt(windowCount);
			int windowSerial = getSerialByView(liveitem);
			// Only shown windows are resized. The frame, surface and flash overlay share the
			// surface size, and the info text gets only its width.
			if(windowSerial >= 0){
				liveitem.getWindowLayout().invalidate();
				
				FrameLayout windowFrame = liveitem.findViewById(R.id.liveview_playwindow_frame);
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) windowFrame.getLayoutParams();
				p.width = surfaceWidth;
				p.height = surfaceHeight;
				windowFrame.setLayoutParams(p);
				
				CustomSurfaceView surfaceView = liveitem.findViewById(R.id.liveview_surfaceview);
				LinearLayout.LayoutParams surfaceParams = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
				surfaceParams.width = surfaceWidth;
				surfaceParams.height = surfaceHeight;
				surfaceView.setLayoutParams(surfaceParams);
				
				ImageView flashView = liveitem.findViewById(R.id.liveview_flash_imageview);
				FrameLayout.LayoutParams flashParams = (FrameLayout.LayoutParams) flashView.getLayoutParams();
				flashParams.width = surfaceWidth;
				flashParams.height = surfaceHeight;
				flashView.setLayoutParams(flashParams);
				
				TextView textview = liveitem.findViewById(R.id.liveview_liveinfo_textview);
				LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textview.getLayoutParams();
				textParams.width = surfaceWidth;
				textview.setLayoutParams(textParams);
			}
		}
		// The screen count is set, and a layout requested, after every child's size has been
		// updated.
		viewGroup.setScreenCount(screenCount);
		viewGroup.requestLayout();
	}
	
	private int getSerialByView(LiveViewItemContainer liveitem){
		// Matches by identity. A child missing from the list gets -1 and is treated like a hidden
		// window.
		for (WindowStruct windowStruct : mWindowStructList) {
			if (windowStruct.getPlayViewItemContainer() == liveitem) {
				return windowStruct.getPlayViewItemContainer().getWindowSerial();
			}
		}
		return -1;
	}
	
	public WindowStruct getCurrentWindowStruct() {
		// Requires a non-empty list, so the view group must have at least one child.
		return mWindowStructList.get(0);
	}

	public PlayBackPlayControl getPlayControl() {
		return mPlayBackActionControl;
	}
	
	public void requestShotPicture() {
		WindowStruct window = this.getCurrentWindowStruct(); 
		// Nothing happens unless window 0 is playing.
		if (window.getPlayBack().isPlaying()){
			if (isStillShotPic()) {
				// A shot is already flagged. If no reset is pending, one is scheduled for 3 s
				// later and nothing else is done. If a reset is pending, the request is ignored.
				if (!isJudgeActionRunning()) {
					setJudgeActionRunning(true);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setStillShotPicture(false);
							setJudgeActionRunning(false);
						}
					}, 3000);
					return;
				}
			} else {
				// The flag is set before the capture task starts, so taps arriving during the shot
				// fall into the branch above. The flash overlay slides for 300 ms alongside the
				// shutter sound.
				setStillShotPicture(true);
				mPlayBackActivity.new HandleTask(PlayBackActivity.PLAYBACK_TASK_ACTION.PICTURE_SHOT, window).execute(null, null, null);
				window.getPlayViewItemContainer().getFlashImageView().setVisibility(View.VISIBLE);
				ShotPicTranslateAnimation shotPic = new ShotPicTranslateAnimation(window.getPlayViewItemContainer().getFlashImageView(), mPlayViewGroup);
				shotPic.setDuration(300);
				window.getPlayViewItemContainer().getFlashImageView().startAnimation(shotPic);
				takePictureSound();
			}
		}
	}
	
	private void takePictureSound(){
		// Errors are only printed, so a failed sound never interrupts the snapshot. The raw
		// resource descriptor is closed once the data source has been set, and prepare runs
		// synchronously before start.
		try {
			// A fresh player is created on every shot and the previous one is released first. The
			// isPlaying check applies to the new, idle player.
			if (null != mMediaPlayer) {
				mMediaPlayer.release();
			}
			mMediaPlayer = new MediaPlayer();
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.reset();
			}
			
			AssetFileDescriptor fd = mPlayBackActivity.getResources().openRawResourceFd(R.raw.paizhao);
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
	
	public int requestPicShot(WindowStruct window) {
		// Returns 1 when the capture succeeded, 0 when it failed, and -1 when there is no external
		// storage directory, no window, no action, or nothing playing.
		File sdCard = Environment.getExternalStorageDirectory();
		if (sdCard != null && window != null && (window.getPlayBackActionVector().size() >= 1)) {
			if (window.getPlayBack().isPlaying()) {
				PlayBackBaseAction action = window.getPlayBackActionVector().get(0);
				
				String deviceName = action.getDevice().getName();
				int channelNo = action.getChannel().getChannelNo();
				// File names come from the first action's device name and channel number, and the
				// capture is made through that action's own window struct.
				String baseFileName = LocalFileUtils.getFormatedFileName(deviceName, channelNo);
				String captureFilePath = LocalFileUtils.getCaptureFileFullPath(baseFileName, true);
				String thumbnailsFilePath = LocalFileUtils.getThumbnailsFileFullPath(baseFileName, true);
				
				// The path is stored before capturing, so the toast shows it even when the capture
				// fails.
				this.mToastText = captureFilePath;
				return action.getWindowStruct().getPlayBack().capturePictrue(captureFilePath, thumbnailsFilePath) ? 1 : 0;
			}
			return -1;
		}
		return -1;
	}

	public void showCapturePicToastFrame() {
		// While a hide task is counting, only the text changes and the counter restarts, which
		// keeps the toast up for about another 3 s.
		if (this.mHideToastTaskRunning) {
			this.mCapturePicToastText.setText(this.mToastText);
			this.mToastCount = 0;
		} else {
			this.mToastCount = 0;
			this.mHideToastTaskRunning = true;
			this.mCapturePicToastFrame.setVisibility(View.VISIBLE);
			initToastFramePosition();
			this.mCapturePicToastText.setText(this.mToastText);
			new HideCapturePicToastTask().execute(null, null, null);
		}
	}
	
	private void initToastFramePosition(){
		int realHeight = GlobalApplication.getInstance().getAppHeight();
		// Top margin is one third of the app height, for example 640 for an app height of 1920.
		int top = realHeight/3;
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)mCapturePicToastFrame.getLayoutParams();
		p.topMargin = top;
		mCapturePicToastFrame.setLayoutParams(p);
	}
	
	private void hideCapturePicToastFrame() {
		this.mCapturePicToastFrame.setVisibility(View.GONE);
	}

	public boolean isJudgeActionRunning() {
		return mIsShotJudgeActionRunning;
	}

	public void setJudgeActionRunning(boolean isShotJudgeActionRunning) {
		this.mIsShotJudgeActionRunning = isShotJudgeActionRunning;
	}

	public void setStillShotPicture(boolean isShot) {
		this.mIsStillShotPic = isShot;
	}
	
	public boolean isStillShotPic(){
		return this.mIsStillShotPic;
	}
	
	/**
	 * Sleeps in 500 ms steps until the shared counter reaches 6, so the toast closes about 3 s
	 * after the last counter reset. The running flag is cleared on the worker thread, and the
	 * frame is hidden afterwards on the UI thread.
	 */
	private class HideCapturePicToastTask extends AsyncTask<Object, Object, Object> {
		
		@Override
		protected Object doInBackground(Object... params) {
			while (mToastCount < 6) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mToastCount++;
			}
			mHideToastTaskRunning = false;
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			hideCapturePicToastFrame();
		}
	};
	
	public PlayBackLandscapeToolBar getLandscapeToolbar(){
		return mPlayBackLandscapeToolBar;
	}
	
	public boolean isHaveWindowPlayBackPlaying() {
		// Checks every window in the list, not just window 0.
		for (WindowStruct window : mWindowStructList) {
			if (window.getPlayBack().isPlaying()) {
				return true;
			}
		}
		return false;
	}
	
	public TimeBar getTimeBar(){
		return mTimeBar;
	}

	public TimeBar getLandscapeTimeBar(){
		return mLandscapeTimeBar;
	}
	
	/**
	 * Polls window 0 every 500 ms and publishes its playback position. The on-screen time goes
	 * into a field that onProgressUpdate reads later on the UI thread.
	 */
	private class PlayBackSDKCallBack extends AsyncTask<Void, Integer, Boolean> {

		private boolean mIsRunning = true;
		private final int mSleepTime = 500;
		private Calendar mOSDTime;
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs until stopThread clears the flag. An interrupted sleep is only printed, and the
			// loop carries on.
			while (mIsRunning) {
				WindowStruct window = getCurrentWindowStruct();
				if (window.getPlayBack().isPlaying()) {
					int playbackPos = window.getPlayBack().getPlaybackPos();
					mOSDTime = window.getPlayBack().getOSDTime();
					// A null on-screen time is logged but still published with the position.
					if (mOSDTime == null) {
						CustomLog.printLogI(TAG, "getOSDTime null!");
					}
					this.publishProgress(playbackPos);
				}
				try {
					Thread.sleep(mSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int playbackPos = values[0];
			// Position 200 is ignored. 100 shows the finish text, and any other value moves both
			// time bars to the latest on-screen time.
			if (200 != playbackPos) {
				WindowStruct playbackWindowStruct = getCurrentWindowStruct();
				
				// 100: current file finished playing
				if (100 == playbackPos) {
					// The finish text is shown only while window 0 is still playing, is in PLAYING
					// status, has an action, and its channel reports playing.
					if (playbackWindowStruct != null && playbackWindowStruct.getPlayBack().isPlaying()) {
						if (playbackWindowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
							if (playbackWindowStruct.getPlayBackActionVector().size() != 0) {
								DeviceInfo device = playbackWindowStruct.getPlayBackActionVector().get(0).getDevice();
								ChannelInfo channel = playbackWindowStruct.getPlayBackActionVector().get(0).getChannel();
								if (device != null && channel != null && channel.isChannelPlaying()) {
									playbackWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(Utility.updateWindowTextPlayBackFinish(device, channel));
								}
							}
						}
					}
				} else {
					if (playbackWindowStruct != null && playbackWindowStruct.getPlayBack().isPlaying()) {
						if (playbackWindowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
							// Updates both time bars together and stores the time that
							// deletePlayBackWindow uses to compute the resume point.
							mTimeBar.setCurrentTime(mOSDTime);
							mLandscapeTimeBar.setCurrentTime(mOSDTime);
							playbackWindowStruct.getTimeBarShowInfo().setSDKCallBackTime(mOSDTime);
						}
					}
				}
			}
		}

		public void stopThread() {
			// Only the flag is cleared. The loop notices it at its next check, after the current
			// sleep.
			mIsRunning = false;
		}
		
		public boolean isRunning() {
			return mIsRunning;
		}
	}
}
