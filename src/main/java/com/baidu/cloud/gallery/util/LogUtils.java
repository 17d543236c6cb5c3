/*
 * Forwards each call to the android.util.Log method of the same level. The three lowest levels are
 * gated on isDebug(), which reads BuildConfig.DEBUG.
 */
package com.baidu.cloud.gallery.util;

import android.util.Log;

import com.baidu.cloud.gallery.BuildConfig;

/**
 * Log wrapper. Verbose, debug and info lines are written only in debug builds; warnings and errors
 * always.
 */
public class LogUtils {

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static void v(String tag, String msg) {
        if (isDebug()) {
            // String.valueOf turns a null message into the text "null", so the level methods
            // always pass Log a non-null string.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
