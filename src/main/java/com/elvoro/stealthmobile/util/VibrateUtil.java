/*
 * Provides a vibrate entry point whose body does nothing.
 */
package com.elvoro.stealthmobile.util;

import android.app.Activity;

public class VibrateUtil {
    // 不执行任何操作
    public static void vibrate(final Activity activity, long milliseconds) {
    }
}
