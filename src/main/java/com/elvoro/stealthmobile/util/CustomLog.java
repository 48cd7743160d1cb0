/*
 * Thin wrappers over android.util.Log, one per level plus a warning overload taking a Throwable,
 * each logging only while DEBUG is true.
 */
package com.elvoro.stealthmobile.util;

import android.util.Log;

public class CustomLog {

    /**
     * Setting this to false silences every method here; while it is true each call goes to Log
     * unchanged.
     */
    private static final boolean DEBUG = true;

    public static void printLogW(String tag, String message) {
        if (DEBUG)
            Log.w(tag, message);
    }

    public static void printLogI(String tag, String message) {
        if (DEBUG)
            Log.i(tag, message);
    }

    public static void printLogE(String tag, String message) {
        if (DEBUG)
            Log.e(tag, message);
    }

    public static void printLogD(String tag, String message) {
        if (DEBUG)
            Log.d(tag, message);
    }

    public static void printLogV(String tag, String message) {
        if (DEBUG)
            Log.v(tag, message);
    }

    public static void printLogW(String tag, String message, Throwable tr) {
        if (DEBUG)
            Log.w(tag, message, tr);
    }
}
