/*
 * Low-memory notice in SHOW_OK mode, titled with the near-share memory error text and with the
 * description hidden. Either button callback restarts bump listening through NearShareViewManager
 * and then dismisses, so the user returns to waiting for a bump.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.nearshare.NearShareViewManager;

public class NearShareMemoryErrorDialog extends AlertDialogWithImage implements View.OnClickListener {
    NearShareViewManager mNearShareViewManager;

    public NearShareMemoryErrorDialog(Context context, NearShareViewManager nearShareViewManager) {
        super(context, SHOW_OK);
        mNearShareViewManager = nearShareViewManager;
        mTextTitle.setText(R.string.near_share_memory_error);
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
