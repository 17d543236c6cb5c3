package cn.garrilix.lib;

import android.os.Environment;

/**
 * Where downloaded packages are written. The path ends with "/", so file names are appended
 * directly.
 */
public class DownloadStaticValues {
	public static final String DOWNLOAD_BASE_PATH = Environment.getExternalStorageDirectory()
			+ "/download/";
}
