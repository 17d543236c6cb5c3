/*
 * Device check and storage paths. When isLeos is true, FaceManager skips building its face lists
 * and CustomFace and ExtendFace return no image. getDataDir and getPicDir append a folder name to
 * the external storage root.
 */
package cn.garrilix.motu.share.face;

import android.os.Build;
import android.os.Environment;

public class Lenovo {
	/**
	 * Case-insensitive match of Build.PRODUCT against two product names; a null product gives
	 * false.
	 */
	public static boolean isLeos() {
		return (Build.PRODUCT != null)
				&& ((Build.PRODUCT.compareToIgnoreCase("qsd8250_surf") == 0) || (Build.PRODUCT
						.compareToIgnoreCase("3GW100") == 0));
	}

	public static final int FLAG_ROCKET_MENU_NOTIFY = 0x00400000;
	
	public static String getDataDir(){
		// The storage root's path is joined with the folder name and a trailing slash.
		return Environment.getExternalStorageDirectory() + "/.lenovodata/";
	}
	
	public static String getPicDir(){
		return Environment.getExternalStorageDirectory() + "/picture/";
	}
}
