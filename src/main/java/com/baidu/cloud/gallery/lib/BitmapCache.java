/*
 * Thin singleton front for ImageCache's memory cache. put() wraps each bitmap in a
 * RecyclingBitmapDrawable built with the app resources, and get() unwraps it again.
 */
package com.baidu.cloud.gallery.lib;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.baiducamera.fastalblum.utils.ImageCache;
import com.baidu.baiducamera.fastalblum.utils.RecyclingBitmapDrawable;
import com.baidu.cloud.gallery.app.App;

public class BitmapCache {
    static final String TAG = "BitmapCache";
    
    private static BitmapCache sBitmapCache;
    private static int MAX_SIZE = 3 * 2 * 1024 * 1024;

    public static synchronized BitmapCache getInstance() {
        if (sBitmapCache == null) {
            sBitmapCache = new BitmapCache();
        }
        return sBitmapCache;
    }
    
    public synchronized void put(String key, Bitmap bm) {
        // A null key or bitmap is ignored without an error.
        if (key == null || bm == null) {
            return;
        }
        ImageCache cache = ImageCache.getInstance();
        BitmapDrawable bd = new RecyclingBitmapDrawable(App.getInstance().getResources(), bm);
        cache.addBitmapToMemoryCache(key, bd);
    }
    
    /**
     * Not synchronized; returns null on a cache miss.
     */
    public Bitmap get(String key) {
        ImageCache cache = ImageCache.getInstance();
        BitmapDrawable bm = cache.getBitmapFromMemCache(key);
        if (bm != null) {
            return bm.getBitmap();
        }else{
            return null;
        }
    }
    
    public synchronized void clear() {
        ImageCache cache = ImageCache.getInstance();
        cache.clearMemoryCache();
    }
    
}
