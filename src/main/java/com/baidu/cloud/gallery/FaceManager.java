/*
 * Base for face-search workers tied to one picture ID and to the activity that shows the results.
 * Subclasses implement start, while stop sets isStop, which subclass callbacks and threads read
 * before acting.
 */
package com.baidu.cloud.gallery;

public abstract class FaceManager {
    public static final int SPACE_NOT_ENOUGH = 1009;
    protected String mPicID;
    protected String mThumbUrl;
    protected FaceRecognitionSearchingActivity mFaceRecognitionSearchingActivity;

    public FaceManager(FaceRecognitionSearchingActivity faceRecognitionSearchingActivity,
            String picID) {
        this.mFaceRecognitionSearchingActivity = faceRecognitionSearchingActivity;
        this.mPicID = picID;
    }

    /**
     * Set by stop and cleared again by a subclass's start.
     */
    public boolean isStop = false;

    public abstract void start();

    public void stop() {
        isStop = true;
    }

}
