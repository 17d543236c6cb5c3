/*
 * Scrollable three-column photo grid that paints thumbnails itself instead of using child views.
 * init computes one square Rect per picture and sizes a single BlankView child to the full grid
 * height, which gives ScrollView its scroll range. onDraw works out the visible positions from the
 * scroll offset and draws only those, plus a few ahead. Bitmaps live in a SparseArray keyed by
 * list position; a miss shows a placeholder and queues an ImageLoader job, whose callback stores
 * the result through put, which evicts the cached bitmap farthest outside the visible range.
 * setList must run before drawing, and an optional FastScroller gets first claim on touches and is
 * drawn on top.
 */
package com.baidu.cloud.gallery.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.lib.ImageLoader;
import com.baidu.cloud.gallery.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageGridView extends ScrollView {
    /**
     * Gap in pixels around and between cells; it is static, so it is shared by every grid and must
     * be set before init lays out the rects.
     */
    public static int PADDING = 0;

    /**
     * Cell side in pixels, written by init and setGridSize; it is static, so the last grid to run
     * init sets it for all instances, and onDraw divides by gridSize + PADDING.
     */
    public static int gridSize = 0;
    public static final int COL_NUM = 3;

    private List<PicInfo> mImageList;

    private Drawable mLocker;

    private Drawable mDefaultBackgroud;

    /**
     * This is also the limit that put checks before evicting, even if it is changed after the
     * SparseArray is created.
     */
    private int mCacheSize = 90; //保存bitmap的cache大小

    private BlankView mBlankView;

    private int mStartPos = 0, mEndPos = 0;
    private List<Rect> mRects = new ArrayList<Rect>();

    private Drawable mOverlay;
    private boolean mIsEditMode;
    private SparseArray<Bitmap> mCache;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    private boolean mShowTimeBar;
    private boolean mFastScrollEnabled;
    private FastScroller mFastScroller;

    /**
     * Del, Move and Update_permission equal the ids of the bottom buttons, so a clicked button's
     * id can be passed straight to setCurrentMode; only Update_permission changes what fillImages
     * draws.
     */
    public static final int Normal = 0;
    public static final int Del = R.id.btn_bottom_del;
    public static final int Move = R.id.btn_bottom_move;
    public static final int Update_permission = R.id.btn_bottom_update_permission;
    private int mCurrentMode = Normal;

    private boolean mIsCloud = false;

    private boolean mIsScrollDown = false;

    private ImageLoader mImageLoader;

    public ImageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mImageLoader = new ImageLoader(context);
    }

    public ImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageLoader = new ImageLoader(context);
    }

    public ImageGridView(Context context) {
        super(context);
        mImageLoader = new ImageLoader(context);
    }

    public void setCacheSize(int value) {
        mCacheSize = value;
    }

    public void setList(List<PicInfo> imageList) {
        mImageList = imageList;
        init(false);
    }

    public void setCurrentMode(int currentMode) {
        mCurrentMode = currentMode;
    }

    public int getCurrentMode() {
        return mCurrentMode;
    }

    public void setInCloud(boolean b) {
        mIsCloud = b;
    }

    public void setEditMode(boolean b) {
        mIsEditMode = b;
        postInvalidate();
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    /**
     * Casts the context to Activity to read the screen width, and needs mImageList to be set. With
     * a 1080px screen and PADDING 6, each cell is (1080 - 6*4) / 3 = 352px.
     */
    public void init(boolean isForceFlush) {
        int w = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
        int width = (w - PADDING * (1 + ImageGridView.COL_NUM)) / ImageGridView.COL_NUM;
        int height = width;
        gridSize = height;
        int size = mImageList.size();
        mRects.clear();
        if (mOverlay == null)
            mOverlay = getContext().getResources()
                    .getDrawable(R.drawable.pic_bg_checked);

        if (mLocker == null)
            mLocker = getResources().getDrawable(R.drawable.lock);

        if (mDefaultBackgroud == null)
            mDefaultBackgroud = getResources().getDrawable(R.drawable.album_bg_none);

        for (int i = 0; i < size; i++) {
            // Cell i sits in row i / 3 and column i % 3. With PADDING 6 and width 352, i = 4 gives
            // top 358 and left 2*6 + 352 = 364.
            int top = (i / ImageGridView.COL_NUM) * (PADDING + height);
            int left = (i % ImageGridView.COL_NUM + 1) * PADDING
                    + (width * (i % ImageGridView.COL_NUM));
            Rect bounds = new Rect(left, top, left + width, top + height);
            mRects.add(bounds);
        }

        // The cache is created only once; later calls keep it and empty it only when isForceFlush
        // is true.
        if (mCache == null) {
            mCache = new SparseArray<Bitmap>(mCacheSize);
        } else {
            if (isForceFlush)
                clearCache();
        }

        // Rounds up to whole rows, so 7 pictures give 3 rows.
        int row = (size + ImageGridView.COL_NUM - 1) / ImageGridView.COL_NUM;
        // The listener is attached only when the BlankView is first created, so
        // setOnItemClickListener must come before the first init to reach it.
        if (mBlankView == null) {
            mBlankView = new BlankView(getContext(), w, (PADDING + height) * row + PADDING);
            addView(mBlankView);
            mBlankView.setOnItemClickListener(mOnItemClickListener);
        }

        // The blank child's height covers the whole grid, rows times (PADDING + cell) plus one
        // bottom PADDING; ScrollView scrolls over it, and onScrollChanged compares against it.
        mBlankView.setSize(w, (PADDING + height) * row + PADDING);
        mBlankView.measure(0, 0);

        requestLayout();
        invalidate();
    }

    public int getSize() {
        return mImageList == null ? 0 : mImageList.size();
    }

    /**
     * This is the difference of inclusive bounds, one less than the number of cells drawn: the
     * range 3..17 gives 14.
     */
    public int getVisiableCount() {
        return mEndPos - mStartPos;
    }

    public int getFirstVisiablePos() {
        return mStartPos;
    }

    public PicInfo getPicInfo(int pos) {
        return mImageList.get(pos);
    }

    public void showDateBar() {
        mShowTimeBar = true;
    }

    /**
     * Returns the first position from mStartPos to mEndPos whose cell bottom, shifted into view
     * coordinates by the scroll offset, is at or below y, or -1 when y lies past them all. Cells
     * in one row share a bottom, so the hit is the row's first column.
     */
    public int PosPointedByCursor(int y) {
        int pos = -1;
        int offset = getScrollY();
        Rect rect;
        for (int i = mStartPos; i <= mEndPos; i++) {
            rect = mRects.get(i);
            if (y <= rect.bottom - offset) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    protected boolean isVerticalScrollBarHidden() {
        return mFastScroller != null && mFastScroller.isVisible();
    }

    void invokeOnItemScrollListener() {
        if (mFastScroller != null) {
            LogUtils.d("sohu", "fast scroller is not null");
            mFastScroller.onScroll(this, mStartPos, getVisiableCount(), getSize());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mFastScroller != null) {
            mFastScroller.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * The date option is applied only when the scroller is created, so showDateBar must be called
     * before enabling; disabling stops and drops the scroller.
     */
    public void setFastScrollEnabled(boolean enabled) {
        mFastScrollEnabled = enabled;

        if (enabled) {
            if (mFastScroller == null) {
                mFastScroller = new FastScroller(getContext(), this);
                if (mShowTimeBar) {
                    mFastScroller.setShowDate();
                }
            }
        } else {
            if (mFastScroller != null) {
                mFastScroller.stop();
                mFastScroller = null;
            }
        }
    }

    /**
     * The fast scroller sees each event first; an event it consumes never reaches ScrollView's own
     * scrolling.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (mFastScroller != null) {
            boolean intercepted = mFastScroller.onTouchEvent(ev);
            if (intercepted) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mFastScroller != null) {
            boolean intercepted = mFastScroller.onInterceptTouchEvent(ev);
            if (intercepted) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mImageList == null || mImageList.size() == 0) {
            return;
        }

        int scrollY = getScrollY();

        // Visible range from the scroll offset, in whole rows. With gridSize 360, PADDING 0,
        // scrollY 500 and a 1500px view, start = (500/360)*3 = 3 and end = ((500+1500+359)/360)*3
        // - 1 = 17, later clamped to the last index.
        int tempStart = (scrollY / (gridSize + PADDING)) * COL_NUM;
        int tempEnd = ((scrollY + getHeight() + gridSize - 1) / (gridSize + PADDING)) * COL_NUM - 1;

        // When the visible range moves, queued loads are dropped so the loader works on the new
        // rows.
        if (mStartPos != tempStart || mEndPos != tempEnd) {
            mImageLoader.clearTask();
        }

        mStartPos = tempStart;
        mEndPos = tempEnd;
        mEndPos = Math.min(mEndPos, mImageList.size() - 1);

        fillImages(canvas);

        // The canvas is in content coordinates, so shifting it by the scroll offset keeps the fast
        // scroller fixed in the viewport.
        if (mFastScroller != null) {
            int top = getScrollY();
            if (top != 0) {
                int count = canvas.save();
                canvas.translate(0, top);
                mFastScroller.draw(canvas);
                canvas.restoreToCount(count);
            } else {
                mFastScroller.draw(canvas);
            }
        }

    }

    /**
     * Needs init to have run, since mBlankView is created there.
     */
    public int getContentHeight() {
        return mBlankView.getHeight();
    }

    /**
     * Latch that makes the load-more callback fire once per arrival at the bottom; it resets once
     * the viewport leaves the bottom.
     */
    private boolean mIsScrollEnd = false;
    private AutoLoadListener.AutoLoadCallBack mAutoLoadCallBack;

    public void setAutoLoadCallBack(AutoLoadListener.AutoLoadCallBack callback) {
        mAutoLoadCallBack = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        LogUtils.d("sohu", "onScrollChanged");

        mIsScrollDown = t > oldt;
        invokeOnItemScrollListener();

        // The bottom is reached when the viewport's lower edge meets or passes the content height.
        if (getScrollY() + getHeight() >= mBlankView.getHeight()) {
            // 滑到底部 加载更多
            if (!mIsScrollEnd) {
                mIsScrollEnd = true;
                if (null != mAutoLoadCallBack) {
                    mAutoLoadCallBack.execute();
                }
            }
        } else {
            mIsScrollEnd = false;
        }
    }

    /**
     * Repaints only that one cell's rect; positions at or past the list size are ignored.
     */
    public void upadateOne(int pos) {
        if (mImageList == null || mImageList.size() <= pos) {
            return;
        }
        Rect rect = mRects.get(pos);
        invalidate(rect);
    }

    private void fillImages(Canvas canvas) {
        int fillBegin = mStartPos;
        int fillEnd = mEndPos;

        // Widens the drawn range by 3 cells in the scroll direction so those start loading early:
        // over 3..17, scrolling down fills 3..20 (capped at the last index) and scrolling up fills
        // 0..17.
        final int preloadCount = 3;
        if (mIsScrollDown) {
            fillBegin = mStartPos;
            fillEnd = Math.min(mEndPos + preloadCount, mImageList.size() - 1);
        } else {
            fillBegin = Math.max(mStartPos - preloadCount, 0);
            fillEnd = mEndPos;
        }

        for (int i = fillBegin; i <= fillEnd; i++) {
            Bitmap bm = mCache.get(i);
            Rect rect = mRects.get(i);
            final PicInfo image = mImageList.get(i);
            // Local bitmaps are drawn at their own size from the cell's top-left; cloud bitmaps
            // are scaled into the cell rect.
            if (bm != null) {
                if (!mIsCloud)
                    canvas.drawBitmap(bm, rect.left, rect.top, null);
                else {
                    canvas.drawBitmap(bm, null, rect, null);
                }

                if (mIsEditMode) {
                    if (image.isSelected) {
                        mOverlay.setBounds(rect);
                        mOverlay.draw(canvas);
                    }

                    // The lock icon is drawn at its intrinsic size in the cell's top-left, only in
                    // Update_permission mode and only for pictures whose scope is 0.
                    if (mCurrentMode == Update_permission && image.scope == 0) {
                        mLocker.setBounds(rect.left, rect.top, rect.left
                                + mLocker.getIntrinsicWidth(), rect.top
                                + mLocker.getIntrinsicHeight());
                        mLocker.draw(canvas);
                    }
                }
            } else {
                // On a cache miss a placeholder is drawn and a load is queued; this repeats on
                // each draw until the bitmap is cached or the queue is cleared.
                mDefaultBackgroud.setBounds(rect);
                mDefaultBackgroud.draw(canvas);

                final int index = i;
                ImageLoader.Callback callback = new ImageLoader.Callback() {
                    @Override
                    public void onFinished(Bitmap bm) {
                        // The callback stores the bitmap only if no earlier load filled that
                        // position, and it redraws only if the position is still inside the
                        // visible range at that moment.
                        if (mCache.indexOfKey(index) < 0) {
                            put(index, bm);
                        }
                        if (index <= mEndPos && index >= mStartPos) {
                            ImageGridView.this.postInvalidate();
                        }
                    }
                };
                ImageLoader.WorkItem workItem = new ImageLoader.WorkItem(image, null, i, callback);
                mImageLoader.enQueue(workItem);
            }
        }
    }

    /**
     * Recycles every cached bitmap before emptying the map and then calls the loader's ternimate,
     * so a Bitmap taken from the cache earlier must not be drawn afterwards.
     */
    public void clearCache() {

        int count = mCache.size();
        int key;
        Bitmap bm;
        for (int i = 0; i < count; i++) {
            key = mCache.keyAt(i);
            bm = mCache.get(key);
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }

        mCache.clear();
        mImageLoader.ternimate();
    }

    /**
     * Synchronized on the view. Below mCacheSize entries the bitmap is simply added. Otherwise the
     * cached key outside the visible range with the largest distance, the larger of its gaps to
     * mStartPos and mEndPos, is recycled and replaced. With range 30..44, key 2 scores 42 and key
     * 60 scores 30, so 2 goes. If every key is visible, nothing is evicted and the new bitmap is
     * not cached.
     */
    synchronized private void put(int pos, Bitmap bm) {
        int count = mCache.size();
        int key;
        int distance;
        int MaxDistance = -1;
        int MaxDistanceKey = -1;

        if (count < mCacheSize) {
            mCache.put(pos, bm);
        } else {
            for (int i = 0; i < count; i++) {
                key = mCache.keyAt(i);
                if (key < mStartPos || key > mEndPos) {
                    distance = Math.max(Math.abs(mStartPos - key), Math.abs(mEndPos - key));
                    if (distance > MaxDistance) {
                        MaxDistance = distance;
                        MaxDistanceKey = key;
                    }
                }
            }

            if (MaxDistance != -1) {
                Bitmap bitmap = mCache.get(MaxDistanceKey);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                mCache.remove(MaxDistanceKey);
                mCache.put(pos, bm);
            }
        }
    }

    /**
     * Overrides the static cell size that onDraw uses for the visible range without rebuilding the
     * rects.
     */
    public void setGridSize(int size) {
        gridSize = size;
    }
}
