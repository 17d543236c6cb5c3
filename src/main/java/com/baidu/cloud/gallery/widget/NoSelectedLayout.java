/*
 * LinearLayout that ignores every setPressed call, so taps never put it into the pressed state and
 * its pressed-state drawables don't show.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NoSelectedLayout extends LinearLayout {

    public NoSelectedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoSelectedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoSelectedLayout(Context context) {
        super(context);
    }

    public void setPressed(boolean pressed) {
        return;
    }

}
