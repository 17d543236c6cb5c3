/*
 * Plain holder for one face recognition reply, whose mAskAgain and mInterval drive
 * FaceRecManeger's polling.
 */
package com.baidu.cloud.gallery;

public class FaceRecResult {

    public int mErrorCode;
    public String mErrorMsg;
    public int mAskAgain;
    public String mPics;
    public int mInterval;
    
}
