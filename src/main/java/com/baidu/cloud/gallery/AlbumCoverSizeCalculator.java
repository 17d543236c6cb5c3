/*
 * Sizes album cover tiles for a two-column grid. calculateAlbumMeasure takes the screen width in
 * portrait, or the screen height in landscape, and splits it into two columns with a 10 dp gap. It
 * sets the tile height from the launcher icon's aspect ratio and scales an inner padding by how
 * the tile height compares to a reference height. The getters and setImageMargin read these
 * results, so calculateAlbumMeasure must run first.
 */
package com.baidu.cloud.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.cloud.gallery.util.DisplayUtil;

public class AlbumCoverSizeCalculator {
    protected static final int COLCUM_NUM = 2;
    private int margin = 0;
    public int[] layout_size = new int[2];
    public int image_size = 0;

    private final int SIZE_X_HEIGHT = 360;
    private final int SIZE_H_HEIGHT = 240;

    private int drawable_size = 0;
    private int PAD_X = 30;
    private int PAD_H = 20;
    private int padding;

    public AlbumCoverSizeCalculator() {
    }

    public void calculateAlbumMeasure(Context context) {
        // 当前屏幕宽度
        int width = 0;
        Configuration cf = ((Activity) context).getResources().getConfiguration();
        int ori = cf.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            width = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight(); // 横屏时取屏幕的高
        } else {
            width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth(); // 获取屏幕的宽
        }
        // 间隔
        margin = DisplayUtil.dip2px(context, 10.0f);
        // column width
        int image_width = (width - margin * (COLCUM_NUM - 1)) / COLCUM_NUM;

        // Example: a 1080 px width with a 30 px gap gives (1080 - 30) / 2 = 525 per column, and a
        // square icon then makes the tile 525 tall.
        layout_size = getLayoutSize(image_width, context);

        int PAD = 0;
        if (isXhdpi(context)) {
            PAD = PAD_X;
        } else {
            PAD = PAD_H;
        }

        // isXhdpi here returns false, so unless a subclass overrides it, the 240 reference height
        // and the 20 padding apply.
        drawable_size = isXhdpi(context) ? SIZE_X_HEIGHT : SIZE_H_HEIGHT;
        // For a tile 525 tall, the ratio is 525 / 240 = 2.1875, and padding is (int)(43.75 + 0.5)
        // = 44.
        padding = (int) (getRatio() * PAD + 0.5f);
    }

    public float getRatio() {
        return ((float) layout_size[1]) / (float) drawable_size;
    }

    public boolean isXhdpi(Context context) {
        return false;
    }

    public int getImageViewSize() {
        return image_size;
    }

    public int[] getLayoutSize() {
        return layout_size;
    }

    public int getImageMargin() {
        return padding;
    }

    public void setImageMargin(View imageview) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageview.getLayoutParams();
        // The sides get half the padding: in the example above, 22 px left and right and 44 px top
        // and bottom.
        lp.setMargins(padding / 2, padding, padding / 2, padding);
        imageview.setLayoutParams(lp);
    }

    private int[] getLayoutSize(int width, Context context) {
        int[] widthHeight = new int[2];
        widthHeight[0] = width;
        widthHeight[1] = 0;

        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_launcher);
        int heightTemp = drawable.getIntrinsicHeight();
        int widthTemp = drawable.getIntrinsicWidth();
        // Integer math, so the height keeps the icon's aspect ratio rounded down to whole pixels.
        widthHeight[1] = width * heightTemp / widthTemp;
        return widthHeight;
    }
}
