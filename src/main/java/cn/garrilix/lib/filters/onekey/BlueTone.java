package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.Curve;
import cn.garrilix.lib.filters.OneKeyFilter;

/**
 * Cool blue tone from the default curves. The source must be mutable and is returned changed.
 */
public class BlueTone extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] buffer = new int[width * height];
		source.getPixels(buffer, 0, width, 0, 0, width, height);

		Curve curve = new Curve();
		CMTProcessor.blueEffect(buffer, curve.getCurveRed(),
				curve.getCurveGreen(), curve.getCurveBlue(), width, height);
		CMTProcessor.contrastEffect(buffer, width, height, 54);

		source.setPixels(buffer, 0, width, 0, 0, width, height);
		return source;
	}
}
