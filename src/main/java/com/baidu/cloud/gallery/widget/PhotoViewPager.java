package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.cloud.gallery.R;

import uk.co.senab.photoview.PhotoView;

/**
 * ViewPager of zoomable pictures; each page holds a PhotoView with id "image".
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Zooms every page held by the pager back out. Called when a new page is selected: it was
     * itself reset when it was last left, so only the pages beside it change.
     */
    public void resetNeighbors() {
        for (int i = 0; i < getChildCount(); i++) {
            View image = getChildAt(i).findViewById(R.id.image);
            if (image instanceof PhotoView) {
                PhotoView photo = (PhotoView) image;
                if (photo.getScale() != photo.getMinimumScale()) {
                    photo.setScale(photo.getMinimumScale());
                }
            }
        }
    }
}
