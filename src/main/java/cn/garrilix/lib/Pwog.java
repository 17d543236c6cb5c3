package cn.garrilix.lib;

import java.util.logging.Logger;

/**
 * Trace log of the bundled libraries. It goes through java.util.logging, which Android hands on
 * to logcat, so the libraries also run on a plain JVM.
 */
public final class Pwog {

	private Pwog() {}

	public static void w(String tag, String msg) {
		Logger.getLogger(tag).warning(msg);
	}
}
