/*
 * Stand-in for the Baidu BAT SDK (batsdk): its logger, writing to android.util.Log.
 */
package com.baidu.batsdk.log;

import android.util.Log;

public final class Logger {
    private static final String TAG = "batsdk";

    private Logger() {
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
