/*
 * Detects faces once during setup and, on each apply, runs a whole-face thinning warp over every
 * detected face of the original bitmap, with strength driven by progress. setup converts the
 * bitmap to an OpenCV Mat, runs the detector and keeps its results, which apply then reads. So
 * setup must run before apply, and setEyeFinderEnabled only has an effect if it is called before
 * setup.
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

public class ThinAutoWholeFace extends GlobalFilter {
    /**
     * Replaced by setup with the detector output; apply loops over its numOfFaces entries.
     */
    private CVDetectorResults mDetectionResult = new CVDetectorResults();
    private Bitmap mTempBitmap;
    private boolean mEnableEyeFinder = false;

    @Override
    public void setup(Context context, Bitmap bitmap) {
		super.setup(context, bitmap);
        CVDetector tempDetector = new CVDetector(context);
        Mat tempSrcMat = new Mat();
        Utils.bitmapToMat(bitmap, tempSrcMat);

        // The flag is read here, once, so changing it after setup leaves the stored detection
        // results unchanged.
        tempDetector.setEyeDetect(mEnableEyeFinder);
        mDetectionResult = tempDetector.drawFaceRect(tempSrcMat);
        // The Mat is only needed for detection and is released as soon as the results are in hand.
        tempSrcMat.release();
    }

    public void setEyeFinderEnabled(boolean enabled) {
        mEnableEyeFinder = enabled;
    }


	@Override
	public Bitmap apply(Context context, int progress) {
		mTempBitmap = Bitmap.createBitmap(mOriginalBitmap);
		final int bmpWidth = mTempBitmap.getWidth();
		final int bmpHeight = mTempBitmap.getHeight();
		for (int i = 0; i < mDetectionResult.numOfFaces; i++) {
			final int faceLeft = mDetectionResult.humans[i].face.left;
			final int faceBottom = mDetectionResult.humans[i].face.bottom;
			final int faceRight = mDetectionResult.humans[i].face.right;
			final int faceTop = mDetectionResult.humans[i].face.top;
			// Worked strength: progress 75 gives 75 / 2 = 37, then 2 × 0.37 = 0.74, so an odd
			// progress drops to the even value below it, and 100 gives 2.0.
			int[] pixels = new int[bmpWidth * bmpHeight];
			// progress is halved with integer division before scaling
			float strength = 2.0f * ((progress / 2) / 100.0f);

			// Pixels are re-read for each face, so each warp builds on the faces already thinned
			// in this call.
			mTempBitmap.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
			CMTProcessor.thinEffectWholeFace(pixels, bmpWidth, bmpHeight,
					faceLeft, faceRight, faceTop, faceBottom, strength);
			mTempBitmap.setPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

		}

		return mTempBitmap;
	}

	@Override
	public void release() {
		super.release();
	}
}
