/*
 * A one-button image dialog showing the no-match message with the description hidden; OK and
 * Cancel both only dismiss it, notifying nobody.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;

public class FaceStarNoMatchDialog extends  AlertDialogWithImage{

	public FaceStarNoMatchDialog(Context context) {
		super(context, SHOW_OK);
		mTextTitle.setText(R.string.face_star_no_match);
		mTextDescription.setVisibility(View.GONE);
	}

	@Override
	public void onCancelButtonClicked() {
		dismiss();
		
	}

	@Override
	public void onOKButtonClicked() {
		dismiss();
	}

}
