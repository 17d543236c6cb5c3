package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.UserInfo;

/**
 * Tells the user that Wi-Fi was lost and the upload paused. "I know" closes it and records the
 * reminder, so the main screen does not show it again.
 */
public class IKnowDialog extends AlertDialogWithSingleButton {

    public IKnowDialog(final Context context) {
        super(context, context.getString(R.string.wifi_disconnected_tip), "", null);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo.saveWifiRemined(context, true);
                dismiss();
            }
        });
    }
}
