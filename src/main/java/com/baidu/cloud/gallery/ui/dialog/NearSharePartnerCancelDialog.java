/*
 * Notice in SHOW_OK mode telling the user the partner cancelled, with a try-again title and a
 * partner-cancel description. Both button callbacks restart bump listening through
 * NearShareViewManager before dismissing, so the user can start a new match.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.nearshare.NearShareViewManager;

public class NearSharePartnerCancelDialog extends AlertDialogWithImage implements View.OnClickListener {
    NearShareViewManager mNearShareViewManager;

    public NearSharePartnerCancelDialog(Context context, NearShareViewManager nearShareViewManager) {
        super(context, SHOW_OK);
        mNearShareViewManager = nearShareViewManager;
        mTextTitle.setText(R.string.near_share_try_again);
        mTextDescription.setText(R.string.near_share_partner_cancel);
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
