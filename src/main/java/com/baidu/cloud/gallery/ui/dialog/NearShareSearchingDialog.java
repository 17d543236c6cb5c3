package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.nearshare.NearShareViewManager;

/**
 * Shown while searching. Unlike the result dialogs it passes SHOW_CANCEL to the base dialog, and
 * either button cancels the share rather than resuming bump listening.
 */
public class NearShareSearchingDialog extends AlertDialogWithImage implements View.OnClickListener {
    NearShareViewManager mNearShareViewManager;

    public NearShareSearchingDialog(Context context, NearShareViewManager nearShareViewManager) {
        super(context, SHOW_CANCEL);
        mNearShareViewManager = nearShareViewManager;
        mTextTitle.setText(R.string.near_share_searching);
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
