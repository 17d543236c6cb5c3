/*
 * Describes one phone or cloud photo and builds its thumbnail. getThumbBitmap first reads a cached
 * JPEG keyed by filePath; when there is none, it makes a 100x100 dp thumbnail from the file and
 * writes it into that cache.
 */
package com.baidu.cloud.gallery.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.util.BitmapUtils;
import com.baidu.cloud.gallery.util.DisplayUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageInfo extends Image{

	public String sid;//云相册图片Id

	public int id;//手机图片id

	public String filePath;
	public String userSid;
	public String bucketId;
	public String bucketName;
	public long modifiedTime;
	public String md5;//图片md5值

	public boolean isBackuped = false;

	public boolean isUploaded = false;

	public boolean selected;



	@Override
	public Bitmap getThumbBitmap(Context context) {
		// The cache is keyed only by filePath, so modifiedTime and md5 play no part in choosing
		// the thumbnail.
		String path = Directories.getCachedFilePath(filePath);
		File file = new File(path);
		Bitmap thumbBitmap = null;
		if(file.exists()){
			// The cached file is decoded as it is; a failed decode returns null without deleting
			// the file.
			thumbBitmap = BitmapFactory.decodeFile(path);
		}else{
			thumbBitmap = BitmapUtils.getAlbumThumb(context, filePath, DisplayUtil.dip2px(context, 100), DisplayUtil.dip2px(context, 100));
			if(thumbBitmap!=null){
				FileOutputStream fos;
                try {
                    fos = new FileOutputStream(file);
                    // Write failures are only logged, and the freshly built thumbnail is still
                    // returned.
                    thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    if(fos!=null)
                        fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
			}else{
				return null;
			}
		}
		return thumbBitmap;
	}


	@Override
	public void cancle() {
	}

}
