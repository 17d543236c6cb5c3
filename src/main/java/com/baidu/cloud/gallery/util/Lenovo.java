/*
 * Checks Build.PRODUCT against two fixed product names and supplies two fixed folder paths under
 * external storage.
 */
package com.baidu.cloud.gallery.util;

import android.os.Build;
import android.os.Environment;

public class Lenovo {
    public static final int FLAG_ROCKET_MENU_NOTIFY = 0x00400000;
    public static boolean isLeos(){
        // compareToIgnoreCase returning 0 makes the match case-insensitive, and a null PRODUCT
        // gives false.
        if (Build.PRODUCT != null &&
                (Build.PRODUCT.compareToIgnoreCase
            ("qsd8250_surf") == 0 ||
                    Build.PRODUCT.compareToIgnoreCase
                 ("3GW100") == 0)){
            return true;
        }
        return false;
    }
    public static String getDataDir(){
        return Environment.getExternalStorageDirectory()+"/.lenovodata/";
    }
    public static String getPicDir(){
        return Environment.getExternalStorageDirectory()+"/picture/";
    }
}
