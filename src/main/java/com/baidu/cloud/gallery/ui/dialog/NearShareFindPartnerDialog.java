/*
 * Match prompt in SHOW_BOTH mode that shows the partner name from NearShareViewManager as the
 * title and uses a custom OK label, with the image hidden. OK confirms the match. Cancel rejects
 * it and then restarts bump listening; that order ends the pending match before a new bump can be
 * detected.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.nearshare.NearShareViewManager;

public class NearShareFindPartnerDialog extends AlertDialogWithImage implements View.OnClickListener {
    NearShareViewManager mNearShareViewManager;
    
    public NearShareFindPartnerDialog(Context context, NearShareViewManager nearShareViewManager) {
        super(context, SHOW_BOTH);
        mNearShareViewManager = nearShareViewManager;
        mTextTitle.setText(mNearShareViewManager.getUserName());
        mImageView.setVisibility(View.GONE);
        mTextDescription.setText(R.string.near_share_find_partner);
        mBtnOK.setText(R.string.near_share_find_partner_ok);
    }

    @Override
    public void onCancelButtonClicked() {
        // cancelMatch runs before startListenBump so the old match is closed before listening
        // resumes.
        mNearShareViewManager.cancelMatch();
        mNearShareViewManager.startListenBump();
        dismiss();
    }

    @Override
    public void onOKButtonClicked() {
        mNearShareViewManager.confirmMatch();
        dismiss();
    }
}
