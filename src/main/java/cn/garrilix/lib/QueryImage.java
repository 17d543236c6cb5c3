package cn.garrilix.lib;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * Looks up facts about an image that the decoder does not give.
 */
public class QueryImage {
	/**
	 * Clockwise rotation in degrees (0, 90, 180 or 270) that shows the image upright. A file Uri
	 * (isFile) is read from its EXIF orientation; a media Uri from the MediaStore orientation
	 * column. Anything unreadable gives 0.
	 */
	public static int getImageRotationAngleFromMedia(Context context, Uri uri, boolean isFile) {
		if (isFile) {
			try {
				int orientation = new ExifInterface(uri.getPath()).getAttributeInt(
						ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						return 90;
					case ExifInterface.ORIENTATION_ROTATE_180:
						return 180;
					case ExifInterface.ORIENTATION_ROTATE_270:
						return 270;
					default:
						return 0;
				}
			} catch (IOException e) {
				return 0;
			}
		}
		int angle = 0;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
			if (c != null && c.moveToFirst()) {
				angle = c.getInt(0);
			}
		} catch (Exception e) {
			angle = 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return angle;
	}
}
