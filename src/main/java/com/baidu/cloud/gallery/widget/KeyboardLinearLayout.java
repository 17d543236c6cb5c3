package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout of a screen that resizes for the soft keyboard. Its height tells whether the
 * keyboard is up: a drop from the full height by more than KEYBOARD_MIN_HEIGHT_DP means shown, a
 * return means hidden.
 */
public class KeyboardLinearLayout extends LinearLayout {
    public static final int KEYBOARD_STATE_INIT = -1;
    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    private OnKeyBoardChangeListener mListener;
    private int mFullHeight = 0;
    private boolean mKeyboardShown = false;

    public KeyboardLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBoardChangeListener(OnKeyBoardChangeListener l) {
        mListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mFullHeight == 0) {
            mFullHeight = h;
            notifyState(KEYBOARD_STATE_INIT);
            return;
        }
        mFullHeight = Math.max(mFullHeight, h);
        int minKeyboard = (int) (KEYBOARD_MIN_HEIGHT_DP * getResources().getDisplayMetrics().density);
        boolean shown = h < mFullHeight - minKeyboard;
        if (shown != mKeyboardShown) {
            mKeyboardShown = shown;
            notifyState(shown ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
        }
    }

    private void notifyState(int state) {
        if (mListener != null) {
            mListener.onKeyBoardStateChange(state);
        }
    }

    public interface OnKeyBoardChangeListener {
        public void onKeyBoardStateChange(int state);
    }
}
