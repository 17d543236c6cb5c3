/*
 * Slims faces by pulling eight points on each detected face rectangle toward its centre. setup
 * stores an untouched copy, detects faces without eyes, and slims the passed bitmap in place with
 * fixed strengths and a radius of half the shorter bitmap side. apply repeats the eight pulls on a
 * bitmap derived from the copy, scaled by degree. applyThinBitmap does each pull on a clipped
 * square window.
 */
package cn.garrilix.lib.filters.global;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.CVDetector;
import cn.garrilix.lib.filters.CVDetectorResults;
import cn.garrilix.lib.filters.GlobalFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class ThinAuto extends GlobalFilter {

	private boolean mEnableEyeFinder = false;
	private Bitmap mTempBitmap;

	/**
	 * Rewritten per face: x1,y1 is the bottom-left and x2,y2 the top-right corner of the face
	 * rectangle.
	 */
	private int x1, y1, x2, y2;
	private int centerX, centerY;// 中间pos

	private CVDetectorResults mDetectionResult = new CVDetectorResults();

	@Override
	public void setup(Context cx, Bitmap bm) {
		super.setup(cx, bm);
		CVDetector mCVDetector = new CVDetector(cx);
		Mat face_src = new Mat();
		Utils.bitmapToMat(bm, face_src);
		mCVDetector.setEyeDetect(mEnableEyeFinder);
		mDetectionResult = mCVDetector.drawFaceRect(face_src);
		face_src.release();

		// Fixed strengths: 50 at the bottom corners, 25 at the top corners, 33 at the side
		// midpoints and bottom middle, 25 at the top middle.
		for (int i = 0; i < mDetectionResult.numOfFaces; i++) {
			x1 = mDetectionResult.humans[i].face.left;
			y1 = mDetectionResult.humans[i].face.bottom;

			centerX = (mDetectionResult.humans[i].face.left
					+ mDetectionResult.humans[i].face.right) / 2;
			centerY = (mDetectionResult.humans[i].face.top + mDetectionResult.humans[i].face.bottom) / 2;

			x2 = mDetectionResult.humans[i].face.right;
			y2 = mDetectionResult.humans[i].face.top;

			applyThinBitmap(bm, Math.min(bm.getWidth(), bm.getHeight()) / 2, x1,
					y1, centerX, centerY, 50);
			applyThinBitmap(bm, Math.min(bm.getWidth(), bm.getHeight()) / 2, x2,
					y1, centerX, centerY, 50);
			applyThinBitmap(bm, Math.min(bm.getWidth(), bm.getHeight()) / 2, x1,
					y2, centerX, centerY, 25);
			applyThinBitmap(bm, Math.min(bm.getWidth(), bm.getHeight()) / 2, x2,
					y2, centerX, centerY, 25);
			applyThinBitmap(bm, Math.min(bm.getWidth(), bm.getHeight()) / 2, x1,
					(y1 + y2) / 2, centerX, centerY, 33);
			applyThinBitmap(bm, Math.min(bm.getWidth(), bm.getHeight()) / 2, x2,
					(y1 + y2) / 2, centerX, centerY, 33);
			applyThinBitmap(bm, Math.min(bm.getWidth(), bm.getHeight()) / 2,
					(x1 + x2) / 2, y1, centerX, centerY, 33);
			applyThinBitmap(bm, Math.min(bm.getWidth(), bm.getHeight()) / 2,
					(x1 + x2) / 2, y2, centerX, centerY, 25);
		}
	}

	public void setEyeFinderEnabled(boolean enabled) {
		mEnableEyeFinder = enabled;
	}

	/*
	 * 把圆心为（x1,y1）半径为thinSize的区域往（x2,y2）这边瘦
	 * */
	private void applyThinBitmap(Bitmap bitmap, final int thinSize, int x1, int y1,
			int x2, int y2, final int degree) {

		// The parameters x1..y2 shadow the fields of the same names: here (x1,y1) is the point
		// pulled and (x2,y2) its target.
		int bitmapW = bitmap.getWidth();
		int bitmapH = bitmap.getHeight();

		// The window is a square of half-side thinSize around the point, clipped to the bitmap
		// below.
		int thinTop = y1 - thinSize;
		int thinBottom = y1 + thinSize;
		int thinLeft = x1 - thinSize;
		int thinRight = x1 + thinSize;

		if (thinRight > bitmapW - 1) {
			// 如果瘦身区域在右边超出了图片的范围,缩小瘦身区域
			thinRight = bitmapW - 1;
		}
		if (thinLeft < 0) {
			// 如果瘦身区域在左边超出了图片的范围,缩小瘦身区域
			thinLeft = 0;
		}
		if (thinTop < 0) {
			// 如果瘦身区域在上边超出了图片的范围,缩小瘦身区域
			thinTop = 0;
		}
		if (thinBottom > bitmapH - 1) {
			// 如果瘦身区域在下边超出了图片的范围,缩小瘦身区域
			thinBottom = bitmapH - 1;
		}

		int w = thinRight - thinLeft;
		int h = thinBottom - thinTop;

		if (w % 2 != 0) {
			w--;
		}
		if (h % 2 != 0) {
			h--;
		}

		int[] pixArray = new int[w * h];
		bitmap.getPixels(pixArray, 0, w, thinLeft, thinTop, w, h);
		// The source is the window centre and the target keeps its offset from the point: point
		// (300,300), target (400,250) and thinSize 100 give a 200x200 window at (200,200), centre
		// (100,100), target (200,50), radius 100.
		CMTProcessor.thinEffect(pixArray, w, h, w / 2, h / 2, w / 2 + x2 - x1, h / 2
				+ y2 - y1, Math.max(w, h) / 2, degree / 100f);
		bitmap.setPixels(pixArray, 0, w, thinLeft, thinTop, w, h);
	}

	@Override
	public Bitmap apply(Context cx, int degree) {
		mTempBitmap = Bitmap.createBitmap(mOriginalBitmap);
		// Halved once before the loop, so every face uses the same base strength.
		degree = degree / 2;

		for (int i = 0; i < mDetectionResult.numOfFaces; i++) {
			x1 = mDetectionResult.humans[i].face.left;
			y1 = mDetectionResult.humans[i].face.bottom;

			centerX = (mDetectionResult.humans[i].face.left + mDetectionResult.humans[i].face.right) / 2;
			centerY = (mDetectionResult.humans[i].face.top + mDetectionResult.humans[i].face.bottom) / 2;

			x2 = mDetectionResult.humans[i].face.right;
			y2 = mDetectionResult.humans[i].face.top;

			// The per-point strengths are fractions of the halved degree. Example: degree 100 on
			// the first face gives 75 at the bottom corners, 25 at the shifted top corners, 33 at
			// the side and bottom midpoints, and 25 at the top middle.
			// The thin radius here is the face width, not half the bitmap side as in setup.
			applyThinBitmap(mTempBitmap, x2 - x1, x1, y1, centerX, centerY,
					degree * 3 / 2);
			applyThinBitmap(mTempBitmap, x2 - x1, x2, y1, centerX, centerY,
					degree * 3 / 2);
			// Top points move outward by a quarter of the face width and down a quarter of its
			// height: a face spanning x 100..300 and y 100..340 gives x 50 and 350, y 100 -
			// (100-340)/4 = 160.
			applyThinBitmap(mTempBitmap, x2 - x1, x1 - (x2 - x1) / 4, y2
					- (y2 - y1) / 4, centerX, centerY, degree / 2);
			applyThinBitmap(mTempBitmap, x2 - x1, x2 + (x2 - x1) / 4, y2
					- (y2 - y1) / 4, centerX, centerY, degree / 2);
			applyThinBitmap(mTempBitmap, x2 - x1, x1, (y1 + y2) / 2, centerX, centerY,
					degree * 2 / 3);
			applyThinBitmap(mTempBitmap, x2 - x1, x2, (y1 + y2) / 2, centerX, centerY,
					degree * 2 / 3);
			applyThinBitmap(mTempBitmap, x2 - x1, (x1 + x2) / 2, y1, centerX, centerY,
					degree * 2 / 3);
			applyThinBitmap(mTempBitmap, x2 - x1, (x1 + x2) / 2, y2, centerX, centerY,
					degree / 2);
		}
		return mTempBitmap;
	}

	@Override
	public void release() {
		super.release();
	}
}
