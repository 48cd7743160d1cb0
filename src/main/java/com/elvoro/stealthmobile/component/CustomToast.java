/*
 * Builds Toasts through the platform factory and centers them on screen, keeping the last one
 * built in a static field.
 */
package com.elvoro.stealthmobile.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 自定义Toast，显示在屏幕中间
 *
 */  
public class CustomToast {
    /**
     * Replaced on each call; it is not cancelled or shown here.
     */
    static Toast mToast;

	public static Toast makeText(Context context, int resId, int duration){
		mToast = Toast.makeText(context, resId, duration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		return mToast;
	}
	
	public static Toast makeText(Context context, CharSequence text, int duration){
		mToast = Toast.makeText(context, text, duration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		return mToast;
	}
}
