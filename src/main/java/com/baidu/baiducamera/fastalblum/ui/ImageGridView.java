/*
 * A GridView without a vertical scroll bar that measures itself at the full height of its rows, so
 * it can sit inside a scrolling parent.
 */
package com.baidu.baiducamera.fastalblum.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ImageGridView extends GridView {

    public ImageGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setVerticalScrollBarEnabled(false);
    }

    public ImageGridView(Context context)
    {
        super(context);

        setVerticalScrollBarEnabled(false);
    }

    public ImageGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setVerticalScrollBarEnabled(false);
    }

    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        // Integer.MAX_VALUE >> 2 is the largest size a measure spec holds; with AT_MOST, GridView
        // measures all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
