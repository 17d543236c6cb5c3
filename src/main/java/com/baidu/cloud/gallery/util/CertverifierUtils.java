/*
 * Shows a non-cancelable alert with a single button about the failed certificate check, and does
 * nothing if the activity is already finishing. The button's listener closes the dialog through a
 * one-element array that is filled in after the dialog is built.
 */
package com.baidu.cloud.gallery.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.ui.dialog.AlertDialogWithSingleButton;

/**
 * Tells the user that the app's signature certificate did not pass the check.
 */
public class CertverifierUtils {

    public static void popupAlertDialog(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        // The listener is created before the dialog exists, so it reads the dialog from this
        // array, which is set below before show() can deliver any click.
        final Dialog[] shown = new Dialog[1];
        AlertDialogWithSingleButton dialog = new AlertDialogWithSingleButton(activity,
                R.string.cert_verify_fail_title, R.string.cert_verify_fail_desc,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shown[0].dismiss();
                    }
                });
        shown[0] = dialog;
        dialog.setCancelable(false);
        dialog.show();
    }
}
