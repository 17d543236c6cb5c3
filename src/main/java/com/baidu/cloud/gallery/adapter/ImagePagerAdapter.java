/*
 * Base for pager adapters whose pages are PhotoViews built by getImageView; a page matches its key
 * object only when both are the same view instance.
 */
package com.baidu.cloud.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.cloud.gallery.widget.PagerAdapter;

import uk.co.senab.photoview.PhotoView;

public abstract class ImagePagerAdapter extends PagerAdapter {
    public abstract PhotoView getImageView(ViewGroup container, int position);

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    // no fixed position, pages are always recreated
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
