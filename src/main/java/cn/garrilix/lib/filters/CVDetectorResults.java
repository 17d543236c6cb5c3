package cn.garrilix.lib.filters;

import android.graphics.Rect;

/**
 * Faces found by CVDetector, largest first. Face rects are in bitmap coordinates; eye rects are
 * relative to their face rect, left eye of the picture first.
 */
public class CVDetectorResults {
	public static final int MAX_FACES = 2;

	public int numOfFaces;
	public Human[] humans = new Human[MAX_FACES];

	public static class Human {
		public static final int MAX_EYES = 2;

		public Rect face;
		public int numOfEyes;
		public Rect[] eyes = new Rect[MAX_EYES];
	}
}
