/*
 * Base for filters tuned by a degree: setup stores a mutable copy of the source bitmap for apply
 * to work from, and release recycles it, so setup must come first.
 */
package cn.garrilix.lib.filters;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class GlobalFilter extends Filter {
    protected Bitmap mOriginalBitmap;

    /**
     * 设置该滤镜并为这个滤镜做初始化工作
     * @param bm 默认是原始图像
     */
    public void setup(Context cx, Bitmap bm){
        mOriginalBitmap = bm.copy(bm.getConfig(), true);
    }

    /**
     * 调节滤镜的参数大小
     */
    public abstract Bitmap apply(Context cx, int degree);

    /**
     * 去除
     */
    public void release(){
        // After this the field is null, so a second release or a later apply throws.
        mOriginalBitmap.recycle();
        mOriginalBitmap = null;
    }
}
