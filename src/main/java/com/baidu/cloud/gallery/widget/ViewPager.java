package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The gallery's page-swiping container: the support library's ViewPager under the widget
 * package's name.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
