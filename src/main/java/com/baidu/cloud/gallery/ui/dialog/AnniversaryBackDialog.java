/*
 * Confirmation prompt built on WarningDialog, with its OK button relabelled using the
 * anniversary_giveup string. OK dismisses and reports onFinished(-1, null, null) to the listener,
 * while cancel only dismisses and gives no callback.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;

public class AnniversaryBackDialog extends WarningDialog {

    public AnniversaryBackDialog(Context context, int titleId,
            OnFinishListenr listener) {
        super(context);
        mListener = listener;
        mTextTitle.setText(titleId);
        mBtnOk.setText(R.string.anniversary_giveup);
    }

    @Override
    public void setPositiveOnClickListenr() {
        mBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                // The listener is read when the button is clicked, and a null listener just skips
                // the report after dismissing.
                if (mListener != null) {
                    mListener.onFinished(-1, null, null);
                }
            }
        });
    }

    @Override
    public void setNegtiveOnClickListenr() {
        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
