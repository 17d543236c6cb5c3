package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.ImageProcessUtils;
import cn.garrilix.lib.filters.OneKeyFilter;

/**
 * Warm golden tone: red and green lifted, blue lowered, colours a little stronger. The source must be mutable and is returned changed.
 */
public class Autumn extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] buffer = new int[width * height];
		source.getPixels(buffer, 0, width, 0, 0, width, height);

		ImageProcessUtils.colorMatrix(buffer, new float[] {
			1.1f, 0, 0, 20,
			0, 1.0f, 0, 8,
			0, 0, 0.8f, -10
		});
		ImageProcessUtils.saturation(buffer, 1.2f);
		CMTProcessor.contrastEffect(buffer, width, height, 55);

		source.setPixels(buffer, 0, width, 0, 0, width, height);
		return source;
	}
}
