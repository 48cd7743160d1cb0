/*
 * Runs the live-view screen. It builds the live, alarm, PTZ, voice-talk, quality and record
 * controllers, connects them to the portrait toolbar and the landscape control bar, and keeps both
 * bars' button states in step with the selected window. Play-control callbacks report when a live
 * starts or stops; the open callback changes panels only when it concerns the selected window.
 * Lifecycle calls, screen on/off broadcasts and the forced-restart extra all go through
 * applicationVisibleAction, which either saves the selection and stops every live or reopens or
 * replays lives on the main-thread handler. Device work runs in AsyncTask subclasses that apply
 * their results on the UI thread. Opening PTZ, quality or alarm first leaves enlarged mode and
 * closes the other panels.
 */
package com.elvoro.stealthmobile.realplay;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hikvision.netsdk.HCNetSDK;
import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.baseplay.BasePlayActivity;
import com.elvoro.stealthmobile.channelmanager.LiveViewChannelActivity;
import com.elvoro.stealthmobile.channelmanager.SelectedChannelManager;
import com.elvoro.stealthmobile.channelmanager.SelectedItemInfo;
import com.elvoro.stealthmobile.cloudmessage.CloudUtil;
import com.elvoro.stealthmobile.cloudmessage.NetWorkManager;
import com.elvoro.stealthmobile.component.AlarmScrollBar.AlarmItemData;
import com.elvoro.stealthmobile.component.AlarmScrollBar.AlarmItemType;
import com.elvoro.stealthmobile.component.CustomScrollView;
import com.elvoro.stealthmobile.component.CustomToast;
import com.elvoro.stealthmobile.component.LandscapeToolbar.LandControlbarClickListener;
import com.elvoro.stealthmobile.component.LiveViewGroup.OnCurrentSelectedWindowListener;
import com.elvoro.stealthmobile.component.LiveViewItemContainer;
import com.elvoro.stealthmobile.component.PTZPopFrame;
import com.elvoro.stealthmobile.component.PTZPopFrame.OnArrowActionListener;
import com.elvoro.stealthmobile.component.PTZPopFrame.OnZoomActionListener;
import com.elvoro.stealthmobile.component.Toolbar;
import com.elvoro.stealthmobile.component.Toolbar.ACTION_ENUM;
import com.elvoro.stealthmobile.component.Toolbar.ActionImageButton;
import com.elvoro.stealthmobile.component.Toolbar.ItemData;
import com.elvoro.stealthmobile.devicemanager.ChannelInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.devicemanager.DeviceManager;
import com.elvoro.stealthmobile.devicemanager.LoginDevicesAsyncTask;
import com.elvoro.stealthmobile.exception.SDKExceptionCallBackManager;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.global.IScreenStatusListener;
import com.elvoro.stealthmobile.quality.QualityControl;
import com.elvoro.stealthmobile.quality.QualityControl.CurStreamInfo;
import com.elvoro.stealthmobile.quality.QualityControl.OnQualityButtonClickListener;
import com.elvoro.stealthmobile.realplay.LiveControl.OnDeleteWindowLiveListener;
import com.elvoro.stealthmobile.realplay.PTZControl.OnPTZActionListener;
import com.elvoro.stealthmobile.realplay.WindowStruct.WindowStatusEnum;
import com.elvoro.stealthmobile.record.LiveViewRecordControl;
import com.elvoro.stealthmobile.sysconfig.CheckUpdates;
import com.elvoro.stealthmobile.util.CustomLog;
import com.elvoro.stealthmobile.util.FinalInfo;
import com.elvoro.stealthmobile.util.NetStatusUtil;
import com.elvoro.stealthmobile.util.Utility;
import com.elvoro.stealthmobile.voiceTalk.VoiceTalkControl;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 实时预览界面.
 */
public class RealPlayActivity extends BasePlayActivity {
    /**
     * Also used as the name of the keyguard lock that cancelLockScreen creates.
     */
    public static final String TAG = "RealPlayActivity";
    /**
     * window serial.
     */
    public static final String BROADCAST_WINDOW_SERIAL = "window_serial";
    /**
     * quality type.
     */
    public static final String BROADCAST_QUALITY_TYPE = "quality_type";
    /**
     * check activity is running.
     */
    public static boolean mIsRunning = false;
    /**
     * Static, so the background work of every HandleTask, from any instance of this activity, runs
     * one task at a time under this lock; for example, a capture and a talk start cannot run at
     * the same moment.
     */
    private static final Object mHandleLock = new Object();
    /**
     * Progress dialog that doExit shows while logout runs in the background; the exit task's
     * onPostExecute cancels it.
     */
    private ProgressDialog mExitdialog;
    private FrameLayout mBaseContentView;
    private RelativeLayout mLiveGroupContainer;
    private RelativeLayout mControlbar;
    private LiveViewRecordControl mRecordControl;
    private PTZControl mPTZControl;
    private AlarmControl mAlarmControl;
    private LiveControl mLiveControl;
    private QualityControl mQualityControl;
    private VoiceTalkControl mVoiceTalkControl;

    private SelectedChannelManager mSelectedChannelManager;
    private boolean mIsFinishLogin = false;

    /**
     * Main-looper handler, also handed to GlobalApplication. Live reopen, the exit dialog and the
     * delayed PTZ commands are posted here, so they run on the UI thread in the order they were
     * posted.
     */
    private Handler mHandler;
    private int mLoginIndex = 0;
    /**
     * True when PTZ was opened while the grid showed several windows and was collapsed to one.
     * Closing PTZ, opening quality or alarm, or closeAllControl uses this flag to switch the grid
     * back with doubleClick and then clears it.
     */
    private boolean mIsPrePTZMany = false;
    private IScreenStatusListener mScreenListener;
    private Toolbar mToolbar;
    /**
     * Each arrow event overwrites this with its isNeedDelay value. DelayPTZDirectionRunnable sends
     * its command only while it is still true, so a later undelayed event cancels every pending
     * delayed one.
     */
    private boolean mIsNeedDoDelayPTZ;
    /**
     * Number of delayed arrow runnables still pending. Each runnable lowers it by one, and only
     * the runnable that finds it at 1 sends a command, so a burst of presses ends in a single late
     * command.
     */
    private int mArrowDelayCount = 0;
    /**
     * Debounce count for the zoom buttons. Each tap sends a start at once and posts a stop, and
     * only the stop that finds this count at 1 is sent. Two taps within ACTION_ZOOM_TIME raise it
     * to 2: the first stop only lowers it to 1 and the second sends the stop.
     */
    private int mZoomCount = 0;
    /**
     * Tells onStart whether this is the launch start, which opens the last lives and logs in to
     * devices, or a later start after the screen was hidden.
     */
    private boolean mIsFirstOnStart = true;
    /**
     * Guards cancelLockScreen, so the keyguard is disabled and sensor orientation requested once
     * per activity instance.
     */
    private boolean mIsUnLockScreen = false;
    /**
     * Snapshot of the global selection, taken when the screen is hidden. applicationVisibleAction
     * compares its size with the current selection to choose between reopening the first screen
     * and replaying.
     */
    private ArrayList<SelectedItemInfo> mLastSelectedList = new ArrayList<SelectedItemInfo>();
    /**
     * Mirrors the "real_play" preference; true while the first-run guide still has to be shown and
     * recorded as seen.
     */
    private boolean mIsFirstGoToLive = true;
    /**
     * guide view.
     */
    private RelativeLayout mGuideRealPlayFrame;
    /**
     * guide button goto main menu.
     */
    private ImageView mGuideButtonMainMenu;
    /**
     * guide button goto channel.
     */
    private ImageView mGuideButtonGotoChannel;

    /**
     * live task actions.
     */
    public static enum LIVE_TASK_ACTION {
        /**
         * still pic shot action.
         */
        PICTURE_SHOT,
        /**
         * open live voice action.
         */
        OPEN_LIVE_VOICE,
        /**
         * close live voice action.
         */
        CLOSE_LIVE_VOICE,
        /**
         * open two way talk action.
         */
        OPEN_TWOWAY_VOICE_TALK,
        /**
         * close two way talk action.
         */
        CLOSE_TWOWAY_VOICE_TALK
    }

    /**
     * Initializes the views, the live controls and their listeners.
     * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class is set up first; findViews below calls its getToolbar and setTitle.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.live_activity);
        //init handler
        mHandler = new Handler(getMainLooper());
        // Publishes this activity's UI-thread handler through GlobalApplication.
        GlobalApplication.getInstance().setHandler(mHandler);

        //init views
        findViews();

        //check update
        startCheckUpdateTask();

        // Kept for doExit, which calls reCreateAllSelected on it in the background before the
        // database is closed.
        mSelectedChannelManager = GlobalAppManager.getInstance().getSelectedChannelManager();

        // The controllers are created after findViews, because the listeners that setListener
        // attaches to them use mToolbar, which findViews sets. They must also exist before
        // setListener runs, since it registers listeners on every one of them.
        mLiveControl = new LiveControl(this);
        mAlarmControl = new AlarmControl(this);
        mPTZControl = new PTZControl(this);
        mVoiceTalkControl = new VoiceTalkControl(this);
        mQualityControl = new QualityControl(this);
        mRecordControl = new LiveViewRecordControl(this);

        // Marks the coming onStart as the launch start, which opens the saved selection and starts
        // the device login.
        setIsFirstOnStart(true);

        //init listeners in liveview layout 
        setListener();

        // The landscape tool frame starts hidden; showLandscapebar shows it only in landscape.
        mLiveControl.hideLandscapeToolbarFrame();

        // Shows the first-run guide unless the "real_play" preference has already been cleared.
        showLiveGuide();

        // Disables the keyguard and allows sensor rotation; the mIsUnLockScreen guard makes this
        // happen once.
        cancelLockScreen();

        //init cloud message
        initCloudMessage();

        mIsRunning = true;
    }

    /**
     * @see Activity#onStart()
     */
    @Override
    protected void onStart() {
        // First start: the saved channels are opened if the selection is not empty. The device
        // login is then posted, so it starts after the current UI work finishes.
        if (isFirstOnStart()) {
            openLastLive();
            setIsFirstOnStart(false);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    new LoginDevicesAsyncTask(null, true).execute(null, null, null);
                }
            });
        } else {
            // Another screen can ask for a fresh start through the "need_restart_live" extra.
            // Panels are closed, page 0 is shown, the first screen is reopened on the handler, the
            // paused state is cleared, and the extra is reset so that a later start does not
            // repeat this.
            if (getIntent().getBooleanExtra("need_restart_live", false)) {
                closeAllControl();
                mLiveControl.getLiveViewGroup().setCurrentPage(0);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLiveControl.openFirstScreenLive();
                    }
                });
                mLiveControl.setWaittingResumeStatus(false);
                setStopResumeButtonStatus();
                getIntent().putExtra("need_restart_live", false);
            } else if (!mLiveControl.isWaittingResumeStatus()) {
                // Otherwise lives resume, unless the user paused them with the stop button; paused
                // lives stay stopped until the button resumes them.
                applicationVisibleAction(true);
            }
        }
        super.onStart();
    }

    /**
     * @see Activity#onStop()
     * */
    @Override
    protected void onStop() {
        // Saves the selection, then stops every live and closes all panels when the activity is
        // hidden, so the next onStart can decide between replaying and reopening.
        applicationVisibleAction(false);
        super.onStop();
    }

    /**
     * @see Activity#onDestroy()
     * */
    @Override
    protected void onDestroy() {
        // Removes the listener added in setListener, so screen broadcasts stop reaching this
        // activity once it is destroyed.
        GlobalApplication.getInstance().removeScreenBroadCastListener(mScreenListener);
        super.onDestroy();
    }

    /**
     * @see Activity#onConfigurationChanged(Configuration)
     * */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The cached screen width and app height in GlobalApplication are refreshed first; the bar
        // heights read here go into the container height computed further down.
        super.hideMenuBar();
        boolean isTablet = GlobalApplication.getInstance().isTablet();
        int titleHeight = GlobalApplication.getInstance().getTitlebarHeight();
        int controlHeight = GlobalApplication.getInstance().getControlbarHeight();
        int toolbarHeight = GlobalApplication.getInstance().getToolbarHeight();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int appHeight = Utility.getApplicationDisplayHeight(this, isTablet,
                GlobalApplication.getInstance().isLandScape());

        GlobalApplication.getInstance().setScreenWidth(screenWidth);
        GlobalApplication.getInstance().setAppHeight(appHeight);
        boolean isLandScape = GlobalApplication.getInstance().isLandScape();
        // The selected window's scroll view gets a different zoom limit per orientation: 2.0 in
        // landscape and 2.8 in portrait.
        CustomScrollView customScrollView = mLiveControl.getCurrentWindow().getPlayViewItemContainer()
                .getCustomScrollView();
        if (isLandScape) {
            customScrollView.setMaxScale(2.0f);
            // Landscape uses a fullscreen window with no title bar, toolbar or control bar and no
            // padding, so the video fills the display; the live rect is an empty Rect with all
            // edges zero.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
            mBaseContentView.setPadding(0, 0, 0, 0);
            super.setNavigationbarVisible(false);
            super.setToolbarVisible(false);
            mControlbar.setVisibility(View.GONE);
            mLiveGroupContainer.setBackgroundResource(android.R.color.transparent);
            mLiveGroupContainer.setPadding(0, 0, 0, 0);
            mBaseContentView.requestLayout();

            Rect padding = new Rect();
            GlobalApplication.getInstance().setLiveRect(padding);
            // Hiding the guide here also records it as seen, because hideLiveGuide writes the
            // preference; rotating to landscape therefore ends the first-run guide.
            hideLiveGuide();
            // An enlarged window is measured again for the new size.
            if (customScrollView.isZoom()) {
                mLiveControl.measureWindows();
            }
        } else {
            // Portrait restores the bars, the page indicator and the framed background. The live
            // rect takes the padding of the liveview_view_bg drawable, so the windows sit inside
            // that frame.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            customScrollView.setMaxScale(2.8f);

            mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
            mBaseContentView.setPadding(0, 0, 0, 0);
            super.setNavigationbarVisible(true);
            super.setToolbarVisible(true);
            mControlbar.setVisibility(View.VISIBLE);

            mLiveControl.showPageIndicator();

            mLiveGroupContainer.setBackgroundResource(R.drawable.liveview_view_bg);
            mBaseContentView.requestLayout();

            Rect padding = new Rect();
            GlobalApplication.getInstance().getResources()
                    .getDrawable(R.drawable.liveview_view_bg).getPadding(padding);
            GlobalApplication.getInstance().setLiveRect(padding);
            showLiveGuide();
            // The landscape control bar is collapsed when leaving landscape, so it does not come
            // back expanded on the next rotation.
            if (mLiveControl.getLandscapeControlbar().isControlBarExpanded()) {
                mLiveControl.getLandscapeControlbar().expandedControl(false);
            }
            if (customScrollView.isZoom()) {
                mLiveControl.measureWindows();
            }
        }

        // refresh windows container height.
        int allWindowContainerHeight;
        // For example, with appHeight 1200, title 80, toolbar 100 and control bar 60, the window
        // group gets 960 px in portrait; landscape gives it all 1200.
        if (isLandScape) {
            allWindowContainerHeight = appHeight;
        } else {
            allWindowContainerHeight = appHeight - titleHeight - toolbarHeight - controlHeight;
        }
        GlobalApplication.getInstance().setAllWindowContainerHeight(allWindowContainerHeight);

        // Redraws the PTZ, alarm and quality panels from their open flags in the layout for the
        // new orientation, moves the popup panels, then measures all windows.
        showConfigChangeControlViews(isLandScape);
        mPTZControl.upDatePopPanelMargin(isLandScape);
        mQualityControl.upDatePopPanelMargin(isLandScape);
        mLiveControl.measureWindows();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * set listener.
     */
    private void setListener() {
        // The right title button opens the channel picker.
        getRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoChannel();
            }
        });
        // Taps on the portrait toolbar go through dispatchToolbarAction, which passes isLandscape
        // false to the panel actions.
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {
            @Override
            public void onItemClick(ActionImageButton button) {
                dispatchToolbarAction(button.getItemData().getActionID());
            }
        };
        mToolbar.setOnItemsClickListener(listener);

        // Runs when another window becomes selected. The bars show one window's state at a time,
        // so every button and panel state is rebuilt here from the new window.
        mLiveControl.getLiveViewGroup().setOnCurrentSelectedWindowListener(
                new OnCurrentSelectedWindowListener() {
                    @Override
                    public void onCurrentWindow(LiveViewItemContainer item) {
                        WindowStruct window = mLiveControl.getCurrentWindow();
                        boolean isLandscape = GlobalApplication.getInstance().isLandScape();
                        // An open alarm panel follows the selection: it is reloaded for a playing
                        // window and closed for one that is not playing.
                        if (mAlarmControl.isAlarmOpen()) {
                            if (!window.getRealPlay().isPlaying()) {
                                closeAlarm(isLandscape);
                            } else {
                                doOpenAlarm(isLandscape);
                            }
                        }

                        // Zero-channel playback disables PTZ and sound on both bars. It is
                        // detected only for a window that is marked PLAYING, is actually playing
                        // and has a queued action; every other state enables both buttons.
                        boolean isZeroChannelPlay = false;
                        if (window.getWindowStatus() == WindowStatusEnum.PLAYING
                                && window.getRealPlay().isPlaying()
                                && window.getLiveActionVector().size() > 0) {
                            ChannelInfo c = window.getLiveActionVector().get(0).getChannel();
                            if (c.getChannelType() == FinalInfo.CHANNEL_TYPE_ZERO) {
                                isZeroChannelPlay = true;
                            }
                        }
                        if (isZeroChannelPlay) {
                            mToolbar.setActionImageButtonEnable(ACTION_ENUM.PTZ, false);
                            mLiveControl.getLandscapeControlbar().getPtzButton().setEnabled(false);
                            mToolbar.setActionImageButtonEnable(ACTION_ENUM.SOUND, false);
                            mLiveControl.getLandscapeControlbar().getSoundButton().setEnabled(false);
                        } else {
                            mToolbar.setActionImageButtonEnable(ACTION_ENUM.PTZ, true);
                            mLiveControl.getLandscapeControlbar().getPtzButton().setEnabled(true);
                            mToolbar.setActionImageButtonEnable(ACTION_ENUM.SOUND, true);
                            mLiveControl.getLandscapeControlbar().getSoundButton().setEnabled(true);
                        }

                        //check voice
                        if (window.getRealPlay().isPlaying() && window.getRealPlay().isSoundOn()) {
                            requestOpenLiveVoice();
                            mToolbar.setActionImageButtonSelected(ACTION_ENUM.SOUND, true);
                            mLiveControl.getLandscapeControlbar().getSoundButton().setSelected(true);
                        } else {
                            mLiveControl.requestCloseLiveVoice(window);
                            mToolbar.setActionImageButtonSelected(ACTION_ENUM.SOUND, false);
                            mLiveControl.getLandscapeControlbar().getSoundButton().setSelected(false);
                        }

                        //voice talk button
                        upDateVoiceTalkButtonStatus();

                        //quality view
                        if (mQualityControl.isQuaityOpen()) {
                            if (!window.getRealPlay().isPlaying()) {
                                closeQuality(isLandscape);
                            } else {
                                openQuality(isLandscape);
                            }
                        }

                        //get channel ability.
                        if (window.getWindowStatus() == WindowStatusEnum.PLAYING
                                && window.getLiveActionVector().size() > 0) {
                            DeviceInfo d = window.getLiveActionVector().get(0).getDevice();
                            ChannelInfo c = window.getLiveActionVector().get(0).getChannel();
                            new GetAbilityCompressTask(window, d, c).execute(null, null, null);
                        }
                        //update record button status 
                        mRecordControl.updateRecordButtonStatus();
                    }

                    @Override
                    public void onWindowSingleClick() {
                        // A single tap on a window toggles the bars through showOrHide.
                        showOrHide();
                    }
                });
        mLiveControl.setOnDeleteWindowLiveListener(new OnDeleteWindowLiveListener() {
            @Override
            public void onDeleteWindowLive(WindowStruct newSelectedW, boolean isLastWindow) {
                // Same refresh as onCurrentWindow, for the window selected after a live was
                // deleted; here the PLAYING status alone sets newWindowPlaying.
                boolean newWindowPlaying;
                //toolbar status
                if (newSelectedW.getWindowStatus() == WindowStatusEnum.PLAYING) {
                    newWindowPlaying = true;
                } else {
                    newWindowPlaying = false;
                }
                boolean isZeroChannelPlay = false;
                if (newSelectedW.getWindowStatus() == WindowStatusEnum.PLAYING
                        && newSelectedW.getRealPlay().isPlaying()
                        && newSelectedW.getLiveActionVector().size() > 0) {
                    ChannelInfo c = newSelectedW.getLiveActionVector().get(0).getChannel();
                    if (c.getChannelType() == FinalInfo.CHANNEL_TYPE_ZERO) {
                        isZeroChannelPlay = true;
                    }
                }
                if (isZeroChannelPlay) {
                    mToolbar.setActionImageButtonEnable(ACTION_ENUM.PTZ, false);
                    mLiveControl.getLandscapeControlbar().getPtzButton().setEnabled(false);
                    mToolbar.setActionImageButtonEnable(ACTION_ENUM.SOUND, false);
                    mLiveControl.getLandscapeControlbar().getSoundButton().setEnabled(false);
                } else {
                    mToolbar.setActionImageButtonEnable(ACTION_ENUM.PTZ, true);
                    mLiveControl.getLandscapeControlbar().getPtzButton().setEnabled(true);
                    mToolbar.setActionImageButtonEnable(ACTION_ENUM.SOUND, true);
                    mLiveControl.getLandscapeControlbar().getSoundButton().setEnabled(true);
                }

                //toolbar sound button
                if (newWindowPlaying && newSelectedW.getRealPlay().isSoundOn()) {
                    requestOpenLiveVoice();
                    mToolbar.setActionImageButtonSelected(ACTION_ENUM.SOUND, true);
                    mLiveControl.getLandscapeControlbar().getSoundButton().setSelected(true);
                } else {
                    mLiveControl.requestCloseLiveVoice(newSelectedW);
                    mToolbar.setActionImageButtonSelected(ACTION_ENUM.SOUND, false);
                    mLiveControl.getLandscapeControlbar().getSoundButton().setSelected(false);
                }

                boolean isLandscape = GlobalApplication.getInstance().isLandScape();

                //need update alarm 
                if (mAlarmControl.isAlarmOpen()) {
                    if (newWindowPlaying) {
                        doOpenAlarm(isLandscape);
                    } else {
                        //the selected window is empty: its alarms are gone with the deleted one
                        closeAlarm(isLandscape);
                    }
                }
                //need update quality popframe
                if (mQualityControl.isQuaityOpen()) {
                    if (newWindowPlaying) {
                        openQuality(isLandscape);
                    } else {
                        closeQuality(isLandscape);
                    }
                }

                // update voice talk button.
                upDateVoiceTalkButtonStatus();

            }

            @Override
            public void onDeleteAllWindowLive() {
            }
        });

        mLiveControl.getPlayControl().setOnPlayActionListener(
                new ILivePlayListener() {
                    @Override
                    public void onStopLiveFinish(boolean isRemainTask, WindowStruct window, DeviceInfo device,
                            ChannelInfo channel) {
                        // isRemainTask means another live is queued for this window, so it is
                        // opened at once instead of the stop being finished.
                        if (isRemainTask) {
                            mLiveControl.getPlayControl().openLivePlay(window, device, channel);
                        } else {
                            // Keep-screen-on is dropped only when no window plays. The paused
                            // state is cleared when the selection is empty, because there would be
                            // nothing to resume.
                            if (!mLiveControl.isHaveWindowLivePlaying()) {
                                cancleKeepScreenOn();
                            }
                            if (GlobalAppManager.getInstance().getSelectedList().size() <= 0) {
                                mLiveControl.setWaittingResumeStatus(false);
                            }
                            setStopResumeButtonStatus();
                        }
                    }

                    @Override
                    public void onOpenLiveFinish(boolean isSuccess, WindowStruct window, DeviceInfo device,
                            ChannelInfo channel) {
                        // Any successful open keeps the screen on, whichever window it was for.
                        if (isSuccess) {
                            keepScreenOn();
                        }
                        WindowStruct currentWindow = mLiveControl.getCurrentWindow();
                        // Window serials are compared so that the result for a background window
                        // leaves the selected window's bars and panels unchanged.
                        if (window.getPlayViewItemContainer().getWindowSerial() == currentWindow
                                .getPlayViewItemContainer().getWindowSerial()) {
                            boolean isLandscape = GlobalApplication
                                    .getInstance().isLandScape();
                            if (isSuccess) {
                                if (mAlarmControl.isAlarmOpen()) {
                                    doOpenAlarm(isLandscape);
                                }
                            } else {
                                if (mAlarmControl.isAlarmOpen()) {
                                    closeAlarm(isLandscape);
                                }
                            }

                            // update voice button status
                            if (isSuccess) {
                                // A successful open on a non-zero channel enables PTZ and turns
                                // sound on by default. A zero channel gets both buttons disabled
                                // and sound deselected.
                                if (channel.getChannelType() != FinalInfo.CHANNEL_TYPE_ZERO) {
                                    mToolbar.setActionImageButtonEnable(ACTION_ENUM.PTZ, true);
                                    mLiveControl.getLandscapeControlbar().getPtzButton().setEnabled(true);
                                    mToolbar.setActionImageButtonEnable(ACTION_ENUM.SOUND, true);
                                    mToolbar.setActionImageButtonSelected(ACTION_ENUM.SOUND, true);
                                    mLiveControl.getLandscapeControlbar().getSoundButton().setEnabled(true);
                                    mLiveControl.getLandscapeControlbar().getSoundButton().setSelected(true);
                                    requestOpenLiveVoice();
                                } else {
                                    mToolbar.setActionImageButtonEnable(ACTION_ENUM.PTZ, false);
                                    mLiveControl.getLandscapeControlbar().getPtzButton().setEnabled(false);
                                    mToolbar.setActionImageButtonEnable(ACTION_ENUM.SOUND, false);
                                    mToolbar.setActionImageButtonSelected(ACTION_ENUM.SOUND, false);
                                    mLiveControl.getLandscapeControlbar().getSoundButton().setEnabled(false);
                                    mLiveControl.getLandscapeControlbar().getSoundButton().setSelected(false);
                                }
                                mLiveControl.measureWindows();
                            } else {
                                // After a failed open, PTZ and sound are enabled but sound is not
                                // selected.
                                mToolbar.setActionImageButtonEnable(ACTION_ENUM.PTZ, true);
                                mLiveControl.getLandscapeControlbar().getPtzButton().setEnabled(true);
                                mToolbar.setActionImageButtonEnable(ACTION_ENUM.SOUND, true);
                                mToolbar.setActionImageButtonSelected(ACTION_ENUM.SOUND, false);
                                mLiveControl.getLandscapeControlbar().getSoundButton().setEnabled(true);
                                mLiveControl.getLandscapeControlbar().getSoundButton().setSelected(false);
                            }

                            //need update quality popframe
                            if (isSuccess) {
                                if (mQualityControl.isQuaityOpen()) {
                                    openQuality(isLandscape);
                                }
                            } else {
                                if (mQualityControl.isQuaityOpen()) {
                                    closeQuality(isLandscape);
                                }
                            }

                            // A successful open also disables the keyguard, if that has not
                            // already happened for this instance.
                            if (isSuccess) {
                                cancelLockScreen();
                            }
                            invalidate();
                        }
                    }
                });

        // When a live with two-way talk has to stop, CloseTwoWayTalkAndStopLivePlayTask closes the
        // talk and stops the live off the UI thread.
        mLiveControl.getPlayControl().setOnTwoWayTalkListener(new ICloseTwoWayTalkListener() {
            @Override
            public void onClostTwoWayTalkAndStopLive(WindowStruct window) {
                new CloseTwoWayTalkAndStopLivePlayTask(window).execute(null, null, null);
            }
        });

        mPTZControl.setOnPTZActionListener(new OnPTZActionListener() {
            @Override
            public void onPTZAction(int iCommandID, int iStopFlag, int iSpeed) {
                WindowStruct currentWindow = mLiveControl.getCurrentWindow();
                // PTZ commands apply only when the selected window is playing; otherwise the event
                // is dropped.
                if (currentWindow.getRealPlay().isPlaying()) {
                    // Stop flag 1 is the stop half of a press; the zoom listener below sends 0 to
                    // start and posts 1 to stop. Stops for zoom, focus and iris are sent only when
                    // PTZControl's matching ...OpenSucc flag is true. All other stops and all
                    // starts are sent straight away.
                    if (1 == iStopFlag) {
                        boolean isNeedDo = true;
                        switch (iCommandID) {
                        case PTZControl.ZOOM_IN:
                        case PTZControl.ZOOM_OUT:
                            isNeedDo = mPTZControl.isZoomOpenSucc();
                            break;
                        case PTZControl.FOCUS_NEAR:
                        case PTZControl.FOCUS_FAR:
                            isNeedDo = mPTZControl.isFoucsOpenSucc();
                            break;
                        case PTZControl.IRIS_OPEN:
                        case PTZControl.IRIS_CLOSE:
                            isNeedDo = mPTZControl.isApertureOpenSucc();
                            break;
                        default:
                            break;
                        }
                        if (isNeedDo) {
                            mPTZControl.ptzAction(iCommandID, iStopFlag, iSpeed, currentWindow);
                        }
                    } else {
                        mPTZControl.ptzAction(iCommandID, iStopFlag, iSpeed, currentWindow);
                    }
                    // Zoom commands also play the focal-length animation with the same stop flag.
                    if (PTZControl.ZOOM_IN == iCommandID || iCommandID == PTZControl.ZOOM_OUT) {
                        currentWindow.getPlayViewItemContainer().showFocalLengthAnimation(iStopFlag, iCommandID);
                    }
                }
            }

            @Override
            public void onPTZPresetAction(int iCommandID, int index) {
                WindowStruct currentWindow = mLiveControl.getCurrentWindow();
                if (currentWindow.getRealPlay().isPlaying()) {
                    mPTZControl.ptzPresetAction(iCommandID, index, currentWindow);
                }
            }
        });
        OnArrowActionListener arrowActionListener = new OnArrowActionListener() {
            @Override
            public void onArrawAction(int position, int speed, int iStopFlag, boolean isNeedDelay) {
                // Each arrow event records whether it wants a delay; an undelayed event clears the
                // flag, so pending delayed runnables send nothing.
                setNeedDoDealyPTZ(isNeedDelay);
                WindowStruct currentWindow = mLiveControl.getCurrentWindow();

                // Manual movement first closes an active auto mode.
                if (mPTZControl.isAutoOpen()) {
                    mPTZControl.doCloseAuto();
                }
                int iCommandID;
                iCommandID = PTZControl.getActionIdByPosition(position);
                // Delayed events are counted and posted to run after PTZ_DELAY_SPACE. An undelayed
                // event sends its command and shows the arrow animation at once.
                if (isNeedDelay) {
                    mArrowDelayCount++;
                    mHandler.postDelayed(new DelayPTZDirectionRunnable(iCommandID, iStopFlag, speed,
                            currentWindow, position), PTZPopFrame.PTZ_DELAY_SPACE);
                } else {
                    mPTZControl.ptzAction(iCommandID, iStopFlag, speed, currentWindow);
                    currentWindow.getPlayViewItemContainer().showArrowAnimation(iStopFlag, position);
                }
            }
        };

        OnZoomActionListener zoomActionListener = new OnZoomActionListener() {
            @Override
            public void onZoomAction(boolean isAdd) {
                WindowStruct curWindow = mLiveControl.getCurrentWindow();
                if (mPTZControl.isAutoOpen()) {
                    mPTZControl.doCloseAuto();
                }
                // Each tap is a timed pulse: a start now and a stop after ACTION_ZOOM_TIME.
                // mZoomCount merges overlapping pulses so that only the last stop is sent.
                if (isAdd) {
                    //start zoom in
                    mPTZControl.ptzAction(PTZControl.ZOOM_IN, 0, PTZControl.PTZ_SPEED, curWindow);
                    curWindow.getPlayViewItemContainer().showFocalLengthAnimation(0, PTZControl.ZOOM_IN);
                    //stop zoom in
                    mZoomCount++;
                    mHandler.postDelayed(new DealyPTZZoomRunnable(
                            PTZControl.ZOOM_IN, 1, PTZControl.PTZ_SPEED, curWindow), PTZPopFrame.ACTION_ZOOM_TIME);
                } else {
                    //start zoom out
                    mPTZControl.ptzAction(PTZControl.ZOOM_OUT, 0, PTZControl.PTZ_SPEED, curWindow);
                    curWindow.getPlayViewItemContainer().showFocalLengthAnimation(0, PTZControl.ZOOM_OUT);
                    //stop zoom out
                    mZoomCount++;
                    mHandler.postDelayed(new DealyPTZZoomRunnable(
                            PTZControl.ZOOM_OUT, 1, PTZControl.PTZ_SPEED, curWindow), PTZPopFrame.ACTION_ZOOM_TIME);
                }
            }
        };
        // Every window's PTZ frame gets the same arrow and zoom listeners, and they act on
        // whichever window is current when the event arrives. Each frame also gets a tap detector
        // that toggles the bars.
        for (WindowStruct window : mLiveControl.getWindowStructList()) {
            window.getPlayViewItemContainer().getPTZControlFrame().setOnArrowActionListener(arrowActionListener);
            window.getPlayViewItemContainer().getPTZControlFrame().setOnZoomActionListener(zoomActionListener);
            window.getPlayViewItemContainer().getPTZControlFrame()
                    .setGestureDetector(new GestureDetector(this, new SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            showOrHide();
                            return super.onSingleTapConfirmed(e);
                        }
                    }));
        }

        // Each window's scroll view also toggles the bars, but only on a confirmed single tap, so
        // a double tap does not toggle them.
        for (WindowStruct window : mLiveControl.getWindowStructList()) {
            window.getPlayViewItemContainer().getCustomScrollView()
                    .setGestureDetector(new GestureDetector(this, new SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            showOrHide();
                            return super.onSingleTapConfirmed(e);
                        }
                    }));
        }

        // Landscape bar buttons map to the same actions as the toolbar, with isLandscape true. The
        // PTZ and quality back buttons reuse those toggles to close their panels.
        mLiveControl.getLandscapeControlbar().setOnControlbarClickListener(
                new LandControlbarClickListener() {

                    @Override
                    public void landControlbarClick(View bt) {
                        switch (bt.getId()) {
                        case R.id.landscape_liveview_capture_button:
                            mLiveControl.requestLiveShotPicture();
                            break;
                        case R.id.landscape_liveview_ptz_button:
                            ptzButtonAction(true);
                            break;
                        case R.id.landscape_liveview_quality_button:
                            qualityButtonAction(true);
                            break;
                        case R.id.landscape_liveview_voicetalk_button:
                            voiceTalkButtonAction();
                            break;
                        case R.id.landscape_liveview_sound_button:
                            soundButtonAction();
                            break;
                        case R.id.landscape_liveview_record_button:
                            recordButtonAction();
                            break;
                        case R.id.landscape_liveview_alarm_button:
                            alarmButtonAction(true);
                            break;
                        case R.id.landscape_liveview_delete_button:
                            closeAllButtonAction();
                            break;
                        case R.id.landscape_liveview_enlarge_button:
                            enlargeButtonAction(true);
                            break;
                        case R.id.landscape_liveview_ptz_bar_back:
                            ptzButtonAction(true);
                            break;
                        case R.id.landscape_liveview_quality_back_button:
                            qualityButtonAction(true);
                            break;
                        default:
                            break;
                        }
                    }
                });

        mQualityControl.setPortraitQualityButtonClickListener(new OnQualityButtonClickListener() {

            @Override
            public void onPortraitQualityButtonClickListener(View v) {
                // Handles the quality buttons from both bars. A level is set only when the
                // channel's ability supports it, and picking a preset level also closes the custom
                // frame.
                WindowStruct curWindow = mLiveControl.getCurrentWindow();
                ChannelInfo channel = curWindow.getLivePlayingChannelInfo();
                if (channel != null) {
                    // The playing channel is replaced by DeviceManager's current instance of it
                    // before its ability is read.
                    channel = DeviceManager.getCurrentChannel(channel);
                    switch (v.getId()) {
                    case R.id.landscape_liveview_quality_clear_button:
                    case R.id.quality_clear_button:
                        if (channel.getAbilityAndStreamInfo().isAbilitySupportClear()) {
                            setQualityAction(FinalInfo.QUALITY_TYPE_CLEAR, null);
                            if (mQualityControl.isCustomOpen()) {
                                mQualityControl.showCustomPopFrame(false);
                                mQualityControl.setIsCustomOpen(false);
                            }
                        }
                        break;
                    case R.id.landscape_liveview_quality_balance_button:
                    case R.id.quality_balance_button:
                        if (channel.getAbilityAndStreamInfo().isAbilitySupportBalance()) {
                            setQualityAction(FinalInfo.QUALITY_TYPE_BALANCE, null);
                            if (mQualityControl.isCustomOpen()) {
                                mQualityControl.showCustomPopFrame(false);
                                mQualityControl.setIsCustomOpen(false);
                            }
                        }
                        break;
                    case R.id.landscape_liveview_quality_fluent_button:
                    case R.id.quality_fluent_button:
                        if (channel.getAbilityAndStreamInfo().isAbilitySupportFluent()) {
                            setQualityAction(FinalInfo.QUALITY_TYPE_FLUENT, null);
                            if (mQualityControl.isCustomOpen()) {
                                mQualityControl.showCustomPopFrame(false);
                                mQualityControl.setIsCustomOpen(false);
                            }
                        }
                        break;
                    case R.id.landscape_liveview_quality_custom_button:
                    case R.id.quality_custom_button:
                        if (channel.getAbilityAndStreamInfo().isAbilitySupportCustom()) {
                            // The custom button toggles its frame; opening the frame fills the
                            // custom list for the current window and channel.
                            if (mQualityControl.isCustomOpen()) {
                                mQualityControl.showCustomPopFrame(false);
                                mQualityControl.setIsCustomOpen(false);
                            } else {
                                mQualityControl.showCustomPopFrame(true);
                                mQualityControl.setIsCustomOpen(true);
                                mQualityControl.initCustomListData(curWindow, channel);
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        });

        mQualityControl.setCustomSetButtonListener(new QualityControl.OnCustomSetButtonClickListener() {
            @Override
            public void onCustomSetButtonClick(WindowStruct window, ChannelInfo channel,
                    CurStreamInfo streamInfo) {
                // Level 3 is the custom level; streamInfo carries the custom stream settings that
                // setQualityAction passes on to ConfigTask.
                setQualityAction(3, streamInfo);
            }
        });

        // A tap on the guide, or on its menu or channel button, hides it and records it as seen.
        mGuideRealPlayFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLiveGuide();
            }
        });
        mGuideButtonMainMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLiveGuide();
                menuButtonClick();
            }
        });
        mGuideButtonGotoChannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLiveGuide();
                gotoChannel();
            }
        });

        // Screen on/off broadcasts reach onReceiveScreenBroadcastStatus until onDestroy removes
        // this listener.
        mScreenListener = new IScreenStatusListener() {
            @Override
            public void onStatusReceive(Context context, Intent intent) {
                onReceiveScreenBroadcastStatus(context, intent);
            }
        };
        GlobalApplication.getInstance().addScreenBroadCastListener(mScreenListener);
        // Code 32769 closes voice talk on the current window if that window is talking, and shows
        // an intercom error toast through the handler. Code 32789 reopens sound on a playing
        // current window. All other codes are ignored.
        SDKExceptionCallBackManager.getInstance().setCallBackListener(
                new SDKExceptionCallBackManager.SDKExceptionCallBackListener() {
                    @Override
                    public void onException(int exceptionCode, int detailCode, int extraValue) {
                        if (exceptionCode == 32769) {
                            WindowStruct window = mLiveControl.getCurrentWindow();
                            if (mVoiceTalkControl.isTalking() && window != null && window.isVoiceTalking()) {
                                mVoiceTalkControl.requestCloseVoiceTalk(window);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CustomToast.makeText(getBaseContext(), R.string.kErrorIntercomException,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else if (exceptionCode == 32789) {
                            WindowStruct window = mLiveControl.getCurrentWindow();
                            if (window != null && window.getRealPlay().isPlaying()) {
                                window.getRealPlay().openSound();
                            }
                        }
                    }
                });
    }

    /**
     * initialize cloud message.
     * */
    private void initCloudMessage() {
        // Runs only when GCM is supported and the network is up. On a background thread, each
        // device whose message push flag is 1 is added to DDNS and given the push address.
        if (CloudUtil.isDeviceSupportGCM(this) && NetStatusUtil.isNetConnectivity()) {
            new Thread() {
                public void run() {
                    for (DeviceInfo d : GlobalAppManager.getInstance().getCloneDeviceList()) {
                        if (d.getMsgPushRcvFlag() == 1) {
                            NetWorkManager.getInstance().addOrDeleteOneDeviceToDDNS(d, 1);
                            NetWorkManager.getInstance().registerPushAddressToDevice(d, true);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * set the stop_and_play button style.
     * */
    private void setStopResumeButtonStatus() {
        // Both stop buttons are shown selected while lives are paused and waiting to be resumed.
        mToolbar.setActionImageButtonSelected(ACTION_ENUM.STOP_ALL, mLiveControl.isWaittingResumeStatus());
        mLiveControl.getLandscapeControlbar().getStopResumeButton()
                .setSelected(mLiveControl.isWaittingResumeStatus());
    }

    /**
     * show toolbar.
     * */
    @Override
    protected void showLandscapebar() {
        // Only landscape shows the landscape frame; in portrait this does nothing.
        boolean isLandscape = GlobalApplication.getInstance().isLandScape();
        if (isLandscape) {
            mLiveControl.showLandscapeToolbarFrame();
            super.showLandscapebar();
        }
    }

    /**
     * hide toolbar.
     * */
    @Override
    protected void hideLandscapebar() {
        // In portrait the frame is always hidden. In landscape it stays while the custom quality,
        // aperture, zoom, focus, preset or alarm frame is open, so those panels are not hidden
        // with the bar.
        boolean isLandscape = GlobalApplication.getInstance().isLandScape();
        if (!isLandscape) {
            mLiveControl.hideLandscapeToolbarFrame();
            super.hideLandscapebar();
        } else {
            if (!(mQualityControl.isCustomOpen() || mPTZControl.isApertureOpen()
                    || mPTZControl.isZoomOpen() || mPTZControl.isFocusOpen() || mPTZControl.isPresetPointOpen())
                    && !mAlarmControl.isAlarmOpen()) {
                mLiveControl.hideLandscapeToolbarFrame();
                super.hideLandscapebar();
            }
        }
    }

    private void showConfigChangeControlViews(boolean isLandScape) {
        // Panels keep their open flags across rotation and are redrawn from them. PTZ restores its
        // auto button and its four sub-frames, and hides the popup frame when none of them is
        // open.
        if (mPTZControl.isPTZOpen()) {
            openPTZ(isLandScape);

            //auto button status
            mPTZControl.showAutoButton(mPTZControl.isAutoOpen());

            //focal length,focus,aperture,preset status
            boolean isFocalLengthOpen = mPTZControl.isZoomOpen();
            boolean isFocusOpen = mPTZControl.isFocusOpen();
            boolean isApertureOpen = mPTZControl.isApertureOpen();
            boolean isPresetPointOpen = mPTZControl.isPresetPointOpen();
            mPTZControl.showZoom(isFocalLengthOpen);
            mPTZControl.showFocus(isFocusOpen);
            mPTZControl.showAperture(isApertureOpen);
            mPTZControl.showPresetPoint(isPresetPointOpen);
            if (isFocalLengthOpen || isFocusOpen || isApertureOpen || isPresetPointOpen) {
                //do nothing
            } else {
                mPTZControl.hidePTZPopFrame();
            }
        } else {
            closePTZ(isLandScape);
        }

        //alarm view
        if (mAlarmControl.isAlarmOpen()) {
            openAlarm(isLandScape);
        } else {
            closeAlarm(isLandScape);
        }

        //quality view
        if (mQualityControl.isQuaityOpen()) {
            openQuality(isLandScape);
        } else {
            closeQuality(isLandScape);
        }
    }

    /**
     * cancel the screen lock.
     * */
    private void cancelLockScreen() {
        // Disables the keyguard through a lock named TAG and requests sensor orientation;
        // mIsUnLockScreen limits this to one call per instance.
        if (!mIsUnLockScreen) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardLock keyguardLock = keyguardManager.newKeyguardLock(TAG);
            keyguardLock.disableKeyguard();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            mIsUnLockScreen = true;
        }
    }

    /**
     * init the titlebar.
     * */
    private void initNavigationbar() {
        super.setTitle(R.string.kLiveView);
    }

    private void openLastLive() {
        // On the first start, reopens the previous selection if it is not empty.
        if (GlobalAppManager.getInstance().getSelectedList().size() > 0) {
            mLiveControl.openFirstScreenLive();
        }
    }

    /**
     * init the toolbar below liveview.
     * */
    private void initToolbar() {
        mToolbar = super.getToolbar();

        // Nine buttons in display order: capture, record, PTZ, quality, stop/resume, sound, talk,
        // alarm and enlarge. The bar takes the cached screen width and the toolbar_height
        // dimension as its height.
        ArrayList<ItemData> itemDataList = new ArrayList<Toolbar.ItemData>();
        itemDataList.add(new ItemData(ACTION_ENUM.CAPTURE_PIC, R.drawable.liveview_capturepic_selector));
        itemDataList.add(new ItemData(ACTION_ENUM.RECORD, R.drawable.liveview_record_selector));
        itemDataList.add(new ItemData(ACTION_ENUM.PTZ, R.drawable.liveview_ptz_selector));
        itemDataList.add(new ItemData(ACTION_ENUM.QUALITY, R.drawable.liveview_quality_selector));
        itemDataList.add(new ItemData(ACTION_ENUM.STOP_ALL, R.drawable.liveview_stop_selector));
        itemDataList.add(new ItemData(ACTION_ENUM.SOUND, R.drawable.liveview_sound_selector));
        itemDataList.add(new ItemData(ACTION_ENUM.VOICE_TALK, R.drawable.liveview_voicetalk_selector));
        itemDataList.add(new ItemData(ACTION_ENUM.ALARM, R.drawable.liveview_alarm_selector));
        itemDataList.add(new ItemData(ACTION_ENUM.ENLARGE, R.drawable.liveview_enlarge_selector));
        int width = GlobalApplication.getInstance().getScreenWidth();
        int height = (int) GlobalApplication.getInstance().getResources().getDimension(R.dimen.toolbar_height);
        mToolbar.createToolbar(itemDataList, width, height);
    }

    private void initControlbar() {
        mControlbar = findViewById(R.id.liveview_controlbar);
    }

    private void findViews() {
        // mToolbar, the control bar and the guide views are set here; setListener and
        // onConfigurationChanged use them later.
        mBaseContentView = findViewById(R.id.base_content);
        mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
        mBaseContentView.setPadding(0, 0, 0, 0);
        initNavigationbar();
        initControlbar();
        initToolbar();
        initGuideViews();
        mLiveGroupContainer = findViewById(R.id.liveview_liveviewgroup_container);
    }

    /**
     * init guide views.
     */
    private void initGuideViews() {
        mGuideRealPlayFrame = findViewById(R.id.guide_goto_channel_frame);
        mGuideButtonMainMenu = findViewById(R.id.guide_button_mainmenu);
        mGuideButtonGotoChannel = findViewById(R.id.guide_button_gotochannel);
    }

    /**
     * dispatch the action of toolbar.
     * 
     * @param action  the action.
     * */
    private void dispatchToolbarAction(ACTION_ENUM action) {
        // The toolbar is the portrait bar, so panel actions receive isLandscape false.
        switch (action) {
        case CAPTURE_PIC:
            mLiveControl.requestLiveShotPicture();
            break;
        case RECORD:
            recordButtonAction();
            break;
        case PTZ:
            ptzButtonAction(false);
            break;
        case QUALITY:
            qualityButtonAction(false);
            break;
        case STOP_ALL:
            closeAllButtonAction();
            break;
        case VOICE_TALK:
            voiceTalkButtonAction();
            break;
        case ALARM:
            alarmButtonAction(false);
            break;
        case SOUND:
            soundButtonAction();
            break;
        case ENLARGE:
            enlargeButtonAction(false);
            break;
        default:
            break;
        }
    }
    /**
     * @param isLandscape -true:click from landscape scrollview.
     * -false:display in portrait.
     */
    private void enlargeButtonAction(boolean isLandscape) {
        // Toggles enlarged mode, which is the scroll view's zoom, for a playing current window; a
        // window that is not playing is ignored.
        WindowStruct window = mLiveControl.getCurrentWindow();
        if (window.getRealPlay().isPlaying()) {
            CustomScrollView curScrollView = window.getPlayViewItemContainer().getCustomScrollView();
            // Leaving zoom: the grid returns to several windows only if there are several windows,
            // the grid is single, and zoom itself collapsed it (the flag is false). The page
            // indicators come back.
            if (curScrollView.isZoom()) {
                mLiveControl.measureWindows();
                if (mLiveControl.getWindowStructList().size() > 1
                        && !mLiveControl.getLiveViewGroup().isManyMode()
                        && !window.getPlayViewItemContainer().isFromMultiToOneByDoubleClick()) {
                    mLiveControl.getLiveViewGroup().doubleClick(true);
                }
                mLiveControl.showBothPageIndicator();
                curScrollView.setZoom(false);
                mToolbar.setActionImageButtonSelected(ACTION_ENUM.ENLARGE, false);
                mLiveControl.getLandscapeControlbar().getEnlargeButton().setSelected(false);
            } else {
                // Entering zoom: a multi-window grid is collapsed and the flag set false; a grid
                // that was already single sets the flag true, so leaving zoom keeps it single.
                // Then every PTZ, quality and alarm panel is closed.
                if (mLiveControl.getWindowStructList().size() > 1) {
                    if (mLiveControl.getLiveViewGroup().isManyMode()) {
                        mLiveControl.getLiveViewGroup().doubleClick(true);
                        window.getPlayViewItemContainer().setIsFromMultiToOneByDoubleClick(false);
                    } else {
                        window.getPlayViewItemContainer().setIsFromMultiToOneByDoubleClick(true);
                    }
                }
                mLiveControl.hideBothPageIndicator();
                // If there are any view open, close the view.
                if (mPTZControl.isPTZOpen()) {
                    closePTZ(isLandscape);
                }
                if (mPTZControl.isAutoOpen()) {
                    mPTZControl.setAutoOpen(false);
                }
                if (mPTZControl.isApertureOpen()) {
                    mPTZControl.showAperture(false);
                    mPTZControl.setApertureOpen(false);
                }
                if (mPTZControl.isZoomOpen()) {
                    mPTZControl.showZoom(false);
                    mPTZControl.setZoomOpen(false);
                }
                if (mPTZControl.isFocusOpen()) {
                    mPTZControl.showFocus(false);
                    mPTZControl.setFocusOpen(false);
                }
                if (mPTZControl.isPresetPointOpen()) {
                    mPTZControl.showPresetPoint(false);
                    mPTZControl.setPresetPointOpen(false);
                }
                mPTZControl.hidePTZPopFrame();
                if (mQualityControl.isQuaityOpen()) {
                    closeQuality(isLandscape);
                    mQualityControl.showCustomPopFrame(false);
                    mQualityControl.setIsCustomOpen(false);
                }
                if (mAlarmControl.isAlarmOpen()) {
                    closeAlarm(isLandscape);
                }
                curScrollView.setZoom(true);
                mToolbar.setActionImageButtonSelected(ACTION_ENUM.ENLARGE, true);
                mLiveControl.getLandscapeControlbar().getEnlargeButton().setSelected(true);
            }
        }
    }

    /**
     * starts or stops recording on the current window.
     */
    private void recordButtonAction() {
        // Recording toggles only on a playing window; the record manager of its RealPlay holds the
        // recording state.
        WindowStruct window = mLiveControl.getCurrentWindow();
        if (window.getRealPlay().isPlaying()) {
            if (window.getRealPlay().getRecordManager().isRecording()) {
                mRecordControl.stopRecord(window);
            } else {
                mRecordControl.openRecord(window);
            }
        }
    }

    private void soundButtonAction() {
        // Toggles live audio and stores the choice in the window's sound flag, which later
        // selection changes read to restore audio.
        WindowStruct window = mLiveControl.getCurrentWindow();
        if (window.getRealPlay().isPlaying()) {
            if (window.getRealPlay().isSoundOn()) {
                mLiveControl.requestCloseLiveVoice(window);
                mToolbar.setActionImageButtonSelected(ACTION_ENUM.SOUND, false);
                mLiveControl.getLandscapeControlbar().getSoundButton().setSelected(false);
                window.getRealPlay().setSoundOn(false);
            } else {
                requestOpenLiveVoice();
                mToolbar.setActionImageButtonSelected(ACTION_ENUM.SOUND, true);
                mLiveControl.getLandscapeControlbar().getSoundButton().setSelected(true);
                window.getRealPlay().setSoundOn(true);
            }
        }
    }

    /**
     * start,stop all live.
     */
    private void closeAllButtonAction() {
        // Not paused: stop every live, close the panels, clear the windows and select window 0;
        // the paused state is entered only when there is a selection to resume. Paused: reopen the
        // first screen and leave the paused state.
        if (!mLiveControl.isWaittingResumeStatus()) {
            // With nothing to stop and nothing to resume, the button does nothing.
            if (mLiveControl.isAllWindowIdle() && GlobalAppManager.getInstance().getSelectedList().size() <= 0) {
                return;
            }
            mLiveControl.stopAllLive();
            closeAllControl();
            mLiveControl.deleteAllLive(false);
            mLiveControl.reSetSelectedWindow(0);
            if (GlobalAppManager.getInstance().getSelectedList().size() > 0) {
                mLiveControl.setWaittingResumeStatus(true);
            }
        } else {
            mLiveControl.openFirstScreenLive();
            mLiveControl.setWaittingResumeStatus(false);
        }
        setStopResumeButtonStatus();
    }

    private void alarmButtonAction(boolean isLandscape) {
        // Toggles the alarm panel. Opening it first leaves enlarged mode and closes quality and
        // every PTZ sub-panel, then loads the device's alarm outputs.
        if (mAlarmControl.isAlarmOpen()) {
            closeAlarm(isLandscape);
        } else {
            // restore the enlarged view first
            if (mLiveControl.getCurrentWindow().getPlayViewItemContainer().getCustomScrollView().isZoom()) {
                enlargeButtonAction(isLandscape);
            }
            // If there are any view open, shut and remove the view.
            if (mQualityControl.isQuaityOpen()) {
                closeQuality(isLandscape);
                mQualityControl.showCustomPopFrame(false);
                mQualityControl.setIsCustomOpen(false);
            }
            if (mPTZControl.isPTZOpen()) {
                closePTZ(isLandscape);
            }
            if (mPTZControl.isAutoOpen()) {
                mPTZControl.setAutoOpen(false);
            }
            if (mPTZControl.isApertureOpen()) {
                mPTZControl.showAperture(false);
                mPTZControl.setApertureOpen(false);
            }
            if (mPTZControl.isZoomOpen()) {
                mPTZControl.showZoom(false);
                mPTZControl.setZoomOpen(false);
            }
            if (mPTZControl.isFocusOpen()) {
                mPTZControl.showFocus(false);
                mPTZControl.setFocusOpen(false);
            }
            if (mPTZControl.isPresetPointOpen()) {
                mPTZControl.showPresetPoint(false);
                mPTZControl.setPresetPointOpen(false);
            }
            mPTZControl.hidePTZPopFrame();
            doOpenAlarm(isLandscape);
        }
    }

    private void qualityButtonAction(boolean isLandscape) {
        WindowStruct currentWindow = mLiveControl.getCurrentWindow();
        if (currentWindow.getRealPlay().isPlaying()) {
            // Quality toggles only on a playing window; closing it also hides the custom frame.
            if (mQualityControl.isQuaityOpen()) {
                closeQuality(isLandscape);
                mQualityControl.showCustomPopFrame(false);
                mQualityControl.setIsCustomOpen(false);
            } else {
                // restore the enlarged view first
                if (mLiveControl.getCurrentWindow().getPlayViewItemContainer().getCustomScrollView().isZoom()) {
                    enlargeButtonAction(isLandscape);
                }
                // Here the alarm closes through AlarmControl directly; the toolbar alarm button is
                // deselected only in portrait, and the page indicator is left unchanged.
                if (mAlarmControl.isAlarmOpen()) {
                    mAlarmControl.closeAlarm();
                    if (!isLandscape) {
                        mToolbar.setActionImageButtonSelected(ACTION_ENUM.ALARM, false);
                    }
                }
                if (mPTZControl.isPTZOpen()) {
                    closePTZ(isLandscape);
                }
                if (mPTZControl.isAutoOpen()) {
                    mPTZControl.setAutoOpen(false);
                }
                if (mPTZControl.isApertureOpen()) {
                    mPTZControl.showAperture(false);
                    mPTZControl.setApertureOpen(false);
                }
                if (mPTZControl.isZoomOpen()) {
                    mPTZControl.showZoom(false);
                    mPTZControl.setZoomOpen(false);
                }
                if (mPTZControl.isFocusOpen()) {
                    mPTZControl.showFocus(false);
                    mPTZControl.setFocusOpen(false);
                }
                if (mPTZControl.isPresetPointOpen()) {
                    mPTZControl.showPresetPoint(false);
                    mPTZControl.setPresetPointOpen(false);
                }
                mPTZControl.hidePTZPopFrame();
                openQuality(isLandscape);

                // After opening, the channel ability is fetched again; GetAbilityCompressTask
                // reopens the panel with the fresh values if it still shows the same channel.
                if (currentWindow.getLiveActionVector().size() > 0) {
                    DeviceInfo d = currentWindow.getLiveActionVector().get(0).getDevice();
                    ChannelInfo c = currentWindow.getLiveActionVector().get(0).getChannel();
                    new GetAbilityCompressTask(currentWindow, d, c).execute(null, null, null);
                }
            }
        }
    }

    private void doOpenAlarm(boolean isLandscape) {
        // Alarm data comes from the device of the window's first queued action and is fetched
        // through getDeviceAlarmInfo on the calling thread.
        WindowStruct currentWindow = mLiveControl.getCurrentWindow();
        if (currentWindow.getRealPlay().isPlaying()) {
            DeviceInfo device = currentWindow.getLiveActionVector().get(0).getDevice();
            ArrayList<DeviceInfo.AlarmInfo> alarmInfo;
            // A failed fetch or a missing list shows the text for AlarmControl's last error code
            // on the window. A device with no alarm outputs shows kZeroAlarmOutput. Both cases
            // close the panel.
            boolean succ = mAlarmControl.getDeviceAlarmInfo(device);
            if (succ && device.getAlarmInfo() != null) {
                if (device.getAlarmCount() > 0 && device.getAlarmInfo().size() >= 0) {
                    alarmInfo = device.getAlarmInfo();
                } else {
                    String err = getResources().getString(R.string.kZeroAlarmOutput);
                    Utility.showWindowErrorInfo(currentWindow, device,
                            currentWindow.getLivePlayingChannelInfo(), err);
                    closeAlarm(isLandscape);
                    return;
                }
            } else {
                String err = GlobalApplication.getInstance().getInfoManager()
                        .getErrorStringByID(mAlarmControl.getLastErrorCode());
                Utility.showWindowErrorInfo(currentWindow, device,
                        currentWindow.getLivePlayingChannelInfo(), err);
                closeAlarm(isLandscape);
                return;
            }

            // One row per alarm output, indexed from 0, holding its open and enabled state with
            // the user ID and the channel's type and number.
            ArrayList<AlarmItemData> list = new ArrayList<AlarmItemData>();
            for (int i = 0; i < alarmInfo.size(); i++) {
                AlarmItemData data = new AlarmItemData(currentWindow, AlarmItemType.ALARM, device.getUserID(),
                        currentWindow.getLivePlayingChannelInfo().getChannelType(), currentWindow
                                .getLivePlayingChannelInfo().getChannelNo(), i, alarmInfo.get(i).isAlarmOpen(),
                        alarmInfo.get(i).isAlarmEnable());
                list.add(data);
            }
            mAlarmControl.setDataPortraitAlarm(list);
            openAlarm(isLandscape);
        }
    }

    private void ptzButtonAction(boolean isLandscape) {
        // Closing PTZ restores a grid that opening had collapsed. Opening needs a playing window;
        // it leaves zoom, closes alarm and quality, then collapses a multi-window grid.
        if (mPTZControl.isPTZOpen()) {
            closePTZ(isLandscape);
            if (isPrePTZMany()) {
                mLiveControl.getLiveViewGroup().doubleClick(true);
                setPrePTZMany(false);
            }
            mLiveControl.showBothPageIndicator();
        } else {
            WindowStruct currentWindow = mLiveControl.getCurrentWindow();
            if (currentWindow.getRealPlay().isPlaying()) {
                // restore the enlarged view first
                if (mLiveControl.getCurrentWindow().getPlayViewItemContainer().getCustomScrollView().isZoom()) {
                    enlargeButtonAction(isLandscape);
                }
                // If there are any view open, shut and remove the view.
                if (mAlarmControl.isAlarmOpen()) {
                    closeAlarm(isLandscape);
                }
                if (mQualityControl.isQuaityOpen()) {
                    closeQuality(isLandscape);
                    mQualityControl.showCustomPopFrame(false);
                    mQualityControl.setIsCustomOpen(false);
                }
                openPTZ(isLandscape);
                // Records whether the grid showed several windows before collapsing, so closing
                // PTZ can undo it.
                boolean isPrePTZMany = mLiveControl.getLiveViewGroup().isManyMode();
                if (isPrePTZMany) {
                    mLiveControl.getLiveViewGroup().doubleClick(true);
                }
                setPrePTZMany(isPrePTZMany);
                mLiveControl.hideBothPageIndicator();
            }
        }
    }

    private void voiceTalkButtonAction() {
        WindowStruct window = mLiveControl.getCurrentWindow();
        // Closes talk when the current window is talking; otherwise starts talk on a playing
        // current window that has a live channel.
        if (mVoiceTalkControl.isTalking() && window != null && window.isVoiceTalking()) {
            mVoiceTalkControl.requestCloseVoiceTalk(window);
        } else if (window != null) {
            ChannelInfo channel = window.getLivePlayingChannelInfo();
            if (channel != null && window.getRealPlay().isPlaying()) {
                mVoiceTalkControl.requestOpenVoiceTalk(mLiveControl.getCurrentWindow(), channel);
            }
        }
    }

    public void closeAllControl() {
        // Resets every panel and button. Used on stop-all, screen off, hiding, exit and forced
        // restart. It undoes a PTZ grid collapse with doubleClick(false), closes all panels,
        // deselects talk, PTZ, sound and enlarge, re-enables PTZ and sound, and takes the current
        // window out of zoom.
        if (isPrePTZMany()) {
            mLiveControl.getLiveViewGroup().doubleClick(false);
            setPrePTZMany(false);
        }

        boolean isLandscape = GlobalApplication.getInstance().isLandScape();
        closeAlarm(isLandscape);
        if (mPTZControl.isPTZOpen()) {
            closePTZ(isLandscape);
        }
        if (mPTZControl.isAutoOpen()) {
            mPTZControl.setAutoOpen(false);
        }
        if (mPTZControl.isApertureOpen()) {
            mPTZControl.showAperture(false);
            mPTZControl.setApertureOpen(false);
        }
        if (mPTZControl.isZoomOpen()) {
            mPTZControl.showZoom(false);
            mPTZControl.setZoomOpen(false);
        }
        if (mPTZControl.isFocusOpen()) {
            mPTZControl.showFocus(false);
            mPTZControl.setFocusOpen(false);
        }
        if (mPTZControl.isPresetPointOpen()) {
            mPTZControl.showPresetPoint(false);
            mPTZControl.setPresetPointOpen(false);
        }
        mPTZControl.hidePTZPopFrame();
        closeQuality(isLandscape);
        mQualityControl.showCustomPopFrame(false);
        mQualityControl.setIsCustomOpen(false);
        closeAlarm(isLandscape);
        mToolbar.setActionImageButtonSelected(ACTION_ENUM.VOICE_TALK, false);
        mLiveControl.getLandscapeControlbar().getVoiceTalkButton().setSelected(false);
        mToolbar.setActionImageButtonEnable(ACTION_ENUM.PTZ, true);
        mToolbar.setActionImageButtonSelected(ACTION_ENUM.PTZ, false);
        mLiveControl.getLandscapeControlbar().getPtzButton().setEnabled(true);
        mLiveControl.getLandscapeControlbar().getPtzButton().setSelected(false);
        mToolbar.setActionImageButtonEnable(ACTION_ENUM.SOUND, true);
        mToolbar.setActionImageButtonSelected(ACTION_ENUM.SOUND, false);
        mLiveControl.getLandscapeControlbar().getSoundButton().setEnabled(true);
        mLiveControl.getLandscapeControlbar().getSoundButton().setSelected(false);
        WindowStruct window = mLiveControl.getCurrentWindow();
        if (window != null) {
            window.getPlayViewItemContainer().getCustomScrollView().setZoom(false);
            window.getPlayViewItemContainer().setIsFromMultiToOneByDoubleClick(false);
        }
        mToolbar.setActionImageButtonSelected(ACTION_ENUM.ENLARGE, false);
        mLiveControl.getLandscapeControlbar().getEnlargeButton().setSelected(false);
        mLiveControl.showBothPageIndicator();
    }

    private void openQuality(boolean isLandscape) {
        WindowStruct window = mLiveControl.getCurrentWindow();
        // The channel comes from the first entry of the window's action vector, so that vector
        // must not be empty; nothing opens unless that channel is playing.
        ChannelInfo channel = window.getLiveActionVector().get(0).getChannel();

        if (channel != null && channel.isChannelPlaying()) {
            // A grid that PTZ collapsed is restored first.
            if (isPrePTZMany()) {
                mLiveControl.getLiveViewGroup().doubleClick(true);
                setPrePTZMany(false);
            }

            mQualityControl.openQuality();
            if (!isLandscape) {
                mLiveControl.hidePageIndicator();
                mToolbar.setActionImageButtonSelected(ACTION_ENUM.QUALITY, true);
            }

            // zero channel only supports the clear quality
            if (FinalInfo.CHANNEL_TYPE_ZERO == channel.getChannelType()) {
                mQualityControl.supportClear(true);
                mQualityControl.supportBalance(false);
                mQualityControl.supportFluent(false);
                mQualityControl.supportCustom(false);
                mQualityControl.setQualityLevel(FinalInfo.QUALITY_TYPE_CLEAR);
            } else {
                mQualityControl.supportClear(channel.getAbilityAndStreamInfo().isAbilitySupportClear());
                mQualityControl.supportBalance(channel.getAbilityAndStreamInfo().isAbilitySupportBalance());
                mQualityControl.supportFluent(channel.getAbilityAndStreamInfo().isAbilitySupportFluent());
                mQualityControl.supportCustom(channel.getAbilityAndStreamInfo().isAbilitySupportCustom());
                if (channel.getAbilityAndStreamInfo().getCurQualityLevel() == 3) {
                    mQualityControl.setQualityLevel(3);
                } else {
                    mQualityControl.setQualityLevel(channel.getAbilityAndStreamInfo().getCurQualityLevel());
                }
            }
        }
    }

    private void closeQuality(boolean isLandscape) {
        // In portrait, closing also deselects the toolbar button and brings the page indicator
        // back.
        mQualityControl.closeQuaity();
        if (!isLandscape) {
            mToolbar.setActionImageButtonSelected(ACTION_ENUM.QUALITY, false);
            mLiveControl.showPageIndicator();
        }
    }

    private void openPTZ(boolean isLandscape) {
        // Shows the current window's PTZ frame and arrows. Touch on the window group stays
        // disabled until closePTZ turns it back on.
        mPTZControl.openPTZ();
        if (!isLandscape) {
            mLiveControl.hidePageIndicator();
            mToolbar.setActionImageButtonSelected(ACTION_ENUM.PTZ, true);
        }
        WindowStruct window = mLiveControl.getCurrentWindow();
        window.getPlayViewItemContainer().getPTZControlFrame().setVisibility(View.VISIBLE);
        window.getPlayViewItemContainer().getAllArrowFrame().setVisibility(View.VISIBLE);
        mLiveControl.getLiveViewGroup().setIsTouchEnable(false);
    }

    private void closePTZ(boolean isLandscape) {
        mPTZControl.closePTZ();
        if (!isLandscape) {
            mLiveControl.showPageIndicator();
            mToolbar.setActionImageButtonSelected(ACTION_ENUM.PTZ, false);
        }
        WindowStruct window = mLiveControl.getCurrentWindow();
        window.getPlayViewItemContainer().getPTZControlFrame().setVisibility(View.INVISIBLE);
        window.getPlayViewItemContainer().getAllArrowFrame().setVisibility(View.INVISIBLE);
        mLiveControl.getLiveViewGroup().setIsTouchEnable(true);
    }

    private void openAlarm(boolean isLandscape) {
        mAlarmControl.openAlarm();
        if (!isLandscape) {
            mLiveControl.hidePageIndicator();
            mToolbar.setActionImageButtonSelected(ACTION_ENUM.ALARM, true);
        }

        // Restores a grid that PTZ collapsed.
        if (isPrePTZMany()) {
            mLiveControl.getLiveViewGroup().doubleClick(true);
            setPrePTZMany(false);
        }
    }

    private void closeAlarm(boolean isLandscape) {
        mAlarmControl.closeAlarm();
        if (!isLandscape) {
            mLiveControl.showPageIndicator();
            mToolbar.setActionImageButtonSelected(ACTION_ENUM.ALARM, false);
        }
    }

    private void gotoChannel() {
        Intent i = new Intent();
        i.setClass(this, LiveViewChannelActivity.class);
        startActivity(i, false);
    }

    public void getAbilityCompress(WindowStruct window, ChannelInfo channel) {
    }

    @Override
    protected void gotoPlayBack() {
        super.gotoPlayBack();
    }

    @Override
    protected void gotoConfigure() {
        super.gotoConfigure();
    }

    @Override
    protected void gotoDeviceManager() {
        super.gotoDeviceManager();
    }

    private void startCheckUpdateTask() {
        new CheckUpdates(this).startCheckUpdatesTask(true, null);
    }

    /*************** public methods *****************************************************************/

    public Handler getLiveHandler() {
        // Exposes the main-looper handler, so other code can post work to the UI thread.
        return mHandler;
    }

    public void setPrePTZMany(boolean is) {
        mIsPrePTZMany = is;
    }

    public boolean isPrePTZMany() {
        return mIsPrePTZMany;
    }

    public boolean isNeedDoDelayPTZ() {
        return mIsNeedDoDelayPTZ;
    }

    public void setNeedDoDealyPTZ(boolean is) {
        mIsNeedDoDelayPTZ = is;
    }

    public void requestOpenLiveVoice() {
        // Delegates to LiveControl; callers set the sound button state themselves.
        mLiveControl.requestOpenLiveVoice();
    }

    private void upDateVoiceTalkButtonStatus() {
        // Both bars' talk buttons follow the current window's isVoiceTalking flag.
        boolean isTalk = mLiveControl.getCurrentWindow().isVoiceTalking();
        mVoiceTalkControl.getLandscapeControlbar().getVoiceTalkButton().setSelected(isTalk);
        mToolbar.setActionImageButtonSelected(ACTION_ENUM.VOICE_TALK, isTalk);
    }

    public VoiceTalkControl getVoiceTalkControl() {
        return mVoiceTalkControl;
    }

    private void setQualityAction(int setLevel, QualityControl.CurStreamInfo customInfo) {
        // Applies a quality level to the current window's playing channel. A preset level that is
        // already current is skipped; custom (3) is always applied, because its settings can
        // change while the level stays 3.
        WindowStruct curWindow = mLiveControl.getCurrentWindow();
        ChannelInfo channel = curWindow.getLivePlayingChannelInfo();
        if (channel != null) {
            int currentLevel = channel.getAbilityAndStreamInfo().getCurQualityLevel();
            // For example, with the current level at 1, a tap on balance (1) does nothing, while a
            // tap on clear (0) starts a ConfigTask.
            if (3 == setLevel || currentLevel != setLevel) {
                // The error overlay is cleared and the info text shows the stream configuration
                // until ConfigTask finishes.
                curWindow.showLiveErrorInfo(false);
                String str = Utility.updateWindowTextStreamConfig(channel.getDevice(), channel);
                curWindow.getPlayViewItemContainer().getWindowInfoText().setText(str);
                curWindow.getPlayViewItemContainer().getWindowInfoText().requestLayout();

                // levels: 0 clear, 1 balance, 2 fluent, 3 custom
                switch (setLevel) {
                // needReStart tells ConfigTask whether to reopen the live. Clear needs no restart
                // when the channel is on MAINSTREAM; balance and fluent need none when it is not.
                case FinalInfo.QUALITY_TYPE_CLEAR:
                    if (channel.getStreamType() == FinalInfo.MAINSTREAM) {
                        new ConfigTask(channel, curWindow, false, setLevel, null).execute(null, null, null);
                    } else {
                        new ConfigTask(channel, curWindow, true, setLevel, null).execute(null, null, null);
                    }
                    break;
                case FinalInfo.QUALITY_TYPE_BALANCE:
                    if (channel.getStreamType() == FinalInfo.MAINSTREAM) {
                        new ConfigTask(channel, curWindow, true, setLevel, null).execute(null, null, null);
                    } else {
                        new ConfigTask(channel, curWindow, false, setLevel, null).execute(null, null, null);
                    }
                    break;
                case FinalInfo.QUALITY_TYPE_FLUENT:
                    if (channel.getStreamType() == FinalInfo.MAINSTREAM) {
                        new ConfigTask(channel, curWindow, true, setLevel, null).execute(null, null, null);
                    } else {
                        new ConfigTask(channel, curWindow, false, setLevel, null).execute(null, null, null);
                    }
                    break;
                case 3:
                    // Custom restarts the live only when the requested stream type differs from
                    // the current one; customInfo must not be null here, and the custom set button
                    // supplies it.
                    int curStreamType = channel.getStreamType();
                    int setStreamType = customInfo.getStreamType();
                    new ConfigTask(channel, curWindow, curStreamType != setStreamType,
                            setLevel, customInfo).execute(null, null, null);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * handles the screen on/off broadcasts.
     */
    private void onReceiveScreenBroadcastStatus(Context context, Intent intent) {
        // Screen on resumes lives only while the activity is not stopped and not paused. Screen
        // off closes the panels and stops the lives while the activity is visible; when it is
        // already stopped, onStop has done this.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            CustomLog.printLogI(TAG, "解锁 " + isActivityStop());
            if (!isActivityStop() && !mLiveControl.isWaittingResumeStatus()) {
                applicationVisibleAction(true);
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            CustomLog.printLogI(TAG, "锁屏  " + isActivityStop());
            if (!isActivityStop()) {
                closeAllControl();
                applicationVisibleAction(false);
            }
        }
    }
    private void saveSelectedInfo() {
        // Cleared first, so only the latest hide counts; each entry is a new SelectedItemInfo
        // filled by cloneValue from the global list.
        mLastSelectedList.clear();
        for (SelectedItemInfo selected : GlobalAppManager.getInstance().getSelectedList()) {
            SelectedItemInfo info = new SelectedItemInfo();
            selected.cloneValue(info);
            mLastSelectedList.add(info);
        }
    }
    /**
     * @param is  -true: the application is visible;
     *            -false: the application is invisible.
     */
    private void applicationVisibleAction(boolean is) {
        if (is) {
            // Only the sizes are compared. A different size sends the grid to page 0 and reopens
            // the first screen; an equal size replays the earlier lives. Both run through the
            // handler after this call returns.
            boolean same = true;
            if (GlobalAppManager.getInstance().getSelectedList().size() != mLastSelectedList.size()) {
                same = false;
            }
            if (!same) {
                mLiveControl.getLiveViewGroup().setCurrentPage(0);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLiveControl.openFirstScreenLive();
                    }
                });
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLiveControl.rePlayLive();
                    }
                });
            }
        } else {
            // The selection is saved before the lives stop.
            saveSelectedInfo();
            // force stop all live threads
            mLiveControl.stopAllLive();
            // close all live controls
            closeAllControl();
        }
    }
    public void setIsFirstOnStart(boolean is) {
        mIsFirstOnStart = is;
    }

    public boolean isFirstOnStart() {
        return mIsFirstOnStart;
    }
    /**
     * @return exit dialog
     */
    private AlertDialog createExitDialog() {
        // Confirm runs doExit; Cancel only closes the dialog, which AlertDialog buttons do by
        // default.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.kPrompt);
        builder.setMessage(getResources().getString(R.string.kLogoutApp) + "?");
        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doExit();
            }
        });

        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        return builder.create();
    }

    private void doExit() {
        // A non-cancelable progress dialog blocks input while network tasks and lives stop on the
        // UI thread; the remaining teardown and the wait run in the background.
        mExitdialog = new ProgressDialog(this);
        mExitdialog.setMessage(getString(R.string.kLogoutting));
        mExitdialog.setIndeterminate(true);
        mExitdialog.setCancelable(false);
        mExitdialog.show();

        NetWorkManager.getInstance().stopAllTask();
        mLiveControl.stopAllLive();
        closeAllControl();
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                // When lives are paused, the selection is emptied before reCreateAllSelected runs.
                if (mLiveControl.isWaittingResumeStatus()) {
                    GlobalAppManager.getInstance().getSelectedList().clear();
                }
                mSelectedChannelManager.reCreateAllSelected(true);
                GlobalAppManager.getInstance().getDbEngine().closeDB();
                // Polls up to 10 times, 500 ms apart, until no window is playing, which is at most
                // 5 s of sleep. SDK cleanup follows either way.
                int maxCount = 10;
                int unitWaitTime = 500;
                boolean isAllPlayClosed = false;
                int pollCount = 0;
                while (!isAllPlayClosed && pollCount < maxCount) {
                    pollCount++;
                    isAllPlayClosed = true;
                    for (WindowStruct window : mLiveControl.getWindowStructList()) {
                        if (window.getRealPlay().isPlaying()) {
                            isAllPlayClosed = false;
                            break;
                        }
                    }
                    if (!isAllPlayClosed) {
                        try {
                            Thread.sleep(unitWaitTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Releases the SDK once playback has stopped or the wait has run out.
                HCNetSDK.getInstance().NET_DVR_Cleanup();
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Dismisses the dialog, finishes the activity, then ends the process from a new
                // thread.
                mExitdialog.cancel();
                finish();

                Thread killThread = new Thread(null, new Runnable() {
                    @Override
                    public void run() {
                        // Kill self!
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                killThread.start();
            }
        };
        task.execute(null, null, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves directly: it posts the exit dialog and returns true, so the default
        // back handling is skipped.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    createExitDialog().show();
                }
            });
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * show live guide.
     */
    private void showLiveGuide() {
        // The "real_play" key in "system_config" defaults to true, so the guide shows until it is
        // first hidden.
        SharedPreferences pre = getSharedPreferences("system_config", Context.MODE_PRIVATE);
        mIsFirstGoToLive = pre.getBoolean("real_play", true);
        if (mIsFirstGoToLive) {
            mGuideRealPlayFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hide live guide.
     */
    private void hideLiveGuide() {
        // Writes the flag once with commit, then hides the frame.
        if (mIsFirstGoToLive) {
            SharedPreferences pre = getSharedPreferences("system_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pre.edit();
            editor.putBoolean("real_play", false);
            editor.commit();
            mGuideRealPlayFrame.setVisibility(View.GONE);
            mIsFirstGoToLive = false;
        }
    }

    public LiveControl getLiveControl() {
        return mLiveControl;
    }

    /*************** Inner Class and Method ***************************************************************/
    public class CloseTwoWayTalkAndStopLivePlayTask extends AsyncTask<Object, Object, Object> {
        /**
         * Window whose talk is closed and whose live is stopped.
         */
        private WindowStruct mWindowStruct;

        public CloseTwoWayTalkAndStopLivePlayTask(WindowStruct windowStruct) {
            mWindowStruct = windowStruct;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Talk teardown runs off the UI thread.
            getVoiceTalkControl().closeTwoWayTalkBackground(mWindowStruct);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Every window's talk flag is cleared, along with both talk buttons.
            mToolbar.setActionImageButtonSelected(ACTION_ENUM.VOICE_TALK, false);
            mLiveControl.getLandscapeControlbar().getVoiceTalkButton().setSelected(false);
            for (WindowStruct window : mLiveControl.getWindowStructList()) {
                window.setIsVoiceTalking(false);
            }
            // All queued actions except the first are removed, so the vector holds one entry when
            // its play is stopped.
            Vector<BaseAction> queue = mWindowStruct.getLiveActionVector();
            if (queue.size() > 1) {
                Vector<BaseAction> removeVector = new Vector<BaseAction>();
                for (int i = 1; i < queue.size(); i++) {
                    removeVector.add(queue.get(i));
                }
                queue.removeAll(removeVector);
            }
            if (mWindowStruct.getRealPlay().isPlaying()) {
                queue.get(0).stopPlay();
            }
        }
    }


    private class ConfigTask extends AsyncTask<Object, Object, Object> {
        /**
         * Set from NET_DVR_GetLastError when setQualityLevel fails; 0 means no code was read.
         */
        private int mLastErrorCode = 0;
        private ChannelInfo mChannel;
        private WindowStruct mWindow;
        private boolean mNeedReStart;
        private int mSetLevel;
        private QualityControl.CurStreamInfo mCurStreamInfo;

        public ConfigTask(ChannelInfo channel, WindowStruct window, boolean needReStart, int setLevel,
                QualityControl.CurStreamInfo streamInfo) {
            mChannel = channel;
            mWindow = window;
            mNeedReStart = needReStart;
            mSetLevel = setLevel;
            mCurStreamInfo = streamInfo;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // On success the ability is fetched again, before onPostExecute reads
            // getCurQualityLevel.
            boolean succ = mChannel.setQualityLevel(mSetLevel, mCurStreamInfo);
            if (succ) {
                mChannel.getAbility();
            } else {
                mLastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
            }
            return succ;
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean isSuccess = (Boolean) result;
            // Results are dropped when the window now plays another channel object; this is an
            // identity comparison, for example after a channel switch while the task ran.
            if (mWindow.getLivePlayingChannelInfo() != null
                    && mWindow.getLivePlayingChannelInfo() == mChannel) {
                if (isSuccess) {
                    // A restart reopens the live with the new stream; otherwise only the quality
                    // text changes.
                    if (mNeedReStart) {
                        mLiveControl.getPlayControl().openLivePlay(mWindow, mChannel.getDevice(), mChannel);
                    } else {
                        String str = Utility.updateQualityText(mChannel.getDevice(), mChannel);
                        mWindow.getPlayViewItemContainer().getWindowInfoText().setText(str);
                    }
                } else {
                    String str = Utility.updateWindowTextStreamConfigFail(mChannel.getDevice(), mChannel);
                    // An SDK error code above 0 replaces the generic failure text.
                    if (mLastErrorCode > 0) {
                        str = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(mLastErrorCode);
                    }
                    Utility.showWindowErrorInfo(mWindow, mChannel.getDevice(), mChannel, str);
                }

                //quality popframe
                if (!mNeedReStart) {
                    // The panel level is refreshed here only without a restart and only for the
                    // current window; after a restart, the open callback reopens an open quality
                    // panel.
                    if (mWindow == mLiveControl.getCurrentWindow()) {
                        mQualityControl.setQualityLevel(mChannel.getAbilityAndStreamInfo().getCurQualityLevel());
                    }
                }
            }
        }
    }


    public class HandleAction {
        private LIVE_TASK_ACTION mActionCode;
        private WindowStruct mWindowStruct;

        public HandleAction(LIVE_TASK_ACTION actionCode, WindowStruct window) {
            // Pairs a LIVE_TASK_ACTION with its target window for HandleTask.
            mActionCode = actionCode;
            mWindowStruct = window;
        }

        public LIVE_TASK_ACTION getActionCode() {
            return mActionCode;
        }

        public WindowStruct getWindowStruct() {
            return mWindowStruct;
        }
    }

    public class OpenTwoWayAction extends HandleAction {
        private ChannelInfo mChannel;

        public OpenTwoWayAction(LIVE_TASK_ACTION actionCode, WindowStruct window, ChannelInfo channel) {
            super(actionCode, window);
            // Open-talk requests also carry the channel, so errors can be shown against its
            // device.
            mChannel = channel;
        }

        public ChannelInfo getChannel() {
            return mChannel;
        }
    }

    public class HandleTask extends AsyncTask<Object, Object, Object> {

        private HandleAction mAction;
        private WindowStruct mWindow;

        public HandleTask(HandleAction action) {
            mAction = action;
            mWindow = action.getWindowStruct();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Every action runs under the static lock. PICTURE_SHOT returns true only for result 1
            // and clears the still-shot flag either way. OPEN_TWOWAY_VOICE_TALK closes any talk,
            // starts a new one and returns the outcome. All other actions return true.
            synchronized (mHandleLock) {
                switch (mAction.getActionCode()) {
                case PICTURE_SHOT:
                    int result = mLiveControl.requestPicShot(mWindow);
                    mLiveControl.setStillShotPicture(false);
                    if (1 == result) {
                        return true;
                    } else {
                        return false;
                    }
                case OPEN_LIVE_VOICE:
                    mLiveControl.startSelectedWindowVoice(mWindow);
                    break;
                case CLOSE_LIVE_VOICE:
                    mLiveControl.requestStopAllLiveVoice();
                    break;
                case OPEN_TWOWAY_VOICE_TALK:
                    mVoiceTalkControl.closeTwoWayTalkBackground(mWindow);
                    boolean isSuccess = mVoiceTalkControl.startTwoWayTalkBackground(mWindow);
                    // The running flag is cleared after the start attempt, whatever its outcome.
                    mVoiceTalkControl.setVoiceTalkRunning(false);
                    return isSuccess;
                case CLOSE_TWOWAY_VOICE_TALK:
                    mVoiceTalkControl.closeTwoWayTalkBackground(mWindow);
                    mVoiceTalkControl.setVoiceTalkRunning(false);
                    break;
                default:
                    break;
                }
                return true;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            switch (mAction.getActionCode()) {
            case PICTURE_SHOT:
                // A successful capture shows the capture toast frame.
                if ((Boolean) result) {
                    mLiveControl.showCapturePicToastFrame();
                }
                break;
            case OPEN_LIVE_VOICE:
                break;
            case CLOSE_LIVE_VOICE:
                break;
            case OPEN_TWOWAY_VOICE_TALK:
                upDateVoiceTalkButtonStatus();
                // This case needs mAction to be an OpenTwoWayAction, whose channel gives the
                // device for the error text.
                OpenTwoWayAction twoWayAction = (OpenTwoWayAction) mAction;
                if (!(Boolean) result) {
                    String str = GlobalApplication
                            .getInstance()
                            .getInfoManager()
                            .getErrorStringByID(
                                    mVoiceTalkControl.getVoiceTalkLastErrorCode());
                    // On failure, the text for VoiceTalkControl's last error code is shown on the
                    // window.
                    Utility.showWindowErrorInfo(mWindow, twoWayAction.getChannel().getDevice(),
                            twoWayAction.getChannel(), str);
                }
                break;
            case CLOSE_TWOWAY_VOICE_TALK:
                upDateVoiceTalkButtonStatus();
                break;
            default:
                break;
            }
        }

    }

    private class GetAbilityCompressTask extends AsyncTask<Object, Object, Object> {
        private WindowStruct mWindow = null;
        private DeviceInfo mDevice = null;
        private ChannelInfo mChannel = null;

        public GetAbilityCompressTask(WindowStruct w, DeviceInfo d, ChannelInfo c) {
            mWindow = w;
            mChannel = c;
            mDevice = d;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs on a background thread; onPostExecute then updates the window text and the open
            // quality panel.
            mChannel.getAbility();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The text is updated only while both the channel and the window still play.
            if (mChannel.isChannelPlaying() && mWindow.getRealPlay().isPlaying()) {
                String info = Utility.updateQualityText(mDevice, mChannel);
                mWindow.getPlayViewItemContainer().getWindowInfoText().setText(info);
            }

            //update quality popframe.
            if (mWindow.getPlayViewItemContainer().getWindowLayout().isWindowSelected()) {
                // The panel is reopened with fresh values only for the selected window, and only
                // when its first action's channel matches on device ID, type and number.
                if (mQualityControl.isQuaityOpen()) {
                    ChannelInfo c = mWindow.getLiveActionVector().get(0).getChannel();
                    if (c.getDeviceID() == mChannel.getDeviceID()
                            && c.getChannelType() == mChannel.getChannelType()
                            && c.getChannelNo() == mChannel.getChannelNo()) {
                        boolean isLandscape = GlobalApplication.getInstance().isLandScape();
                        openQuality(isLandscape);
                    }
                }
            }
        }
    }

    private class DealyPTZZoomRunnable implements Runnable {
        private int mCommandID = -1;
        private int mStopFlag = -1;
        private int mSpeed = -1;
        private WindowStruct mWindow;

        public DealyPTZZoomRunnable(int iCommandID, int iStopFlag, int iSpeed, WindowStruct window) {
            mCommandID = iCommandID;
            mStopFlag = iStopFlag;
            mSpeed = iSpeed;
            mWindow = window;
        }

        @Override
        public void run() {
            // Only the last pending stop sends the command, so a tap during an earlier pulse
            // extends that pulse instead of ending it early.
            if (mZoomCount != 1) {
                mZoomCount--;
            } else {
                mZoomCount--;
                mPTZControl.ptzAction(mCommandID, mStopFlag, mSpeed, mWindow);
                mWindow.getPlayViewItemContainer().showFocalLengthAnimation(
                        mStopFlag, mCommandID);
            }
        }
    }

    private class DelayPTZDirectionRunnable implements Runnable {
        private int mCommandID = -1;
        private int mStopFlag = -1;
        private int mSpeed = -1;
        private int mPosition = -1;
        private WindowStruct mWindow;

        public DelayPTZDirectionRunnable(int iCommandID, int iStopFlag, int iSpeed, WindowStruct window,
                int iPosition) {
            mCommandID = iCommandID;
            mStopFlag = iStopFlag;
            mSpeed = iSpeed;
            mWindow = window;
            mPosition = iPosition;
        }

        @Override
        public void run() {
            // When the arrow has since been released without a delay, every pending runnable only
            // lowers the count. This keeps mArrowDelayCount in step with the posts without sending a
            // late command.
            if (!isNeedDoDelayPTZ()) {
                mArrowDelayCount--;
            } else {
                // For example, three delayed presses give a count of 3; the first two runnables
                // lower it to 2 and then 1, and the third sends its command and animation.
                if (mArrowDelayCount != 1) {
                    mArrowDelayCount--;
                } else {
                    mArrowDelayCount--;
                    mPTZControl.ptzAction(mCommandID, mStopFlag, mSpeed, mWindow);
                    mWindow.getPlayViewItemContainer().showArrowAnimation(
                            mStopFlag, mPosition);
                }
            }
        }
    }

}
