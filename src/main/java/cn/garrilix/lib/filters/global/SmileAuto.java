/*
 * Lifts the mouth corners of faces where exactly two eyes were found. setup stores an untouched
 * copy, runs detection and derives from the eye centres a mouth rectangle plus a start and end
 * point for each corner. apply then, on a bitmap derived from the copy, warps a strip at each end
 * of the mouth rectangle from start toward end. Faces without two eyes keep a null mouth and are
 * skipped.
 */
package cn.garrilix.lib.filters.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.CVDetector;
import cn.garrilix.lib.filters.CVDetectorResults;
import cn.garrilix.lib.filters.GlobalFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class SmileAuto extends GlobalFilter{

    private Bitmap mTempBitmap;
    private boolean mEnableEyeFinder = true;

    private int x1, y1, x2, y2;
    private int centerX, centerY;//中间pos
    
    private CVDetectorResults mDetectionResult = new CVDetectorResults();
    /**
     * Per-face arrays are sized for two faces and indexed by the detection's face index.
     */
    private Rect[] mouth=new Rect[2];
    private PointF[] mLeftStart = new PointF[2];
    private PointF[] mLeftEnd = new PointF[2];
    private PointF[] mRightStart = new PointF[2]; 
    private PointF[] mRightEnd = new PointF[2];

    @Override
    public void setup(Context cx, Bitmap bm) {
        super.setup(cx, bm);

        CVDetector mCVDetector = new CVDetector(cx);
        Mat face_src = new Mat();
        Utils.bitmapToMat(bm, face_src);
        // Eye detection follows mEnableEyeFinder, so setEyeFinderEnabled only counts if called
        // before setup.
        mCVDetector.setEyeDetect(mEnableEyeFinder);
        mDetectionResult = mCVDetector.drawFaceRect(face_src);
        face_src.release();

        for(int i=0; i<mDetectionResult.numOfFaces; i++) {
            if(mDetectionResult.humans[i].numOfEyes==2){
                x1 = mDetectionResult.humans[i].face.left + (mDetectionResult.humans[i].eyes[0].left + mDetectionResult.humans[i].eyes[0].right)/2;
                y1 = mDetectionResult.humans[i].face.top + (mDetectionResult.humans[i].eyes[0].top + mDetectionResult.humans[i].eyes[0].bottom)/2;
                x2 = mDetectionResult.humans[i].face.left + (mDetectionResult.humans[i].eyes[1].left + mDetectionResult.humans[i].eyes[1].right)/2;
                y2 = mDetectionResult.humans[i].face.top + (mDetectionResult.humans[i].eyes[1].top + mDetectionResult.humans[i].eyes[1].bottom)/2;
                mouth[i] = new Rect();
                // With d the eye-centre distance, the rectangle reaches d/5 beyond each eye and
                // lies d*4/5 to d*7/5 below their mean height: eyes at (100,200) and (200,210)
                // give left 80, right 220, top 285, bottom 345.
                mouth[i].left = Math.min(x1, x2) - Math.abs(x1-x2)/5;
                mouth[i].right =  Math.max(x1, x2) + Math.abs(x1-x2)/5;
                mouth[i].top = (y1+y2)/2 + Math.abs(x1-x2)*4/5;
                mouth[i].bottom = (y1+y2)/2 + Math.abs(x1-x2)*7/5;        
                mLeftStart[i] = new PointF();
                mLeftEnd[i] = new PointF();        
                mRightStart[i] = new PointF(); 
                mRightEnd[i] = new PointF();
                // Start points sit half of eyes[0]'s width inside each eye, 11/10 d below eye
                // level; end points sit d/2 outside, 9/10 d below: with a 40-wide eye the example
                // gives starts (120,315) and (180,315), ends (50,295) and (250,295).
                mLeftStart[i].x =  Math.min(x1, x2) + (mDetectionResult.humans[i].eyes[0].right-mDetectionResult.humans[i].eyes[0].left)/2;
                mLeftStart[i].y = (y1+y2)/2 + Math.abs(x1-x2)*11/10;
                mLeftEnd[i].x = Math.min(x1, x2) - Math.abs(x1-x2)*5/10;
                mLeftEnd[i].y = (y1+y2)/2 + Math.abs(x1-x2)*9/10;
                mRightStart[i].x = Math.max(x1, x2) - (mDetectionResult.humans[i].eyes[0].right-mDetectionResult.humans[i].eyes[0].left)/2;
                mRightStart[i].y = (y1+y2)/2 + Math.abs(x1-x2)*11/10;
                mRightEnd[i].x = Math.max(x1, x2) + Math.abs(x1-x2)*5/10;
                mRightEnd[i].y = (y1+y2)/2 +  Math.abs(x1-x2)*9/10;
            }
        }
    }

    public void setEyeFinderEnabled(boolean enabled) {
        mEnableEyeFinder = enabled;
    }
   

    @Override
    public Bitmap apply(Context cx, int degree) {
        mTempBitmap = Bitmap.createBitmap(mOriginalBitmap);

        
        for(int i=0; i<mDetectionResult.numOfFaces; i++) {
            // 没有检测到两只眼睛的脸没有嘴部区域
            if (mouth[i] == null)
                continue;

            // Halving here and doubling before use rounds an odd degree down to even, e.g. 75
            // becomes 74.
            degree=degree/2;
            
            int bitmapW = mTempBitmap.getWidth();
            int bitmapH = mTempBitmap.getHeight();
            
            // Clamping rewrites the stored rectangle; repeating it changes nothing, so later apply
            // calls see the same bounds.
            if (mouth[i].right > bitmapW - 1) {
                mouth[i].right = bitmapW - 1;
            }
            if (mouth[i].left  <  0) {
                mouth[i].left = 0 ;
            }
            if (mouth[i].top  <  0) {
                mouth[i].top = 0 ;
            }
            if (mouth[i].bottom > bitmapH - 1) {
                mouth[i].bottom = bitmapH - 1;
            }
            
            int w = mouth[i].right - mouth[i].left;
            int h = mouth[i].bottom - mouth[i].top;
            if ( w % 2 != 0)
                w--;
            if (h % 2 != 0)
                h--;
            
            degree=degree*2;
            // Each corner strip is a third of the mouth width: a 140x60 mouth gives 46x60 strips,
            // 2760 pixels and radius min(46,60)/2 = 23; one buffer serves both strips.
            int[] pixArray = new int[w / 3 * h];
                               
            // 画左嘴 
            mTempBitmap.getPixels(pixArray, 0, w/3, mouth[i].left, mouth[i].top, w/3, h);  
            CMTProcessor.thinEffect(pixArray, w / 3, h, (int)mLeftStart[i].x-mouth[i].left, (int)mLeftStart[i].y-mouth[i].top,
                    (int)mLeftEnd[i].x-mouth[i].left, (int)mLeftEnd[i].y-mouth[i].top, Math.min(w/ 3, h) / 2, degree / 100f);
            mTempBitmap.setPixels(pixArray, 0, w / 3, mouth[i].left, mouth[i].top, w/3, h);
          

            // 画右嘴   
            mTempBitmap.getPixels(pixArray, 0, w/3, mouth[i].right-w/3, mouth[i].top, w/3, h); 
            // Points become strip-local by subtracting the strip origin, mouth.right - w/3 here
            // and mouth.left for the left strip; in the example the left end point gives 50 - 80 =
            // -30.
            CMTProcessor.thinEffect(pixArray, w / 3, h,  (int)mRightStart[i].x-mouth[i].right+w/3, (int)mRightStart[i].y-mouth[i].top,
                    (int)mRightEnd[i].x-mouth[i].right+w/3, (int)mRightEnd[i].y-mouth[i].top, Math.min(w/ 3, h) / 2, degree / 100f);
            mTempBitmap.setPixels(pixArray, 0, w/3, mouth[i].right-w/3, mouth[i].top, w/3, h);

        }
        return mTempBitmap;
    }

    @Override
    public void release() {
        super.release();
    }
}
