/*
 * Stand-in for the Renren Connect Android SDK: a published photo.
 */
package com.renren.api.connect.android.photos;

public class PhotoUploadResponseBean {
    private final long mPid;
    private final long mAid;
    private final long mUid;
    private final String mCaption;

    public PhotoUploadResponseBean(long pid, long aid, long uid, String caption) {
        mPid = pid;
        mAid = aid;
        mUid = uid;
        mCaption = caption;
    }

    public long getPid() {
        return mPid;
    }

    public long getAid() {
        return mAid;
    }

    public long getUid() {
        return mUid;
    }

    public String getCaption() {
        return mCaption;
    }
}
