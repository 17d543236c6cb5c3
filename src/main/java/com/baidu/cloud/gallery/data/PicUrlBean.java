/*
 * A picture known only by remote URLs, whose cache key and thumbnail both come from
 * mCurrentLoadUrl with small as the fallback. getThumbBitmap reads a cached file for that URL if
 * one exists, or else downloads and decodes the image without writing it to disk.
 */
package com.baidu.cloud.gallery.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.network.HttpCloudClient;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class PicUrlBean extends PicInfo implements Serializable {
	private static final String TAG = "PicUrlBean";

	private static final long serialVersionUID = -2837347065635426622L;
	public String small;
	public String big;
	public String uploadTime;

	@Override
	public String getImageCacheKey() {
		if (key != null) {
			return key;
		}
		int code = 0;

		// A blank load URL is replaced by small here, so calling this before getThumbBitmap also
		// makes getThumbBitmap load the small image.
		if (mCurrentLoadUrl == null || "".equals(mCurrentLoadUrl.trim())) {
			mCurrentLoadUrl = small;
		}
		code = mCurrentLoadUrl.hashCode();
		key = String.valueOf(code);
		return key;
	}

	@Override
	public Bitmap getThumbBitmap(Context c) {
		Bitmap bm = null;
		if (TextUtils.isEmpty(mCurrentLoadUrl)) {
			bm = null;
		} else {
			HttpCloudClient client;
			byte[] data;
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmapOptions.inPurgeable = true;
			bitmapOptions.inInputShareable = true;
			try {
				String path = Directories.getCachedFilePath(mCurrentLoadUrl);
				File file = new File(path);
				// Unlike in PicInfo, there is no SD card check, and the cached file is decoded
				// with default options rather than the RGB_565 ones built above.
				if (file.exists()) {
					try {
						LogUtils.d(TAG, "on disk");
						bm = BitmapFactory.decodeFile(path);
					} catch (OutOfMemoryError oom) {
						oom.printStackTrace();
						System.gc();
						return bm;
					}
					if (bm == null) {
						file.delete();
					}
				} else {
					LogUtils.d(TAG, "mCurrentLoadUrl:" + mCurrentLoadUrl);
					mRequest = new HttpGet(mCurrentLoadUrl);
					mRequest.setHeader("Cookie",
							"BDUSS=" + NetworkHolder.bduss);
					mRequest.setHeader("Referer", "http://xiangce.baidu.com");
					client = new HttpCloudClient();
					data = client.excuteHttpRequest(mRequest);
					// The downloaded bitmap is returned without being cached and without taking
					// the class lock.
					if (data != null) {
						bm = BitmapFactory.decodeByteArray(data, 0,
								data.length, bitmapOptions);
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bm;
	}

}
