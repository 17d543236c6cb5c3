/*
 * Base for image list adapters: it fetches the shared bitmap cache, and subclasses must assign
 * mImageLoader before clearCache or ternimate is called. clearCache sets hide, redraws, then
 * clears and stops the loader; prepare clears hide and redraws.
 */
package com.baidu.cloud.gallery.adapter;

import android.widget.BaseAdapter;

import com.baidu.cloud.gallery.lib.BitmapCache;
import com.baidu.cloud.gallery.lib.ImageLoader;

public abstract class ImageAdapter extends BaseAdapter {

    protected static final String TAG = ImageAdapter.class.getSimpleName();

    protected BitmapCache mCache;

    protected ImageLoader mImageLoader;

    protected boolean mIsFastScrolling;

    protected boolean hide;

    public ImageAdapter() {
        mCache = BitmapCache.getInstance();
    }

    public void clearCache() {
        hide = true;
        notifyDataSetChanged();
        mImageLoader.clear(0, 0);
        mImageLoader.ternimate();
    }

    public void ternimate() {
        mImageLoader.ternimate();
    }

    public void prepare() {
        hide = false;
        notifyDataSetChanged();
    }
    
    @Override
    public void notifyDataSetInvalidated() {
        hide = false;
        prepare();
    }

    public void setScrollState(boolean state) {
        mIsFastScrolling = state;
    }

    /**
     * Empty hook for subclasses to release their resources; MsgCenterAdapter overrides it and
     * calls this first.
     */
    public void free() {

    }
}
