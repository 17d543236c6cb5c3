/*
 * Builds a 2×2 mosaic cover for the not-common albums and shows it together with the album count.
 * getPath asks LocalImageManager for the album list and derives a cache key from up to four bucket
 * ids. It then either reuses the mosaic cached in BitmapCache or draws a new one on a worker
 * thread through generateBitmap. updateUI posts the result to the UI thread, so the Context given
 * to the constructor must be an Activity.
 */
package com.baidu.cloud.gallery.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.LocalImageManager;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.util.BitmapUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 不常用图片文件夹的四宫格封面
 *
 */
public class NotCommonCoverGetter {
    public static final String TAG = "NotCommonCoverGetter";
    /**
     * Shared cache of finished mosaics, keyed by the string from getWhiteListString.
     */
    protected BitmapCache mCache = BitmapCache.getInstance();
    /**
     * Key of the last list received; each loader callback overwrites it.
     */
    private String key_not_common = "";
    private Context mContext;

    public NotCommonCoverGetter(Context c) {
        this.mContext = c;
    }

    /**
     * 获取用户的不常用图片封面
     * @param v 封面
     * @param TextNum 封面数
     */
    public void getNotCommonCover(final ImageView v, final TextView TextNum) {

        // Clears the old cover so a stale image does not stay visible while the list loads.
        v.setImageBitmap(null);
        getPath(v, TextNum);

    }

    /**
     * The Context cast requires an Activity; the view updates run on its UI thread, as Android
     * views require.
     */
    private void updateUI(final ImageView v, final TextView TextNum, final Bitmap bitmap, final int count) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                v.setImageBitmap(bitmap);
                TextNum.setText(mContext.getString(R.string.not_common_album_num, count));
            }
        });
    }

    public void getPath(final ImageView v ,final TextView TextNum) {
        App.getInstance().getLocalImageManager().getUnCommonList(new LocalImageManager.OnWhiteListLoaderListener() {
            @Override
            public void onWhiteListLoadedFinish(List<? extends Image> list) {
                // A null or empty list leaves the image cleared and the count text untouched.
                if (list != null && list.size() > 0) {
                    key_not_common = getWhiteListString(list);
                    // This local copy keeps the key for this list, because key_not_common may be
                    // overwritten by a later callback before the worker finishes.
                    final String key = key_not_common;
                    Bitmap bm = mCache.get(key_not_common);
                    final int count = list.size();
                    if (bm != null) {
                        updateUI(v, TextNum, bm, count);
                    } else {
                        ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
                        cachedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Holds at most four cover paths; for example, 2 albums give an
                                // array of 2, while 9 albums give 4 and the loop below stops after
                                // index 3.
                                String[] paths = new String[count > 3 ? 4 : count];
                                for (int i = 0; i < count; i++) {
                                    // List elements must be AlbumObj; any other Image subtype
                                    // throws ClassCastException here.
                                    AlbumObj ao = (AlbumObj) list.get(i);
                                    paths[i] = ao.mAlbumLocationUnit.coverPath;
                                    if (i >= 3)
                                        break;
                                }
                                Bitmap bm = generateBitmap(paths);
                                // Only a non-null mosaic is shown and cached; generateBitmap
                                // returns null only when creating the canvas bitmap runs out of
                                // memory.
                                if (bm != null) {
                                    updateUI(v, TextNum, bm, count);
                                    mCache.put(key, bm);
                                }
                            }
                        });
                    }
                }
            }
        }, false);
    }

    /**
     * Concatenates the localbucketId values of the first four albums and returns that text's
     * hashCode as a decimal string; ids a, b, c, d, e hash "abcd", so lists that differ only after
     * the fourth album share one key.
     */
    private static String getWhiteListString(List<? extends Image> list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            AlbumObj ao = (AlbumObj) list.get(i);
            sb.append(ao.mAlbumLocationUnit.localbucketId);
            if (i >= 3)
                break;
        }
        return "" + sb.toString().hashCode();
    }

    /**
     * Draws up to four thumbnails onto a 206×206 canvas, each scaled into a 100×100 cell with a
     * 2-pixel border and gap; the cells start at x or y 2 and 104.
     */
    public Bitmap generateBitmap(String[] paths) {
        int count = paths.length;
        Rect l_t = new Rect(2, 2, 102, 102);
        Rect r_t = new Rect(104, 2, 204, 102);
        Rect l_b = new Rect(2, 104, 102, 204);
        Rect r_b = new Rect(104, 104, 204, 204);
        Paint p = new Paint();
        Bitmap bitmap = null;
        Bitmap bm = null;
        Rect rstRect;
        try {
            bitmap = Bitmap.createBitmap(206, 206,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            for (int i = 0; i < count && i < 4; i++) {
                // Thumbnails are requested at 100×100, but they are drawn from srcRect into
                // rstRect, so any returned size is scaled to fit its cell.
                bm = BitmapUtils.getAlbumThumb(mContext, paths[i], 100, 100);

                // A missing thumbnail leaves its own cell transparent instead of shifting the
                // later images.
                if (bm != null) {
                    Rect srcRect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
                    switch (i) {
                        case 0:
                            rstRect = l_t;
                            break;
                        case 1:
                            rstRect = r_t;
                            break;
                        case 2:
                            rstRect = l_b;
                            break;
                        // Index 3 lands here, since the loop never goes past 3.
                        default:
                            rstRect = r_b;
                            break;
                    }
                    canvas.drawBitmap(bm, srcRect, rstRect, p);
                    // Each thumbnail is recycled right after drawing, so at most one decoded
                    // thumbnail is alive next to the canvas.
                    bm.recycle();
                } 

            }
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError yields null if the canvas was never created, or a partly drawn
            // mosaic otherwise.
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Drops the references to the context and the cache.
     */
    public void release() {
        mContext = null;
        mCache = null;
    }
}
