/*
 * Stand-in for the Baidu BAT SDK (batsdk): the SDK's service, reduced to what its APK downloader
 * asks of it. The host starts it with start(context); until then there is no handler and no
 * context, and the downloader does nothing.
 */
package com.baidu.batsdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class BatsdkService {
    private static volatile Context sContext;
    private static volatile Handler sHandler;

    private BatsdkService() {
    }

    public static void start(Context context) {
        sContext = context.getApplicationContext();
        sHandler = new Handler(Looper.getMainLooper());
    }

    /** The main-thread handler, or null before start. */
    public static Handler getHandler() {
        return sHandler;
    }

    public static Context getContext() {
        return sContext;
    }
}
