/*
 * Shows a title-only notice: the base dialog's description, cancel button and image are all
 * hidden, leaving OK as the one visible control. The cancel callback is kept identical to the OK
 * one, so whichever the base dialog invokes, the manager resumes bump listening before the dialog
 * dismisses.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.nearshare.NearShareViewManager;

public class NearShareZeroDialog extends AlertDialogWithImage implements View.OnClickListener {
    NearShareViewManager mNearShareViewManager;

    public NearShareZeroDialog(Context context, NearShareViewManager nearShareViewManager) {
        super(context, SHOW_OK);
        mNearShareViewManager = nearShareViewManager;
        mTextDescription.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.GONE);
        mImageView.setVisibility(View.GONE);
        mTextTitle.setText(R.string.near_share_zero);

    }

    @Override
    public void onCancelButtonClicked() {
        // restart listening bump and dismiss the dialog
        mNearShareViewManager.startListenBump();
        dismiss();
    }

    @Override
    public void onOKButtonClicked() {
        // restart listening bump and dismiss the dialog
        mNearShareViewManager.startListenBump();
        dismiss();
    }

}
