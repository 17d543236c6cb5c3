/*
 * Shows a send-success notice with a title and no description, and returns the near-share manager
 * to bump listening when it closes. Both button callbacks of the base dialog call startListenBump
 * and then dismiss, so either button ends the same way.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.nearshare.NearShareViewManager;

public class NearShareSendSuccessDialog extends AlertDialogWithImage implements View.OnClickListener {
    NearShareViewManager mNearShareViewManager;

    public NearShareSendSuccessDialog(Context context, NearShareViewManager nearShareViewManager) {
        super(context, SHOW_OK);
        mNearShareViewManager = nearShareViewManager;
        mTextTitle.setText(R.string.near_share_send_success);
        mTextDescription.setVisibility(View.GONE);

    }

    @Override
    public void onCancelButtonClicked() {
        mNearShareViewManager.startListenBump();
        dismiss();
    }

    @Override
    public void onOKButtonClicked() {
        mNearShareViewManager.startListenBump();
        dismiss();
    }

}
