package cn.garrilix.lib;

import android.util.Log;

/**
 * Log of the bundled libraries.
 */
public class Pwog {
	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
