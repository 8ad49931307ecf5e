/*
 * Logs errors to Logcat under the caller's tag, or under the fixed tag EarStick when none is
 * given.
 */
package com.fenbetia.earstick.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "EarStick";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
