/*
 * Looks up values in the application's manifest meta-data bundle by key. getString and get share
 * readKey, which gives null when the package lookup fails or there is no bundle. getInt queries on
 * its own and gives -1 if the package lookup fails and 0 if there is no bundle.
 */
package cn.garrilix.lib.logsystem;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MainifestKey {
	// read the MetaData in Mainifest.xml
	private static Object readKey(Context context,String key) {
		Object result = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			result = bundle != null ? bundle.get(key) : null;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}
	
	public static int getInt(Context context,String key){
		int result = -1;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			// Bundle.getInt also returns 0 for a missing key or a non-integer value, so 0 cannot
			// be told apart from absence.
			result = bundle != null ? bundle.getInt(key) : 0;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}
	
	public static String getString(Context context, String key) {
		Object value = readKey(context, key);
		// String.valueOf lets integer or boolean meta-data come back as text, for example 5
		// becomes "5".
		return value != null ? String.valueOf(value) : null;
	}
	
	public static Object get(Context context, String key) {
		return readKey(context, key);
	}
}
