/*
 * Confirmation dialog on top of WarningDialog, titled with cancel_delete. It forwards OK to
 * onConfirm and cancel to onCancel of the listener passed in, and dismisses after either.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;

public class CancelDeletePhotoDialog extends WarningDialog {

    /**
     * Must not be null, because both buttons call it without a check.
     */
    private onConfirmListener monConfirmListener;

    public interface onConfirmListener {
        void onConfirm();

        void onCancel();
    }

    public CancelDeletePhotoDialog(Context context,
            onConfirmListener onConfirmListener) {
        super(context);
        mTextTitle.setText(R.string.cancel_delete);
        monConfirmListener = onConfirmListener;
    }

    @Override
    public void setPositiveOnClickListenr() {
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it still sees the dialog showing.
                monConfirmListener.onConfirm();
                dismiss();
            }
        });
    }

    @Override
    public void setNegtiveOnClickListenr() {
        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                monConfirmListener.onCancel();
                dismiss();
            }
        });
    }
}
