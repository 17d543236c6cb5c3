package com.baidu.cloud.gallery;

import android.os.Message;

import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.FaceStarRequest;
import com.baidu.cloud.gallery.network.resq.FaceStarResponse;

/**
 * Runs the face-star request and hands the outcome to the searching activity's handler:
 * MATCH_FINISH carries the compare result, MATCH_ERROR reports an empty response. Both are sent
 * no sooner than 3 seconds after start.
 */
public class FaceStarManager extends FaceManager implements HttpRequest.OnResponseListener {
    public int mIntervcal;
    private long startTime;
    private FaceStarResponse faceStarResponse;
    public FaceStarManager(String picID, FaceRecognitionSearchingActivity faceRecognitionSearchingActivity, String picUrl) {
        super(faceRecognitionSearchingActivity, picID);
        this.mThumbUrl = picUrl;
    }
    
    @Override
    public void start() {
        isStop = false;
        // Start time read by onGetResponse to pad the total wait.
        startTime = System.currentTimeMillis();
        FaceStarRequest faceStarRequest = new FaceStarRequest(mPicID, mThumbUrl);
        faceStarRequest.execute(this);
    }
    
    @Override
    public void onGetResponse(HttpResponse resp) {
        // Responses that arrive after isStop is set are dropped.
        if(!isStop) {
            // the result is delivered no earlier than 3 seconds after the request started
            final int Intervcal = (int)(System.currentTimeMillis() - startTime);
            faceStarResponse = (FaceStarResponse) resp;
            if(null == faceStarResponse || null == faceStarResponse.faceStarCompare) {
                // In enter mode FROM_LOCAL the error is reported at once, on the response thread,
                // with no minimum delay.
                if(mFaceRecognitionSearchingActivity.mEnterMode == FaceRecognitionSearchingActivity.FROM_LOCAL) {
                    mFaceRecognitionSearchingActivity.findPicsError();
                } else {
                    // The wait runs on its own thread so the response callback is not blocked.
                    new Thread() {
                        public void run() {
                            try {
                                // Example: a response after 1200 ms sleeps 1800 ms; one after 3000
                                // ms or more is sent without sleeping.
                                if(3000 > Intervcal) {
                                    sleep(3000 - Intervcal);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(isStop) {
                                return;
                            }
                            mFaceRecognitionSearchingActivity.mHandler.sendEmptyMessage(FaceRecognitionSearchingActivity.MATCH_ERROR);
                        }
                    }.start();
                }
            } else {
                final FaceStarResponse response = faceStarResponse;
                new Thread() {
                    public void run() {
                        try {
                            if(3000 > Intervcal) {
                                sleep(3000 - Intervcal);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(isStop) {
                            return;
                        }
                        Message msg = new Message();
                        msg.what = FaceRecognitionSearchingActivity.MATCH_FINISH;
                        // The response captured when it arrived is used, not the shared field.
                        msg.obj = response.faceStarCompare;
                        mFaceRecognitionSearchingActivity.mHandler.sendMessage(msg);
                    }
                }.start();
            }
        }
    }
}
