package cn.garrilix.lib.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;

import cn.garrilix.lib.QueryImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads images from a Uri (file or content) scaled to a size, and writes bitmaps as JPEG files.
 * The async forms report on the main thread.
 */
public class ImageFile {
	public static final int OK = 0;
	public static final int OTHER_ERROR = -1;
	public static final int FILE_NOT_FOUND = -2;
	public static final int OUT_OF_MEMORY = -5;
	public static final int SDCARD_FULL = -7;

	/**
	 * A write that fails with less than this much room left counts as a full card.
	 */
	private static final long MIN_FREE_SPACE = 1024 * 1024;

	public interface OnFileLoadedListener {
		/**
		 * rst is OK, OUT_OF_MEMORY, FILE_NOT_FOUND or OTHER_ERROR; bm is null unless OK. tag is
		 * the Uri that was loaded.
		 */
		void onFileLoaded(int rst, Bitmap bm, Object tag);
	}

	public interface OnFileSavedListener {
		/**
		 * rst is OK, SDCARD_FULL or OTHER_ERROR; uri is the saved file's Uri, null unless OK.
		 */
		void onFileSaved(int rst, Uri uri);
	}

	/**
	 * Decodes the image with the largest power-of-two reduction that still leaves it at least
	 * width by height (or its full size, if smaller). Example: a 4000x3000 image asked at 640x640
	 * is decoded at 1000x750.
	 */
	public static Bitmap getBitmapSample(Context context, Uri uri, int width, int height)
			throws FileNotFoundException {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		decode(context, uri, op);
		int sample = 1;
		while (op.outWidth / (sample * 2) >= width && op.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		op.inJustDecodeBounds = false;
		op.inSampleSize = sample;
		op.inMutable = true;
		return decode(context, uri, op);
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options op)
			throws FileNotFoundException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, op);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Loads the image upright, scaled down to fit within maxWidth by maxHeight.
	 */
	public static Bitmap loadImage(Context context, Uri uri, int maxWidth, int maxHeight)
			throws FileNotFoundException, OtherException {
		Bitmap bm = getBitmapSample(context, uri, maxWidth, maxHeight);
		if (bm == null) {
			throw new OtherException("cannot decode " + uri, null);
		}
		int angle = QueryImage.getImageRotationAngleFromMedia(context, uri,
				"file".equals(uri.getScheme()));
		boolean turned = angle == 90 || angle == 270;
		int w = turned ? bm.getHeight() : bm.getWidth();
		int h = turned ? bm.getWidth() : bm.getHeight();
		float scale = Math.min(1f, Math.min(maxWidth / (float) w, maxHeight / (float) h));
		if (angle == 0 && scale == 1f) {
			return bm;
		}
		Matrix m = new Matrix();
		m.postRotate(angle);
		m.postScale(scale, scale);
		Bitmap rst = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		if (rst != bm) {
			bm.recycle();
		}
		return rst;
	}

	/**
	 * Writes the bitmap, turned clockwise by rotation degrees, as a JPEG of the given quality to
	 * path, creating its folder. Returns the file's Uri.
	 */
	public static Uri saveImage(Context context, Bitmap bm, String path, int rotation, int quality)
			throws OtherException, SDCardFullException {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		Bitmap out = bm;
		if (rotation % 360 != 0) {
			Matrix m = new Matrix();
			m.postRotate(rotation);
			out = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		}
		try {
			OutputStream os = new FileOutputStream(file);
			try {
				if (!out.compress(Bitmap.CompressFormat.JPEG, quality, os)) {
					throw new IOException("compress failed");
				}
			} finally {
				os.close();
			}
		} catch (IOException e) {
			file.delete();
			if (dir != null && dir.isDirectory() && dir.getUsableSpace() < MIN_FREE_SPACE) {
				throw new SDCardFullException("no room for " + path, e);
			}
			throw new OtherException("cannot write " + path, e);
		} finally {
			if (out != bm) {
				out.recycle();
			}
		}
		return Uri.fromFile(file);
	}

	public void loadImageAsync(final Context context, final Uri uri, final int width,
			final int height, final OnFileLoadedListener listener) {
		new AsyncTask<Void, Void, Integer>() {
			private Bitmap mBitmap;

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					mBitmap = loadImage(context, uri, width, height);
					return OK;
				} catch (OutOfMemoryError e) {
					return OUT_OF_MEMORY;
				} catch (FileNotFoundException e) {
					return FILE_NOT_FOUND;
				} catch (OtherException e) {
					return OTHER_ERROR;
				} catch (RuntimeException e) {
					return OTHER_ERROR;
				}
			}

			@Override
			protected void onPostExecute(Integer rst) {
				listener.onFileLoaded(rst, mBitmap, uri);
			}
		}.execute();
	}

	/**
	 * Saves at JPEG quality 90.
	 */
	public void saveImageAsync(final Context context, final Bitmap bm, final String path,
			final int rotation, final OnFileSavedListener listener) {
		new AsyncTask<Void, Void, Integer>() {
			private Uri mUri;

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					mUri = saveImage(context, bm, path, rotation, 90);
					return OK;
				} catch (SDCardFullException e) {
					return SDCARD_FULL;
				} catch (OtherException e) {
					return OTHER_ERROR;
				} catch (OutOfMemoryError e) {
					return OTHER_ERROR;
				}
			}

			@Override
			protected void onPostExecute(Integer rst) {
				listener.onFileSaved(rst, mUri);
			}
		}.execute();
	}
}
