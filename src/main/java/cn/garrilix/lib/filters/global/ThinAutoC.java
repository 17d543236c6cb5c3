/*
 * Slims each detected face with one whole-image routine. setup stores an untouched copy and runs
 * face detection only, making no pixel edits. apply derives a bitmap from the copy and, per face,
 * hands the full pixel buffer and the face rectangle to CMTProcessor.thinEffectAuto.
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

public class ThinAutoC extends GlobalFilter {

	/**
	 * Read only in setup, so detection skips eyes unless setEyeFinderEnabled(true) runs before
	 * setup.
	 */
	private boolean mEnableEyeFinder = false;
	private Bitmap mTempBitmap;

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
	}

	public void setEyeFinderEnabled(boolean enabled) {
		mEnableEyeFinder = enabled;
	}

	@Override
	public Bitmap apply(Context cx, int degree) {
		mTempBitmap = Bitmap.createBitmap(mOriginalBitmap);

		int bitmapW = mTempBitmap.getWidth();
		int bitmapH = mTempBitmap.getHeight();

		for (int i = 0; i < mDetectionResult.numOfFaces; i++) {
			x1 = mDetectionResult.humans[i].face.left;
			y1 = mDetectionResult.humans[i].face.bottom;

			centerX = (mDetectionResult.humans[i].face.left + mDetectionResult.humans[i].face.right) / 2;
			centerY = (mDetectionResult.humans[i].face.top + mDetectionResult.humans[i].face.bottom) / 2;

			x2 = mDetectionResult.humans[i].face.right;
			y2 = mDetectionResult.humans[i].face.top;

			int[] pixArray = new int[bitmapW * bitmapH];
			mTempBitmap.getPixels(pixArray, 0, bitmapW, 0, 0, bitmapW, bitmapH);
			// Bounds go as left, right, top, bottom, and degree is passed as the raw integer
			// rather than scaled to a fraction; faces are processed one after another on the same
			// bitmap, so their effects stack.
			CMTProcessor.thinEffectAuto(pixArray, bitmapW, bitmapH, x1, x2,
					y2, y1, degree);
			mTempBitmap
					.setPixels(pixArray, 0, bitmapW, 0, 0, bitmapW, bitmapH);
		}
		return mTempBitmap;
	}

	@Override
	public void release() {
		super.release();
	}
}
