/*
 * Builds a standard alert with a title, a message and one confirm button that calls the given
 * listener.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.cloud.gallery.R;

public class CommonConfirmDialog extends android.app.AlertDialog.Builder {

	public CommonConfirmDialog(Context context, String title, String text, final onComfirmClickListener l) {
		super(context);
		setTitle(title);
		setMessage(text);
		setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// l is called without a null check, so callers must pass a listener.
				l.onConfirm();
			}
		});

	}

	public Dialog getInstance() {
		// Each call creates a new Dialog from the builder's current settings.
		return create();
	}

	public interface onComfirmClickListener {
		void onConfirm();
	}


}
