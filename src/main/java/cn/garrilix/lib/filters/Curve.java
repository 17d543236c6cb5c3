package cn.garrilix.lib.filters;

/**
 * Tone curves, one 256-entry table per channel, built by joining control points with straight
 * lines. The default curves give the cool blue tone of the one-key filters.
 */
public class Curve {
	private final int[] mRed;
	private final int[] mGreen;
	private final int[] mBlue;

	public Curve() {
		this(new int[] { 0, 0, 128, 112, 255, 236 },
				new int[] { 0, 0, 128, 128, 255, 250 },
				new int[] { 0, 24, 128, 152, 255, 255 });
	}

	/**
	 * Each array holds x,y pairs with x rising from 0 to 255, e.g. {0,0, 128,140, 255,255}.
	 */
	public Curve(int[] red, int[] green, int[] blue) {
		mRed = table(red);
		mGreen = table(green);
		mBlue = table(blue);
	}

	private static int[] table(int[] points) {
		int[] t = new int[256];
		for (int i = 2; i < points.length; i += 2) {
			int x0 = points[i - 2], y0 = points[i - 1], x1 = points[i], y1 = points[i + 1];
			for (int x = x0; x <= x1; x++) {
				t[x] = y0 + (y1 - y0) * (x - x0) / Math.max(1, x1 - x0);
			}
		}
		return t;
	}

	public int[] getCurveRed() {
		return mRed;
	}

	public int[] getCurveGreen() {
		return mGreen;
	}

	public int[] getCurveBlue() {
		return mBlue;
	}
}
