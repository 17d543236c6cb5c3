/*
 * Lays out adapter items as a vertical waterfall grid of colNum columns and scrolls them with drag
 * and fling gestures. Each new item goes under whichever column is currently shortest.
 * placeBricks, run from onMeasure, gives every new position a rect in content coordinates, stored
 * in the adapter's mRects. onLayout copies the gesture or Scroller target mNextY into mCurrentY
 * after clamping it, moves children outside the visible window into a reuse queue, and adds or
 * repositions children that intersect the window. A data change sets a flag so the next layout
 * rebuilds all children, while invalidation resets columns and scroll.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.adapter.WaterFallAdapter;
import com.baidu.cloud.gallery.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class WaterFallAdapterView extends AdapterView<BaseAdapter> {
    private int colNum = 2;// Col number
    /**
     * Holds one entry per column, the full bottom of the last item placed there; reset fills it
     * with colNum zeros, and placeBricks relies on that.
     */
    private ArrayList<Integer> colHeights = new ArrayList<Integer>();

    /**
     * Set by the cast in setAdapter; its mRects list holds one content-space rect per position and
     * only grows in placeBricks.
     */
    private WaterFallAdapter mAdapter;// Adapter

    private OnItemClickListener mOnItemClicked;// Item click listener

    private int padding;// Padding

    private int topPadding;

    /**
     * Content-space window from mCurrentY to mCurrentY plus the measured height, tested against
     * item rects to decide which children exist.
     */
    private Rect fillDisplayRect; // View for the area you want to display on the screen

    private View removedChild; // Last child checked for removal

    protected int distance;// Move distances

    /**
     * Filled by removeInvisibleItems and polled in fillList, where each view is handed to getView
     * as the convertView.
     */
    private Queue<View> mRemovedViewQueue = new LinkedList<View>(); // Removed views kept for reuse

    private Scroller mScroller;// Scroller

    private GestureDetector mGesture;// Gesture detector

    /**
     * Maps a position to itself; a key being present means a child tagged with that position is
     * attached, so fillList moves it instead of adding it again.
     */
    private HashMap<Integer, Integer> childTags;// Positions of the items currently shown as child views

    private final String TAG = "water_fall";

    /**
     * Scroll offset used by the last layout pass; gestures never write it directly, only mNextY.
     */
    protected int mCurrentY = 0;// Current location

    protected int mNextY = 0;// Next location

    private boolean mDataChanged; // Data whether changed

    /**
     * Largest column bottom seen by placeBricks, which is the content height that bounds
     * scrolling.
     */
    private int maxHeight;

    @SuppressWarnings("unused")
    private int mMaxY = Integer.MAX_VALUE;

    public WaterFallAdapterView(Context context) {
        super(context);
        initView();
    }

    public WaterFallAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WaterFallAdapterView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {

    }

    private int getScrollTop() {
        return mCurrentY;
    }

    private int getScrollBottom() {
        return mCurrentY + getMeasuredHeight();
    }

    /**
     * With changed data, rebuilds from scratch: initView replaces childTags and the Scroller, then
     * all children are dropped and the window is refilled. Otherwise the scroll advances. A
     * running fling supplies mNextY, which is clamped at 0 and clamped so the window ends at
     * maxHeight, firing load-more there. Example: maxHeight 3000, height 1000 and mNextY 2200 give
     * 2000.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mDataChanged) {
            initView();
            removeAllViewsInLayout();
            this.fillDisplayRect = getDisplayRect();
            fillList();
            mDataChanged = false;
        } else {
            if (mScroller.computeScrollOffset()) {
                mNextY = mScroller.getCurrY();
            }

            if (mNextY < 0) {
                mNextY = 0;
                mScroller.forceFinished(true);
            }

            if (mNextY + getHeight() >= maxHeight && maxHeight > getHeight()) {
                mNextY = maxHeight - getHeight();
                mScroller.forceFinished(true);
                if (mOnLoadMoreListener != null) {
                    mOnLoadMoreListener.loadMore();
                }
            }

            mCurrentY = mNextY;
            this.fillDisplayRect = getDisplayRect();
            // Removal runs before fillList so views freed here are already queued for reuse by
            // items that have just come into view.
            removeInvisibleItems();
            fillList();

            // Posting another layout makes a fling advance one Scroller step per pass, until it
            // ends or a clamp force-finishes it.
            if (!mScroller.isFinished()) {// Keep laying out while the scroller is still moving
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                        invalidate();
                    }
                });
            }
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClicked = listener;
    }

    private boolean isSureTopPad = true;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdapter != null) {
            // Rects are computed before layout so that fillList and removeInvisibleItems can index
            // mRects for each position they touch.
            placeBricks();// Compute item positions
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int grids_height = Collections.max(colHeights);
            @SuppressWarnings("unused")
            int grids_width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Works incrementally from mRects.size(), so only positions added since the last call get
     * rects. Example: colHeights [400, 300], column width 360, item height 200, padding 20, at a
     * position past the first two. Column 1 is chosen, so the outer rect is left 360, right 710,
     * top 300, bottom 500. The stored rect is 370, 300, 700, 480, and colHeights becomes [400,
     * 500].
     */
    private void placeBricks() {
        if (mAdapter != null) {
            // Compute the rect of every item that has none yet
            int i = mAdapter.mRects.size();
            int j = mAdapter.getCount();
            for (; i < j; i++) {
                int itemHeight = mAdapter.getItemHeight(i);
                int colWidth = mAdapter.getColWidth();
                int shortColIndex = getShortColIndex();
                int left = shortColIndex * colWidth;
                int right = left + colWidth;
                if (shortColIndex == colNum - 1) {
                    right = right - padding / 2;
                }

                int top = getShortColVal();

                if (isSureTopPad) {

                    // Positions 0 and 1 alone get topPadding added; with empty columns they land
                    // at the top of column 0 and column 1.
                    if (i == 0 || i == 1) {

                        top += topPadding;
                    }
                }
                int bottom = top + itemHeight;

                Rect rect = new Rect(left, top, right, bottom);
                if (shortColIndex == 0) {
                    left = rect.left + padding;
                } else {
                    left = rect.left + padding / 2;
                }
                if (shortColIndex == colNum - 1) {
                    right = rect.right - padding / 2;
                } else {
                    right = rect.right - padding / 2;
                }

                // The stored rect loses padding at its bottom, while colHeights records the full
                // bottom, so the next item in that column starts below the gap.
                Rect r = new Rect(left, top, right, bottom - padding);
                mAdapter.setItemRect(i, r);

                colHeights.set(shortColIndex, bottom);

                if (maxHeight < bottom) {
                    maxHeight = bottom;
                }

            }
        }
    }

    /**
     * Walks backwards so removing a child does not shift the indices still to be visited. Each
     * removed view is queued for reuse and its position is dropped from childTags, so fillList can
     * add it again when it scrolls back in.
     */
    private void removeInvisibleItems() {
        int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View child = getChildAt(i);
            removedChild = child;
            if (removedChild != null) {
                Integer position = (Integer) removedChild.getTag();
                Rect rect = mAdapter.mRects.get(position);
                if (!Rect.intersects(rect, fillDisplayRect)) {// Remove the child once it no longer intersects the visible area
                    Integer key = (Integer) removedChild.getTag();
                    childTags.remove(key);
                    mRemovedViewQueue.offer(child);
                    removeViewInLayout(child);
                }
            }
        }
    }

    /**
     * Top and bottom are in content coordinates, the same space as the adapter's item rects.
     */
    private Rect getDisplayRect() {

        int t = getScrollTop();
        int b = getScrollBottom();
        int l = getLeft();
        int r = getRight();
        return new Rect(l, t, r, b);
    }

    /**
     * Called from the constructors and again on every reset and data change, so it replaces
     * childTags and the Scroller, dropping any running fling; padding values come from dimension
     * resources.
     */
    private void initView() {
        childTags = new HashMap<Integer, Integer>();
        mScroller = new Scroller(getContext());
        mGesture = new GestureDetector(getContext(), mOnGesture);
        padding = getContext().getResources()
                .getDimensionPixelSize(R.dimen.square_item_padding);
        topPadding = getContext().getResources().getDimensionPixelSize(
                R.dimen.square_top_padding);
    }

    /**
     * Walks every position that has a rect, not only the visible ones. An attached child is moved
     * by shifting its content rect up by mCurrentY: a rect top of 1500 with mCurrentY 1200 lands
     * at 300 on screen. Other positions get a child only if they intersect the window.
     */
    private void fillList() {
        if (mAdapter != null) {
            int count = Math.min(mAdapter.mRects.size(), mAdapter.getCount());

            int i = 0;
            for (; i < count; i++) {
                Integer val = childTags.get(i);
                Rect rect = mAdapter.mRects.get(i);
                if (val != null) {
                    // Already shown: reposition it
                    View child = findViewWithTag(val);
                    child.layout(rect.left, rect.top - mCurrentY, rect.right,
                            rect.bottom - mCurrentY);

                } else if (Rect.intersects(rect, fillDisplayRect)) {// Not shown yet: add it if it lies in the visible area
                    View v = mRemovedViewQueue.poll();
                    View contentView = mAdapter.getView(i, v, this);
                    addAndMeasureChild(contentView, 0, i);
                }
            }
        }
    }

    /**
     * Measures the child at most one column wide and one item height tall, then lays it out at its
     * rect shifted by mCurrentY. It is added with addViewInLayout so adding during onLayout does
     * not request another layout. A childPos of 0 puts it first among the children.
     */
    private void addAndMeasureChild(View v, int childPos, int index) {
        LayoutParams lp = v.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        int widthSpec = MeasureSpec.makeMeasureSpec(mAdapter.getColWidth(),
                MeasureSpec.AT_MOST);
        int heighSpec = MeasureSpec.makeMeasureSpec(mAdapter.getItemHeight(index),
                MeasureSpec.AT_MOST);

        v.measure(widthSpec, heighSpec);
        Rect rect = mAdapter.mRects.get(index);
        v.layout(rect.left, rect.top - mCurrentY, rect.right, rect.bottom - mCurrentY);
        v.setTag(index);
        addViewInLayout(v, childPos, lp, true);
        // Recording the position here stops fillList from adding the same item twice.
        childTags.put(index, index);
    }

    /**
     * Clears column heights, content height, both scroll offsets, the children and childTags, then
     * requests a layout. The adapter's mRects is not touched here.
     */
    private void reset() {
        colHeights = new ArrayList<Integer>();
        maxHeight = 0;
        for (int i = 0; i < colNum; i++) {
            colHeights.add(0);
        }
        mNextY = mCurrentY = 0;
        initView();
        removeAllViewsInLayout();
        childTags.clear();
        requestLayout();
        invalidate();
    }

    /**
     * Returns Integer.MAX_VALUE if colHeights is empty.
     */
    private int getShortColVal() {
        int min = Integer.MAX_VALUE;
        for (int i : colHeights) {
            if (i < min) {
                min = i;
            }
        }
        return min;
    }

    /**
     * indexOf returns the first column holding the minimum, so ties go to the leftmost column.
     */
    private int getShortColIndex() {
        int i = getShortColVal();
        return colHeights.indexOf(i);
    }

    /**
     * onChanged only sets a flag, and the rebuild waits for the next onLayout; onInvalidated
     * resets everything at once.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            synchronized (WaterFallAdapterView.this) {
                mDataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }

    };

    /**
     * The adapter must be a non-null WaterFallAdapter, because both the cast and the register call
     * need one. The observer is moved from the old adapter to the new one before the reset.
     */
    @Override
    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = (WaterFallAdapter) adapter;
        mAdapter.registerDataSetObserver(mDataSetObserver);
        reset();
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The gesture detector only sees events the children did not handle
        handled = handled || mGesture.onTouchEvent(ev);
        return handled;
    }

    /**
     * velocityY is negated because an upward finger motion has negative velocity but should
     * increase the offset; the fling stays between 0 and maxHeight.
     */
    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {

        synchronized (WaterFallAdapterView.this) {
            mScroller.fling(0, mNextY, 0, (int) -velocityY, 0, 0, 0,
                    maxHeight);
            return true;
        }
    }

    /**
     * Touching down stops any running fling.
     */
    protected boolean onDown(MotionEvent e) {
        mScroller.forceFinished(true);
        return true;
    }

    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        private long lastTapTime = -1;
        boolean isScrollerToDown = false;

        // Records whether this touch stopped a fling, so that the stopping tap is not delivered as
        // an item click.
        @Override
        public boolean onDown(MotionEvent e) {
            boolean isFinished = mScroller.isFinished();
            LogUtils.d("xxxx", "isFinished" + isFinished);
            if (!isFinished) {
                isScrollerToDown = true;
                mScroller.forceFinished(true);
            } else {
                isScrollerToDown = false;
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {

            // The bounds are wide, so the range is kept by onLayout's clamps, which also stop the
            // Scroller. The layout request starts the per-frame loop in onLayout.
            mScroller.fling(0, mNextY, 0, -(int) velocityY, 0, 0, -100000,
                    Integer.MAX_VALUE);
            requestLayout();
            invalidate();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            // distanceY is positive when the finger moves up, which advances the content. Example:
            // mNextY 2000, height 1000 and maxHeight 2900 clamp to 1900 and call load-more.
            mNextY += (int) distanceY;
            if (mNextY < 0) {
                mNextY = 0;
            } else if (mNextY + getHeight() > maxHeight
                    && maxHeight > getHeight()) {
                mNextY = maxHeight - getHeight();

                if (mOnLoadMoreListener != null) {
                    mOnLoadMoreListener.loadMore();
                }
            }
            requestLayout();
            invalidate();

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Child bounds are already shifted by mCurrentY, so the tap point in this view's
            // coordinates is compared with them directly. The method returns true whether or not a
            // child is hit.
            if (!isScrollerToDown) {
                Rect viewRect = new Rect();
                int count = WaterFallAdapterView.this.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = WaterFallAdapterView.this.getChildAt(i);
                    int left = child.getLeft();
                    int right = child.getRight();
                    int top = child.getTop();
                    int bottom = child.getBottom();
                    viewRect.set(left, top, right, bottom);
                    if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                        if (WaterFallAdapterView.this.mOnItemClicked != null) {
                            long curTime = System.currentTimeMillis();
                            long l = curTime - lastTapTime;
                            LogUtils.d("xxxx", "l=" + l);
                            // Example: with a click delivered at 1000 ms, a tap at 1500 ms gives l
                            // of 500 and is swallowed, and lastTapTime stays at 1000.
                            if (l < 700) {
                                return true;
                            } else {
                                lastTapTime = curTime;
                                Integer position = (Integer) child.getTag();
                                mOnItemClicked
                                        .onItemClick(WaterFallAdapterView.this,
                                                child, position,
                                                mAdapter.getItemId(position));
                            }

                        }
                        return true;
                    }
                }
                return true;
            } else {
                return true;
            }

        }

    };

    private OnLoadMoreListener mOnLoadMoreListener;

    /**
     * Both onLayout and onScroll clamp the offset at 0, so this holds exactly when the offset is
     * zero.
     */
    public boolean isReachedTop() {
        return mCurrentY <= 0;
    }

    /**
     * Callback interface definition when scrolling to the bottom of the loading data
     */
    public interface OnLoadMoreListener {

        public void loadMore();
    }

    /**
     * The listener is called from onLayout and onScroll each time the bottom clamp applies, so it
     * can fire repeatedly while the view stays at the bottom.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener l) {
        mOnLoadMoreListener = l;
    }
}
