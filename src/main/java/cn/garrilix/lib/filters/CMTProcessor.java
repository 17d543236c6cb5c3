package cn.garrilix.lib.filters;

/**
 * Pixel processing on ARGB int arrays of w by h pixels, row by row. Every call changes the array
 * in place and keeps alpha. The face warps move pixels by sampling the unchanged copy at a
 * displaced point, with bilinear filtering.
 */
public class CMTProcessor {

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	/**
	 * Maps each channel through its 256-entry curve.
	 */
	public static void blueEffect(int[] buf, int[] red, int[] green, int[] blue, int w, int h) {
		for (int i = 0, n = w * h; i < n; i++) {
			int p = buf[i];
			buf[i] = (p & 0xFF000000) | red[(p >> 16) & 0xFF] << 16 | green[(p >> 8) & 0xFF] << 8
					| blue[p & 0xFF];
		}
	}

	/**
	 * level 50 keeps the contrast; above it stretches around mid gray, below it flattens. Example:
	 * 57 scales the distance from 128 by 1.14.
	 */
	public static void contrastEffect(int[] buf, int w, int h, int level) {
		int[] t = new int[256];
		for (int v = 0; v < 256; v++) {
			t[v] = clamp(128 + (v - 128) * level / 50);
		}
		blueEffect(buf, t, t, t, w, h);
	}

	/**
	 * level 50 keeps the brightness; each step adds 2.55 to every channel. Example: 57 adds 17.
	 */
	public static void brightEffect(int[] buf, int w, int h, int level) {
		int[] t = new int[256];
		for (int v = 0; v < 256; v++) {
			t[v] = clamp(v + (level - 50) * 255 / 100);
		}
		blueEffect(buf, t, t, t, w, h);
	}

	/**
	 * Bilinear sample of src at (x, y), clamped to the edges.
	 */
	private static int sample(int[] src, int w, int h, float x, float y) {
		x = Math.max(0, Math.min(w - 1, x));
		y = Math.max(0, Math.min(h - 1, y));
		int x0 = (int) x, y0 = (int) y;
		int x1 = Math.min(x0 + 1, w - 1), y1 = Math.min(y0 + 1, h - 1);
		float fx = x - x0, fy = y - y0;
		int p00 = src[y0 * w + x0], p01 = src[y0 * w + x1];
		int p10 = src[y1 * w + x0], p11 = src[y1 * w + x1];
		int rst = 0;
		for (int s = 0; s <= 24; s += 8) {
			float top = ((p00 >>> s) & 0xFF) * (1 - fx) + ((p01 >>> s) & 0xFF) * fx;
			float bottom = ((p10 >>> s) & 0xFF) * (1 - fx) + ((p11 >>> s) & 0xFF) * fx;
			rst |= clamp(Math.round(top * (1 - fy) + bottom * fy)) << s;
		}
		return rst;
	}

	/**
	 * Pushes the disc of the given radius around (sx, sy) toward (ex, ey), strongest at the centre
	 * and fading to nothing at the rim (a local translation warp). (ex, ey) gives the direction:
	 * strength 1 moves the centre at most a third of the way there, less when that is far
	 * compared with the radius.
	 */
	public static void thinEffect(int[] pix, int w, int h, int sx, int sy, int ex, int ey,
			int radius, float strength) {
		if (radius <= 0 || w <= 0 || h <= 0) {
			return;
		}
		int[] src = pix.clone();
		float r2 = radius * radius;
		float mx = (ex - sx) * strength / 3, my = (ey - sy) * strength / 3;
		float m2 = mx * mx + my * my;
		int top = Math.max(0, sy - radius), bottom = Math.min(h - 1, sy + radius);
		int left = Math.max(0, sx - radius), right = Math.min(w - 1, sx + radius);
		for (int y = top; y <= bottom; y++) {
			for (int x = left; x <= right; x++) {
				float d2 = (x - sx) * (x - sx) + (y - sy) * (y - sy);
				if (d2 >= r2) {
					continue;
				}
				float k = (r2 - d2) / (r2 - d2 + m2);
				k *= k;
				pix[y * w + x] = sample(src, w, h, x - k * mx, y - k * my);
			}
		}
	}

	/**
	 * Thins the face in the box by pulling the lower cheeks and the jaw toward the middle of the
	 * face. degree runs from 0 to 100.
	 */
	public static void thinEffectAuto(int[] pix, int w, int h, int left, int right, int top,
			int bottom, int degree) {
		int fw = right - left, fh = bottom - top;
		int cx = (left + right) / 2;
		float strength = degree / 100f;
		// Three points down each cheek, each moving in by a tenth of the face width.
		float[] ys = { 0.55f, 0.7f, 0.85f };
		float[] xs = { 0.04f, 0.1f, 0.2f };
		for (int i = 0; i < ys.length; i++) {
			int y = top + (int) (fh * ys[i]);
			int lx = left + (int) (fw * xs[i]);
			int rx = right - (int) (fw * xs[i]);
			int move = fw / 10;
			thinEffect(pix, w, h, lx, y, Math.min(cx, lx + move), y, fw / 3, strength);
			thinEffect(pix, w, h, rx, y, Math.max(cx, rx - move), y, fw / 3, strength);
		}
	}

	/**
	 * Squeezes the lower two thirds of the face in the box toward its vertical middle line, most
	 * at the cheeks and not at all at the middle line or past 1.4 half-widths from it.
	 */
	public static void thinEffectWholeFace(int[] pix, int w, int h, int left, int right, int top,
			int bottom, float strength) {
		int fh = bottom - top;
		float cx = (left + right) / 2f;
		float reach = (right - left) / 2f * 1.4f;
		int y0 = Math.max(0, top + fh / 3), y1 = Math.min(h - 1, bottom + fh / 6);
		if (reach <= 0 || y1 <= y0) {
			return;
		}
		int[] src = pix.clone();
		int x0 = Math.max(0, (int) (cx - reach)), x1 = Math.min(w - 1, (int) (cx + reach));
		for (int y = y0; y <= y1; y++) {
			float wy = (float) Math.sin(Math.PI * (y - y0) / (y1 - y0));
			for (int x = x0; x <= x1; x++) {
				float t = Math.abs(x - cx) / reach;
				if (t >= 1) {
					continue;
				}
				float a = 0.15f * strength * wy * (1 - t) * (1 - t) * 4 * t;
				pix[y * w + x] = sample(src, w, h, cx + (x - cx) * (1 + a), y);
			}
		}
	}

	/**
	 * Bends the mouth in the box into a smile: the parts on both sides of its middle are lifted,
	 * the middle and the box edges stay. strength 1 lifts by up to a third of the box height.
	 */
	public static void smileWholeMouth(int[] pix, int w, int h, int left, int right, int top,
			int bottom, float strength) {
		float cx = (left + right) / 2f, cy = (top + bottom) / 2f;
		float hw = (right - left) / 2f, hh = (bottom - top) / 2f;
		if (hw <= 0 || hh <= 0) {
			return;
		}
		int[] src = pix.clone();
		for (int y = Math.max(0, top); y <= Math.min(h - 1, bottom); y++) {
			float ny = (y - cy) / hh;
			for (int x = Math.max(0, left); x <= Math.min(w - 1, right); x++) {
				float nx = (x - cx) / hw;
				float shape = 4 * nx * nx * (1 - nx * nx);
				float dy = strength * hh * 0.66f * shape * (1 - ny * ny);
				pix[y * w + x] = sample(src, w, h, x, y + dy);
			}
		}
	}

	/**
	 * Magnifies the disc of the given radius around (cx, cy): the centre grows most and the rim
	 * stays in place. strength runs from 0 to 1; at 1 the centre is shown 1.67 times as large.
	 */
	public static void eyeEnlarge(int[] pix, int w, int h, int cx, int cy, int radius,
			float strength) {
		if (radius <= 0) {
			return;
		}
		float s = 0.4f * Math.max(0, Math.min(1, strength));
		int[] src = pix.clone();
		float r2 = radius * radius;
		for (int y = Math.max(0, cy - radius); y <= Math.min(h - 1, cy + radius); y++) {
			for (int x = Math.max(0, cx - radius); x <= Math.min(w - 1, cx + radius); x++) {
				float d2 = (x - cx) * (x - cx) + (y - cy) * (y - cy);
				if (d2 >= r2) {
					continue;
				}
				float k = 1 - s * (1 - d2 / r2);
				pix[y * w + x] = sample(src, w, h, cx + (x - cx) * k, cy + (y - cy) * k);
			}
		}
	}
}
