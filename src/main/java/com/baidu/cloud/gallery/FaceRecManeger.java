/*
 * Polls the face recognition service for one picture until it gives a final answer, then passes
 * that answer to FaceRecognitionSearchingActivity. start sends a FaceRecRequest with this object
 * as the listener. Each reply that asks again makes a background thread sleep mIntervcal ms, add
 * that time to mTotalTime and send another request. A final or missing result goes to the activity
 * either directly or through its mHandler, and isStop together with mStartCount lets stale replies
 * and threads end without acting.
 */
package com.baidu.cloud.gallery;

import android.os.Message;

import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.FaceRecRequest;
import com.baidu.cloud.gallery.network.resq.FaceRecResponse;

public class FaceRecManeger extends FaceManager implements HttpRequest.OnResponseListener {
    public int mIntervcal;
    private FaceRecResponse faceRecResponse;
    public int mTotalTime = 0;
    /**
     * Counts calls to start. Each waiting thread captures this value and quits after its sleep if
     * start has been called since, so an older polling chain cannot send requests for a restarted
     * search.
     */
    private volatile int mStartCount = 0;

    public FaceRecManeger(String picID,FaceRecognitionSearchingActivity faceRecognitionSearchingActivity) {
        super(faceRecognitionSearchingActivity, picID);
    }
    
    @Override
    public void start() {
        mStartCount++;
        // The wait total starts again at zero, so the 3000 ms minimum counts only this run's
        // polling.
        mTotalTime = 0;
        isStop = false;
        FaceRecRequest faceRecRequest = new FaceRecRequest(mPicID);
        faceRecRequest.execute(this);
    }

    @Override
    public void onGetResponse(HttpResponse resp) {
        // After stop, late replies are ignored completely.
        if(isStop) return ;
        faceRecResponse = (FaceRecResponse) resp;
        if(faceRecResponse!=null&&faceRecResponse.mFaceRecResult!=null) {
            // mAskAgain 1 means poll again and 0 means done; any other value does nothing and ends
            // polling.
            if(faceRecResponse.mFaceRecResult.mAskAgain==1) {
                mIntervcal = faceRecResponse.mFaceRecResult.mInterval;
                final int startCount = mStartCount;
                new Thread(){
                 public void run() {
                     try {
                        sleep(mIntervcal);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(startCount != mStartCount) return;
                    // Added only after a wait has finished. For example, intervals of 1000 and
                    // 1500 ms add up to 2500 ms, which leaves 500 ms of delay for the final
                    // branch.
                    mTotalTime =  mTotalTime+mIntervcal;
                    if(isStop) return;
                    FaceRecRequest faceRecRequest = new FaceRecRequest(mPicID);
                    faceRecRequest.execute(FaceRecManeger.this);
                };
                }.start();
            }else if(faceRecResponse.mFaceRecResult.mAskAgain==0){
                // When mEnterMode is FROM_LOCAL, the result goes straight to the activity on this
                // callback's thread. Otherwise it is posted through mHandler once at least 3000 ms
                // of polling waits have passed. For example, two waits of 1000 ms leave 1000 ms
                // more to sleep.
                if (mFaceRecognitionSearchingActivity.mEnterMode == FaceRecognitionSearchingActivity.FROM_LOCAL) {
                    mFaceRecognitionSearchingActivity.afterMatchFinish(faceRecResponse.mFaceRecResult);
                } else {
                    new Thread() {
                        public void run() {
                            try {
                                if (3000 > mTotalTime) {
                                    sleep(3000 - mTotalTime);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (isStop) return;
                            Message msg = new Message();
                            // MATCH_FINISH carries the result as obj, while MATCH_ERROR below
                            // reports failure with no payload.
                            msg.what = FaceRecognitionSearchingActivity.MATCH_FINISH;
                            msg.obj = faceRecResponse.mFaceRecResult;
                            mFaceRecognitionSearchingActivity.mHandler.sendMessage(msg);
                        } 
                    }.start();
                }
            }
        } else {
            // Taken when the response is null or carries no result, with the same 3000 ms rule in
            // the other enter mode.
            if (mFaceRecognitionSearchingActivity.mEnterMode == FaceRecognitionSearchingActivity.FROM_LOCAL) {
                mFaceRecognitionSearchingActivity.findPicsError();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (3000 > mTotalTime) {
                                sleep(3000 - mTotalTime);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isStop) return;
                        mFaceRecognitionSearchingActivity.mHandler
                                .sendEmptyMessage(FaceRecognitionSearchingActivity.MATCH_ERROR);
                    }
                }.start();
            }
        }
    }

}
