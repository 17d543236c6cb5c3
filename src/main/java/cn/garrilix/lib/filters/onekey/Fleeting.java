package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.ImageProcessUtils;
import cn.garrilix.lib.filters.OneKeyFilter;

/**
 * Faded film: colours weakened, blacks lifted and a yellow cast. The source must be mutable and is returned changed.
 */
public class Fleeting extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] buffer = new int[width * height];
		source.getPixels(buffer, 0, width, 0, 0, width, height);

		ImageProcessUtils.saturation(buffer, 0.6f);
		ImageProcessUtils.colorMatrix(buffer, new float[] {
			0.85f, 0, 0, 40,
			0, 0.85f, 0, 34,
			0, 0, 0.8f, 20
		});

		source.setPixels(buffer, 0, width, 0, 0, width, height);
		return source;
	}
}
