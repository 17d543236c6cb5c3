/*
 * Renames a cached image file when its URL changes. Both cache paths are built as the cache
 * directory, a slash, the URL's hashCode() and a suffix, and the file at the old path is then
 * renamed to the new path.
 */
package com.baidu.cloud.gallery.util;

import com.baidu.cloud.gallery.lib.Directories;

import java.io.File;

public class FileRenameUtil {

	@SuppressWarnings("unused")
	private  String TAG = FileRenameUtil.class.getSimpleName();
	
	public static final int Large = 1;
	public static final int Small = 2;
	
	/**
	 * 文件重命名
	 * @param oldUrl 原url
	 * @param newUrl 新url
	 * @param source Large 时保留 .png 后缀，否则使用 .jpg
	 */
	public static boolean rename(String oldUrl,String newUrl,int source){
		if(oldUrl==null || newUrl==null)
			return false;
		boolean result = true;
		String parentPath = Directories.getCacheDir();
		String oldsuffix = ".jpg";
		// A .png suffix is used only when source is Large and the URL contains ".png". For
		// example, source Small with "a.png" still looks for "<hash>.jpg".
		if(source==Large){
			if(oldUrl.contains(".png")){
				oldsuffix = ".png";
			}
		}
		String from = parentPath+"/"+String.valueOf(oldUrl.hashCode())+oldsuffix;
		String newsuffix = ".jpg";
		if(source==Large){
			if(newUrl.contains(".png")){
				newsuffix =".png";
			}
		}
		String to = parentPath+"/"+String.valueOf(newUrl.hashCode())+newsuffix;
		try{
			File f = new File(from);
			// The result is false only when no file exists at the old path or an exception is
			// thrown; otherwise it stays true once renameTo is called.
			if(f!=null&&f.exists()){
				f.renameTo(new File(to));
			}else{
				result = false;
			}
		}catch(Exception e){
			result = false;
		}
		return result;
	}
	
	
}
