/*
 * Turns a Back key press into a dismiss callback instead of normal key handling, while other keys
 * and key releases use the usual dispatch. The listener is set from outside and released when the
 * view is detached from its window.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class BackupGuideDialogLayout extends RelativeLayout {

    private OnDismissListener listener;

    public BackupGuideDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BackupGuideDialogLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            // Only the press is consumed, and Back's release still goes through the super
            // dispatch.
            case KeyEvent.KEYCODE_BACK:
                listener.onDismiss(event);
                result = true;
                break;
            default:
                result = super.dispatchKeyEvent(event);
                break;
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    public void setOnDismissListener(OnDismissListener l) {
        listener = l;
    }

    public interface OnDismissListener {
        public void onDismiss(KeyEvent event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the reference here releases the listener once the view leaves its window.
        listener = null;
        super.onDetachedFromWindow();
    }

}
