/*
 * RelativeLayout with the three standard view constructors and checked and unckecked methods that
 * leave the view unchanged, so calling them has no effect in this class.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GridMenuItem extends RelativeLayout {
    public GridMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GridMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridMenuItem(Context context) {
        super(context);
    }

    public void checked() {

    }

    public void unckecked() {
    }

}
