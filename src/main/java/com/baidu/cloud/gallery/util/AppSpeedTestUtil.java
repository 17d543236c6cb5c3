/*
 * Shared static flag plus start and end timestamps for timing app speed tests.
 */
package com.baidu.cloud.gallery.util;

public class AppSpeedTestUtil {
	public static final String TAG = "AppSpeedTestUtil";
	public static boolean isStartTest = false;
    public static long startTime = 0; 
    public static long endTime = 0;
}
