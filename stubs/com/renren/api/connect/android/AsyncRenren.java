/*
 * Stand-in for the Renren Connect Android SDK: API calls off the calling thread. There is no
 * Renren to publish to: a photo is accepted when the session is valid and the file can be read,
 * and is given an id of its own. Listeners are called on a background thread.
 */
package com.renren.api.connect.android;

import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.photos.PhotoUploadRequestParam;
import com.renren.api.connect.android.photos.PhotoUploadResponseBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.atomic.AtomicLong;

public class AsyncRenren {
    /** Photos go to the user's default upload album. */
    private static final long UPLOAD_ALBUM = 1;
    private static final AtomicLong sNextPid = new AtomicLong(System.currentTimeMillis());

    private final Renren mRenren;

    public AsyncRenren(Renren renren) {
        mRenren = renren;
    }

    public void publishPhoto(final PhotoUploadRequestParam param,
            final AbstractRequestListener<PhotoUploadResponseBean> listener) {
        new Thread("renren-publish") {
            @Override
            public void run() {
                File file = param.getFile();
                if (!mRenren.isAccessTokenValid()) {
                    listener.onRenrenError(new RenrenError("not signed in"));
                } else if (file == null || !file.canRead()) {
                    listener.onFault(new FileNotFoundException(String.valueOf(file)));
                } else {
                    String caption = param.getCaption() == null ? "" : param.getCaption();
                    listener.onComplete(new PhotoUploadResponseBean(sNextPid.incrementAndGet(), UPLOAD_ALBUM,
                            mRenren.getCurrentUid(), caption));
                }
            }
        }.start();
    }
}
