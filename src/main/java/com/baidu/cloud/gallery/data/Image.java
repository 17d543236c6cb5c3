/*
 * Base for gallery images: subclasses supply thumbnails and cancellation, while stop, selection
 * and cloud flags are public.
 */
package com.baidu.cloud.gallery.data;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class Image {

    public Image(){
    }

    public abstract Bitmap getThumbBitmap(Context context);

    public boolean stop;

    public abstract void cancle();

    public boolean isSelected;

    public boolean isInCloud;//是否已经转存云端

}
