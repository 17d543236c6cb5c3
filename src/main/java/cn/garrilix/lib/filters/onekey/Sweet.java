package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.ImageProcessUtils;
import cn.garrilix.lib.filters.OneKeyFilter;

/**
 * Soft pink look: brighter, flatter and tinted towards rose. The source must be mutable and is returned changed.
 */
public class Sweet extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] buffer = new int[width * height];
		source.getPixels(buffer, 0, width, 0, 0, width, height);

		CMTProcessor.brightEffect(buffer, width, height, 58);
		CMTProcessor.contrastEffect(buffer, width, height, 44);
		ImageProcessUtils.colorMatrix(buffer, new float[] {
			1, 0, 0, 16,
			0, 0.96f, 0, 0,
			0, 0, 1, 10
		});
		ImageProcessUtils.saturation(buffer, 0.9f);

		source.setPixels(buffer, 0, width, 0, 0, width, height);
		return source;
	}
}
