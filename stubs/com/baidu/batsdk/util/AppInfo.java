/*
 * Stand-in for the Baidu BAT SDK (batsdk): name and version of the running app, read from the
 * package manager through the BAT service's context.
 */
package com.baidu.batsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.batsdk.ui.BatsdkService;

public final class AppInfo {
    private AppInfo() {
    }

    /** The app's label, or "" before the service has a context. */
    public static String getAppName() {
        Context context = BatsdkService.getContext();
        return context == null ? "" : String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** The app's versionName, or "" when it can't be read. */
    public static String getVersionName() {
        Context context = BatsdkService.getContext();
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
