/*
 * Asks its callback for more data when the list's last item is visible while the list is idle or
 * being touch-scrolled. onScroll records the last visible position, and onScrollStateChanged
 * compares it with the adapter's last index.
 */
package com.baidu.cloud.gallery.widget;

import android.widget.AbsListView;

/**
 * 执行自加载的操作
 *
 */
public class AutoLoadListener implements AbsListView.OnScrollListener {

    private AutoLoadCallBack mCallback;
    private int visibleLastIndex;


    public AutoLoadListener(AutoLoadCallBack callback) {
        this.mCallback = callback;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Example: first item 10 with 5 visible gives last index 14.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Fling state returns here, so no load starts mid-fling.
        if (scrollState != SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_TOUCH_SCROLL) {
            return;
        }

        if (view.getAdapter() != null && view.getAdapter().getCount() != 0) {
            int itemsLastIndex = view.getAdapter().getCount() - 1;

            if (visibleLastIndex == itemsLastIndex && mCallback != null) {
                mCallback.execute();
            }
        }
    }

    public interface AutoLoadCallBack {
        public void execute();
    }
}
