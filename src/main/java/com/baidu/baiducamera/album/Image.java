/*
 * Abstract selectable image: subclasses supply a thumbnail bitmap and a cancel operation.
 */
package com.baidu.baiducamera.album;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class Image {
    public boolean isSelected;

    public abstract Bitmap getThumbBitmap(Context context, boolean allcache);
    public abstract void cancel();
}
