package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * The empty content child of an ImageGridView. It gives the grid its scroll height and turns a tap
 * on a cell into an item click; the grid draws the cells itself.
 */
public class BlankView extends View {
    private int mWidth;
    private int mHeight;
    private float mDownX;
    private float mDownY;
    private final int mTouchSlop;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public BlankView(Context context, int width, int height) {
        super(context);
        mWidth = width;
        mHeight = height;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        requestLayout();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(ev.getX() - mDownX) < mTouchSlop
                        && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
                    int pos = positionAt((int) ev.getX(), (int) ev.getY());
                    if (pos >= 0 && mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(null, this, pos, pos);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The grid cell under (x, y), laid out as ImageGridView.init lays them, or -1 when the point
     * is in a gap or past the last item.
     */
    private int positionAt(int x, int y) {
        int size = ImageGridView.gridSize;
        int padding = ImageGridView.PADDING;
        if (size <= 0) {
            return -1;
        }
        int row = y / (size + padding);
        if (y - row * (size + padding) >= size) {
            return -1;
        }
        for (int col = 0; col < ImageGridView.COL_NUM; col++) {
            int left = (col + 1) * padding + col * size;
            if (x >= left && x < left + size) {
                int pos = row * ImageGridView.COL_NUM + col;
                int count = getParent() instanceof ImageGridView
                        ? ((ImageGridView) getParent()).getSize() : 0;
                return pos < count ? pos : -1;
            }
        }
        return -1;
    }
}
