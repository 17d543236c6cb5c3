package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.baidu.cloud.gallery.R;

/**
 * Asks whether to stop the upload. OK calls the listener, Cancel only closes. Callers may replace
 * the title and message before showing.
 */
public class StopUploadAlertDialog extends android.app.AlertDialog.Builder {

    public interface onConfirmListener {
        void onConfirmClick();
    }

    /**
     * The listener must not be null, since OK calls it without a check.
     */
    public StopUploadAlertDialog(Context context, final onConfirmListener listener) {
        super(context);
        setMessage(R.string.stop_upload_confirm);
        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirmClick();
            }
        });
        setNegativeButton(R.string.cancel, null);
    }
}
