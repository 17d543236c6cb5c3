/*
 * Stand-in for the Renren Connect Android SDK: a photo to publish and its caption.
 */
package com.renren.api.connect.android.photos;

import java.io.File;

public class PhotoUploadRequestParam {
    private File mFile;
    private String mCaption;

    public void setFile(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }

    public String getCaption() {
        return mCaption;
    }
}
