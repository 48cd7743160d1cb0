/*
 * Holds process-wide state on the Application object, which onCreate publishes through
 * getInstance, so that call returns null before onCreate has run. Most of the layout figures and
 * rects are not worked out here: other code stores them through the setters, and until it does,
 * the getters return 0 or null. onCreate also registers one receiver for screen on and off
 * broadcasts. Each broadcast is passed to every listener added with addScreenBroadCastListener.
 */
package com.elvoro.stealthmobile.global;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.elvoro.stealthmobile.cloudmessage.CloudUtil;
import com.elvoro.stealthmobile.info.InfoManager;
import com.elvoro.stealthmobile.sysconfig.SysConfigActivity;

import java.util.ArrayList;

/**
 * The application: process-wide state (process-running flag, the screen and layout figures that
 * LoginUtils and the play screens work out), shared services (InfoManager, ConnectivityManager,
 * a main-looper Handler) and the screen on/off listeners.
 */
public class GlobalApplication extends Application {

	/**
	 * Largest picture size the digital zoom may grow a window to (a GL texture limit that every
	 * GLES 2 device offers).
	 */
	private static final int MAX_EGL_WIDTH = 2048;
	private static final int MAX_EGL_HEIGHT = 2048;

	/**
	 * Set once in onCreate and never cleared.
	 */
	private static GlobalApplication mInstance = null;

	/**
	 * Starts false in every new process, because each process makes its own Application. Only
	 * setProcessRunning changes it.
	 */
	private boolean mIsProcessRunning = false;

	private InfoManager mInfoManager = null;
	private ConnectivityManager mConnectivityManager = null;
	/**
	 * Bound to the main looper in onCreate, so anything posted to it runs on the UI thread unless
	 * setHandler replaces it.
	 */
	private Handler mHandler = null;

	/**
	 * Every figure from here down keeps its default until its setter is called. Callers that read
	 * one earlier get 0, or 1.0 for the density.
	 */
	private boolean mIsTablet = false;
	private float mScreenDensity = 1.0f;
	private int mScreenWidth = 0;
	private int mAppHeight = 0;
	private int mStatusBarHeight = 0;
	private int mTitlebarHeight = 0;
	private int mToolbarHeight = 0;
	private int mControlbarHeight = 0;
	private int mSurfaceFramePadding = 0;
	private int mWindowSpace = 0;
	private int mWindowInfoHeight = 0;
	private int mAllWindowContainerHeight = 0;
	private int mLandscapeControlWidth = 0;
	private int mLandscapeControlHeight = 0;
	private int mLiveWindowWidth = 0;
	private int mLiveWindowHeight = 0;

	/**
	 * These rects stay null until a setter stores one, and callers keep the same instance they
	 * passed in.
	 */
	private Rect mLiveRect = null;
	private Rect mControlBarRect = null;
	private Rect mSkateRect = null;

	/**
	 * Guarded by locking on the list itself: add, remove and the copy in onReceive all take that
	 * lock.
	 */
	private final ArrayList<IScreenStatusListener> mScreenListeners = new ArrayList<IScreenStatusListener>();

	private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Callbacks run on a copy made under the lock. A listener may therefore add or remove
			// listeners while it is being called, and the lock is not held while the callbacks
			// run.
			ArrayList<IScreenStatusListener> listeners;
			synchronized (mScreenListeners) {
				listeners = new ArrayList<IScreenStatusListener>(mScreenListeners);
			}
			for (IScreenStatusListener listener : listeners) {
				// With no Handler given at registration, the broadcast arrives on the main thread,
				// so listeners run there.
				listener.onStatusReceive(context, intent);
			}
		}
	};

	public static GlobalApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Published before the services below are made, so getInstance is already non-null while
		// they are being built.
		mInstance = this;
		mHandler = new Handler(Looper.getMainLooper());
		mInfoManager = new InfoManager(this);
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// The overload that takes receiver flags exists only from API 33. Older versions use the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// System broadcasts still reach a receiver that is not exported.
			registerReceiver(mScreenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mScreenReceiver, filter);
		}

		// The push screens need a GCM registration id, and the push server the phone's.
		CloudUtil.registerToGoogle(this);
	}

	public boolean isProcessRunning() {
		return mIsProcessRunning;
	}

	public void setProcessRunning(boolean isRunning) {
		mIsProcessRunning = isRunning;
	}

	/**
	 * The version code stored by the last run (0 when none was stored): LoadingActivity reads it
	 * before it stores the current one.
	 */
	public int getLastVersionCode() {
		SharedPreferences preference = getSharedPreferences(SysConfigActivity.PREFERENCE_STRING,
				Context.MODE_PRIVATE);
		return preference.getInt(SysConfigActivity.PREFERENCE_CURRENT_VERSION_CODE, 0);
	}

	public InfoManager getInfoManager() {
		return mInfoManager;
	}

	public ConnectivityManager getConnectivityManager() {
		return mConnectivityManager;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Read from the current configuration, so it is already right in onConfigurationChanged.
	 */
	public boolean isLandScape() {
		return Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation;
	}

	public boolean isTablet() {
		return mIsTablet;
	}

	public void setIsTablet(boolean isTablet) {
		mIsTablet = isTablet;
	}

	public void setScreenDensity(float density) {
		mScreenDensity = density;
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public void setScreenWidth(int width) {
		mScreenWidth = width;
	}

	public int getAppHeight() {
		return mAppHeight;
	}

	public void setAppHeight(int height) {
		mAppHeight = height;
	}

	public void setStatusBarHeight(int height) {
		mStatusBarHeight = height;
	}

	public int getTitlebarHeight() {
		return mTitlebarHeight;
	}

	public void setTitlebarHeight(int height) {
		mTitlebarHeight = height;
	}

	public int getToolbarHeight() {
		return mToolbarHeight;
	}

	public void setToolbarHeight(int height) {
		mToolbarHeight = height;
	}

	public int getControlbarHeight() {
		return mControlbarHeight;
	}

	public void setControlbarHeight(int height) {
		mControlbarHeight = height;
	}

	public int getSurfaceFramePadding() {
		return mSurfaceFramePadding;
	}

	public void setSurfaceFramePadding(int padding) {
		mSurfaceFramePadding = padding;
	}

	public int getWindowSpace() {
		return mWindowSpace;
	}

	public void setWindowSpace(int space) {
		mWindowSpace = space;
	}

	public int getWindowInfoHeight() {
		return mWindowInfoHeight;
	}

	public void setWindowInfoHeight(int height) {
		mWindowInfoHeight = height;
	}

	public void setAllWindowContainerHeight(int height) {
		mAllWindowContainerHeight = height;
	}

	public int getLandscapeControlWidth() {
		return mLandscapeControlWidth;
	}

	public void setLandscapeControlWidth(int width) {
		mLandscapeControlWidth = width;
	}

	public int getLandscapeControlHeight() {
		return mLandscapeControlHeight;
	}

	public void setLandscapeControlHeight(int height) {
		mLandscapeControlHeight = height;
	}

	public void setLiveWindowWidth(int width) {
		mLiveWindowWidth = width;
	}

	public int getLiveWindowHeight() {
		return mLiveWindowHeight;
	}

	public void setLiveWindowHeight(int height) {
		mLiveWindowHeight = height;
	}

	public Rect getLiveRect() {
		return mLiveRect;
	}

	public void setLiveRect(Rect rect) {
		mLiveRect = rect;
	}

	public Rect getControlBarRect() {
		return mControlBarRect;
	}

	public void setControlBarRect(Rect rect) {
		mControlBarRect = rect;
	}

	public Rect getSkateRect() {
		return mSkateRect;
	}

	public void setSkateRect(Rect rect) {
		mSkateRect = rect;
	}

	/**
	 * The same fixed limit is returned on every device, whatever its screen.
	 */
	public int getMaxEGLWidth() {
		return MAX_EGL_WIDTH;
	}

	public int getMaxEGLHeight() {
		return MAX_EGL_HEIGHT;
	}

	public void addScreenBroadCastListener(IScreenStatusListener listener) {
		synchronized (mScreenListeners) {
			// Null and duplicate listeners are ignored, so a listener added twice is still called
			// only once per broadcast.
			if (null != listener && !mScreenListeners.contains(listener)) {
				mScreenListeners.add(listener);
			}
		}
	}

	public void removeScreenBroadCastListener(IScreenStatusListener listener) {
		synchronized (mScreenListeners) {
			// Removing a listener that was never added, or null, leaves the list unchanged.
			mScreenListeners.remove(listener);
		}
	}
}
