/*
 * Base for the app's main screens: it inflates one shared frame with a navigation bar, a
 * scrollable toolbar, an under bar and a slide-out menu bar, and places each subclass's own layout
 * inside its content container. The first activity created while the process-running flag is unset
 * also performs the global start-up loading. The intent extra "ACTIVITY_JUMP", set by the
 * startActivity overrides, and a static back-press flag let onStart tell an in-app move apart from
 * a return by other means, and only in the latter case can a no-network toast appear. A wake lock
 * created in onCreate keeps the screen on while held.
 */
package com.elvoro.stealthmobile.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.cloudmessage.CloudMessageActivity;
import com.elvoro.stealthmobile.cloudmessage.CloudUtil;
import com.elvoro.stealthmobile.devicemanager.DeviceListActivity;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.images.ImagesManagerActivity;
import com.elvoro.stealthmobile.login.LoginUtils;
import com.elvoro.stealthmobile.playback.PlayBackActivity;
import com.elvoro.stealthmobile.playback.TimeBarShowInfo;
import com.elvoro.stealthmobile.realplay.RealPlayActivity;
import com.elvoro.stealthmobile.sysconfig.SysConfigActivity;
import com.elvoro.stealthmobile.util.FinalInfo;
import com.elvoro.stealthmobile.util.NetStatusUtil;

/**
 * Activity的基类。
 *
 * 主要提供界面上共有元素的显示与隐藏等功能。
 */
public class BaseActivity extends Activity
{

    /**
     * Static, so it is shared by every screen: onBackPressed sets it in the screen being left, and
     * the next onStart of any BaseActivity reads it and clears it.
     */
    private static boolean mIsBackPressed = false;

    /**
     * Set in onCreate just before the base frame is installed; until then the setContentView
     * overrides do nothing, because mContentView is not yet found.
     */
    private boolean mIsInit = false;

    /**
     * True from onStop until the next onStart; read through isActivityStop.
     */
    private boolean mIsStop = false;

    private RelativeLayout mNavigationBar;

    private AlwaysMarqueeTextView mTitle;

    private Button mLeftButton;

    private Button mRightButton;

    private ViewGroup mContentView;

    private View mToolbarContainer;

    private Toolbar mToolbar;

    private ImageView mLeftArrow;

    private ImageView mRightArrow;

    private LinearLayout mMenuBar;

    private LinearLayout mUnderBar;

    private Button mUnderBarLeftButton;

    private Button mUnderBarRightButton;

    private Button mUnderBarCenterButton;

    private FrameLayout mLiveLayout;

    private ImageView mLiveMenuSelect;

    private TextView mLiveTextView;

    private FrameLayout mPlayBackLayout;

    private ImageView mPlayBackSelect;

    private TextView mPlayBackTextView;

    private FrameLayout mDeviceManagerLayout;

    private ImageView mDeviceManagerSelect;

    private TextView mDeviceManagerTextView;

    private FrameLayout mCloudMessageLayout;

    private ImageView mCloudMessageSelect;

    private TextView mCloudMessageTextView;

    private FrameLayout mConfigureLayout;

    private ImageView mConfigureSelect;

    private TextView mConfigureTextView;

    private FrameLayout mImageLayout;

    private ImageView mImageSelect;

    private TextView mImageTextView;

    private PowerManager mPowerManager;

    /**
     * Created in onCreate but acquired only by keepScreenOn, so it is not held unless a subclass
     * asks for it.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Root of the base_activity frame; invalidate() requests a new layout on it.
     */
    private View mSuperContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before any content is added to the window, which happens further down in this
        // method.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The top activity name is recorded again in onNewIntent and onStart, so it follows
        // whichever screen was most recently shown.
        GlobalAppManager.getInstance().setTopActivityName(getClass().getName());
        // Start-up loading runs only when the process-running flag is unset: app info, the
        // database, device list, favorites, selected channels, SDK configuration and the default
        // playback search calendar, in that order.
        if (!GlobalApplication.getInstance().isProcessRunning()) {
            LoginUtils.initAppInfo(this,
                    GlobalApplication.getInstance().isLandScape());
            GlobalAppManager.getInstance().initDB(this);
            GlobalAppManager.getInstance().getDeviceManager()
                    .getDeviceList(true);
            GlobalAppManager.getInstance().getFavoriteManager()
                    .getAllFavorites();
            GlobalAppManager.getInstance().getSelectedChannelManager()
                    .getAllSelected();
            GlobalAppManager.getInstance().configNetSDK(this);
            TimeBarShowInfo.setDefaultSearchCalendar();
        }
        // 已初始化
        mIsInit = true;

        Window window = super.getWindow();
        window.getDecorView();

        // 实例生成初始化布局。
        mSuperContentView = getLayoutInflater().inflate(R.layout.base_activity,
                null);
        super.setContentView(mSuperContentView);

        // findViews must run before setListener, because the listeners are attached to the fields
        // it fills.
        findViews(mSuperContentView);
        setListener();

        // 屏幕常亮锁。
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and keyboard at full brightness, and
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at the moment of acquiring; the class name is
        // the lock's tag.
        mWakeLock = mPowerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, this.getClass()
                        .getName());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        GlobalAppManager.getInstance().setTopActivityName(getClass().getName());
        // getIntent() still returns the first intent after onNewIntent, so the three flags from
        // the new intent are copied onto it, letting onStart and subclasses see them; defaults are
        // false, false and true.
        boolean isNeedRestart = intent.getBooleanExtra("need_restart_live",
                false);
        boolean isJump = intent.getBooleanExtra("ACTIVITY_JUMP", false);
        boolean isNeedSearchFile = intent.getBooleanExtra("playback_need_open",
                true);
        // Example: RealPlayActivity brought back with ACTIVITY_JUMP true gets true stored here, so
        // its following onStart skips the network toast.
        getIntent().putExtra("need_restart_live", isNeedRestart);
        getIntent().putExtra("ACTIVITY_JUMP", isJump);
        getIntent().putExtra("playback_need_open", isNeedSearchFile);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        GlobalAppManager.getInstance().setTopActivityName(getClass().getName());
        // The toast is considered only when the screen became visible neither by an in-app launch
        // nor by a back press, for example on returning to the app, and is shown only if the
        // network check fails and CloudUtil.isTopActivity returns true for this app's package.
        boolean isBackPressed = isBackPressed();
        boolean isJump = getIntent().getBooleanExtra("ACTIVITY_JUMP",
                false);
        if (!isJump && !isBackPressed) {
            if (!NetStatusUtil.isNetConnectivity()) {
                if (CloudUtil.isTopActivity(GlobalApplication.getInstance()
                        .getPackageName(), GlobalApplication.getInstance())) {
                    CustomToast.makeText(this,
                            R.string.kErrorNetworkNotReachable,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Clearing both flags here means each one affects only this single onStart; the static
        // back flag is cleared for all screens at once.
        getIntent().putExtra("ACTIVITY_JUMP", false);// 重置状态
        setBackPressed(false);// 重置状态
        setActivityStop(false);// 重置状态
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        setActivityStop(true);
    }

    @Override
    protected void onDestroy()
    {
        // Only live view and playback release the wake lock on destroy; any other subclass that
        // calls keepScreenOn must release it itself.
        super.onDestroy();
        // 退出实例前，屏幕锁定事件取消。
        if (this instanceof RealPlayActivity
                || this instanceof PlayBackActivity)
        {
            cancleKeepScreenOn();
        }
    }

    /**
     * 获取并初始化界面元素。
     */
    private void findViews(View parent)
    {
        // Navigation bar children are looked up inside mNavigationBar, while menu entries use
        // Activity.findViewById, which searches the whole window and works because the base frame
        // is already installed.
        mNavigationBar = (RelativeLayout) parent
                .findViewById(R.id.base_navigationbar);
        mTitle = (AlwaysMarqueeTextView) mNavigationBar
                .findViewById(R.id.base_navigationbar_title);
        mLeftButton = mNavigationBar.findViewById(R.id.base_left_button);
        mRightButton = (Button) mNavigationBar
                .findViewById(R.id.base_right_button);
        mContentView = parent.findViewById(R.id.base_content);
        mToolbarContainer = parent.findViewById(R.id.base_toolbar_container);
        mToolbar = parent.findViewById(R.id.base_toolbar);
        mLeftArrow = (ImageView) parent
                .findViewById(R.id.base_toolbar_container_arrowleft);
        mRightArrow = (ImageView) parent
                .findViewById(R.id.base_toolbar_container_arrowright);
        mMenuBar = parent.findViewById(R.id.menu_bar);
        mLiveLayout = findViewById(R.id.menu_live);
        mLiveMenuSelect = findViewById(R.id.menu_live_select);
        mLiveTextView = findViewById(R.id.menu_live_textview);
        mPlayBackLayout = findViewById(R.id.menu_playback);
        mPlayBackSelect = findViewById(R.id.menu_playback_select);
        mPlayBackTextView = findViewById(R.id.menu_playback_textview);
        mDeviceManagerLayout = findViewById(R.id.menu_devicemanager);
        mDeviceManagerSelect = findViewById(R.id.menu_devicemanager_select);
        mDeviceManagerTextView = findViewById(R.id.menu_devicemanager_textview);
        mCloudMessageLayout = findViewById(R.id.menu_cloudmessage);
        mCloudMessageSelect = findViewById(R.id.menu_cloudmessage_select);
        mCloudMessageTextView = findViewById(R.id.menu_cloudmessage_textview);
        mImageLayout = findViewById(R.id.menu_picture_video_manager);
        mImageSelect = findViewById(R.id.menu_picture_video_manager_select);
        mImageTextView = findViewById(R.id.menu_picture_video_manager_textview);
        mConfigureLayout = findViewById(R.id.menu_configure);
        mConfigureSelect = findViewById(R.id.menu_configure_select);
        mConfigureTextView = findViewById(R.id.menu_configure_textview);
        mUnderBar = parent.findViewById(R.id.base_underbar);
        mUnderBarLeftButton = (Button) parent
                .findViewById(R.id.base_underbar_left_button);
        mUnderBarCenterButton = (Button) parent
                .findViewById(R.id.base_underbar_center_button);
        mUnderBarRightButton = (Button) parent
                .findViewById(R.id.base_underbar_right_button);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The menu bar is hidden on every resume, so a screen is never shown again with the menu
        // left open.
        hideMenuBar();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Replaces whatever the content container held with the inflated layout, attached to the
        // container so that its layout params apply; onContentChanged is called by hand because
        // Activity's own setContentView is not used.
        if (mIsInit) {
            mContentView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(layoutResID, mContentView, true);
            onContentChanged();
        }
    }

    @Override
    public void setContentView(View view)
    {
        if (mIsInit) {
            mContentView.removeAllViews();
            // Same replacement as the resource overload, but with a ready-made view that uses the
            // container's default layout params.
            mContentView.addView(view);
            onContentChanged();
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        if (mIsInit) {
            mContentView.removeAllViews();
            mContentView.addView(view, params);
            onContentChanged();
        }
    }

    /**
     * 获得NavigationBar对象，用以开放控制此对象内的元素。
     */
    public RelativeLayout getNavigationBar()
    {
        return mNavigationBar;
    }

    /**
     * Opens the menu and highlights the entry matching this screen's runtime class; for any other
     * subclass the previous highlight is left as it was.
     */
    public void menuButtonClick()
    {
        showMenuBar();
        if (this instanceof RealPlayActivity) {
            updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.LIVE);
        } else if (this instanceof PlayBackActivity) {
            updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.PLAYBACK);
        } else if (this instanceof DeviceListActivity) {
            updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.DEVICEMANAGER);
        } else if (this instanceof CloudMessageActivity) {
            updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.CLOUDMESSAGE);
        } else if (this instanceof ImagesManagerActivity) {
            updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.IMAGEANDRECORD);
        } else if (this instanceof SysConfigActivity) {
            updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.CONFIGURE);
        }
        mMenuBar.invalidate();
    }

    /**
     * 设置监听对象。
     */
    private void setListener()
    {
        // The left navigation button always opens the menu instead of acting as a back button.
        mLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                menuButtonClick();
            }
        });

        // Picking a menu item highlights it first. If the current screen is the chosen one, the
        // menu simply closes. Otherwise the current screen is finished unless it is
        // RealPlayActivity, so the live screen stays underneath as the base of the stack. Going to
        // live finishes the current screen through startActivity(i, true).
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent i = null;
                switch (v.getId()) {
                // A tap on the menu bar's own background, outside the entries, just closes the
                // menu.
                case R.id.menu_bar:
                    hideMenuBar();
                    break;
                case R.id.menu_live:
                    updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.LIVE);
                    if (BaseActivity.this instanceof RealPlayActivity) {
                        hideMenuBar();
                    } else {
                        i = new Intent();
                        i.setClass(BaseActivity.this, RealPlayActivity.class);
                        startActivity(i, true);
                    }
                    break;
                case R.id.menu_playback:
                    updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.PLAYBACK);
                    if (BaseActivity.this instanceof PlayBackActivity) {
                        hideMenuBar();
                    } else {
                        if (!(BaseActivity.this instanceof RealPlayActivity))
                            finish();
                        gotoPlayBack();
                    }
                    break;
                case R.id.menu_devicemanager:
                    updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.DEVICEMANAGER);
                    if (BaseActivity.this instanceof DeviceListActivity) {
                        hideMenuBar();
                    } else {
                        if (!(BaseActivity.this instanceof RealPlayActivity))
                            finish();
                        gotoDeviceManager();
                    }
                    break;
                case R.id.menu_cloudmessage:
                    updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.CLOUDMESSAGE);
                    if (BaseActivity.this instanceof CloudMessageActivity) {
                        hideMenuBar();
                    } else {
                        if (!(BaseActivity.this instanceof RealPlayActivity))
                            finish();
                        gotoCloudMessage();
                    }
                    break;
                case R.id.menu_picture_video_manager:
                    updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.IMAGEANDRECORD);
                    if (BaseActivity.this instanceof ImagesManagerActivity) {
                        hideMenuBar();
                    } else {
                        if (!(BaseActivity.this instanceof RealPlayActivity))
                            finish();
                        gotoImageAndRecord();
                    }
                    break;
                case R.id.menu_configure:
                    updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM.CONFIGURE);
                    if (BaseActivity.this instanceof SysConfigActivity) {
                        hideMenuBar();
                    } else {
                        if (!(BaseActivity.this instanceof RealPlayActivity))
                            finish();
                        gotoConfigure();
                    }
                    break;
                default:
                    hideMenuBar();
                    break;
                }
            }
        };
        // One listener serves the background and all six entries, telling them apart by view id.
        mMenuBar.setOnClickListener(onClickListener);
        mLiveLayout.setOnClickListener(onClickListener);
        mPlayBackLayout.setOnClickListener(onClickListener);
        mDeviceManagerLayout.setOnClickListener(onClickListener);
        mCloudMessageLayout.setOnClickListener(onClickListener);
        mConfigureLayout.setOnClickListener(onClickListener);
        mImageLayout.setOnClickListener(onClickListener);

        mToolbar.setOnScrollCallBack(new Toolbar.ScrollCallBack() {
            @Override
            public void onScroll(int xOrigin, int yOrigin, int maxScroll)
            {
                // The two arrow backgrounds fade in opposite directions as the toolbar scrolls:
                // the left one has alpha xOrigin/maxScroll*255 and the right one the complement.
                Drawable leftArrowIcon = mLeftArrow.getBackground();
                leftArrowIcon.setAlpha((int) (xOrigin * 1.0 / maxScroll * 255));
                Drawable rightArrowIcon = mRightArrow.getBackground();
                // Example: with maxScroll 200 and xOrigin 50, the left alpha is (int)63.75 = 63
                // and the right is (int)191.25 = 191; at xOrigin 0 the left arrow is invisible and
                // the right one is fully opaque.
                rightArrowIcon.setAlpha((int) (255 * (1 - xOrigin * 1.0 / maxScroll)));
            }
        });
    }

    /**
     * 获得RightButton。
     */
    public Button getRightButton()
    {
        return mRightButton;
    }

    /**
     * 获得LeftButton。
     */
    public Button getLeftButton()
    {
        return mLeftButton;
    }

    /**
     * 获得Toolbar。
     */
    public Toolbar getToolbar()
    {
        return mToolbar;
    }

    /**
     * 获得Toolbar容器。
     */
    public View getToolbarContainer()
    {
        return mToolbarContainer;
    }

    public void setNavigationbarVisible(boolean isVisible)
    {
        // Hiding uses GONE rather than INVISIBLE, so the bar's space is given back to the content;
        // the toolbar and under bar setters below do the same.
        if (isVisible) {
            mNavigationBar.setVisibility(View.VISIBLE);
        } else {
            mNavigationBar.setVisibility(View.GONE);
        }
    }

    public void setToolbarVisible(boolean isVisible)
    {
        if (isVisible) {
            mToolbarContainer.setVisibility(View.VISIBLE);
        } else {
            mToolbarContainer.setVisibility(View.GONE);
        }
    }

    public void setUnderBarVisible(boolean isVisible)
    {
        if (isVisible) {
            mUnderBar.setVisibility(View.VISIBLE);
        } else {
            mUnderBar.setVisibility(View.GONE);
        }
    }

    public Button getUnderBarLeftButton()
    {
        return mUnderBarLeftButton;
    }

    public Button getUnderBarRightButton()
    {
        return mUnderBarRightButton;
    }

    public Button getUnderBarCenterButton()
    {
        return mUnderBarCenterButton;
    }

    public TextView getTitleView()
    {
        return mTitle;
    }

    /**
     * An added overload rather than an override; like the overrides below, it writes to the custom
     * marquee title view, not the window title, which onCreate has removed.
     */
    public void setTitle(String titleStr)
    {
        mTitle.setText(titleStr);
    }

    @Override
    public void setTitle(int titleResID)
    {
        mTitle.setText(titleResID);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        mTitle.setText(title);
    }

    @Override
    public void setTitleColor(int textColor)
    {
        mTitle.setTextColor(textColor);
    }

    public void setContentViewBG(int resID)
    {
        // Sets the background of the content container, not of the whole frame, so the navigation
        // bar and the other bars keep their own look.
        mContentView.setBackgroundResource(resID);
    }

    /**
     * The goto methods never finish the current screen; the menu handler decides on finishing
     * before it calls them.
     */
    protected void gotoPlayBack()
    {
        Intent i = new Intent();
        i.setClass(BaseActivity.this, PlayBackActivity.class);
        startActivity(i, false);
    }

    protected void gotoDeviceManager()
    {
        Intent i = new Intent();
        i.setClass(BaseActivity.this, DeviceListActivity.class);
        startActivity(i, false);
    }

    protected void gotoCloudMessage()
    {
        Intent i = new Intent();
        i.setClass(BaseActivity.this, CloudMessageActivity.class);
        startActivity(i, false);
    }

    protected void gotoConfigure()
    {
        Intent i = new Intent();
        i.setClass(BaseActivity.this, SysConfigActivity.class);
        startActivity(i, false);
    }

    /**
     * Private, unlike the other goto methods, so subclasses cannot change how the image and record
     * screen is opened.
     */
    private void gotoImageAndRecord()
    {
        Intent intent = new Intent();
        intent.setClass(this, ImagesManagerActivity.class);
        startActivity(intent, false);
    }

    public void setRightButtonBG(int resID)
    {
        mRightButton.setBackgroundResource(resID);
    }

    public void setRightButtonVisibility(int visibility)
    {
        mRightButton.setVisibility(visibility);
    }

    private void updateSelectImage(FinalInfo.MAIN_ACTIVITY_ENUM type)
    {
        // All six entries are first reset to unselected, with the marker gone and white text, then
        // at most one is marked with a yellow highlight, so only one highlight can show at a time.
        mLiveMenuSelect.setVisibility(View.GONE);
        mPlayBackSelect.setVisibility(View.GONE);
        mDeviceManagerSelect.setVisibility(View.GONE);
        mCloudMessageSelect.setVisibility(View.GONE);
        mImageSelect.setVisibility(View.GONE);
        mConfigureSelect.setVisibility(View.GONE);
        mLiveTextView.setTextColor(FinalInfo.MENU_TEXT_WHITE_COLOR);
        mPlayBackTextView.setTextColor(FinalInfo.MENU_TEXT_WHITE_COLOR);
        mDeviceManagerTextView.setTextColor(FinalInfo.MENU_TEXT_WHITE_COLOR);
        mCloudMessageTextView.setTextColor(FinalInfo.MENU_TEXT_WHITE_COLOR);
        mImageTextView.setTextColor(FinalInfo.MENU_TEXT_WHITE_COLOR);
        mConfigureTextView.setTextColor(FinalInfo.MENU_TEXT_WHITE_COLOR);
        switch (type) {
        case LIVE:
            mLiveMenuSelect.setVisibility(View.VISIBLE);
            mLiveTextView.setTextColor(FinalInfo.MENU_TEXT_YELLOW_COLOR);
            break;
        case PLAYBACK:
            mPlayBackSelect.setVisibility(View.VISIBLE);
            mPlayBackTextView.setTextColor(FinalInfo.MENU_TEXT_YELLOW_COLOR);
            break;
        case DEVICEMANAGER:
            mDeviceManagerSelect.setVisibility(View.VISIBLE);
            mDeviceManagerTextView.setTextColor(FinalInfo.MENU_TEXT_YELLOW_COLOR);
            break;
        case CLOUDMESSAGE:
            mCloudMessageSelect.setVisibility(View.VISIBLE);
            mCloudMessageTextView.setTextColor(FinalInfo.MENU_TEXT_YELLOW_COLOR);
            break;
        case CONFIGURE:
            mConfigureSelect.setVisibility(View.VISIBLE);
            mConfigureTextView.setTextColor(FinalInfo.MENU_TEXT_YELLOW_COLOR);
            break;
        case IMAGEANDRECORD:
            mImageSelect.setVisibility(View.VISIBLE);
            mImageTextView.setTextColor(FinalInfo.MENU_TEXT_YELLOW_COLOR);
            break;
        default:
            break;
        }
    }

    public void invalidate()
    {
        // Asks for a new layout pass of the whole frame, not just a redraw.
        mSuperContentView.requestLayout();
    }

    protected void hideMenuBar()
    {
        mMenuBar.setVisibility(View.GONE);
    }

    protected void showMenuBar()
    {
        mMenuBar.setVisibility(View.VISIBLE);
    }

    /**
     * 获取Activity是否已停止。
     *
     * @return boolean(true:Activity已停止;false:Activity未停止)
     */
    public boolean isActivityStop()
    {
        return mIsStop;
    }

    /**
     * 保持屏幕常亮。
     */
    public void keepScreenOn()
    {
        // Wake locks count acquires by default, so the isHeld check keeps this lock acquired at
        // most once and a single release in cancleKeepScreenOn is enough.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    /**
     * 取消屏幕常亮。
     */
    public void cancleKeepScreenOn()
    {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    public void startActivity(Intent intent)
    {
        if (intent != null) {
            // Every launch from a BaseActivity is marked, so the target's onStart treats it as an
            // in-app move and skips the network toast.
            intent.putExtra("ACTIVITY_JUMP", true);// 跳转标志
        }
        super.startActivity(intent);
    }

    public void startActivity(Intent intent, boolean isFinishedCurrent)
    {
        // The new screen is started before this one finishes, and the intent goes through the
        // marking override above.
        startActivity(intent);
        if (isFinishedCurrent) {
            finish();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        // Launches for a result are marked the same way as plain launches.
        if (intent != null) {
            intent.putExtra("ACTIVITY_JUMP", true);// 跳转标志
        }
        super.startActivityForResult(intent, requestCode);
    }

    public void setBackPressed(boolean flag)
    {
        // Writes the static flag, so a value set in one screen is seen by the next screen that
        // reads it.
        mIsBackPressed = flag;
    }

    public boolean isBackPressed()
    {
        return mIsBackPressed;
    }

    private void setActivityStop(boolean isStop)
    {
        mIsStop = isStop;
    }

    @Override
    public void onBackPressed()
    {
        // The flag is set before super.onBackPressed, which finishes this screen, so the screen
        // shown next already sees it in its onStart.
        setBackPressed(true);
        super.onBackPressed();
    }

}
