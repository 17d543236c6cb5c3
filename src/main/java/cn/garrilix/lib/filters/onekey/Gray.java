package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.ImageProcessUtils;
import cn.garrilix.lib.filters.OneKeyFilter;

/**
 * Black and white by luminance. The source must be mutable and is returned changed.
 */
public class Gray extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] buffer = new int[width * height];
		source.getPixels(buffer, 0, width, 0, 0, width, height);

		ImageProcessUtils.saturation(buffer, 0f);

		source.setPixels(buffer, 0, width, 0, 0, width, height);
		return source;
	}
}
