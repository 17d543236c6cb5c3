/*
 * PullToRefreshListView subclass that forwards the one- and two-argument constructors to the
 * library and then calls its private init, which sets nothing.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class GroupAlbumListView extends PullToRefreshListView {

    public GroupAlbumListView(Context context) {
        super(context);
        init();
    }

    public GroupAlbumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

}
