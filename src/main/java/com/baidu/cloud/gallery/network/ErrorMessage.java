package com.baidu.cloud.gallery.network;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.app.App;

/**
 * Reason shown to the user when an upload fails with the given error code.
 */
public class ErrorMessage {

    public static String getErrorMessage(int errCode) {
        int resId;
        switch (errCode) {
        case 1000:
            resId = R.string.network_error;
            break;
        case 309:
            resId = R.string.space_is_full;
            break;
        case 302:
            resId = R.string.err_pic_not_exsit;
            break;
        default:
            resId = R.string.unknown_error;
            break;
        }
        return App.getInstance().getString(resId);
    }
}
