package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.nearshare.NearShareViewManager;

/**
 * Shown when receiving fails. It passes SHOW_OK to the base dialog, like the other result dialogs
 * here, and hides the description so only the title shows.
 */
public class NearShareReceiveErrorDialog extends AlertDialogWithImage implements View.OnClickListener {
    NearShareViewManager mNearShareViewManager;

    public NearShareReceiveErrorDialog(Context context, NearShareViewManager nearShareViewManager) {
        super(context, SHOW_OK);
        mNearShareViewManager = nearShareViewManager;
        mTextTitle.setText(R.string.near_share_receive_error);
        mTextDescription.setVisibility(View.GONE);

    }

    /**
     * Both buttons do the same thing: resume bump listening, then close.
     */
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
