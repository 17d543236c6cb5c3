/*
 * Enlarges detected eyes in a photo. setup stores an untouched copy of the source, runs face and
 * eye detection once, then enlarges each eye of the passed bitmap in place at strength 50. apply
 * redoes the enlargement at any degree on a bitmap derived from the stored copy, reusing the
 * detection results. enlarge turns each eye centre into a local pixel window for CMTProcessor.
 */
package cn.garrilix.lib.filters.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.CVDetector;
import cn.garrilix.lib.filters.CVDetectorResults;
import cn.garrilix.lib.filters.EyeCorrector;
import cn.garrilix.lib.filters.GlobalFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class EyeEnlargeOpencvAuto extends GlobalFilter{

    private Bitmap mTempBitmap;
    private boolean mEnableEyeFinder = true;

    private int x, y;

    private CVDetectorResults mDetectionResult = new CVDetectorResults();

    @Override
    public void setup(Context cx, Bitmap bm) {
        super.setup(cx, bm);

        CVDetector mCVDetector = new CVDetector(cx);
        Mat face_src = new Mat();
        Utils.bitmapToMat(bm, face_src);
        mCVDetector.setEyeDetect(true);
        mDetectionResult = mCVDetector.drawFaceRect(face_src);
        face_src.release();

        // Eye rectangles are relative to the face rectangle, so the face origin is added: an eye
        // spanning 20 to 60 in a face starting at x 100 centres at x 140.
        for(int i=0; i<mDetectionResult.numOfFaces; i++) {
            for(int j=0; j<mDetectionResult.humans[i].numOfEyes; j++){
                x = (mDetectionResult.humans[i].eyes[j].left+mDetectionResult.humans[i].eyes[j].right)/2 + mDetectionResult.humans[i].face.left;
                y = (mDetectionResult.humans[i].eyes[j].top+mDetectionResult.humans[i].eyes[j].bottom)/2 + mDetectionResult.humans[i].face.top;
                enlarge(bm, x, y, 50);
            }
        }
    }

    public void setEyeFinderEnabled(boolean enabled) {
        mEnableEyeFinder = enabled;
    }

    private void enlarge(Bitmap bitmap, int x0, int y0, final int degree) {
        EyeCorrector.Params gp = new EyeCorrector.Params();
        // setup already calls this method, so setEyeFinderEnabled must run before setup to affect
        // that first pass.
        if (mEnableEyeFinder) {
            EyeCorrector corrector = new EyeCorrector();
            Point realCenter = corrector.getRealEyeCenter(bitmap, x0, y0);
            x0 = realCenter.x;
            y0 = realCenter.y;
        }
        // One twelfth of the shorter side, e.g. 75 for a 1200x900 image.
        final int radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 12;

        EyeCorrector.fillBorders(bitmap, x0, y0, radius, gp);

        // gp, filled just above, gives the window read and written back; the eye centre is passed
        // relative to its origin, and degree 50 becomes 0.5.
        int[] pixArray = new int[gp.w * gp.h];
        bitmap.getPixels(pixArray, 0, gp.w, gp.x0, gp.y0, gp.w, gp.h);

        CMTProcessor.eyeEnlarge(pixArray, gp.w, gp.h, x0 - gp.x0, y0 - gp.y0, radius, degree / 100f);
        bitmap.setPixels(pixArray, 0, gp.w, gp.x0, gp.y0, gp.w, gp.h);
    }


    @Override
    public Bitmap apply(Context cx, int newDegree) {
        mTempBitmap = Bitmap.createBitmap(mOriginalBitmap);

        for(int i=0; i<mDetectionResult.numOfFaces; i++) {
            for(int j=0; j<mDetectionResult.humans[i].numOfEyes; j++){
                x = (mDetectionResult.humans[i].eyes[j].left+mDetectionResult.humans[i].eyes[j].right)/2 + mDetectionResult.humans[i].face.left;
                y = (mDetectionResult.humans[i].eyes[j].top+mDetectionResult.humans[i].eyes[j].bottom)/2 + mDetectionResult.humans[i].face.top;
                enlarge(mTempBitmap, x, y, newDegree);
            }
        }
        return mTempBitmap;
    }

    @Override
    public void release() {
        super.release();
    }
}
