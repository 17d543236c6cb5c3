/*
 * Shows the try-again notice with the third detail string as its description, under the same title
 * as the other try-again dialogs. OK and cancel are handled identically: the manager resumes bump
 * listening first, then the dialog dismisses itself.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.nearshare.NearShareViewManager;

public class NearShareTryAgainDialog3 extends AlertDialogWithImage implements View.OnClickListener {
    NearShareViewManager mNearShareViewManager;

    public NearShareTryAgainDialog3(Context context, NearShareViewManager nearShareViewManager) {
        super(context, SHOW_OK);
        mNearShareViewManager = nearShareViewManager;
        mTextTitle.setText(R.string.near_share_try_again);
        mTextDescription.setText(R.string.near_share_try_again_detail_3);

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
