/*
 * Base for touch-driven filters: setup stores a mutable copy of the source, apply receives each
 * touch on the view showing the image, and release recycles the copy.
 */
package cn.garrilix.lib.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

public abstract class PartialFilter extends Filter{
    protected Bitmap mOriginalBitmap;

    public abstract Bitmap apply(Bitmap bm, View v, MotionEvent event);

    public void setup(Context cx, Bitmap bm){
        mOriginalBitmap = bm.copy(bm.getConfig(), true);
    }

    /**
     * 把View坐标转化成bitmap坐标
     */
    protected final int getBitmapX(View v, int x){
        // Multiplies before dividing so integer division keeps precision, e.g. x 150 in a 300-wide
        // view over a 1200-wide bitmap gives 600.
        return x * mOriginalBitmap.getWidth() / v.getWidth() ;
    }
    protected final int getBitmapY(View v, int y){
        return y * mOriginalBitmap.getHeight() / v.getHeight();
    }

    public void release(){
        mOriginalBitmap.recycle();
        mOriginalBitmap = null;
    }
}
