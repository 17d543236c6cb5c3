package cn.garrilix.lib;

import android.content.res.Resources;

/**
 * Size of the device screen, read from the system display metrics.
 */
public class ScreenInfo {
	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
