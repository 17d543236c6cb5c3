/*
 * Base for filters applied in one step to a given bitmap, holding no state.
 */
package cn.garrilix.lib.filters;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class OneKeyFilter extends Filter{
    public abstract Bitmap apply(Context cx, Bitmap bm) ;
}
