/*
 * Abstract warning dialog base that paints the inherited OK button red when constructed.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;

import com.baidu.cloud.gallery.R;

public abstract class WarningDialog extends AlertDialog {

	public WarningDialog(Context context) {
		super(context);
		mBtnOk.setBackgroundResource(R.drawable.uq_red_m);
	}
}
