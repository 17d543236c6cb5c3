/*
 * Asks the user to confirm clearing an image description, reusing the warning dialog layout with
 * only its title changed.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;

public class ClearImageDescPhotoDialog extends WarningDialog {
	public ClearImageDescPhotoDialog(Context context, OnFinishListenr l) {
		super(context);
		mListener = l;
		mTextTitle.setText(R.string.image_desc_del_edit_desc);
	}

	@Override
	public void setPositiveOnClickListenr() {
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				if (mListener != null) {
					// The code -1 with no message or data is the only result this dialog sends;
					// cancel dismisses without calling the listener.
					mListener.onFinished(-1, null, null);
				}
			}
		});
	}

	@Override
	public void setNegtiveOnClickListenr() {
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
