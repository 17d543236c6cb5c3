/*
 * Asks WallpaperManager for the launcher's desired size and falls back to the screen size. It then
 * decodes the picture through BitmapUtils.getAlbumThumb at that size and hands the bitmap to
 * setBitmap.
 */
package com.baidu.cloud.gallery.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.baidu.cloud.gallery.R;

import java.io.IOException;

public class SetWallpaperUtil {
    private static final String TAG = "SetWallpaperUtil";

    /**
     * Sets the picture file as the home-screen wallpaper, scaled near the size the launcher asks
     * for, and tells the user whether it worked.
     */
    public static void setWallpaper(Context context, String path) {
        WallpaperManager wm = WallpaperManager.getInstance(context);
        int width = wm.getDesiredMinimumWidth();
        int height = wm.getDesiredMinimumHeight();
        // The desired minimum can be 0 or less when none is set. In that case the screen's pixels
        // are used instead, for example 1080 by 1920.
        if (width <= 0 || height <= 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
        Bitmap bm = BitmapUtils.getAlbumThumb(context, path, width, height);
        if (bm == null) {
            ToastUtils.show(R.string.action_fail);
            return;
        }
        try {
            wm.setBitmap(bm);
            ToastUtils.show(R.string.action_success);
        } catch (IOException e) {
            LogUtils.w(TAG, "setWallpaper " + path + ": " + e);
            ToastUtils.show(R.string.action_fail);
        } finally {
            // The bitmap is recycled in the finally block after both success and failure, because
            // it is not kept once setBitmap returns.
            bm.recycle();
        }
    }
}
