package com.baidu.baiducamera.fastalblum.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads thumbnails of local picture files into ImageViews off the main thread: from the memory
 * cache at once, else from the disk cache or the file, decoded at about the image size. A view
 * shows only the last picture asked for it. The view's tag is left to the caller.
 */
public class ImageFetcher {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageFetcher");
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        }
    });

    private final Resources mResources;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The key last asked for each view; read and written on the main thread only. */
    private final Map<ImageView, String> mRequested = new WeakHashMap<ImageView, String>();
    private final Object mPauseLock = new Object();
    private ImageCache mImageCache;
    private volatile int mImageSize;
    private boolean mPauseWork = false;
    private volatile boolean mExitTasksEarly = false;

    public ImageFetcher(Context context, int imageSize) {
        mResources = context.getResources();
        mImageSize = imageSize;
    }

    /** Uses the shared ImageCache; without it nothing is cached. */
    public void addImageCache() {
        mImageCache = ImageCache.getInstance();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ImageCache.getInstance().initDiskCache();
            }
        });
    }

    public void setImageSize(int size) {
        mImageSize = size;
    }

    /** While paused, loads wait before decoding, e.g. during a fling. */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseLock) {
            mPauseWork = pauseWork;
            if (!pauseWork) {
                mPauseLock.notifyAll();
            }
        }
    }

    /** While set, pending loads are dropped instead of being decoded or shown. */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    public void flushCache() {
        if (mImageCache != null) {
            final ImageCache cache = mImageCache;
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    cache.flush();
                }
            });
        }
    }

    /** Must be called on the main thread. A null path clears the view. */
    public void loadImage(final String path, final ImageView imageView) {
        if (path == null) {
            mRequested.remove(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        final int size = mImageSize;
        final String key = path + "#" + size;
        BitmapDrawable cached = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
        if (cached != null) {
            mRequested.remove(imageView);
            imageView.setImageDrawable(cached);
            return;
        }
        if (key.equals(mRequested.get(imageView))) {
            return;
        }
        mRequested.put(imageView, key);
        imageView.setImageDrawable(null);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = load(path, key, size);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(mRequested.get(imageView))) {
                            mRequested.remove(imageView);
                            if (drawable != null && !mExitTasksEarly) {
                                imageView.setImageDrawable(drawable);
                            }
                        }
                    }
                });
            }
        });
    }

    /** Runs on a worker; null when dropped or when the file can't be decoded. */
    private BitmapDrawable load(String path, String key, int size) {
        synchronized (mPauseLock) {
            while (mPauseWork && !mExitTasksEarly) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        if (mExitTasksEarly) {
            return null;
        }
        ImageCache cache = mImageCache;
        Bitmap bitmap = cache == null ? null : cache.getBitmapFromDiskCache(key);
        if (bitmap == null) {
            bitmap = decodeSampled(path, size);
            if (bitmap != null && cache != null) {
                cache.addBitmapToDiskCache(key, bitmap);
            }
        }
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable drawable = new RecyclingBitmapDrawable(mResources, bitmap);
        if (cache != null) {
            cache.addBitmapToMemoryCache(key, drawable);
        }
        return drawable;
    }

    /** Decodes the file at the largest power-of-two reduction that still covers size x size. */
    private static Bitmap decodeSampled(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (size > 0) {
            while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
