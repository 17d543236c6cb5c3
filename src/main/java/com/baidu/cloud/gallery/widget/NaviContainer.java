/*
 * RelativeLayout that can take a whole touch gesture away from its children and report when it
 * ends. While setIntercept(true) is in effect, onInterceptTouchEvent claims the gesture at
 * ACTION_DOWN. The events then go to onTouchEvent, which returns true to keep receiving them and
 * calls the OnUpListener on ACTION_UP.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class NaviContainer extends RelativeLayout {

    public NaviContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NaviContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NaviContainer(Context context) {
        super(context);
    }

    private boolean mIntercept = false;
    private OnUpListener mListener;

    public void setIntercept(boolean intercept) {
        mIntercept = intercept;
    }

    public void setOnUpListener(OnUpListener l) {
        mListener = l;
    }

    public interface OnUpListener {
        public void onUp();
    }

    /**
     * With interception off, every event passes through to the children; only the down event is
     * ever claimed.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        boolean res = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (mIntercept) {
                    res = true;
                }
            }
            break;
        }

        return res;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_UP: {
                if (mListener != null)
                    mListener.onUp();
            }
            break;
        }

        // Returning true for every event, the down included, keeps this view as the target for the
        // rest of the gesture, so it receives the up.
        return true;
    }

}
