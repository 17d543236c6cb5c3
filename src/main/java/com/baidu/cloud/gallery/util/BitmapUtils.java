package com.baidu.cloud.gallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.baidu.cloud.gallery.lib.Directories;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Decoding, scaling and saving of pictures.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Longest side and JPEG quality of the compressed copy made for an upload.
     */
    private static final int COMPRESS_MAX_SIDE = 1600;
    private static final int COMPRESS_QUALITY = 80;

    private static final int SAVE_QUALITY = 90;
    private static final int TIMEOUT = 15000;

    /**
     * Tags copied from an original picture to its compressed copy.
     */
    @SuppressWarnings("deprecation")
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_APERTURE, ExifInterface.TAG_ISO,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD
    };

    /**
     * Bytes held by the bitmap's pixels, e.g. 120000 for a 200x150 ARGB_8888 bitmap.
     */
    public static int getBmpByteCount(Bitmap bmp) {
        return bmp.getRowBytes() * bmp.getHeight();
    }

    /**
     * Decodes the file subsampled by powers of two until its ARGB_8888 pixels take at most
     * maxBytes. Null when the file does not decode.
     */
    public static Bitmap getBitmapBySize(String path, int maxBytes) {
        BitmapFactory.Options opts = readBounds(path);
        if (opts == null) {
            return null;
        }
        int sample = 1;
        while ((long) (opts.outWidth / sample) * (opts.outHeight / sample) * 4 > maxBytes) {
            sample *= 2;
        }
        opts.inSampleSize = sample;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * A width x height thumbnail of the picture: upright per its EXIF orientation and
     * center-cropped. Null when the file does not decode.
     */
    public static Bitmap getAlbumThumb(Context context, String path, int width, int height) {
        Bitmap bm = decodeSampled(path, width, height);
        if (bm == null) {
            return null;
        }
        bm = rotate(bm, getExifRotation(path));
        return ThumbnailUtils.extractThumbnail(bm, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * The picture at screen size for the detail view, upright per its EXIF orientation.
     */
    public static Bitmap getPicThumb(Context context, String path) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Bitmap bm = decodeSampled(path, dm.widthPixels, dm.heightPixels);
        if (bm == null) {
            return null;
        }
        bm = rotate(bm, getExifRotation(path));
        return fitInside(bm, Math.max(dm.widthPixels, dm.heightPixels),
                Math.max(dm.widthPixels, dm.heightPixels));
    }

    /**
     * Opens the picture of a file or content uri, scaled to fit maxWidth x maxHeight and, when
     * autoRotate is set, turned upright per the EXIF orientation of a file uri.
     */
    public static Bitmap openImage(Context context, Uri uri, int maxWidth, int maxHeight,
            boolean autoRotate) throws FileNotFoundException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decodeStream(context, uri, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, maxWidth, maxHeight);
        opts.inJustDecodeBounds = false;
        Bitmap bm = decodeStream(context, uri, opts);
        if (bm == null) {
            return null;
        }
        if (autoRotate && "file".equals(uri.getScheme())) {
            bm = rotate(bm, getExifRotation(uri.getPath()));
        }
        return fitInside(bm, maxWidth, maxHeight);
    }

    /**
     * Downloads and decodes a picture; null on any failure.
     */
    public static Bitmap getRemoteBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "getRemoteBitmap " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * True when the file is a picture that BitmapFactory can decode.
     */
    public static boolean isBitmapFile(String path) {
        return readBounds(path) != null;
    }

    /**
     * Decodes the file as it is; null when it is missing or does not decode.
     */
    public static Bitmap getLocalBitmap(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the bitmap as a JPEG; a null bitmap writes nothing.
     */
    public static void saveBitmap(Bitmap bm, String path) {
        if (bm == null || path == null) {
            return;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, SAVE_QUALITY, out);
        } catch (IOException e) {
            LogUtils.w(TAG, "saveBitmap " + path + ": " + e);
            file.delete();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Writes a smaller JPEG copy of the picture for upload, under the cache dir with the given
     * file name, and returns its path. The copy keeps the source's pixel orientation, so its EXIF
     * is copied over with setExifAttributes. When no copy can be made the source path is
     * returned.
     */
    public static String createCompressedImageFile(String srcPath, String name) {
        File dir = new File(Directories.getCacheDir(), "upload/" + Math.abs(srcPath.hashCode()));
        dir.mkdirs();
        File dest = new File(dir, name);
        Bitmap bm = decodeSampled(srcPath, COMPRESS_MAX_SIDE, COMPRESS_MAX_SIDE);
        if (bm == null) {
            return srcPath;
        }
        bm = fitInside(bm, COMPRESS_MAX_SIDE, COMPRESS_MAX_SIDE);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            if (!bm.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out)) {
                return srcPath;
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "createCompressedImageFile " + srcPath + ": " + e);
            return srcPath;
        } finally {
            closeQuietly(out);
            bm.recycle();
        }
        return dest.getAbsolutePath();
    }

    /**
     * Copies the picture-taking tags of src into dest and saves dest.
     */
    public static void setExifAttributes(ExifInterface src, ExifInterface dest) throws IOException {
        for (String tag : EXIF_TAGS) {
            String value = src.getAttribute(tag);
            if (value != null) {
                dest.setAttribute(tag, value);
            }
        }
        dest.saveAttributes();
    }

    private static BitmapFactory.Options readBounds(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        return opts;
    }

    /**
     * Decodes subsampled, keeping both sides at least reqWidth x reqHeight where the file allows.
     */
    private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options opts = readBounds(path);
        if (opts == null) {
            return null;
        }
        opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, reqWidth, reqHeight);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * The largest power of two that keeps both sides at least the requested size.
     */
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options opts)
            throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Scales down, keeping the aspect ratio, so the bitmap fits maxWidth x maxHeight.
     */
    private static Bitmap fitInside(Bitmap bm, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bm.getWidth(), (float) maxHeight / bm.getHeight());
        if (scale >= 1f) {
            return bm;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
                Math.max(1, Math.round(bm.getHeight() * scale)), true);
        if (scaled != bm) {
            bm.recycle();
        }
        return scaled;
    }

    private static int getExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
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

    private static Bitmap rotate(Bitmap bm, int degrees) {
        if (degrees == 0) {
            return bm;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        if (rotated != bm) {
            bm.recycle();
        }
        return rotated;
    }

    public static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                LogUtils.w(TAG, "close: " + e);
            }
        }
    }
}
