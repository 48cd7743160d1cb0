/*
 * Runs the playback screen. A bottom toolbar and a landscape control bar both send their buttons
 * to the same capture, record, pause/resume, sound, zoom and stop handlers, which act on the
 * current window held by PlayBackControl. Playback opens in onStart and on the screen-on
 * broadcast, using the selection stored in GlobalAppManager. It is torn down in onStop, in
 * onDestroy, on screen off and on an SDK exception. Results of opening and stopping come back
 * through an IPlayBackPlayListener, which sets the keep-screen-on state and the play/pause
 * buttons. Blocking SDK calls run in AsyncTasks whose results are applied to views on the main
 * thread.
 */
package com.elvoro.stealthmobile.playback;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.baseplay.BasePlayActivity;
import com.elvoro.stealthmobile.channelmanager.SelectedItemInfo;
import com.elvoro.stealthmobile.component.CustomScrollView;
import com.elvoro.stealthmobile.component.CustomToast;
import com.elvoro.stealthmobile.component.LandscapeToolbar;
import com.elvoro.stealthmobile.component.LiveViewGroup;
import com.elvoro.stealthmobile.component.LiveViewItemContainer;
import com.elvoro.stealthmobile.component.Toolbar;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.exception.SDKExceptionCallBackManager;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.global.IScreenStatusListener;
import com.elvoro.stealthmobile.realplay.WindowStruct;
import com.elvoro.stealthmobile.record.PlayBackRecordControl;
import com.elvoro.stealthmobile.util.ErrorManager;
import com.elvoro.stealthmobile.util.Utility;

import java.util.ArrayList;
import java.util.Vector;

public class PlayBackActivity extends BasePlayActivity
{
    /**
     * define
     */
    private static final String TAG = "PlayBackActivity";
    
    /**
     * enum
     */
    public enum PLAYBACK_TASK_ACTION
    {
        /**
         * The three jobs a HandleTask can run off the UI thread: a picture shot, or opening or
         * closing the window's sound.
         */
        PICTURE_SHOT, /**快照 */
        OPEN_PLAYBACK_VOICE, /**打开声音 */
        CLOSE_PLAYBACK_VOICE, /**关闭声音 */
    }
    
    /**
     * data
     */
    private boolean mIsUnLockScreen = false;
    /**
     * Kept from cancelLockScreen until onStop, so the same lock object that disabled the keyguard
     * is the one that re-enables it.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private SDKExceptionCallBackManager.SDKExceptionCallBackListener mExceptionListener;
    private IScreenStatusListener mScreenListener;
    /**
     * Bound to the main looper in onCreate, so work posted from SDK callbacks, such as the
     * exception listener below, runs on the UI thread; other classes get it through
     * getPlayBackHandler.
     */
    private Handler mHandler;
    private int mSubCount = 0;
    /**
     * Static, so the SDK calls of every HandleTask, across all instances of this activity, run one
     * at a time, even if the AsyncTask executor runs tasks in parallel.
     */
    private static final Object mHandleLock = new Object();
    
    private Toolbar mToolbar;
    private FrameLayout mBaseContentView;
    private RelativeLayout mPlayBackContainer;//中间试图
    @SuppressWarnings("unused")
    private boolean mHideTaskRunning = false;
    
    /**
     * table class
     */	
    private PlayBackControl mPlayBackControl;//回放控制类
    private PlayBackRecordControl mRecordControl;
    
    /**
     * @param savedInstanceState
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.playback_main);
        super.setTitle(R.string.kPlayback);
        mHandler = new Handler(getMainLooper());
        
        findViews();
        initToolBar();
        setListeners();

        // The listener is stored in a field so onDestroy can remove the same object; every message
        // code other than the one tested below is ignored.
        SDKExceptionCallBackManager.getInstance().setCallBackListener(mExceptionListener = new SDKExceptionCallBackManager.SDKExceptionCallBackListener()
        {
            
            @Override
            public void onException(int msgCode, int subMsgCode, int iLinkID)
            {
                // playback runtime error reported by the SDK
                if (32784 == msgCode)
                {
                    // Stopping playback and showing a toast touch views, so they are posted to the
                    // main-looper handler instead of running on the thread that delivered the
                    // callback.
                    mHandler.post(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            doStopPlay();
                            CustomToast.makeText(getBaseContext(),
                                R.string.kErrorPlaybackException,
                                Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
    
    /**
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        // The playback callback is opened before openPlayBack, and onStop closes it only after
        // deleting the window, so the callback is open for the whole visible period.
        mPlayBackControl.openPlayBackCallBack();
        cancelLockScreen();
        /*开启回放*/
        openPlayBack(getIntent());
        // openPlayBack reads this extra with a default of true, and clearing it makes every later
        // open of this intent pass false. For example, on the first start the extra is absent, so
        // sound is turned on and files are searched; after returning from the background, the
        // extra is false, so playback reopens with no file search and the sound flag is left as it
        // was.
        getIntent().putExtra("playback_need_open", false);
    }
    
    /**
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        // The keyguard turned off in onStart is turned on again while the screen is away.
        if (mIsUnLockScreen)
        {
            mKeyguardLock.reenableKeyguard();
            mIsUnLockScreen = false;
        }
        // The window is deleted with false here and on screen off, but with true in onDestroy and
        // doStopPlay.
        mPlayBackControl.deletePlayBackWindow(false);
        mPlayBackControl.closePlayBackCallBack();
    }
    
    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        // The screen and SDK exception listeners registered in setListeners and onCreate are
        // removed before the final deletion of the window and before super.onDestroy.
        GlobalApplication.getInstance().removeScreenBroadCastListener(mScreenListener);
        // A screen that set its own listener since keeps it.
        SDKExceptionCallBackManager.getInstance().removeCallBackListener(mExceptionListener);
        mPlayBackControl.deletePlayBackWindow(true);
        super.onDestroy();
    }
    
    /**
     * Updates the play/pause buttons: 0 none, 1 playing, 2 paused.
     * @param status
     */
    public void setPlayBackStatus(int status) {
    	// Statuses 0 and 1 both clear the selected state of the toolbar and landscape pause/play
    	// buttons, only 2 selects them, and any other value changes nothing. Callers pass 0 after
    	// a stop or a failed open, 1 after a successful open or resume, and 2 after a successful
    	// pause.
    	switch (status) {
		case 0:
			mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_PAUSE, false);
			mPlayBackControl.getLandscapeToolbar().getPausePlayButton().setSelected(false);
			break;
		case 1:
			mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_PAUSE, false);
			mPlayBackControl.getLandscapeToolbar().getPausePlayButton().setSelected(false);
			break;
		case 2:
			mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_PAUSE, true);
			mPlayBackControl.getLandscapeToolbar().getPausePlayButton().setSelected(true);
			break;
		default:
			break;
		}
    }
    
    /**
     * find all views
     */
    private void findViews()
    {
        mBaseContentView = findViewById(R.id.base_content);
        mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
        mBaseContentView.setPadding(0, 0, 0, 0);
        // PlayBackControl is built here, before initToolBar and setListeners run, because both
        // reach into it for the landscape toolbar, the play control and the view group.
        mPlayBackControl = new PlayBackControl(PlayBackActivity.this);
        mPlayBackContainer = findViewById(R.id.playback_view_container);
        mRecordControl = new PlayBackRecordControl(this);
    }
    
    /**
     * @param newConfig
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
       // Reads orientation and cached bar heights from GlobalApplication, then stores the new
       // screen width and app height back there before any measureWindows call in this method.
       boolean isLandScape = GlobalApplication.getInstance().isLandScape();
        boolean isTablet = GlobalApplication.getInstance().isTablet();
        int titleHeight = GlobalApplication.getInstance().getTitlebarHeight();
        int controlHeight = GlobalApplication.getInstance().getControlbarHeight();
        int toolbarHeight = GlobalApplication.getInstance().getToolbarHeight();
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
        int appHeight = Utility.getApplicationDisplayHeight(PlayBackActivity.this, isTablet, isLandScape);
        
		GlobalApplication.getInstance().setScreenWidth(screenWidth);
		GlobalApplication.getInstance().setAppHeight(appHeight);
        // The current window must exist at this point; the zoom limit of its scroll view is set
        // per orientation below.
        CustomScrollView customScrollView = mPlayBackControl.getCurrentWindowStruct().getPlayViewItemContainer().getCustomScrollView();
        
        if (isLandScape)
        {
			// Landscape goes fullscreen with a zoom limit of 2.0, hides the navigation bar, the
			// bottom toolbar and the portrait time bar, and stores an empty live rect, since the
			// container is made transparent with no padding.
			hideMenuBar();
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			customScrollView.setMaxScale(2.0f);
			mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
			mBaseContentView.setPadding(0, 0, 0, 0);
			
			super.setNavigationbarVisible(false);
			super.setToolbarVisible(false);
			
			/*自适应关键*/
            mPlayBackControl.hidePortraitTimeBar();
            
			mPlayBackContainer.setBackgroundResource(android.R.color.transparent);
			mPlayBackContainer.setPadding(0, 0, 0, 0);
			
			mBaseContentView.requestLayout();
			Rect padding = new Rect();
			GlobalApplication.getInstance().setLiveRect(padding);
			
			if (customScrollView.isZoom()) 
			{
			    mPlayBackControl.measureWindows();
            }
		} 
        else 
        {
			// Portrait leaves fullscreen, allows zoom up to 2.8, shows the bars and time bar
			// again, and restores the window background drawable, whose padding becomes the live
			// rect.
			mSubCount = 16;
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			customScrollView.setMaxScale(2.8f);
			mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
	        mBaseContentView.setPadding(0, 0, 0, 0);
			
			mPlayBackContainer.setBackgroundResource(R.drawable.liveview_view_bg);
			mBaseContentView.requestLayout();
			super.setNavigationbarVisible(true);
			super.setToolbarVisible(true);
			
			mPlayBackControl.showPortraitTimeBar();
			
			Rect padding = new Rect();
			GlobalApplication.getInstance().getResources()
			.getDrawable(R.drawable.liveview_view_bg).getPadding(padding);
			
			GlobalApplication.getInstance().setLiveRect(padding);
			if (customScrollView.isZoom()) 
			{
			    mPlayBackControl.measureWindows();
            }
		}

        // In portrait the bars take space from the app height. For example, with appHeight 1800,
        // title 120, toolbar 140 and control 100, the result is 1800 − 120 − 140 − 100 = 1440.
        // Landscape uses the full 1800, since those bars are hidden there.
        int allWindowContainerHeight;
        if (isLandScape)
        {
            allWindowContainerHeight = appHeight;
        } 
        else 
        {
            allWindowContainerHeight = appHeight - titleHeight - toolbarHeight - controlHeight;
        }

        GlobalApplication.getInstance().setAllWindowContainerHeight(
            allWindowContainerHeight);

        // Runs after the container height is stored; when the window is zoomed, measureWindows has
        // already run once in the branch above, before the height was updated.
        mPlayBackControl.measureWindows();

        super.onConfigurationChanged(newConfig);
    }
    

    /**
     * init and set bottom toolbar
     */
    private void initToolBar()
    {
        // The toolbar width comes from the screen width cached in GlobalApplication and its height
        // from the toolbar_height dimension; every button click goes to dispatchToolbarAction by
        // its action id.
        mToolbar = super.getToolbar();
        
        ArrayList<Toolbar.ItemData> itemDataList = new ArrayList<Toolbar.ItemData>();
        itemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.CAPTURE_PIC,
            R.drawable.liveview_capturepic_selector));
        itemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.RECORD,
            R.drawable.playback_record_selector));
        itemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.PLAY_PAUSE,
            R.drawable.playback_pause_selector));
        itemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.SOUND,
            R.drawable.liveview_sound_selector));
        itemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.STOP_ALL,
            R.drawable.liveview_stop_selector));
        itemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.ENLARGE,
            R.drawable.liveview_enlarge_selector));

        
        int width = GlobalApplication.getInstance().getScreenWidth();
        int height = (int) GlobalApplication.getInstance().getResources()
            .getDimension(R.dimen.toolbar_height);

        mToolbar.createToolbar(itemDataList, width, height);

        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener()
        {
            @Override
            public void onItemClick(Toolbar.ActionImageButton button)
            {
                dispatchToolbarAction(button.getItemData().getActionID());
            }
        };
        
        mToolbar.setOnItemsClickListener(listener);
    }
    
    /**
     * Runs the toolbar action while the current window is playing.
     */
    private void dispatchToolbarAction(Toolbar.ACTION_ENUM action)
    {
    	// Every action is ignored unless the current window is playing; for example, tapping sound
    	// or enlarge with nothing playing changes neither the window nor the buttons.
    	WindowStruct window = mPlayBackControl.getCurrentWindowStruct();
        boolean isPlaying = mPlayBackControl.getCurrentWindowStruct().getPlayBack().isPlaying();
        if (isPlaying)
        {
			switch (action) 
			{
			case CAPTURE_PIC:
				doCaptureAction();
				break;
				
			case RECORD:
				recordButtonAction();
				break;

			case STOP_ALL:
				doStopPlay();
				break;
				
			case PLAY_PAUSE:
				doPauseAction(window);
				break;
				
			case SOUND:
				doSoundAction(window);
				break;

			case ENLARGE:
				doEnlargeAction(window);
				break;

			default:
				break;
			}
		}
    }
    
    /**
     * Toggles zoom on the window's scroll view and keeps the toolbar and landscape enlarge buttons
     * in step; only leaving zoom remeasures the windows at once.
     */
    private void doEnlargeAction(WindowStruct window) {
    	// 通过当前选定 窗口 获取 CustomScrollView缩放功能
        CustomScrollView curScrollView = window.getPlayViewItemContainer()
            .getCustomScrollView();

        // 判断 ，若为放大 切换 到缩小
        if (curScrollView.isZoom()) {
            curScrollView.setZoom(false);
            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE, false);
            mPlayBackControl.getLandscapeToolbar().getEnlargeButton().setSelected(false);
            mPlayBackControl.measureWindows();
        } else {
        	// 切换 到 放大
            curScrollView.setZoom(true);
            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE, true);
            mPlayBackControl.getLandscapeToolbar().getEnlargeButton().setSelected(true);
        }
	}
    
    /**
     * Toggles the sound of the window.
     * @param window
     */
    private void doSoundAction(WindowStruct window) 
    {
        // The sound flag and both sound buttons change at once on the UI thread, and the SDK call
        // follows in a HandleTask, so the UI does not wait on the SDK.
        if (window.getPlayBack().isSoundOn()) 
        {
            window.getPlayBack().setSoundOn(false);
            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
            mPlayBackControl.getLandscapeToolbar().getSoundButton().setSelected(false);
            new HandleTask(
                    PLAYBACK_TASK_ACTION.CLOSE_PLAYBACK_VOICE, window)
                    .execute(null, null, null);
        } 
        else 
        {
            window.getPlayBack().setSoundOn(true);
            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, true);
            mPlayBackControl.getLandscapeToolbar().getSoundButton().setSelected(true);
            new HandleTask(
                PLAYBACK_TASK_ACTION.OPEN_PLAYBACK_VOICE, window).execute(
                null, null, null);
        }
    }
	

	/**
     * 功能：抓图
     */
    private void doCaptureAction()
    {
        // A missing card and too little free space show the same toast; a capture is requested
        // only when the card is usable and the free size meets the threshold.
        if (Utility.isSDCardViable())
        {
            // at least 56 MB must be free
            if (Utility.getSDCardRemainSize() < 58720256L)
            {
                CustomToast.makeText(getApplicationContext(),
                    R.string.kExternalStoragyInsufficientSpace,
                    Toast.LENGTH_SHORT).show();
            }
            else
            {
            	mPlayBackControl.requestShotPicture();
            }

        }
        else
        {
            CustomToast.makeText(getApplicationContext(),
                R.string.kExternalStoragyInsufficientSpace,
                Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * record button status
     */
    private void recordButtonAction()
    {
        // Checks again that the window is playing, then toggles recording through
        // PlayBackRecordControl based on the window's record manager; a window that is not playing
        // is left alone.
        WindowStruct window = mPlayBackControl.getCurrentWindowStruct();
        if (window.getPlayBack().isPlaying())
        {
            if (window.getPlayBack().getRecordManager().isRecording())
            {
            	mRecordControl.stopRecord(window);
            }
            else
            {
            	mRecordControl.openRecord(window);
            }
        }
    }
    
    /***
     * 暂停和恢复
     */
    private void doPauseAction(WindowStruct window)
    {
        // Pause
        if (PlayBack.STAT_PAUSE == window.getPlayBack()
            .getPlayBackStatus())
        {
            // The window's status picks the task: paused resumes and playing pauses, and any other
            // status does nothing. Each task reads the current window again when it runs.
            new ResumePlayTask().execute();
        }
        else if (PlayBack.STAT_PLAY == window.getPlayBack()
            .getPlayBackStatus())
        {
            new PausePlayTask().execute();
        }
    }
    
    /**
     * 退出 回放
     */
    private void doStopPlay()
    {
    	// Deletes the window with true, the same flag onDestroy uses.
    	mPlayBackControl.deletePlayBackWindow(true);
    }
    
    /**
     * Registers the button, playback, screen and gesture listeners.
     */
    private void setListeners()
    {
        // The title bar's right button opens channel selection.
        getRightButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gotoChannel();
            }
        });
        
        //设置回放播放过程中 监听 实现回调触发
        mPlayBackControl.getPlayControl().setOnPlayBackPlayListener(new IPlayBackPlayListener() 
        {
			@Override
			public void onStopPlayBackFinish( boolean isRemainTask,final WindowStruct window, final DeviceInfo device,
					final ChannelInfo channel, final boolean isNeedSearchFile) 
			{
				/**
				 * 
				 *1.isRemainTask ---重要 是否存在任务 
				 */
				/*新 操作窗口发生变化*/
				if (isRemainTask) 
				{
					// When isRemainTask is true, another open is pending, so it starts now with
					// the device, channel and search flag passed in. Otherwise playback has ended:
					// the screen-on flag is dropped only once no window is still playing, and the
					// buttons go back to status 0.
					mPlayBackControl.getPlayControl().openPlayBack(window, device, channel, isNeedSearchFile);
				}else {
					/*上一个窗口操作结束 关闭常亮*/
					if (!mPlayBackControl.isHaveWindowPlayBackPlaying()) 
					{//不存在继续解码就关闭
						cancleKeepScreenOn();
					}
					/*判断焦点窗口 设置状态*/
					setPlayBackStatus(0);
				}
			}

			@Override
			public void onOpenPlayBackFinish(boolean isSucess, final WindowStruct window,
					final DeviceInfo device, final ChannelInfo channel,
					boolean isNeedSearchFile) {
				// startPlayBackFinish runs for both success and failure, before the screen, sound,
				// zoom and status updates below.
				mPlayBackControl.startPlayBackFinish(window, device, channel, isSucess, isNeedSearchFile);
				if (isSucess) 
				{
					/**
					 * 回放成功 保持常亮 更新状态 更新 toolbar
					 */
					/*保持常亮*/
					keepScreenOn();
					/*更新声音工具*/
					if (window.getPlayBack().isSoundOn())
	                {
	                    mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, true);
	                    mPlayBackControl.getLandscapeToolbar().getSoundButton().setSelected(true);
	                }
					else
					{
	                    mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
	                    mPlayBackControl.getLandscapeToolbar().getSoundButton().setSelected(false);
					}
					/*更新重新局部 小图标*/
					if (window.getPlayViewItemContainer().getCustomScrollView()
	                        .isZoom())
	                {
	                	mPlayBackControl.measureWindows();
					}
					/*更新 回放状态*/
					setPlayBackStatus(1);
				}
				else
				{/*错误状态*/
					setPlayBackStatus(0);
					/*判断窗口 界面信息更新*/
					if (isNeedSearchFile) 
					{
						// A failed open that searched for files resets both time bars and hides
						// the refresh image; a failed open without a search leaves them as they
						// were.
						mPlayBackControl.getTimeBar().reset();
						mPlayBackControl.getLandscapeTimeBar().reset();
						window.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
					}
				}
			}    	
            
        });
        
        //新控制条监听
        mPlayBackControl.getLandscapeToolbar().setOnLandControlbarListener(new LandscapeToolbar.LandControlbarClickListener() {
			
			@Override
			public void landControlbarClick(View button) {
				// Applies the same playing-window guard as dispatchToolbarAction, but picks the
				// handler by the id of the clicked view.
				WindowStruct window = mPlayBackControl.getCurrentWindowStruct();
		        boolean isPlaying = mPlayBackControl.getCurrentWindowStruct().getPlayBack().isPlaying();
		        
		        if (isPlaying)
		        {
					switch (button.getId()) 
					{
					case R.id.playback_landscape_capture_button:/*Capture*/
						doCaptureAction();
						break;
						
					case R.id.playback_landscape_record_button:/*Record*/
						recordButtonAction();
						break;
						
					case R.id.playback_landscape_pause_play_button:/*Pause/Play*/
						doPauseAction(window);
						break;
						
					case R.id.playback_landscape_delete_all_button:/*DeleteAll*/
						doStopPlay();
						break;
						
					case R.id.playback_landscape_sound_button:/*Sound*/
						doSoundAction(window);
						break;

					case R.id.playback_landscape_enlarge_button:/*Enlarge*/
						doEnlargeAction(window);
						break;

					default:
						break;
					}
				}
			}
		});
		
        // 设置 activity 屏幕状态监听
        mScreenListener = new IScreenStatusListener()
        {
            @Override
            public void onStatusReceive(Context context, Intent intent)
            {
                // Registered with GlobalApplication below and removed in onDestroy; each broadcast
                // goes to onReceiveScreenBroadcastStatus.
                onReceiveScreenBroadcastStatus(context, intent);
            }
        };
        GlobalApplication.getInstance().addScreenBroadCastListener(
            mScreenListener);

        // 设置 滑动手势 GestureDetector
        WindowStruct curWindow = mPlayBackControl.getCurrentWindowStruct();
        // The gesture detector is attached only to the window that is current at setup time; a
        // confirmed single tap toggles the bars through showOrHide, the same as a single click
        // reported by the view group.
        if (null != curWindow)
        {
            CustomScrollView scrollView = curWindow.getPlayViewItemContainer()
                .getCustomScrollView();
            scrollView.setGestureDetector(new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener()
                {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e)
                    {
                        showOrHide();
                        return super.onSingleTapConfirmed(e);
                    }
                }));
        }
        
        // 设置窗口
        mPlayBackControl.getPlayViewGroup().setOnCurrentSelectedWindowListener(
            new LiveViewGroup.OnCurrentSelectedWindowListener()
            {
                // A change of the selected window needs no handling here.
                @Override
                public void onCurrentWindow(
                    LiveViewItemContainer liveViewItemContainer)
                {
                }
                
                @Override
                public void onWindowSingleClick()
                {
                    showOrHide();
                }
            });
    }
    
    /**
     * cancel lock screen
     */
    private void cancelLockScreen()
    {
        // The keyguard is disabled and sensor orientation is requested together, once per start;
        // mIsUnLockScreen stays true until onStop re-enables the keyguard and clears it.
        if (!mIsUnLockScreen)
        {
            // The keyguard is turned off at most once per start, guarded by mIsUnLockScreen;
            // onStop turns it on again.
            KeyguardManager keyguardManager = (KeyguardManager) PlayBackActivity.this.getSystemService(Context.KEYGUARD_SERVICE);
            mKeyguardLock = keyguardManager.newKeyguardLock(TAG);
            mKeyguardLock.disableKeyguard();
			
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            
            mIsUnLockScreen = true;
        }
    }
    
    /**
     * open the channel selection
     */
    private void gotoChannel()
    {
        Intent i = new Intent();
        i.setClass(this, PlayBackChannelActivity.class);
        
        PlayBackActivity.this.startActivity(i, false);
    }
    
    public Handler getPlayBackHandler()
    {
        return mHandler;
    }
    
    /**
     * 处理屏幕亮灭事件
     * 
     * @param context
     * @param intent
     */
    private void onReceiveScreenBroadcastStatus(Context context, Intent intent)
    {
        // On screen on, playback reopens with the activity's intent, so after the first onStart
        // has cleared the extra, it reopens with no file search. On screen off, the window is
        // deleted only while the activity is not stopped, since onStop has already deleted it
        // otherwise.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
        {
            PlayBackActivity.this.openPlayBack(this.getIntent());
        }
        
        else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
            && !PlayBackActivity.this.isActivityStop())
        {
            mPlayBackControl.deletePlayBackWindow(false);
        }
    }
    
    /**
     * @return
     */
    public PlayBackControl getPlayBackControl()
    {
        return mPlayBackControl;
    }
    
    /**
     * 开启回放
     * 
     * @param i
     */
    private void openPlayBack(Intent i)
    {
        // With no stored selection nothing is opened. When a file search is requested, sound is
        // turned on before the start, so the success callback lights the sound buttons.
        SelectedItemInfo selected = GlobalAppManager.getInstance()
            .getPlayBackSelectedItem();
        if (null != selected)
        {
            boolean isNeedSearchFile = i.getBooleanExtra("playback_need_open",
                true);
            if (isNeedSearchFile)
            {
                mPlayBackControl.getCurrentWindowStruct().getPlayBack()
                    .setSoundOn(true);
            }
            mPlayBackControl.startUnitPlayBack(selected, isNeedSearchFile);
            // The container is marked as having a channel only after the start has been requested.
            mPlayBackControl.getCurrentWindowStruct()
                .getPlayViewItemContainer().setHaveLiveChannel(true);
        }
    }
    
    @Override
    protected void hideLandscapebar()
    {
        // The landscape toolbar frame is always hidden, but showLandscapebar shows it only in
        // landscape, so in portrait the bar stays hidden.
        mPlayBackControl.hideLandscapeToolbarFrame();
        super.hideLandscapebar();
    }
    
    @Override
    protected void showLandscapebar()
    {
        boolean isLandscape = GlobalApplication.getInstance().isLandScape();
        if (isLandscape)
        {
            mPlayBackControl.showLandscapeToolbarFrame();
            super.showLandscapebar();
        }
    }
    
    /**
     * async picture shot and sound switch
     */
    public class HandleTask extends AsyncTask<Object, Object, Object>
    {
        /**
         * Set once in the constructor and read in both doInBackground and onPostExecute to choose
         * the branch.
         */
        private PLAYBACK_TASK_ACTION action;
        /**
         * The window captured when the task was created, so later changes of the current window do
         * not redirect this task.
         */
        private WindowStruct mWindow;
        
        public HandleTask(PLAYBACK_TASK_ACTION action, WindowStruct wdStruct)
        {
            this.action = action;
            mWindow = wdStruct;
        }
        
        @Override
        protected Object doInBackground(Object... params)
        {
            // All three SDK calls share the static lock, so two toggles in a row cannot overlap in
            // the SDK.
            synchronized (mHandleLock)
            {
                switch (action)
                {
                    case PICTURE_SHOT:
                    	// A result of 1 returns true so onPostExecute shows the capture frame; any
                    	// other result falls through to null, which shows nothing. The still-shot
                    	// flag is cleared whatever the result.
                    	int result = mPlayBackControl.requestPicShot(mWindow);
                    	mPlayBackControl.setStillShotPicture(false);
						if (1 == result) 
						{
							return true;
						}
						break;
						
					case OPEN_PLAYBACK_VOICE:
						/*需要做一次判断 一半异步处理 避免出错*/
						if (mWindow.getPlayBack().isPlaying() && mWindow.getPlayBack().isSoundOn()) 
						{
							mWindow.getPlayBack().openSound();
						}
						break;
						
					case CLOSE_PLAYBACK_VOICE:
						// Closing runs with no check, so it is harmless if sound was already off.
						mWindow.getPlayBack().stopSound();
						break;

					default:
						break;
				}
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Object result)
        {
            // Only a picture shot has a follow-up on the main thread; the sound actions end in
            // doInBackground.
            switch (action)
            {
                case PICTURE_SHOT:
                	if (Boolean.TRUE.equals(result)) 
                	{
						mPlayBackControl.showCapturePicToastFrame();
					}
                	break;

				default:
					break;
			}
        }
    }
    
    /***
     * 暂停回放
     */
    private class PausePlayTask extends AsyncTask<Void, Integer, Integer>
    {
        @Override
        protected void onPreExecute()
        {
        	
        }
        
        @Override
        protected Integer doInBackground(Void... params)
        {
            // Returns 0 on success, or ErrorManager's last error code on failure, so onPostExecute
            // treats any non-zero value as an error.
            boolean ret = mPlayBackControl.getCurrentWindowStruct()
                .getPlayBack().pause();
            return (ret ? 0 : ErrorManager.getInstace()
                .getLastError());
        }
        
        @Override
        protected void onPostExecute(Integer result)
        {
            // The device and channel of the window's first playback action make up the caption.
            // With an empty vector, neither the caption nor the button state changes, even after a
            // successful pause.
            Vector<PlayBackBaseAction> vector = mPlayBackControl
                .getCurrentWindowStruct().getPlayBackActionVector();
            if (vector.size() > 0)
            {
                DeviceInfo device = vector.get(0).getDevice();
                ChannelInfo channel = vector.get(0).getChannel();
                String info = Utility.playBackText(device, channel);
                if (result != 0)
                {
                    // On failure the caption becomes the base text plus the error string in
                    // parentheses, and the buttons keep their state.
                    mPlayBackControl.getCurrentWindowStruct()
                        .getPlayViewItemContainer().getWindowInfoText()
                        .setText(
                            info + " " + "(" + ErrorManager.getErrorString(result) + ")");
                }
                else
                {
                    // On success the pausing text is appended to the caption and the buttons move
                    // to status 2.
                    String pause = GlobalApplication.getInstance()
                        .getResources().getString(R.string.kPausing);
                    mPlayBackControl.getCurrentWindowStruct()
                        .getPlayViewItemContainer().getWindowInfoText()
                        .setText(info + " " + pause);
                    
                    setPlayBackStatus(2);
                }
            }
        }
    }
    
    /**
     * 恢复回放
     */
    private class ResumePlayTask extends AsyncTask<Void, Integer, Integer>
    {
        @Override
        protected void onPreExecute()
        {
        	
        }
        
        @Override
        protected Integer doInBackground(Void... params)
        {
            // Mirrors PausePlayTask: 0 means the resume succeeded, and any other value is
            // ErrorManager's last error code.
            boolean result = mPlayBackControl.getCurrentWindowStruct()
                .getPlayBack().resume();
            return (result ? 0 : ErrorManager.getInstace()
                .getLastError());
        }
        
        @Override
        protected void onPostExecute(Integer result)
        {
            Vector<PlayBackBaseAction> vector = mPlayBackControl
                .getCurrentWindowStruct().getPlayBackActionVector();
            if (vector.size() > 0)
            {
                DeviceInfo device = vector.get(0).getDevice();
                ChannelInfo channel = vector.get(0).getChannel();
                String info = Utility.playBackText(device, channel);
                if (result != 0)
                {
                    mPlayBackControl.getCurrentWindowStruct()
                        .getPlayViewItemContainer().getWindowInfoText()
                        .setText(
                            info + " " + "(" + ErrorManager.getErrorString(result) + ")");
                }
                else
                {
                    // On success the caption goes back to the base text, dropping the pausing
                    // suffix added by PausePlayTask, and the buttons return to status 1.
                    mPlayBackControl.getCurrentWindowStruct()
                        .getPlayViewItemContainer().getWindowInfoText()
                        .setText(info);
                    setPlayBackStatus(1);
                }
            }
        }
    }
}
