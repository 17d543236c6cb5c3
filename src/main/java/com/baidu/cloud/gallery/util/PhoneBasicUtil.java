package com.baidu.cloud.gallery.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.baidu.cloud.gallery.lib.Directories;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Facts about the phone: storage, network, screen and installed packages.
 */
public class PhoneBasicUtil {
    private static final String TAG = "PhoneBasicUtil";

    /**
     * Side in pixels of the square thumbnails cached for local pictures.
     */
    public static final int CELL_SIZE = 200;

    /**
     * Screens at least this wide in pixels ask the server for large pictures.
     */
    private static final int HIGH_QUALITY_MIN_WIDTH = 720;

    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes on external storage, 0 when it is not mounted.
     */
    public static long getAvailaleSize() {
        if (!isSdcardExist()) {
            return 0;
        }
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    /**
     * True when external storage has less than Directories.MIN_SD_CARD_SPACE free; a missing card
     * counts as full.
     */
    public static boolean isSdcardFull() {
        return getAvailaleSize() < Directories.MIN_SD_CARD_SPACE;
    }

    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * -1 when no network is connected, 1 for Wi-Fi, 2 for mobile data and 0 for any other kind.
     */
    public static int getAccessableNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 0;
    }

    /**
     * The first IPv4 address that is not a loopback one, or "" when there is none.
     */
    public static String GetHostIp() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtils.w(TAG, "GetHostIp: " + e);
        }
        return "";
    }

    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The picture_quality the server is asked for: "high" on wide screens, else "low".
     */
    public static String getPicQualityForWidth() {
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        return width >= HIGH_QUALITY_MIN_WIDTH ? "high" : "low";
    }
}
