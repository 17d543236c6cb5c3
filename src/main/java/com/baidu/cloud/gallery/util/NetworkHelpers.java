/*
 * True when PhoneBasicUtil reports any connected network, whatever its type.
 */
package com.baidu.cloud.gallery.util;

import android.content.Context;

public class NetworkHelpers {

    public static boolean isNetworkAvailable(Context context) {
        return PhoneBasicUtil.getAccessableNetwork(context) != -1;
    }
}
