/*
 * Reads and writes boolean flags in the voice client's private preferences file named by
 * Settings2.PREFS_NAME, opening that file again on each call.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;

/**
 * The voice client's own preferences file.
 */
final class SharedPrefs {

    private SharedPrefs() {
    }

    static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(Settings2.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    static void putBoolean(Context context, String key, boolean value) {
        // commit writes synchronously, so the call blocks until the value is stored.
        context.getSharedPreferences(Settings2.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value)
                .commit();
    }
}
