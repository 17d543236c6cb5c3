/*
 * True only when the active, connected network is Wi-Fi.
 */
package com.baidu.cloud.gallery.util;

import android.content.Context;

public class NetworkUtil {

    public static boolean isWifi(Context context) {
        return PhoneBasicUtil.getAccessableNetwork(context) == 1;
    }
}
