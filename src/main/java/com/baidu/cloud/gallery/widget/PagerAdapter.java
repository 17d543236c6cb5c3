package com.baidu.cloud.gallery.widget;

/**
 * Adapter of the gallery's ViewPager: the support library's PagerAdapter under the widget
 * package's name.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
