/*
 * Keeps the thumb on a track as tall as the grid minus the thumb, and maps it linearly to the
 * grid's scroll offset over its scroll range. The grid forwards size, scroll, draw and touch calls
 * to it. onScroll moves the thumb to match the scroll and shows it. A drag started on the visible
 * thumb runs the mapping the other way through scrollTo. A Runnable posted on the grid hides the
 * thumb, and it is not posted while dragging.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.TimeBarUtil;

/**
 * Draggable thumb at the right edge of an ImageGridView. It shows while the grid scrolls and hides
 * HIDE_DELAY ms after; dragging it scrolls the grid. With setShowDate it also draws, left of the
 * thumb, the date bar of the first visible picture. It works in the grid's viewport coordinates.
 */
public class FastScroller {
    private static final long HIDE_DELAY = 1500;

    private final ImageGridView mGrid;
    private final Drawable mThumb;
    private final int mThumbWidth;
    private final int mThumbHeight;
    private int mThumbY = 0;
    private boolean mVisible = false;
    private boolean mDragging = false;
    private boolean mShowDate = false;
    private TimeBarUtil mTimeBarUtil;
    /**
     * The position whose date bitmap is cached in mDateBitmap; -1 means none yet, so the first
     * draw builds it.
     */
    private int mDatePosition = -1;
    private Bitmap mDateBitmap;

    /**
     * Posted on the grid, so it runs on the UI thread. show() and startDrag remove it before
     * rescheduling or dragging.
     */
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            mVisible = false;
            mGrid.invalidate();
        }
    };

    public FastScroller(Context context, ImageGridView grid) {
        mGrid = grid;
        mThumb = context.getResources().getDrawable(R.drawable.timebar_thumb);
        mThumbWidth = mThumb.getIntrinsicWidth();
        mThumbHeight = mThumb.getIntrinsicHeight();
    }

    public void setShowDate() {
        mShowDate = true;
        if (mTimeBarUtil == null) {
            mTimeBarUtil = new TimeBarUtil(mGrid.getContext());
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void stop() {
        mGrid.removeCallbacks(mHide);
        mVisible = false;
        mDragging = false;
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Clamps the thumb into the new height. For example, a thumb at 900 with height 800 and a
        // 60 px thumb moves to 740.
        mThumbY = Math.max(0, Math.min(mThumbY, h - mThumbHeight));
    }

    /**
     * Called on each scroll of the grid; nothing shows when every item fits on the screen.
     */
    public void onScroll(ImageGridView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (totalItemCount <= visibleItemCount || scrollRange() <= 0) {
            return;
        }
        if (!mDragging) {
            // Maps scroll to track: scrollY 500 of a 2000 px range on a 1000 px track puts the
            // thumb at 250. The long keeps the product from overflowing int.
            mThumbY = (int) ((long) mGrid.getScrollY() * trackLength() / scrollRange());
        }
        show();
    }

    public void draw(Canvas canvas) {
        if (!mVisible) {
            return;
        }
        int right = mGrid.getWidth();
        mThumb.setBounds(right - mThumbWidth, mThumbY, right, mThumbY + mThumbHeight);
        mThumb.draw(canvas);
        if (mShowDate && mGrid.getSize() > 0) {
            // Capped at the last index so that getPicInfo gets a valid position.
            int pos = Math.min(mGrid.getFirstVisiablePos(), mGrid.getSize() - 1);
            // The date bitmap is rebuilt only when the first visible position changes, not on
            // every frame.
            if (pos != mDatePosition || mDateBitmap == null) {
                mDateBitmap = mTimeBarUtil.getTimeBarBitmap(mGrid.getPicInfo(pos).dateAdded);
                mDatePosition = pos;
            }
            if (mDateBitmap != null) {
                canvas.drawBitmap(mDateBitmap, right - mThumbWidth - mTimeBarUtil.getTimeBarWidth(),
                        mThumbY, null);
            }
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getAction() == MotionEvent.ACTION_DOWN && startDrag(ev);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return startDrag(ev);
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    return false;
                }
                // The finger holds the thumb's middle, clamped to 0..trackLength and then mapped
                // back. For example, a thumb at 250 on a 1000 px track with a 2000 px range
                // scrolls the grid to 500.
                mThumbY = Math.max(0, Math.min((int) ev.getY() - mThumbHeight / 2, trackLength()));
                mGrid.scrollTo(0, trackLength() <= 0 ? 0
                        : (int) ((long) mThumbY * scrollRange() / trackLength()));
                mGrid.invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                // After release, show() schedules the hide that was held back during the drag.
                show();
                return true;
            default:
                return mDragging;
        }
    }

    private boolean startDrag(MotionEvent ev) {
        // Only a touch inside the visible thumb's rectangle at the right edge starts a drag.
        if (mVisible && ev.getX() >= mGrid.getWidth() - mThumbWidth
                && ev.getY() >= mThumbY && ev.getY() <= mThumbY + mThumbHeight) {
            mDragging = true;
            mGrid.removeCallbacks(mHide);
            return true;
        }
        return false;
    }

    private void show() {
        mVisible = true;
        mGrid.removeCallbacks(mHide);
        if (!mDragging) {
            mGrid.postDelayed(mHide, HIDE_DELAY);
        }
        mGrid.invalidate();
    }

    private int trackLength() {
        return Math.max(0, mGrid.getHeight() - mThumbHeight);
    }

    private int scrollRange() {
        return Math.max(0, mGrid.getContentHeight() - mGrid.getHeight());
    }
}
