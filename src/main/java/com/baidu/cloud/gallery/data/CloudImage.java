package com.baidu.cloud.gallery.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.network.HttpCloudClient;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * An image whose thumbnail lives on the server at mCurrentLoadUrl. The thumbnail is read from the
 * disk cache when present, otherwise downloaded with the login cookie and written to that cache.
 */
public abstract class CloudImage extends Image implements Serializable {

	private static final long serialVersionUID = 4619338283547920114L;

	private static final String TAG = "CloudImage";

	public String mCurrentLoadUrl;

	/**
	 * Public link of the picture, as the server's picture_share_url.
	 */
	public String shareUrl;

	/**
	 * Kept so cancle() can abort a download from another thread; not serialized.
	 */
	private transient HttpUriRequest mLoadRequest;

	/**
	 * Sets mCurrentLoadUrl to the subclass's default thumbnail URL.
	 */
	protected abstract void setLoadUrl();

	@Override
	public Bitmap getThumbBitmap(Context context) {
		if (TextUtils.isEmpty(mCurrentLoadUrl)) {
			setLoadUrl();
		}
		if (TextUtils.isEmpty(mCurrentLoadUrl)) {
			return null;
		}
		Bitmap bm = null;
		File file = new File(Directories.getCachedFilePath(mCurrentLoadUrl));
		if (file.exists() && PhoneBasicUtil.isSdcardExist()) {
			bm = BitmapFactory.decodeFile(file.getAbsolutePath());
			// A cache file that does not decode is removed, so the next call downloads again.
			if (bm == null) {
				file.delete();
			}
			return bm;
		}
		try {
			HttpUriRequest request = new HttpGet(mCurrentLoadUrl);
			request.setHeader("Cookie", "BDUSS=" + NetworkHolder.bduss);
			request.setHeader("Referer", "http://xiangce.baidu.com");
			mLoadRequest = request;
			byte[] data = new HttpCloudClient().excuteHttpRequest(request);
			mLoadRequest = null;
			if (data != null) {
				bm = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bm != null && PhoneBasicUtil.isSdcardExist()) {
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(data);
					} finally {
						out.close();
					}
				}
			}
		} catch (IOException e) {
			LogUtils.e(TAG, "download thumb: " + e.toString());
		} catch (IllegalArgumentException e) {
			// HttpGet rejects a malformed URL this way.
			LogUtils.e(TAG, "bad url: " + mCurrentLoadUrl);
		}
		return bm;
	}

	@Override
	public void cancle() {
		HttpUriRequest request = mLoadRequest;
		if (request != null) {
			request.abort();
			mLoadRequest = null;
		}
	}
}
