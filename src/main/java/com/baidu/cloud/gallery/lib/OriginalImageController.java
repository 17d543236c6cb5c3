/*
 * Downloads a picture's full-size image into the user save directory while showing a progress
 * dialog, then reports the outcome to an OnLoadingListener. SaveCurrentPhoto resets the
 * per-download state, picks the URL and a unique file name, checks the SD card and starts
 * DownloadThread. The thread sets fileOutpath, runs downloadFile, and posts progress and the
 * result through a Handler on the main looper. stopDownload sets the volatile cancel flag and
 * aborts the request, which stops the copy loop.
 */
package com.baidu.cloud.gallery.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.ui.dialog.ImageLoadProgressDialog;
import com.baidu.cloud.gallery.util.BitmapUtils;
import com.baidu.cloud.gallery.util.MD5;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 原图控制器，请不要轻易改动
 * 
 */
public class OriginalImageController {
	/**
	 * Result codes passed to OnLoadingListener.onLoaded.
	 */
	public static final int Result_OK = 1;
	public static final int Result_Fail_Get = 2;
	public static final int Result_Fail_Download = 3;
	public static final int Result_OnGoing = 4;
	public static final int Result_Fail_Existed = 5;
	public static final int Result_NOT_IMAGE = 6; //不是图片
	public static final int Result_Cancel = 7;
	private String mBduss;
	private String mImageSid;
	private int mFileLength;
	private String mUrl;
	private String mFileName;
	/**
	 * Written by stopDownload and polled by the download thread, hence volatile.
	 */
	private volatile boolean mCancel = false;
	public final int BUFFER_SIZE = 20 * 1024;

	public static interface OnLoadingListener {
		public void onLoaded(int result, String filePath);
	}

	private Handler mHandler;
	private HttpGet httpget;
	private OnLoadingListener mOnLoadlistener;
	private String fileOutpath;

	/**
	 * 进度
	 */
	private ImageLoadProgressDialog mDownloadProgressDialog;

	public OriginalImageController(OnLoadingListener l) {
		mOnLoadlistener = l;
		Looper mainLooper = Looper.getMainLooper();
		// Bound to the main looper, so every posted Runnable touches the dialog and the listener
		// on the UI thread.
		mHandler = new Handler(mainLooper);
	}

	/**
	 * When the SD card is missing or full, only a toast is shown: no dialog appears and the
	 * listener is not called.
	 */
	public void SaveCurrentPhoto(Context cx, PicInfo info) {

		fileOutpath = "";
		mImageSid = info.sid;
		mFileLength = 0;

		// Prefers the original URL and falls back to the large version; an empty string stands in
		// when both are null, so the name and extension logic below never dereferences null.
		mUrl = info.originalUrl;
		if (mUrl == null)
			mUrl = info.url_large;
		if (mUrl == null)
			mUrl = "";

		mCancel = false;
		// Must run after mUrl is set, because the name is derived from the URL.
		mFileName = getOutputFilename();
		httpget = null;
		mBduss = UserInfo.getBduss(cx);

		if (!PhoneBasicUtil.isSdcardExist()) {
			ToastUtils.show(cx.getString(R.string.sdcard_error));
		} else if (PhoneBasicUtil.isSdcardFull()) {
			ToastUtils.show(cx.getString(R.string.sdcard_full_text));
		} else {

			File fileDir = new File(Directories.getPhotoUserSave());
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			mDownloadProgressDialog = new ImageLoadProgressDialog(cx);
			mDownloadProgressDialog.show();
			new DownloadThread().start();
		}
	}

	/**
	 * Uses ".png" only when the URL contains ".png" and not ".jpg". It then appends (1), (2) and
	 * so on until no file of that name exists: if name.jpg is taken the result is name(1).jpg, and
	 * if that is taken too, name(2).jpg.
	 */
	private String getOutputFilename() {
		String name = getNewFileName(mUrl);
		String type;
		if (mUrl.toLowerCase().contains(".jpg")) {
			type = ".jpg";
		} else if (mUrl.toLowerCase().contains(".png")) {
			type = ".png";
		} else {
			type = ".jpg";
		}
		int i = 1;
		File f = new File(Directories.getPhotoUserSave(), (name + type));
		String existName = name;
		while (f.exists()) {
			existName = name + "(" + String.valueOf(i) + ")" + type;
			f = new File(Directories.getPhotoUserSave(), existName);
			i++;
		}
		return f.getName();
	}

	/**
	 * Produces IMG_LOAD_ followed by today's date as yyyyMMdd and the MD5 of the URL, so the same
	 * URL on the same day maps to the same base name.
	 */
	public static String getNewFileName(String picUrl){
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String name = sdf.format(d);
		String hashCode = MD5.get(picUrl);
		return "IMG_LOAD_" + name + "_" + hashCode;
	}
	/**
	 * Returns true only after the whole body has been written to fileOutpath; an empty URL,
	 * cancellation, a non-2xx status or an exception gives false.
	 */
	public boolean downloadFile(String url) {
		if (TextUtils.isEmpty(url))
			return false;
		String dir = Directories.getPhotoUserSave();
		File f = new File(dir);
		if (!f.exists())
			f.mkdirs();
		byte[] buf = new byte[BUFFER_SIZE];
		DefaultHttpClient httpclient = null;
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			httpclient = new DefaultHttpClient();
			httpget = new HttpGet(url);
			// The BDUSS cookie is sent only when a value is stored for the user; the Referer is
			// set either way.
			if (!TextUtils.isEmpty(mBduss)) {
				httpget.setHeader("Cookie", "BDUSS=" + mBduss);
				httpget.setHeader("Referer", "http://xiangce.baidu.com");
			} else {
				httpget.setHeader("Referer", "http://xiangce.baidu.com");
			}

			// DownloadThread assigns fileOutpath before this call. The file is created before the
			// request, so a cancel at this point leaves an empty file, which the thread then
			// deletes.
			f = new File(fileOutpath);
			f.createNewFile();
			fos = new FileOutputStream(f);
			if (mCancel)
				return false;
			HttpResponse response = httpclient.execute(httpget);
			// Integer division groups statuses by class: 200 and 206 pass, while 304 or 404 give
			// false.
			if (response.getStatusLine().getStatusCode() / 100 != 2)
				return false;
			is = response.getEntity().getContent();
			// An unknown length is -1, which makes the percentages below negative.
			mFileLength = (int) response.getEntity().getContentLength();
			int readNum = 0;
			int alreadyDownloadSize = 0;
			int alreadyDownloadPercentage = 0;
			while ((readNum = is.read(buf, 0, buf.length)) != -1) {
				if (mCancel)
					return false;
				fos.write(buf, 0, readNum);
				alreadyDownloadSize += readNum;
				// For example, 40960 of 81920 bytes gives 50; every chunk posts an update, even
				// when the value is unchanged.
				alreadyDownloadPercentage = (int) (((float) alreadyDownloadSize / (float) mFileLength) * 100);
				this.sendLoadPercent(alreadyDownloadPercentage);
			}
			is.close();
			fos.close();
		} catch (SocketException e) {
			e.printStackTrace();
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			// Only I/O errors delete the partial file here; the other false returns leave deletion
			// to DownloadThread.
			if (f.exists() && f.isFile())
				f.delete();
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Shutting down the connection manager releases the connection whether or not the
			// download succeeded.
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}

		return true;
	}
	
	/**
	 * Progress is applied on the main thread and is dropped once stopDownload has cleared the
	 * dialog.
	 */
	private void sendLoadPercent(final int percent) {

		mHandler.post(new Runnable() {
			public void run() {
				if (mDownloadProgressDialog != null)
					mDownloadProgressDialog.setProgress(percent);
			}
		});
	}

	/**
	 * Dismisses the dialog and notifies the listener on the main thread; a filename is passed only
	 * for success and non-image results.
	 */
	private void sendLoadResult(final int result, final String filename) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mDownloadProgressDialog != null) {
					mDownloadProgressDialog.dismiss();
				}
				if (mOnLoadlistener != null)
					mOnLoadlistener.onLoaded(result, filename);
			}
		});
	}

	/**
	 * After this call, downloads still finish, but no callback runs.
	 */
	public void clearListener() {
		this.mOnLoadlistener = null;
	}

	/**
	 * abort makes a blocking execute or read fail with an exception, so downloadFile returns false
	 * and DownloadThread reports Result_Cancel.
	 */
	public void stopDownload() {
		mCancel = true;
		if (httpget != null) {
			httpget.abort();
		}
		mDownloadProgressDialog = null;
	}

	/**
	 * Runs one download off the UI thread and turns its outcome into a result code.
	 */
	private class DownloadThread extends Thread {
		public void run() {
			// Removes every "?" and the surrounding whitespace from the name before joining it to
			// the save directory.
			fileOutpath = Directories.getPhotoUserSave() + mFileName.trim().replace("?", "");
			File file = new File(fileOutpath);
			boolean mDownloadResult = downloadFile(mUrl);
			if (mDownloadResult) {
				mHandler.post(new Runnable() {
					public void run() {
						// The image check runs on the main thread after the file is complete; a
						// file that does not decode as an image is reported as Result_NOT_IMAGE
						// and then deleted.
						boolean isImageFile = BitmapUtils
								.isBitmapFile(fileOutpath);
						if (isImageFile) {
							sendLoadResult(Result_OK, fileOutpath);
						} else {
							sendLoadResult(Result_NOT_IMAGE, fileOutpath);
							File f = new File(fileOutpath);
							if (f.exists())
								f.delete();
						}
					}
				});

			} else {
				// mCancel separates a user stop from a network or server failure; in both cases
				// the partial file is removed.
				if (mCancel)
					sendLoadResult(Result_Cancel, null);
				else
					sendLoadResult(Result_Fail_Download, null);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}
}
