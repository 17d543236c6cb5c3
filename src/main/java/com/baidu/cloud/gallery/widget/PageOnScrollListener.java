package com.baidu.cloud.gallery.widget;

import android.view.View;
import android.widget.AbsListView;

import com.baidu.cloud.gallery.util.LogUtils;

public class PageOnScrollListener implements AbsListView.OnScrollListener {
    private boolean isOnTop = true;
    private OnScrollToTopListenr mListener;
    private final String TAG = "PageOnScrollListener";

    /**
     * A listener is required, so later callbacks need no null check.
     */
    public PageOnScrollListener(OnScrollToTopListenr l) {
        if (l == null) {
            throw new IllegalArgumentException("");
        }
        mListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // At item 0 the list counts as at top only if the first child isn't scrolled above the
        // edge; if that child is partly hidden above the edge, the list is not at top.
        if (firstVisibleItem == 0) {
            View first = view.getChildAt(0);
            if (first != null && first.getTop() >= 0) {
                LogUtils.d(TAG, "get top:" + first.getTop());
                isOnTop = true;
            } else if (first != null) {
                isOnTop = false;
            }
        } else {
            isOnTop = false;
            mListener.onTop(isOnTop);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reaching the top is reported only once scrolling stops; being away from it is reported
        // on every change.
        if (scrollState == SCROLL_STATE_IDLE && isOnTop == true) {
            mListener.onTop(true);
        }

        if (isOnTop == false) {
            mListener.onTop(false);
        }
    }

    public interface OnScrollToTopListenr {
        public abstract void onTop(boolean isTop);
    }
}
