/*
 * Notice shown while a near-share connection is being made, using the SHOW_CANCEL mode with the
 * description hidden. Both button callbacks ask NearShareViewManager to cancel the share and then
 * dismiss, so closing the notice either way abandons the connection.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.nearshare.NearShareViewManager;

public class NearShareConnectingDialog extends AlertDialogWithImage implements View.OnClickListener {
    NearShareViewManager mNearShareViewManager;
    
    public NearShareConnectingDialog(Context context, NearShareViewManager nearShareViewManager) {
        super(context, SHOW_CANCEL);
        mNearShareViewManager = nearShareViewManager;
        mTextTitle.setText(R.string.near_share_connecting);
        mTextDescription.setVisibility(View.GONE);
    }

    @Override
    public void onCancelButtonClicked() {
        mNearShareViewManager.cancelShare();
        dismiss();
    }

    @Override
    public void onOKButtonClicked() {
        mNearShareViewManager.cancelShare();
        dismiss();
    }
}
