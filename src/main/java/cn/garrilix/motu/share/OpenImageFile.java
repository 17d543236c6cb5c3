/*
 * Loads an image from a Uri on a background AsyncTask while a non-cancellable progress dialog is
 * shown. The task first decodes a 90x90 sample into mOverviewBitmap; for non-file URIs it rotates
 * the sample by the angle read from the media store. On success it decodes a 1024x1024 sample,
 * rotates it by the same angle and saves it to a cache file, whose Uri becomes mUri. The result
 * code goes to the listener's onOpenFileFinish, after which getBitmap() and getUri() hold the
 * outputs.
 */
package cn.garrilix.motu.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import cn.garrilix.lib.QueryImage;
import cn.garrilix.lib.file.ImageFile;
import cn.garrilix.lib.file.OtherException;
import cn.garrilix.lib.file.SDCardFullException;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.lib.Directories;

import java.io.FileNotFoundException;
import java.io.IOException;

public class OpenImageFile {

	/**
	 * Result codes passed to onOpenFileFinish: SUCCEED is 0 and every failure is negative.
	 */
	public static final int OUT_OF_MEMORY = -1;

	public static final int FILE_NOT_FOUND = -2;

	public static final int SDCARD_FULL = -3;

	public static final int OTHER_ERROR = -4;

	public static final int SUCCEED = 0;

	private Context mContext;

	private Uri mUri;

	private Bitmap mOverviewBitmap;

	private OnOpenFileAsyncFinishListener mOnOpenFileAsyncFinishListener;

	/**
	 * An AsyncTask runs only once, so the open calls replace a FINISHED task with a new one. A
	 * RUNNING task is left alone and the new Uri is dropped, yet true is still returned.
	 */
	private OpenFileAsyncTask mOpenFileAsyncTask;

	public interface OnOpenFileAsyncFinishListener {
		public void onOpenFileFinish(int rst);

		public void onOpenFileCancel();
	}

	
	public OpenImageFile(Context context) {
		mContext = context;
		mOpenFileAsyncTask = new OpenFileAsyncTask();
	}

	
	/**
	 * Returns false only for a null uri; true means a load was started or one is already in
	 * progress.
	 */
	public boolean openOverview(Uri uri) {
		boolean result = false;
		if (uri != null) {
			if (mOpenFileAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
				if (mOpenFileAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
					mOpenFileAsyncTask = new OpenFileAsyncTask();
				}
				mOpenFileAsyncTask.execute(uri);
			}
			result = true;
		}

		return result;
	}

	
	public boolean openSampleView(Uri uri, int width, int height) {
		boolean result = false;
		if (uri != null) {
			if (mOpenFileAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
				if (mOpenFileAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
					mOpenFileAsyncTask = new OpenFileAsyncTask();
				}
				mOpenFileAsyncTask.execute(uri);
			}
			result = true;
		}

		return result;
	}

	
	public void setOnOpenFileAsyncFinishListener(
			OnOpenFileAsyncFinishListener onOpenFileAsyncFinishListener) {
		mOnOpenFileAsyncFinishListener = onOpenFileAsyncFinishListener;
	}

	public Uri getUri() {
		return mUri;
	}

	
	public Bitmap getBitmap() {
		return mOverviewBitmap;
	}

	
	public class OpenFileAsyncTask extends AsyncTask<Uri, Void, Integer> {
		private ProgressDialog mProgressDialog;

		private Bitmap mBitmap;

		/**
		 * Rotation angle found by getSampleBitmap() and reused by getShareImage(), so the two must
		 * run in that order on the same task.
		 */
		private int orient;

		@Override
		protected void onPreExecute() {
			// Any failure while building or showing the dialog is swallowed, so loading still
			// proceeds without it.
			try {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setTitle(mContext.getString(R.string.pd1));
				mProgressDialog
						.setMessage(mContext.getString(R.string.resizing));
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			} catch (Exception e) {
			}
		}

		
		/**
		 * Fills mOverviewBitmap with a 90x90 sample. A null uri gives OTHER_ERROR, a missing file
		 * gives FILE_NOT_FOUND and running out of memory gives OUT_OF_MEMORY.
		 */
		private int getSampleBitmap(Uri uri) {
			int result = SUCCEED;

			if (uri == null) {
				result = OTHER_ERROR;
			} else {
				orient = 0;
				try {
					mOverviewBitmap = ImageFile.getBitmapSample(mContext, uri,
							90, 90);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return FILE_NOT_FOUND;
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					return OUT_OF_MEMORY;
				}

				// 纠正图片旋转
				if (!uri.toString().startsWith("file")) {
					// Only non-file URIs reach this lookup. A URI starting with "file" keeps
					// orient at 0 and is rotated neither here nor in getShareImage().
					orient = QueryImage.getImageRotationAngleFromMedia(mContext,
							uri, false);
					if (orient != 0) {
						Matrix mtx = new Matrix();
						mtx.setRotate(orient);
						mOverviewBitmap = Bitmap.createBitmap(mOverviewBitmap, 0,
								0, mOverviewBitmap.getWidth(),
								mOverviewBitmap.getHeight(), mtx, true);
					}
				}
			}

			return result;
		}

		
		/**
		 * Decodes the larger 1024x1024 sample, applies the same rotation and saves it. Both
		 * branches write the same cache file name, so each run overwrites the previous share
		 * image.
		 */
		private int getShareImage(Uri uri) {
			int result = SUCCEED;
			try {
				try {
					mBitmap = ImageFile.getBitmapSample(mContext, uri, 1024,
							1024);
				} catch (IOException e) {
					e.printStackTrace();
					return OTHER_ERROR;
				}
				Log.d("position", "mBit:" + mBitmap.getWidth() + " "
						+ mBitmap.getHeight());

				if (orient != 0) {
					Matrix mtx = new Matrix();
					mtx.setRotate(orient);
					mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
							mBitmap.getWidth(), mBitmap.getHeight(), mtx, true);

					mUri = ImageFile.saveImage(mContext, mBitmap, Directories
							.getCacheDir()
							+ "PhotoWonder_share.jpg", 0, 100);
				} else {
					mUri = ImageFile.saveImage(mContext, mBitmap, Directories
							.getCacheDir()
							+ "PhotoWonder_share.jpg", 0, 100);
				}

				// Only the saved file is kept: the large bitmap is freed, while the small preview
				// in mOverviewBitmap stays for getBitmap().
				mBitmap.recycle();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				result = OUT_OF_MEMORY;
			} catch (OtherException e) {
				e.printStackTrace();
				result = OTHER_ERROR;
			} catch (SDCardFullException e) {
				e.printStackTrace();
				result = SDCARD_FULL;
			}

			return result;
		}

		@Override
		protected Integer doInBackground(Uri... objs) {

			int rst = getSampleBitmap(objs[0]);
			// The share image is produced only when the preview succeeded; otherwise the preview's
			// error code is returned unchanged.
			return (rst == SUCCEED) ? getShareImage(objs[0]) : rst;
		}

		@Override
		protected void onPostExecute(Integer rst) {
			try {
				// mProgressDialog stays null if onPreExecute failed before assigning it. The catch
				// absorbs that and any dismiss failure, so the listener is still notified.
				mProgressDialog.dismiss();
			} catch (Exception e) {
			}
			if (mOnOpenFileAsyncFinishListener != null) {
				mOnOpenFileAsyncFinishListener.onOpenFileFinish(rst);
			}
		}
	}

}
