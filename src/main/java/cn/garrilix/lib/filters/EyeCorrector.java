package cn.garrilix.lib.filters;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Helpers for the eye filters: finding the pupil near a detected eye centre, and the block of
 * pixels an eye edit works on.
 */
public class EyeCorrector {

	/**
	 * A block of the bitmap: left, top, width and height.
	 */
	public static class Params {
		public int x0;
		public int y0;
		public int w;
		public int h;
	}

	/**
	 * Fills gp with the square of the given radius around (x0, y0), cut to the bitmap.
	 */
	public static void fillBorders(Bitmap bitmap, int x0, int y0, int radius, Params gp) {
		gp.x0 = Math.max(0, x0 - radius);
		gp.y0 = Math.max(0, y0 - radius);
		gp.w = Math.max(0, Math.min(bitmap.getWidth(), x0 + radius + 1) - gp.x0);
		gp.h = Math.max(0, Math.min(bitmap.getHeight(), y0 + radius + 1) - gp.y0);
	}

	/**
	 * Moves (x, y) to the middle of the darkest spot around it, the pupil, looking within a
	 * fortieth of the shorter bitmap side. Returns (x, y) itself when the spot is flat.
	 */
	public Point getRealEyeCenter(Bitmap bitmap, int x, int y) {
		Params gp = new Params();
		fillBorders(bitmap, x, y, Math.max(3, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 40), gp);
		if (gp.w == 0 || gp.h == 0) {
			return new Point(x, y);
		}
		int[] pix = new int[gp.w * gp.h];
		bitmap.getPixels(pix, 0, gp.w, gp.x0, gp.y0, gp.w, gp.h);
		int[] lum = new int[pix.length];
		int min = 255;
		long sum = 0;
		for (int i = 0; i < pix.length; i++) {
			int p = pix[i];
			lum[i] = (((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
			min = Math.min(min, lum[i]);
			sum += lum[i];
		}
		int threshold = min + (int) (sum / lum.length - min) / 3;
		long sx = 0, sy = 0, n = 0;
		for (int i = 0; i < lum.length; i++) {
			if (lum[i] <= threshold) {
				sx += i % gp.w;
				sy += i / gp.w;
				n++;
			}
		}
		if (n == 0 || n == lum.length) {
			return new Point(x, y);
		}
		return new Point(gp.x0 + (int) (sx / n), gp.y0 + (int) (sy / n));
	}
}
