/*
 * Warps the whole mouth region of each face with exactly two detected eyes. setup stores an
 * untouched copy, detects faces and eyes, and derives a clipped mouth rectangle from the eye
 * centres. apply hands the full pixel buffer of a bitmap derived from the copy, with that
 * rectangle, to CMTProcessor.smileWholeMouth.
 */
package cn.garrilix.lib.filters.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.CVDetector;
import cn.garrilix.lib.filters.CVDetectorResults;
import cn.garrilix.lib.filters.GlobalFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class SmileAutoWholeMouth extends GlobalFilter {

	private Bitmap mTempBitmap;

	/**
	 * Never changed in this class, so detection always asks for eyes.
	 */
	private boolean mEnableEyeFinder = true;
	private CVDetectorResults mDetectionResult = new CVDetectorResults();
	private Rect[] mouth = new Rect[2];

	@Override
	public void setup(Context cx, Bitmap bm) {
		super.setup(cx, bm);
		CVDetector mCVDetector = new CVDetector(cx);
		Mat face_src = new Mat();
		Utils.bitmapToMat(bm, face_src);
		mCVDetector.setEyeDetect(mEnableEyeFinder);
		mDetectionResult = mCVDetector.drawFaceRect(face_src);
		face_src.release();

		for (int i = 0; i < mDetectionResult.numOfFaces; i++) {
			if (mDetectionResult.humans[i].numOfEyes == 2) {
				int x1 = mDetectionResult.humans[i].face.left
						+ (mDetectionResult.humans[i].eyes[0].left + mDetectionResult.humans[i].eyes[0].right)
						/ 2;
				int y1 = mDetectionResult.humans[i].face.top
						+ (mDetectionResult.humans[i].eyes[0].top + mDetectionResult.humans[i].eyes[0].bottom)
						/ 2;
				int x2 = mDetectionResult.humans[i].face.left
						+ (mDetectionResult.humans[i].eyes[1].left + mDetectionResult.humans[i].eyes[1].right)
						/ 2;
				int y2 = mDetectionResult.humans[i].face.top
						+ (mDetectionResult.humans[i].eyes[1].top + mDetectionResult.humans[i].eyes[1].bottom)
						/ 2;
				mouth[i] = new Rect();
				// With d the eye distance, the rectangle reaches d/10 past each eye centre and
				// lies d*4/5 to d*7/5 below their mean height: eyes at (100,200) and (200,210)
				// give 90, 210, 285, 345 before clipping to the bitmap.
				mouth[i].left = Math.min(x1, x2) - Math.abs(x1 - x2) / 10;
				mouth[i].right = Math.max(x1, x2) + Math.abs(x1 - x2) / 10;
				mouth[i].top = (y1 + y2) / 2 + Math.abs(x1 - x2) * 4 / 5;
				mouth[i].bottom = (y1 + y2) / 2 + Math.abs(x1 - x2) * 7 / 5;
				
				int bitmapW = bm.getWidth();
				int bitmapH = bm.getHeight();
				if (mouth[i].right > bitmapW - 1) {
					mouth[i].right = bitmapW - 1;
				}
				if (mouth[i].left < 0) {
					mouth[i].left = 0;
				}
				if (mouth[i].top < 0) {
					mouth[i].top = 0;
				}
				if (mouth[i].bottom > bitmapH - 1) {
					mouth[i].bottom = bitmapH - 1;
				}
			}
		}
	}

	@Override
	public Bitmap apply(Context cx, int degree) {
		mTempBitmap = Bitmap.createBitmap(mOriginalBitmap);

		for (int i = 0; i < mDetectionResult.numOfFaces; i++) {
			if (mouth[i] != null) {
				int bitmapW = mTempBitmap.getWidth();
				int bitmapH = mTempBitmap.getHeight();

				// Each face reads the pixels back after the previous face's write, so effects on
				// several faces stack; bounds go as left, right, top, bottom, not in Rect order,
				// and degree 50 becomes 0.5.
				int[] pixArray = new int[bitmapW * bitmapH];
				mTempBitmap.getPixels(pixArray, 0, bitmapW, 0, 0, bitmapW,
						bitmapH);
				CMTProcessor.smileWholeMouth(pixArray, bitmapW, bitmapH, mouth[i].left, mouth[i].right,
						mouth[i].top, mouth[i].bottom, degree / 100f);
				mTempBitmap.setPixels(pixArray, 0, bitmapW, 0, 0, bitmapW,
						bitmapH);
			}
		}
		return mTempBitmap;
	}

	@Override
	public void release() {
		super.release();
	}
}
