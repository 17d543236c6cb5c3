/*
 * Caches the platform SDK level in static fields, reading Build.VERSION.SDK_INT on the first
 * getVersion call and returning the stored value afterwards.
 */
package com.baidu.cloud.gallery.util;

import android.os.Build;

public class VersionUtil {
    private static boolean isFirstGet = true;
    /**
     * Overwritten on the first getVersion call, so getVersion never returns this 8.
     */
    private static int version = 8;

    public static int getVersion() {
        if (isFirstGet) {
            version = getSdkInt();
            isFirstGet = false;
        }

        return version;
    }

    /**
     * Releases starting with "1.5" skip the lookup and return 3; otherwise the field is read
     * through HelperInternal, and a VerifyError raised there also leaves 3.
     */
    private static int getSdkInt() {
        int SDK_INT = 3;
        if (!Build.VERSION.RELEASE.startsWith("1.5")) {
            try {
                HelperInternal helper = new HelperInternal();
                SDK_INT = helper.getVersion();
            } catch (VerifyError e) {
                // Keep the fallback value.
            }
        }

        return SDK_INT;
    }

    public static class HelperInternal {
        public int getVersion() {
            return Build.VERSION.SDK_INT;
        }
    }
}
