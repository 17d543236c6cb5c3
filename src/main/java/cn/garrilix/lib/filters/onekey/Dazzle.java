package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.ImageProcessUtils;
import cn.garrilix.lib.filters.OneKeyFilter;

/**
 * Glow: a blurred copy is screened over the picture, so light parts bloom. The source must be mutable and is returned changed.
 */
public class Dazzle extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] buffer = new int[width * height];
		source.getPixels(buffer, 0, width, 0, 0, width, height);

		int[] blurred = ImageProcessUtils.blur(buffer, width, height, Math.max(2, Math.max(width, height) / 40));
		for (int i = 0; i < buffer.length; i++) {
			int p = buffer[i], q = blurred[i];
			int rst = p & 0xFF000000;
			for (int s = 0; s <= 16; s += 8) {
				int a = (p >> s) & 0xFF, b = (q >> s) & 0xFF;
				rst |= (255 - (255 - a) * (255 - b) / 255) << s;
			}
			buffer[i] = rst;
		}
		ImageProcessUtils.saturation(buffer, 1.2f);
		CMTProcessor.contrastEffect(buffer, width, height, 56);

		source.setPixels(buffer, 0, width, 0, 0, width, height);
		return source;
	}
}
