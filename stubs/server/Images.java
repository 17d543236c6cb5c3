/*
 * Replacement of the app's server for the start harness and the tests: image work on stored
 * pictures (size, EXIF GPS position, scaled copies for the small/middle/big URLs, and a plain
 * 8x8 average hash that stands in for face matching).
 */
package server;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

final class Images {
	private Images() {
	}

	static int[] size(byte[] b) {
		try {
			ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(b));
			Iterator<ImageReader> it = ImageIO.getImageReaders(in);
			if (it.hasNext()) {
				ImageReader r = it.next();
				r.setInput(in);
				return new int[] {r.getWidth(0), r.getHeight(0)};
			}
		} catch (Exception e) {
			// not an image the JDK reads
		}
		return new int[] {0, 0};
	}

	static BufferedImage read(byte[] b) {
		try {
			return ImageIO.read(new ByteArrayInputStream(b));
		} catch (Exception e) {
			return null;
		}
	}

	static BufferedImage draw(BufferedImage src, int w, int h) {
		BufferedImage out = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, out.getWidth(), out.getHeight(), null);
		g.dispose();
		return out;
	}

	/** A JPEG no larger than max on its long side; the original bytes when they can't be read. */
	static byte[] scaled(byte[] b, int max) {
		BufferedImage img = read(b);
		if (img == null) {
			return b;
		}
		double f = Math.min(1.0, max / (double) Math.max(img.getWidth(), img.getHeight()));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(draw(img, (int) Math.round(img.getWidth() * f), (int) Math.round(img.getHeight() * f)),
					"jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			return b;
		}
	}

	/** 64-bit average hash of the gray 8x8 thumbnail, or null when the bytes are no image. */
	static Long hash(byte[] b) {
		BufferedImage img = read(b);
		if (img == null) {
			return null;
		}
		BufferedImage s = draw(img, 8, 8);
		int[] g = new int[64];
		long sum = 0;
		for (int i = 0; i < 64; i++) {
			int rgb = s.getRGB(i % 8, i / 8);
			g[i] = (((rgb >> 16) & 0xff) * 30 + ((rgb >> 8) & 0xff) * 59 + (rgb & 0xff) * 11) / 100;
			sum += g[i];
		}
		long h = 0;
		for (int i = 0; i < 64; i++) {
			if (g[i] * 64L >= sum) {
				h |= 1L << i;
			}
		}
		return h;
	}

	/** {lon, lat} from a JPEG's EXIF GPS tags, or null. */
	static double[] gps(byte[] b) {
		try {
			if ((b[0] & 0xff) != 0xff || (b[1] & 0xff) != 0xd8) {
				return null;
			}
			int i = 2;
			while ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xff) != 0xda) {
				int len = u16(b, i + 2, false);
				if ((b[i + 1] & 0xff) == 0xe1 && b[i + 4] == 'E' && b[i + 5] == 'x' && b[i + 6] == 'i' && b[i + 7] == 'f') {
					return tiffGps(b, i + 10);
				}
				i += 2 + len;
			}
		} catch (RuntimeException e) {
			// truncated or odd file: no position
		}
		return null;
	}

	private static double[] tiffGps(byte[] b, int t) {
		boolean le = b[t] == 'I';
		int ifd = t + u32(b, t + 4, le);
		int gpsIfd = -1;
		for (int k = 0, n = u16(b, ifd, le); k < n; k++) {
			int e = ifd + 2 + 12 * k;
			if (u16(b, e, le) == 0x8825) {
				gpsIfd = t + u32(b, e + 8, le);
			}
		}
		if (gpsIfd < 0) {
			return null;
		}
		double lat = Double.NaN, lon = Double.NaN;
		char latRef = 'N', lonRef = 'E';
		for (int k = 0, n = u16(b, gpsIfd, le); k < n; k++) {
			int e = gpsIfd + 2 + 12 * k, tag = u16(b, e, le);
			if (tag == 1) {
				latRef = (char) b[e + 8];
			} else if (tag == 3) {
				lonRef = (char) b[e + 8];
			} else if (tag == 2 || tag == 4) {
				int v = t + u32(b, e + 8, le);
				double d = 0;
				for (int j = 0; j < 3; j++) {
					d += (double) u32(b, v + 8 * j, le) / u32(b, v + 8 * j + 4, le) / Math.pow(60, j);
				}
				if (tag == 2) {
					lat = d;
				} else {
					lon = d;
				}
			}
		}
		if (Double.isNaN(lat) || Double.isNaN(lon)) {
			return null;
		}
		return new double[] {lonRef == 'W' ? -lon : lon, latRef == 'S' ? -lat : lat};
	}

	private static int u16(byte[] b, int i, boolean le) {
		return le ? (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 : (b[i] & 0xff) << 8 | (b[i + 1] & 0xff);
	}

	private static int u32(byte[] b, int i, boolean le) {
		return le ? u16(b, i, true) | u16(b, i + 2, true) << 16 : u16(b, i, false) << 16 | u16(b, i + 2, false);
	}
}
