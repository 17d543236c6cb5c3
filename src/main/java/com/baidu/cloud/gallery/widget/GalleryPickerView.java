/*
 * Thumbnail view that draws its image through RecyclingImageView and then, only while select mode
 * is on, paints up to two overlays. The first is an "already uploaded" banner across the top when
 * the picture is in the cloud. The second is a full-size selection drawable when the picture is
 * selected. Callers set the flags through setters before drawing. The original, lock, resId,
 * unselect_resId and picTime values are only stored or read back here and play no part in drawing.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.baidu.baiducamera.widgets.RecyclingImageView;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.DisplayUtil;

public class GalleryPickerView extends RecyclingImageView {
    /**
     * selected is read only by onDraw and getSelectState; inCloud and selected have no visible
     * effect unless selectMode is true.
     */
    private boolean selected = false, original = false, inCloud, lock, selectMode;
    private int resId, unselect_resId = 0;
    private Drawable mOverlaySelected;
    private long picTime;
    private Rect mFrameBounds = new Rect();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GalleryPickerView(Context context) {
        super(context, null);
    }

    public GalleryPickerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public GalleryPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMsg(String title) {
    }

    public void setOverlaySelected(Drawable d) {
        mOverlaySelected = d;
    }

    public void setResource(int resId) {
        this.resId = resId;
    }

    public void setUnSelectedResId(int resId) {
        this.unselect_resId = resId;
    }

    public void setSelectedMode(boolean b) {
        selectMode = b;
    }

    public void setLocked(boolean b) {
        this.lock = b;
    }

    public void setOriginal(boolean b) {
        original = b;
    }

    public void setInCloud(boolean b) {
        inCloud = b;
    }

    /**
     * Changes the flag without asking for a redraw, so the new state shows only on the next draw
     * that the caller or the framework triggers.
     */
    public void setSelectStateNotInvalidate(boolean b) {
        selected = b;
    }

    public void setSelectState(boolean b) {
        selected = b;
        invalidate();
    }

    public boolean getSelectState() {
        return selected;
    }

    /**
     * Returning true for the overlay lets this view accept invalidations that the overlay drawable
     * schedules against it.
     */
    protected boolean verifyDrawable(Drawable dr) {
        return super.verifyDrawable(dr) || dr == mOverlaySelected;
    }

    protected void onDraw(Canvas canvas) {
        // A runtime exception from the base image drawing is printed and dropped, so the overlays
        // below are still painted.
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e1) {
            e1.printStackTrace();
        }

        final int width = getWidth();
        final int height = getHeight();
        if (selectMode) {
            if (inCloud) {
                int x = DisplayUtil.dip2px(getContext(), 4);
                int y = DisplayUtil.dip2px(getContext(), 14);
                int text_size = DisplayUtil.dip2px(getContext(), 13);
                // The banner spans the full width at the drawable's own height; the white 13dp
                // text has its baseline 14dp down and starts 4dp in.
                Drawable bgDrawable = getResources().getDrawable(R.drawable.uploaded_bg);
                bgDrawable.setBounds(0, 0, width, bgDrawable.getIntrinsicHeight());
                bgDrawable.draw(canvas);

                mPaint.setColor(Color.parseColor("#FFffffff"));
                mPaint.setTextSize(text_size);
                canvas.drawText(getResources().getString(R.string.already_uploaded), x, y, mPaint);
            }

            if (selected) {
                // If no overlay was supplied, the default selected drawable is loaded once and
                // kept in the field for later draws.
                if (mOverlaySelected == null) {

                    mOverlaySelected = getResources().getDrawable(R.drawable.selected_overlay_drawable_1);
                }
                mOverlaySelected.setBounds(0, 0, width, height);
                mOverlaySelected.draw(canvas);
            }
        }
    }

    public long getPicTime() {
        return picTime;
    }

    public void setPicTime(long picTime) {
        this.picTime = picTime;
    }
}
