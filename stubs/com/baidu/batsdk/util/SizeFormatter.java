/*
 * Stand-in for the Baidu BAT SDK (batsdk): byte counts for people, e.g. 512B, 1.5KB, 2.3MB.
 */
package com.baidu.batsdk.util;

import java.util.Locale;

public final class SizeFormatter {
    private SizeFormatter() {
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }
}
