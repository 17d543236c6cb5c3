package com.baidu.cloud.gallery;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Locale;

/**
 * The app's distribution channel: the manifest meta-data BaiduMobAd_CHANNEL, the value that the
 * statistics and the log system report (a name, or a number where the build gives one).
 */
public class RecommendManager {

	private static final String CHANNEL_KEY = "BaiduMobAd_CHANNEL";

	/**
	 * True when the channel names Google Play (e.g. "googleplay", "google_play"): updates then go
	 * through the store instead of a direct download. No channel in the manifest means false.
	 */
	public static boolean isGooglePlayChannel(Context cx) {
		Bundle meta;
		try {
			meta = cx.getPackageManager().getApplicationInfo(cx.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		Object channel = meta == null ? null : meta.get(CHANNEL_KEY);
		return channel != null && String.valueOf(channel).toLowerCase(Locale.US).contains("google");
	}
}
