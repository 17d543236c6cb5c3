/*
 * Notice built on AlertDialogWithTwoImage in SHOW_OK mode that sets no text of its own. Both
 * button callbacks ask NearShareViewManager to reopen detection and then dismiss, so closing it
 * either way restarts detection.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.nearshare.NearShareViewManager;

public class NearShareNotOpenDialog extends AlertDialogWithTwoImage implements View.OnClickListener {
    NearShareViewManager mNearShareViewManager;
    
    public NearShareNotOpenDialog(Context context, NearShareViewManager nearShareViewManager) {
        super(context, SHOW_OK);
        mNearShareViewManager = nearShareViewManager;
    }

    @Override
    public void onCancelButtonClicked() {
        mNearShareViewManager.reopenDetect();
        dismiss();
    }

    @Override
    public void onOKButtonClicked() {
        mNearShareViewManager.reopenDetect();
        dismiss();
    }

}
