/*
 * Measures the screen once at startup, reads fixed sizes from resources and stores them all on the
 * GlobalApplication singleton. initAppInfo needs an Activity only for its window, display and
 * status bar; every other size comes from application resources. It also sets the process-running
 * flag that LoadingActivity reads in onCreate.
 */
package com.elvoro.stealthmobile.login;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.util.Utility;

public class LoginUtils {

	/**
	 * isLandscape affects only the app height. Sizes read from dimens come back from getDimension
	 * already converted to pixels, and the int cast truncates them, so 48.7 px becomes 48.
	 */
	public static void initAppInfo(Activity activity, boolean isLandscape) {
		//init GlobalApplication
		GlobalApplication.getInstance().setProcessRunning(true);
		
		//init ScreenWidth and ScreenHeight
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics); 
        // Tablet detection uses the display's own metrics, while the density stored below comes
        // from the resources' metrics.
        boolean isTablet = Utility.isTablet(metrics);
        GlobalApplication.getInstance().setIsTablet(isTablet);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
         
        GlobalApplication.getInstance().setScreenDensity(dm.density);
		
		int screenWidth = display.getWidth();
		int screenHeight = Utility.getApplicationDisplayHeight(activity, isTablet, isLandscape);
		GlobalApplication.getInstance().setScreenWidth(screenWidth);
		GlobalApplication.getInstance().setAppHeight(screenHeight);

		//init StatusBarHeight
		int statusBarHeight = Utility.getStatusbarHeight(activity);
		GlobalApplication.getInstance().setStatusBarHeight(statusBarHeight);

		//init TitlebarHeight
		int titlebarheight = GlobalApplication.getInstance()
				.getResources().getDrawable(R.drawable.liveview_top_bar)
				.getIntrinsicHeight();
		GlobalApplication.getInstance().setTitlebarHeight(titlebarheight);

		int toolbarHeight = (int) GlobalApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.toolbar_height);
		GlobalApplication.getInstance().setToolbarHeight(toolbarHeight);
		
		int skateBarHeight = (int) GlobalApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.controlbar_height);
		GlobalApplication.getInstance().setControlbarHeight(skateBarHeight);
		int surfaceFramePadding = (int)GlobalApplication.getInstance().getResources().getDimension(R.dimen.surface_container_space);
		GlobalApplication.getInstance().setSurfaceFramePadding(surfaceFramePadding);
		
		int windowSpace =(int)GlobalApplication.getInstance().getResources().getDimension(R.dimen.window_container_space);
		GlobalApplication.getInstance().setWindowSpace(windowSpace);
		
		int windowOSDHeight = (int)GlobalApplication.getInstance().getResources().getDimension(R.dimen.window_text_height);
		GlobalApplication.getInstance().setWindowInfoHeight(windowOSDHeight);
		
		// Room left for the video windows is the app height minus the title bar, toolbar and
		// control bar. For example, 1800 - 120 - 96 - 144 = 1440; the result goes negative if the
		// bars are taller than the app height.
		int allWindowContainerHeight = 0;
		if (isTablet) {
			allWindowContainerHeight = screenHeight - titlebarheight - toolbarHeight - skateBarHeight;
		}
		else {
			allWindowContainerHeight = screenHeight - titlebarheight - toolbarHeight - skateBarHeight;
		}
		
		GlobalApplication.getInstance().setAllWindowContainerHeight(allWindowContainerHeight);
		
		//init LiveRect
		Rect liveRect = new Rect();
		// getPadding fills the Rect with the drawable's own padding, such as a nine-patch's
		// content insets, not with its size.
		GlobalApplication.getInstance().getResources().getDrawable(R.drawable.liveview_view_bg).getPadding(liveRect);
		GlobalApplication.getInstance().setLiveRect(liveRect);
		
		//init ControlBarRect
		Rect controlBarRect = new Rect();
		GlobalApplication.getInstance().getResources().getDrawable(R.drawable.liveview_control_bg).getPadding(controlBarRect);
		GlobalApplication.getInstance().setControlBarRect(controlBarRect);
		
		//init SkateRect
		Rect skateRect = new Rect();
		GlobalApplication.getInstance().getResources().getDrawable(R.drawable.liveview_skate_bg).getPadding(skateRect);
		GlobalApplication.getInstance().setSkateRect(skateRect);
		
		// The same fullscreen bar drawable supplies both landscape control dimensions, from its
		// intrinsic width and height.
		int fullscreenWidth = GlobalApplication.getInstance().getResources().getDrawable(R.drawable.fullscreen_bar)
				.getIntrinsicWidth();
		GlobalApplication.getInstance().setLandscapeControlWidth(fullscreenWidth);

		int fullscreenHeight = GlobalApplication.getInstance().getResources().getDrawable(R.drawable.fullscreen_bar)
				.getIntrinsicHeight();
		GlobalApplication.getInstance().setLandscapeControlHeight(fullscreenHeight);
	}
}
