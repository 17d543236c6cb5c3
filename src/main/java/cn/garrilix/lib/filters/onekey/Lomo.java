package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.ImageProcessUtils;
import cn.garrilix.lib.filters.OneKeyFilter;

/**
 * Lomography look: strong colours and contrast with dark corners. The source must be mutable and is returned changed.
 */
public class Lomo extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] buffer = new int[width * height];
		source.getPixels(buffer, 0, width, 0, 0, width, height);

		ImageProcessUtils.saturation(buffer, 1.35f);
		CMTProcessor.contrastEffect(buffer, width, height, 62);
		ImageProcessUtils.vignette(buffer, width, height, 0.8f);

		source.setPixels(buffer, 0, width, 0, 0, width, height);
		return source;
	}
}
