/*
 * Gives a one-step aged look by pulling the pixels into a buffer, tinting them through the native
 * blue effect with default curves, raising contrast and brightness at a fixed 57, and adding gray
 * noise. The buffer is then written back before a hue shift. The source bitmap itself is modified
 * and returned.
 */
package cn.garrilix.lib.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.Curve;
import cn.garrilix.lib.filters.ImageProcessUtils;
import cn.garrilix.lib.filters.OneKeyFilter;

import java.util.Random;

public class Ageing extends OneKeyFilter {
	/**
	 * Adds one random offset to R, G and B alike, so the noise changes brightness, not colour.
	 * Offsets come from a pool of 60 Gaussian samples scaled by 10, mostly within about ±30, and
	 * each channel is clamped to 0..255 while alpha is kept.
	 */
	private void AddNoise(int[] pixels, int w, int h) {
		Random rand = new Random();
		int pixNum = w * h;
		int pix[] = new int[3];
		int gaussSpace = 60;
		int intensity = 10;
		int ran;
		int gauss[] = new int[gaussSpace];
		int i, j;
		double gaussNum;
		
		for (i = 0; i < gaussSpace; i++) {
			gaussNum = rand.nextGaussian();
			gauss[i] = (int)(gaussNum * intensity);
		}

		for (i = 0; i < pixNum; i++) {
			ran = gauss[rand.nextInt(gaussSpace)];

			pix[0] = (pixels[i] & 0x00FF0000) >> 16;	
			pix[1] = (pixels[i] & 0x0000FF00) >> 8;	
			pix[2] = pixels[i] & 0x000000FF;	
			// Keeps only alpha, so the OR below can write the clamped channels into cleared bits.
			pixels[i] &= 0xFF000000;	
			for (j = 0; j < 3; j++) {
				pix[j] += ran;
				if (pix[j] < 0)
					pix[j] = 0;
				else if (pix[j] > 255)
					pix[j] = 255;
			}
			pixels[i] |= pix[0] << 16 | pix[1] << 8 | pix[2];	
		}
	}

	@Override
	public Bitmap apply(Context context, Bitmap source) {

		int width = source.getWidth();
		int height = source.getHeight();
		int[] buffer = new int[width * height];

		source.getPixels(buffer, 0, width, 0, 0, width, height);
		Curve curve = new Curve();

		// blue effect
		CMTProcessor.blueEffect(buffer, curve.getCurveRed(),
				curve.getCurveGreen(), curve.getCurveBlue(), width, height);

		// contrast effect
		CMTProcessor.contrastEffect(buffer, width, height, 57);

		// bright effect
		CMTProcessor.brightEffect(buffer, width, height, 57);
		
		AddNoise(buffer, width, height);	//添加噪声

		// setPixels requires a mutable bitmap, so callers must pass one for this filter to work.
		source.setPixels(buffer, 0, width, 0, 0, width, height);

		// hue effect
		ImageProcessUtils.hue(source, 40);

		return source;
	}
}
