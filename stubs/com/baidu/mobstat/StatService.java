/*
 * Stand-in for the Baidu mobile statistics SDK (mobstat): accepts the app's page and event
 * reports and records nothing; it never reaches the network.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEventDuration(Context context, String eventId, String label, int milliseconds) {
    }
}
