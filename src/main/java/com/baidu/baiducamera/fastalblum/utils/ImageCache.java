/*
 * Holds decoded pictures at two levels for the thumbnail loader: an LruCache of drawables measured
 * in kilobytes, and a folder of JPEG files named by the MD5 hex of the key. A
 * RecyclingBitmapDrawable's cache count goes up when it is put in memory and down when it leaves,
 * so its bitmap can be recycled once it is out of the cache and off screen. Disk reads touch the
 * file's modified time, and flush deletes the least recently touched files until the total fits.
 * One instance is shared through getInstance.
 */
package com.baidu.baiducamera.fastalblum.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.baidu.cloud.gallery.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The app's shared picture cache: a memory cache of drawables sized to an eighth of the heap, and
 * a disk cache of JPEG thumbnails in the app's cache folder, trimmed to DISK_CACHE_SIZE by
 * flush(), oldest first. The disk cache works once initDiskCache() has run.
 */
public class ImageCache {
    private static final String DISK_CACHE_DIR = "thumbs";
    /**
     * 20 MB, enforced only by flush, so the folder can grow past it between flushes.
     */
    private static final long DISK_CACHE_SIZE = 20 * 1024 * 1024;
    private static final int DISK_CACHE_QUALITY = 85;

    private static ImageCache sInstance;

    private final LruCache<String, BitmapDrawable> mMemoryCache;
    private File mDiskCacheDir;

    public static synchronized ImageCache getInstance() {
        if (sInstance == null) {
            sInstance = new ImageCache();
        }
        return sInstance;
    }

    private ImageCache() {
        // Budget in KB: with a 64 MB heap, maxMemory/1024/8 gives 8192 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, BitmapDrawable>(maxKb) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                // Size in KB, at least 1 so that tiny or bitmap-less entries still count; e.g. a
                // 200x200 ARGB_8888 bitmap has 800 row bytes, and 800*200/1024 = 156 KB.
                return bitmap == null ? 1 : Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                // Runs on eviction, explicit removal and replacement by a put alike, so the old
                // drawable always gives up one cache reference.
                if (oldValue instanceof RecyclingBitmapDrawable) {
                    ((RecyclingBitmapDrawable) oldValue).setIsCached(false);
                }
            }
        };
    }

    /** Creates the disk cache folder; does file I/O, so call it off the main thread. */
    public synchronized void initDiskCache() {
        if (mDiskCacheDir == null) {
            File dir = new File(App.getInstance().getCacheDir(), DISK_CACHE_DIR);
            // If the folder can't be made, mDiskCacheDir stays null, the disk methods return null
            // or do nothing, and a later call tries again.
            if (dir.isDirectory() || dir.mkdirs()) {
                mDiskCacheDir = dir;
            }
        }
    }

    public void addBitmapToMemoryCache(String key, BitmapDrawable drawable) {
        if (key == null || drawable == null) {
            return;
        }
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setIsCached(true);
        }
        mMemoryCache.put(key, drawable);
    }

    /** Null on a miss, or when the cached bitmap has been recycled. */
    public BitmapDrawable getBitmapFromMemCache(String key) {
        BitmapDrawable drawable = key == null ? null : mMemoryCache.get(key);
        // A recycled bitmap can't be drawn, so its entry is dropped and the lookup counts as a
        // miss.
        if (drawable != null && drawable.getBitmap() != null && drawable.getBitmap().isRecycled()) {
            mMemoryCache.remove(key);
            return null;
        }
        return drawable;
    }

    public void clearMemoryCache() {
        mMemoryCache.evictAll();
    }

    /** Null on a miss or before initDiskCache. */
    public Bitmap getBitmapFromDiskCache(String key) {
        File file = diskFile(key);
        if (file == null || !file.isFile()) {
            return null;
        }
        // Touching the file marks it as recently used, which is the order flush deletes by.
        file.setLastModified(System.currentTimeMillis());
        return BitmapFactory.decodeFile(file.getPath());
    }

    public void addBitmapToDiskCache(String key, Bitmap bitmap) {
        File file = diskFile(key);
        // An existing file is kept as it is, so the first write for a key wins.
        if (file == null || bitmap == null || file.isFile()) {
            return;
        }
        // Writing to a .tmp file and then renaming it means a reader never finds a half-written
        // JPEG under the real name.
        File tmp = new File(file.getPath() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            bitmap.compress(Bitmap.CompressFormat.JPEG, DISK_CACHE_QUALITY, out);
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException e) {
            tmp.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    /** Trims the disk cache to its size, dropping the least recently used files. */
    public synchronized void flush() {
        File[] files = mDiskCacheDir == null ? null : mDiskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Deletes from the oldest until the total is at or below the limit; e.g. 22 MB held in 1
        // MB files loses the two oldest.
        for (int i = 0; i < files.length && total > DISK_CACHE_SIZE; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private synchronized File diskFile(String key) {
        if (mDiskCacheDir == null || key == null) {
            return null;
        }
        try {
            StringBuilder name = new StringBuilder();
            // Any key becomes a 32-character hex name, which is always a valid file name.
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(mDiskCacheDir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }
}
