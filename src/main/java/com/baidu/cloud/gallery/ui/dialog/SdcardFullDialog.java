package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;

/**
 * Tells the user the SD card is full; the button only closes it.
 */
public class SdcardFullDialog extends AlertDialogWithSingleButton {

    public SdcardFullDialog(Context context) {
        super(context, R.string.sdcard_full, R.string.sdcard_full_text, null);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
