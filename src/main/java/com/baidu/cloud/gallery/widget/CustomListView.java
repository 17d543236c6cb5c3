package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * List under a text field. While the soft keyboard is up, a touch on the list only asks for the
 * keyboard to close; the gesture goes no further, so it neither clicks nor scrolls.
 */
public class CustomListView extends ListView {
    private HideKeyboardListener mHideKeyboardListener;
    private boolean mKeyboardShown = false;
    private boolean mSwallowGesture = false;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHideKeyboardListener(HideKeyboardListener l) {
        mHideKeyboardListener = l;
    }

    public void setKeyboardState(boolean shown) {
        mKeyboardShown = shown;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mSwallowGesture = mKeyboardShown && mHideKeyboardListener != null;
            if (mSwallowGesture) {
                mHideKeyboardListener.onHideKeyboard();
            }
        }
        if (mSwallowGesture) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface HideKeyboardListener {
        public void onHideKeyboard();
    }
}
