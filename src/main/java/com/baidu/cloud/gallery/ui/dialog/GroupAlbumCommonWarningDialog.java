/*
 * A warning dialog with a caller-supplied title; OK dismisses and, if a listener is set, reports
 * onFinished(-1, null, null), while Cancel only dismisses.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

public class GroupAlbumCommonWarningDialog extends WarningDialog {

	public GroupAlbumCommonWarningDialog(Context context,int title,AlertDialog.OnFinishListenr l) {
		super(context);
		// The OK handler reads mListener when clicked, so setting it after super() still takes
		// effect.
		this.mListener=l;
		mTextTitle.setText(title);
	}

	@Override
	public void setPositiveOnClickListenr() {
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if(mListener!=null)
				{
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
	
	public void setPositiveText(String text) {
		mBtnOk.setText(text);
	}

}
