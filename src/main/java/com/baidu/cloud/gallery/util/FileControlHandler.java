/*
 * Resolves images passed to an activity. getPathForIntent turns the launching intent's stream or
 * data URI into a filesystem path, and getDirFromPath reduces such a path to its parent folder
 * name. getImagePathsForFilePath then lists, in a background task, every MediaStore image in
 * folders with that name. Results come back through OnImageFilesLoadedListener as a status code
 * plus a list of local PicInfo entries.
 */
package com.baidu.cloud.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.cloud.gallery.base.AsyncTask;
import com.baidu.cloud.gallery.data.PicInfo;

import java.util.ArrayList;

public class FileControlHandler {
	private Context mContext;
	/**
	 * Status codes passed to the listener; this class itself produces only SUCCESSED and
	 * OTHER_ERROR.
	 */
	public static final int SUCCESSED = 0;
	public static final int OTHER_ERROR = -1;
	public static final int FILE_NOT_EXSIT = -2;
	public static final int URI_NOT_EXSIT = -3;
	public static final int FILE_PATH_NOT_EXIST = -4;
	public static final int OUT_OF_MEMORY = -5;
	public static final int STILL_RUNNING = -6;
	public static final int SDCARD_FULL = -7;
	public static final int IO_ERROR =-8;

	public FileControlHandler(Context context) {
		mContext = context;
	}

	/**
	 * Needs an Activity as context because it casts mContext. It tries EXTRA_STREAM before the
	 * intent data and returns null if neither holds a URI.
	 */
	public String getPathForIntent() {
		Uri uri = ((Activity) mContext).getIntent().getParcelableExtra(
				Intent.EXTRA_STREAM);
		if (uri == null) {
			uri = ((Activity) mContext).getIntent().getData();
		}
		String mPath = null;
		if (uri != null) {
			// A file URI already carries the path; any other scheme, such as content, is resolved
			// through MediaStore, which may give null.
			if (uri.toString().startsWith("file")) {
				mPath = uri.getPath();
			} else {
				mPath = getRealPathFromUri(mContext, uri);
			}
		}
		return mPath;
	}

	public interface OnImageFilesLoadedListener {
		public abstract void onImageFilesLoaded(int resultCode,
				ArrayList<PicInfo> infoList);
	}

	/**
	 * The listener is called from inside doInBackground rather than from a result callback.
	 * Matching is by folder name only, so images in other folders with the same name, such as two
	 * different Camera folders, are included too.
	 */
	public void getImagePathsForFilePath(final String filePath,
			final OnImageFilesLoadedListener listener) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				getPathsFromDir(mContext, getDirFromPath(filePath), listener);
				return null;
			}
		};
		task.execute();

	}

	/**
	 * Any failure, a missing DATA column or an empty cursor yields null instead of an exception.
	 */
	protected String getRealPathFromUri(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		String s = null;
		try {
			Cursor cursor = MediaStore.Images.Media.query(
					context.getContentResolver(), contentUri, proj);
			if (cursor == null || cursor.isClosed()) {
				return s;
			}
			try {
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				if (column_index == -1) {
					s = null;
				} else {
					s = cursor.getString(column_index);
				}
			} catch (Exception e) {
				s = null;
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			s = null;
		}
		return s;
	}

	private void getPathsFromDir(Context context, String dirPath,
			OnImageFilesLoadedListener listener) {
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
				.appendQueryParameter("distinct", "true").build();
		String[] projection = { MediaStore.Images.Media.DATA };
		ArrayList<PicInfo> dataList = null;
		// 目录名作为参数绑定，避免拼进查询语句
		String selection = MediaStore.Images.Media.SIZE + ">0 AND "
				+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
		// String.valueOf turns a null dirPath into the text "null", so a path without a folder
		// name queries for a bucket literally named that.
		String[] selectionArgs = { String.valueOf(dirPath) };
		int rst = OTHER_ERROR;
		try {
			Cursor cursor = MediaStore.Images.Media.query(
					mContext.getContentResolver(), uri, projection, selection,
					selectionArgs, null);
			// A null or closed cursor reports OTHER_ERROR with a null list.
			if (cursor == null || cursor.isClosed()) {
				if (listener != null) {
					listener.onImageFilesLoaded(rst, dataList);
				}
				return;
			}
			// From here on the list is non-null, so a failure while reading rows reports
			// OTHER_ERROR together with the rows read so far.
			dataList = new ArrayList<PicInfo>();
			try {
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					PicInfo picInfo = new PicInfo();
					picInfo.isLocal = true;
					picInfo.localPath = cursor.getString(column_index);
					dataList.add(picInfo);
				}
				if (cursor != null && (!cursor.isClosed())) {
					cursor.close();
				}
				rst = SUCCESSED;
			} catch (Exception e) {
				rst = OTHER_ERROR;
			}
		} catch (Exception e) {
			rst = OTHER_ERROR;
		}
		if (listener != null) {
			listener.onImageFilesLoaded(rst, dataList);
		}

	}

	/**
	 * Returns the last folder name in the path; for example, /sdcard/DCIM/Camera/a.jpg gives
	 * Camera. It returns null for null input, a path with no slash, a file directly under the root
	 * such as /a.jpg, or a relative path with one slash such as dir/a.jpg.
	 */
	public String getDirFromPath(String path) {
		String file = null;
		if (path != null) {
			int e = path.lastIndexOf("/");
			if (e != -1) {
				String sub = path.substring(0, e);
				if (!TextUtils.isEmpty(sub)) {
					int s = sub.lastIndexOf("/");
					if (s != -1) {
						try {
							file = path.substring(s + 1, e);
						} catch (IndexOutOfBoundsException ioe) {
							file = null;
						}
					}
				}
			}
		}
		return file;
	}

}
