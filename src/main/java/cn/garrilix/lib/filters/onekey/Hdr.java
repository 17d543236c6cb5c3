package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.ImageProcessUtils;
import cn.garrilix.lib.filters.OneKeyFilter;

/**
 * Brings out detail: each pixel is pushed away from the average of its neighbourhood, then colours are made a little stronger. The source must be mutable and is returned changed.
 */
public class Hdr extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] buffer = new int[width * height];
		source.getPixels(buffer, 0, width, 0, 0, width, height);

		int[] blurred = ImageProcessUtils.blur(buffer, width, height, Math.max(2, Math.max(width, height) / 30));
		for (int i = 0; i < buffer.length; i++) {
			int p = buffer[i], q = blurred[i];
			int rst = p & 0xFF000000;
			for (int s = 0; s <= 16; s += 8) {
				int v = (p >> s) & 0xFF;
				v += v - ((q >> s) & 0xFF);
				rst |= (v < 0 ? 0 : (v > 255 ? 255 : v)) << s;
			}
			buffer[i] = rst;
		}
		ImageProcessUtils.saturation(buffer, 1.15f);

		source.setPixels(buffer, 0, width, 0, 0, width, height);
		return source;
	}
}
