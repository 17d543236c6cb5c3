/*
 * Stand-in for the Renren Connect Android SDK: API calls off the calling thread. A photo and its
 * caption go to Renren's photos.upload (api.renren.com, the server replacement), which keeps them
 * for the session's account or answers an error. Listeners are called on a background thread.
 */
package com.renren.api.connect.android;

import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.photos.PhotoUploadRequestParam;
import com.renren.api.connect.android.photos.PhotoUploadResponseBean;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

public class AsyncRenren {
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
                    try {
                        String caption = param.getCaption() == null ? "" : param.getCaption();
                        JSONObject o = mRenren.rest(mRenren.getAccessToken(), Files.readAllBytes(file.toPath()),
                                "method", "photos.upload", "caption", caption);
                        if (o.has("error_code")) {
                            listener.onRenrenError(new RenrenError(o.optString("error_msg")));
                        } else {
                            listener.onComplete(new PhotoUploadResponseBean(o.getLong("pid"), o.getLong("aid"),
                                    mRenren.getCurrentUid(), o.optString("caption")));
                        }
                    } catch (Exception e) {
                        listener.onFault(e);
                    }
                }
            }
        }.start();
    }
}
