/*
 * Keeps a static Activity reference and a login-only flag; isInited is true while the reference is
 * set, and clear unsets it.
 */
package com.baidu.cloud.gallery.util;

import android.app.Activity;

public class AccessTokenUtils {
	private static Activity sContext;
	public static boolean sOnlyLogin = false;

	public static void init(Activity context) {

	}

	public static void login() {

	}

	public static void clear() {
		sContext = null;
	}

	public static boolean isInited() {
		return sContext != null;
	}
}
