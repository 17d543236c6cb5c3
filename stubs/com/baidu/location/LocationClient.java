/*
 * Stand-in for the Baidu location SDK: there is no device position to read, so the client
 * reports the position the host (a test or the start harness) sets with setPosition, or a
 * no-fix location (type 62) while none is set. start() and each requestLocation() while started
 * deliver one fix to the registered listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static volatile BDLocation sPosition;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private boolean mStarted;

    /** Sets the device's position, as the host knows it. */
    public static void setPosition(double latitude, double longitude) {
        sPosition = new BDLocation(BDLocation.TYPE_NETWORK_FIX, latitude, longitude);
    }

    /** The device has no position again. */
    public static void clearPosition() {
        sPosition = null;
    }

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            requestLocation();
        }
    }

    public void stop() {
        mStarted = false;
    }

    /** 0 when a fix is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        BDLocation position = sPosition;
        final BDLocation fix = position != null ? position : new BDLocation(BDLocation.TYPE_NO_FIX, 0, 0);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStarted) {
                    for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                        listener.onReceiveLocation(fix);
                    }
                }
            }
        });
        return 0;
    }
}
