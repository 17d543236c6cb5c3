package cn.garrilix.lib.filters;

import android.graphics.Bitmap;

/**
 * Colour operations for the one-key filters. The int[] forms work on ARGB pixels in place and keep
 * alpha.
 */
public class ImageProcessUtils {

	/**
	 * Turns every hue by the given degrees, keeping luminance (the rotation used by colour
	 * matrices). The bitmap must be mutable.
	 */
	public static void hue(Bitmap bm, int degrees) {
		double a = Math.toRadians(degrees);
		float c = (float) Math.cos(a), s = (float) Math.sin(a);
		float lr = 0.213f, lg = 0.715f, lb = 0.072f;
		float[] m = {
			lr + c * (1 - lr) + s * -lr, lg + c * -lg + s * -lg, lb + c * -lb + s * (1 - lb), 0,
			lr + c * -lr + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb + c * -lb + s * -0.283f, 0,
			lr + c * -lr + s * -(1 - lr), lg + c * -lg + s * lg, lb + c * (1 - lb) + s * lb, 0
		};
		int w = bm.getWidth(), h = bm.getHeight();
		int[] buf = new int[w * h];
		bm.getPixels(buf, 0, w, 0, 0, w, h);
		colorMatrix(buf, m);
		bm.setPixels(buf, 0, w, 0, 0, w, h);
	}

	/**
	 * m is a 3 by 4 matrix, row by row: out = m[0..2] . (r, g, b) + m[3] for red, and so on.
	 */
	public static void colorMatrix(int[] buf, float[] m) {
		for (int i = 0; i < buf.length; i++) {
			int p = buf[i];
			int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
			int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3]);
			int ng = clamp(m[4] * r + m[5] * g + m[6] * b + m[7]);
			int nb = clamp(m[8] * r + m[9] * g + m[10] * b + m[11]);
			buf[i] = (p & 0xFF000000) | nr << 16 | ng << 8 | nb;
		}
	}

	/**
	 * s 1 keeps the colours, 0 gives gray, above 1 makes them stronger.
	 */
	public static void saturation(int[] buf, float s) {
		float lr = 0.299f * (1 - s), lg = 0.587f * (1 - s), lb = 0.114f * (1 - s);
		colorMatrix(buf, new float[] {
			lr + s, lg, lb, 0,
			lr, lg + s, lb, 0,
			lr, lg, lb + s, 0
		});
	}

	/**
	 * Darkens towards the corners; strength 1 makes the corners black.
	 */
	public static void vignette(int[] buf, int w, int h, float strength) {
		float cx = w / 2f, cy = h / 2f;
		float max = cx * cx + cy * cy;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				float d = ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
				float k = 1 - strength * d * d;
				int p = buf[y * w + x];
				buf[y * w + x] = (p & 0xFF000000) | clamp(((p >> 16) & 0xFF) * k) << 16
						| clamp(((p >> 8) & 0xFF) * k) << 8 | clamp((p & 0xFF) * k);
			}
		}
	}

	/**
	 * Returns a copy blurred with a box of (2r+1) by (2r+1) pixels, run as two one-way passes.
	 */
	public static int[] blur(int[] buf, int w, int h, int r) {
		int[] tmp = new int[buf.length];
		int[] out = new int[buf.length];
		boxPass(buf, tmp, w, h, r, 1, w);
		boxPass(tmp, out, h, w, r, w, 1);
		return out;
	}

	/**
	 * Averages along lines of length len, step apart, lines stride apart.
	 */
	private static void boxPass(int[] in, int[] out, int len, int lines, int r, int step,
			int stride) {
		for (int l = 0; l < lines; l++) {
			int base = l * stride;
			for (int i = 0; i < len; i++) {
				int a = 0, rr = 0, g = 0, b = 0, n = 0;
				for (int j = Math.max(0, i - r); j <= Math.min(len - 1, i + r); j++) {
					int p = in[base + j * step];
					a += p >>> 24;
					rr += (p >> 16) & 0xFF;
					g += (p >> 8) & 0xFF;
					b += p & 0xFF;
					n++;
				}
				out[base + i * step] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}

	private static int clamp(float v) {
		return v < 0 ? 0 : (v > 255 ? 255 : (int) v);
	}
}
