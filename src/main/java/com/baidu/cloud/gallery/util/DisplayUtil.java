package com.baidu.cloud.gallery.util;

import android.content.Context;

public class DisplayUtil {

    /**
     * Density-independent pixels to pixels, rounded. For example 4.5dp at density 2.0 gives 9.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + (dipValue < 0 ? -0.5f : 0.5f));
    }
}
