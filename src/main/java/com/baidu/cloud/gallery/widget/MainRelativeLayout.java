package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.baidu.cloud.gallery.base.ui.BaseMainActivity;

/**
 * Root layout of the main screen. Once it has been laid out for the first time it starts the
 * launcher task, so the heavy tab setup runs after the first frame instead of delaying it.
 */
public class MainRelativeLayout extends RelativeLayout {
    private BaseMainActivity.OnExcuteLauncherTaskListener mListener;
    private boolean mLaunched = false;

    public MainRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnExcuteLauncherTaskListener(BaseMainActivity.OnExcuteLauncherTaskListener l) {
        mListener = l;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!mLaunched && mListener != null) {
            mLaunched = true;
            // Posted, so the task adds its views after this layout pass has finished.
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onExcuteLauncherTask();
                }
            });
        }
    }
}
