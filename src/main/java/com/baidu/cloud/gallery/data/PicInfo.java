/*
 * Holds the metadata of one gallery picture, either a file on the device or a remote image, and
 * loads its thumbnail through a disk cache. Callers choose the remote URL with setLoadUrl or
 * setLargeUrl before getThumbBitmap runs. getThumbBitmap reads a cached file named after that URL
 * or the local path, or else builds or downloads the bitmap and stores it. getImageCacheKey
 * derives and memoizes a key from the same fields, cancle aborts a pending download, and compareTo
 * orders pictures by descending date_sort.
 */
package com.baidu.cloud.gallery.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.network.HttpCloudClient;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.util.BitmapUtils;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class PicInfo extends CloudImage implements Serializable, Comparable {
	private static final String TAG = "PicInfo";
	private static final long serialVersionUID = -1381409256076066736L;
	public String filename;
	public String url_small;
	public String url_mid;
	public String url_large;
	public String originalUrl;
	public String localPath;
	public String uid;
	public String name;
	public String userName;
	public String sid;
	public String md5;
	public String _id;
	public String bucketId;
	public String albumId;
	public String albumName;
	public String picScale;
	public int waterFallHeight = -1;// 瀑布流条目显示高度
	public int width;
	public int height;
	public long dateAdded;
	public long dateTaken;
	public long date_sort;
	public int scope;
	public boolean isLocal;
	/**
	 * Memoized cache key: once getImageCacheKey sets it, the same value is returned even if the
	 * URLs or local path change later.
	 */
	protected String key;
	public int reply_num;
	public boolean hasLiked = false;
	public int like_count;
	public String range = "500";
	private String pictureDesc;

	@Override
	public String toString() {
		return "PicInfo [filename=" + filename + ", url=" + url_small
				+ ", sid=" + sid + ",md5=" + md5 + ", originalUrl="
				+ originalUrl + ",scope=" + scope + ", name=" + name
				+ ", dateAdded=" + dateAdded + "]";
	}

	/**
	 * The download in flight, kept so cancle can abort it; it is transient, so serialization skips
	 * it.
	 */
	protected transient HttpUriRequest mRequest = null;

	/**
	 * Makes the small URL the one getThumbBitmap downloads and caches; setLargeUrl switches to the
	 * large one.
	 */
	@Override
	protected void setLoadUrl() {
		mCurrentLoadUrl = url_small;
	}

	public void setLargeUrl() {
		mCurrentLoadUrl = url_large;
	}

	@Override
	public Bitmap getThumbBitmap(Context c) {
		Bitmap bm = null;

		// For local pictures the cached thumbnail file is named from the local path, not from any
		// URL.
		if (isLocal) {
			if (!TextUtils.isEmpty(localPath)) {
				String cachePath = Directories.getCachedFilePath(localPath);
				File file = new File(cachePath);
				if (file.exists()) {

					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmapOptions.inPurgeable = true;
					bitmapOptions.inInputShareable = true;

					bm = BitmapFactory
							.decodeFile(cachePath, bitmapOptions);
					// A file that fails to decode is deleted so that a later call rebuilds the
					// thumbnail.
					if (bm == null) {
						file.delete();
					}
				} else {
					try {
						// The file is created before the thumbnail is built. If getAlbumThumb
						// returns null the empty file stays, so the next call fails to decode it
						// and deletes it, and the call after that tries again.
						file.createNewFile();
						bm = BitmapUtils.getAlbumThumb(c, localPath,
								PhoneBasicUtil.CELL_SIZE,
								PhoneBasicUtil.CELL_SIZE);
						if (bm != null) {
							FileOutputStream out = new FileOutputStream(file);
							try {
								bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
							} finally {
								out.close();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} else if (TextUtils.isEmpty(mCurrentLoadUrl)) {
			bm = null;
		} else {
			HttpCloudClient client;
			byte[] data;
			try {
				String path = Directories.getCachedFilePath(mCurrentLoadUrl);
				File file = new File(path);
				// The disk copy is read only while the SD card is present; otherwise the image is
				// downloaded again.
				if (file.exists() && PhoneBasicUtil.isSdcardExist()) {
					try {
						LogUtils.d(TAG, "on disk");
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						// The lock is on the class, so decodes are serialized across all PicInfo
						// instances.
						synchronized (PicInfo.class) {
							bm = BitmapFactory.decodeFile(path, opts);
						}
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
					// Stored in mRequest so that cancle, called from another thread, can abort
					// this download.
					mRequest = new HttpGet(mCurrentLoadUrl);
					mRequest.setHeader("Cookie",
							"BDUSS=" + NetworkHolder.bduss);
					mRequest.setHeader("Referer", "http://xiangce.baidu.com");
					client = new HttpCloudClient();
					data = client.excuteHttpRequest(mRequest);
					if (data != null) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inDither = false;// 防止抖动
						opts.inPurgeable = true;// 用于创建和删除位图
						synchronized (PicInfo.class) {
							bm = BitmapFactory.decodeByteArray(data, 0,
									data.length, opts);
						}

						if (PhoneBasicUtil.isSdcardExist() && bm != null
								&& !bm.isRecycled()) {
							// The cache write runs on a low-priority thread, so the caller gets
							// the bitmap without waiting. It writes JPEG at quality 100 to the
							// same path and skips the write if the bitmap was recycled meanwhile.
							final Bitmap tmp = bm;
							// Write the downloaded bitmap to the disk cache in the background
							Thread t = new Thread(new Runnable() {
								@Override
								public void run() {
									FileOutputStream outputStream = null;
									try {
										if (!file.exists()) {
											file.createNewFile();
										}
										outputStream = new FileOutputStream(
												file);
										if (tmp != null && !tmp.isRecycled()) {
											tmp.compress(Bitmap.CompressFormat.JPEG,
													100, outputStream);
										}
										outputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
										if (outputStream != null) {
											try {
												outputStream.close();
											} catch (IOException e1) {
												e1.printStackTrace();
											}
										}
									} finally {
										if (outputStream != null) {
											try {
												outputStream.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}
								}
							});
							t.setPriority(Thread.MIN_PRIORITY);
							t.start();
						}
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// Any other failure is logged, and the method returns whatever bm holds, usually
				// null.
				LogUtils.e(TAG, "download pic:" + e.toString());
			}
		}
		return bm;
	}

	/**
	 * Returns the decimal hash of localPath for local pictures, or else of url_large, falling back
	 * to mCurrentLoadUrl. For example, a local picture with no path gets the key "0".
	 */
	public String getImageCacheKey() {
		if (key != null) {
			return key;
		}
		int code = 0;

		if (isLocal) {
			if (localPath != null) {
				code = localPath.hashCode();
			}
		} else {
			if (!TextUtils.isEmpty(url_large)) {
				code = url_large.hashCode();
			} else {
				code = mCurrentLoadUrl.hashCode();
			}
		}
		key = String.valueOf(code);
		return key;
	}

	@Override
	public void cancle() {
		// Does nothing when no request was made or it was already cancelled.
		if (mRequest != null) {
			mRequest.abort();
			mRequest = null;
		}
	}

	public String getPictureDesc() {
		return pictureDesc;
	}

	public void setPictureDesc(String pictureDesc) {
		this.pictureDesc = pictureDesc;
	}

	/**
	 * This method returns the orientation of the requested image
	 */
	public int getOrientation(Context context, String photoUri) {

		/* it's on the external media. */
		Cursor cursor = null;
		int orientation = 0;

		// photoUri is matched against the media store's file path column. The method returns the
		// first row's orientation, -1 when no row matches, and 0 when photoUri is empty.
		if (!TextUtils.isEmpty(photoUri)) {
			ContentResolver cr = context.getContentResolver();
			String[] projection = new String[] { MediaStore.Images.ImageColumns.ORIENTATION,
					MediaStore.Images.ImageColumns.DATA };
			String selection = MediaStore.Images.ImageColumns.DATA + " =? ";
			String[] selectionArgs = new String[] { photoUri };
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
					selectionArgs, null);
			if (cursor != null && 0 != cursor.getCount()) {
				cursor.moveToFirst();
				orientation = cursor.getInt(0);
				cursor.close();
				return orientation;
			}
			if (cursor != null) {
				cursor.close();
			}
			return -1;
		}
		return orientation;
	}

	@Override
	public int compareTo(Object another) {
		PicInfo picAnother = (PicInfo) another;
		long lhs = date_sort;
		long rhs = picAnother.date_sort;
		// Reverses the natural order so that larger date_sort values sort first: 200 against 100
		// gives -1. A non-PicInfo argument throws ClassCastException at the cast.
		return lhs < rhs ? 1 : (lhs == rhs ? 0 : -1);
	}
}
