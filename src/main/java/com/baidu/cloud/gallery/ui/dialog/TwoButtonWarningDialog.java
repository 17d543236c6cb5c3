/*
 * A fluent two-button confirmation dialog built on WarningDialog: callers chain setters for the
 * title, message, button labels and colour scheme, and each setter returns the same instance.
 * Button labels are applied at once, while the DialogInterface listeners go into fields that the
 * overridden click hooks read only when a button is pressed, so a listener can be set before or
 * after the hooks are wired. Each press reports BUTTON_POSITIVE or BUTTON_NEGATIVE and then
 * dismisses the dialog.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.baidu.cloud.gallery.R;

public class TwoButtonWarningDialog extends WarningDialog {

	private DialogInterface.OnClickListener mPosListener;
	private DialogInterface.OnClickListener mNegListener;

	public TwoButtonWarningDialog(Context context) {
		super(context);
		// The description stays hidden until one of the setMessage overloads supplies text and
		// makes it visible, so a title-only dialog shows no empty message area.
		mTextDescription.setVisibility(View.GONE);
		// This runs after the superclass constructor, so the blue style replaces the red
		// background WarningDialog gave the OK button; setImportant and setGray can replace it
		// again later.
		mBtnOk.setBackgroundResource(R.drawable.uq_blue_m);
		mBtnOk.setTextColor(context.getResources().getColor(R.color.white));
	}

	@Override
	public void setPositiveOnClickListenr() {
		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPosListener != null) {
					mPosListener.onClick(TwoButtonWarningDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
				// The dialog is dismissed even when no listener was registered, so a press always
				// closes it.
				dismiss();
			}
		});
	}

	@Override
	public void setNegtiveOnClickListenr() {
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mNegListener != null) {
					mNegListener.onClick(TwoButtonWarningDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
				dismiss();
			}
		});
	}

	public TwoButtonWarningDialog setMessage(int rid) {
		mTextDescription.setText(rid);
		mTextDescription.setVisibility(View.VISIBLE);
		return this;
	}

	public TwoButtonWarningDialog setTitleText(int rid) {
		mTextTitle.setText(rid);
		return this;
	}

	public TwoButtonWarningDialog setMessage(String text) {
		mTextDescription.setText(text);
		mTextDescription.setVisibility(View.VISIBLE);
		return this;
	}

	public TwoButtonWarningDialog setTitleText(String text) {
		mTextTitle.setText(text);
		return this;
	}

	public TwoButtonWarningDialog setImportant() {
		mBtnOk.setBackgroundResource(R.drawable.uq_red_);
		mBtnOk.setTextColor(getContext().getResources().getColor(R.color.white));
		return this;
	}
	
	public TwoButtonWarningDialog setGray(){
		mBtnOk.setBackgroundResource(R.drawable.dialog_gray_btn_bg);
		mBtnOk.setTextColor(getContext().getResources().getColor(R.color.text_common_color));
		return this;
	}
	
	public TwoButtonWarningDialog setPositiveButton(int rid, DialogInterface.OnClickListener l) {
		mBtnOk.setText(rid);
		mPosListener = l;
		return this;
	}

	public TwoButtonWarningDialog setNegativeButton(int rid, DialogInterface.OnClickListener l) {
		mBtnCancel.setText(rid);
		mNegListener = l;
		return this;
	}
	
	public TwoButtonWarningDialog setAlignLeft(){
		mTextDescription.setGravity(Gravity.LEFT);
		return this;
	}

}
