/*
 * Static registry of the app's storage paths. init() must run first, because until then every
 * derived path field is null. It takes the roots from external storage, derives the subpaths, and
 * creates the directories. The naming helpers build date-based photo file names, adding a numeric
 * suffix until a name is free.
 */
package com.baidu.cloud.gallery.lib;

import android.content.Context;
import android.os.Environment;

import com.baidu.cloud.gallery.app.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class Directories {
	private static final String NEW_IMAGE_PREFIX = "IMG_";

	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes.
	 */
	public static final long MIN_SD_CARD_SPACE = 5 * 1024 * 1024;

	/**
	 * Computed when the class loads, not in init().
	 */
	private static final String PHOTO_DIR = Environment
			.getExternalStorageDirectory() + "/DCIM/Camera";

	private static String sRoot;

	private static String sExternalRoot;

	private static String sCacheDir;

	private static String sUserDataDir;

	private static String sShareDir;

	private static String sApkPath;

	private static String sSelfPhotoPath;

	private static String sTempPhotoPath;

	private static String sLocalPhotoDir;

	private static String sExternalPhotoDir;

	public static void init(Context context) {
		sRoot = Environment.getExternalStorageDirectory() + "/.CloudGallery";
		sExternalRoot = Environment.getExternalStorageDirectory() + "/百度相册";
		// Must follow the root assignments, since every subpath is built from sRoot; called
		// earlier it would produce strings like "null/photo".
		initPaths();
		sApkPath = getApkPath(context);
		sSelfPhotoPath = getSelfPhotoPath(context);

		new File(sRoot).mkdirs();
		new File(sExternalRoot).mkdirs();
		// The regex strips the last path segment, so ".../DCIM/Camera" becomes ".../DCIM" and only
		// the parent directory is created here.
		new File(PHOTO_DIR.split("/[^/]*$")[0]).mkdirs();
		new File(sLocalPhotoDir).mkdirs();
		new File(sUserDataDir).mkdirs();
		new File(sCacheDir).mkdirs();
		new File(sShareDir).mkdirs();
	}

	public static String getApkPath() {
		return sApkPath;
	}

	public static String getPhotoDir() {
		return PHOTO_DIR;
	}

	public static String getRootDir() {
		return sRoot;
	}

	public static String getCacheDir() {
		return sCacheDir;
	}

	public static String getUserDataDir() {
		return sUserDataDir;
	}

	public static String getCachedFilePath(String path) {
		// Named by String.hashCode(), which can be negative (for example "-123.jpg"), and two
		// different paths can map to the same name; sCacheDir already ends in '/'.
		String newFile = path.hashCode() + ".jpg";
		return sCacheDir + newFile;
	}
	
	
	/**
	 * path 为 null 时只返回一个以当前时间命名的文件名，不放在缓存目录下
	 * 
	 * @param path
	 */
	public static String getBigPicCachedFilePath(String path) {
		String newFile=null;
		if(path==null){
			newFile=System.currentTimeMillis()+"_bigpic.jpg";
		}else{
			newFile = sCacheDir + path.hashCode() + "_bigpic.jpg";
		}
		
		
		return newFile;
	}

	public static String getSelfPhotoPath() {
		return sSelfPhotoPath;
	}

	public static String getTempPhotoPath() {
		return sTempPhotoPath;
	}

	public static String getLocalPhotoDir() {
		return sLocalPhotoDir;
	}

	/**
	 * "IMG_" plus yyyyMMdd in the default time zone, so every call on the same day gives the same
	 * base name; the path helpers add the suffixes.
	 */
	public static String getNewImageFileName() {
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String date = sdf.format(d);
		return NEW_IMAGE_PREFIX + date;
	}

	/**
	 * The first candidate is "IMG_yyyyMMdd.jpg". Collisions continue as
	 * "IMG_yyyyMMdd_1.jpg", "_2.jpg", and so on.
	 */
	public static String getNewPhotoPath() {
		String name = getNewImageFileName();
		File f = new File(getLocalPhotoDir(), name + ".jpg");
		int i = 1;
		while (f.exists()) {
			String newName = name + "_" + String.valueOf(i) + ".jpg";
			f = new File(getLocalPhotoDir(), newName);
			i++;
		}
		return f.getAbsolutePath();
	}

	/**
	 * Same suffix scheme as getNewPhotoPath(), but in the external album directory.
	 */
	public static String getExternalPhotoPath() {
		String name = getNewImageFileName();
		File f = new File(sExternalPhotoDir, name + ".jpg");
		int i = 1;
		while (f.exists()) {
			String newName = name + "_" + String.valueOf(i) + ".jpg";
			f = new File(sExternalPhotoDir, newName);
			i++;
		}
		return f.getAbsolutePath();
	}

	/**
	 * A null context falls back to the App singleton's cache directory.
	 */
	private static String getApkPath(Context context) {
		return (null == context) ? (App.getInstance().getCacheDir() + "/CloudGallery.apk")
				: (context.getCacheDir() + "/CloudGallery.apk");
	}

	private static String getSelfPhotoPath(Context context) {
		return (null == context) ? (App.getInstance().getFilesDir() + "/self_photo.jpg")
				: (context.getFilesDir() + "/self_photo.jpg");
	}

	private static void initPaths() {
		sTempPhotoPath = sRoot + "/temp.jpg";
		sLocalPhotoDir = sRoot + "/photo";
		sExternalPhotoDir = sExternalRoot;
		// The cache, data and share paths end in '/' so callers can append file names directly;
		// sLocalPhotoDir doesn't, so it is joined through File(parent, name).
		sCacheDir = sRoot + "/cache/";
		sUserDataDir = sRoot + "/data/";
		sShareDir = sRoot + "/share/";
	}

	public static String getPhotoUserSave() {
		return "" + sExternalPhotoDir + "/";
	}
	
	public static String getExternalBaiduPhotoDir() {
		return sExternalPhotoDir;
	}
	
	public static String getFaceStarLocalSharePath(){
		return sShareDir + "ftshare.jpg";
	}
	
	public static String getFaceStarLocalUploadPath(){
		return sShareDir + "ftupload.jpg";
	}
}
