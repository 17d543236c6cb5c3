/*
 * Shows an error or result message for the face recognition search screen and sends the user's
 * answer back to that activity. The type given at construction is one of the activity's constants.
 * It is kept in mDialoType and read by every handler. The constructor uses it to choose the text
 * and whether Cancel is shown. onOKButtonClicked dismisses and then either retries an upload,
 * download or search for the three network error types or calls back() for the rest, and onKeyDown
 * maps the Back key onto the same two handlers. The two setter overrides attach those handlers to
 * mBtnOk and mBtnCancel.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.cloud.gallery.FaceRecognitionSearchingActivity;
import com.baidu.cloud.gallery.R;

public class FaceRecDialog extends AlertDialog{
	/**
	 * Must be non-null for every type the handlers act on, since it is dereferenced without a
	 * check.
	 */
	FaceRecognitionSearchingActivity mFaceRecognitionSearchingActivity;
	int mDialoType;
	public FaceRecDialog(Context context, int type,FaceRecognitionSearchingActivity faceRecognitionSearchingActivity) {
		super(context);
		this.mFaceRecognitionSearchingActivity=faceRecognitionSearchingActivity;
		this.mDialoType=type;
		// The description is styled before the branches; of the listed types, only SPACE_FULL
		// keeps it visible, as its sole text.
		mTextDescription.setTextColor(Color.rgb(108, 108, 108));
		mTextDescription.setTextSize(14.0f);
		// UPLOAD_ERROR, DOWNLOAD_ERROR and FIND_ERROR keep Cancel visible because they are the only
		// types onCancelButtonClicked acts on. Every other type shows a single OK button.
		if(mDialoType==FaceRecognitionSearchingActivity.UPLOAD_ERROR||
				mDialoType==FaceRecognitionSearchingActivity.DOWNLOAD_ERROR
				||mDialoType==FaceRecognitionSearchingActivity.FIND_ERROR
				){
			mTextTitle.setText(R.string.face_rec_searching_net_title);
			mTextDescription.setVisibility(View.GONE);
		}
		else if(mDialoType==FaceRecognitionSearchingActivity.FIND_ZERO)
		{
			mBtnCancel.setVisibility(View.GONE);
			mTextTitle.setText(R.string.face_rec_searching_zero_title);
			mTextDescription.setVisibility(View.GONE);
		}
		else if(mDialoType==FaceRecognitionSearchingActivity.CAN_NOT_FIND_LOCAL_PIC)
		{
			mBtnCancel.setVisibility(View.GONE);
			mTextTitle.setText(R.string.face_rec_searching_can_not_find_local_pic_title);
			mTextDescription.setVisibility(View.GONE);
		}
		else if(mDialoType==FaceRecognitionSearchingActivity.SDCARD_FULL){
			mBtnCancel.setVisibility(View.GONE);
			mTextTitle.setText(R.string.sdcard_full);
			mTextDescription.setVisibility(View.GONE);
		}
		else if(mDialoType==FaceRecognitionSearchingActivity.OTHER_ERROR){
			mBtnCancel.setVisibility(View.GONE);
			mTextTitle.setText(R.string.unknown_error);
			mTextDescription.setVisibility(View.GONE);
		}else if(mDialoType==FaceRecognitionSearchingActivity.FIND_FACE_STAR_MATCH_FAIL){
			mBtnCancel.setVisibility(View.GONE);
			mTextTitle.setText(R.string.face_star_match_fail);
			mTextDescription.setVisibility(View.GONE);
		}else if(mDialoType==FaceRecognitionSearchingActivity.SPACE_FULL){
			// SPACE_FULL reverses the pattern used above: the message goes in the description and
			// the title is hidden.
			mBtnCancel.setVisibility(View.GONE);
			mTextDescription.setText(R.string.space_is_full);
			mTextTitle.setVisibility(View.GONE);
		}
	}
	@Override
	public void setPositiveOnClickListenr() {
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onOKButtonClicked();
				
			}
		});
	}

	@Override
	public void setNegtiveOnClickListenr() {
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCancelButtonClicked();
				
			}
		});
	}

	public void onOKButtonClicked() {
		// Dismissal comes first in every case, so the activity call runs with the dialog already
		// closed, and a type matching no branch just closes it.
		dismiss();
		// The three network error types retry the failed step (uploadImage, downloadImgae,
		// startSearch); every other handled type leaves the screen through back().
		if(mDialoType==FaceRecognitionSearchingActivity.UPLOAD_ERROR){
			mFaceRecognitionSearchingActivity.uploadImage();
		}else if(mDialoType==FaceRecognitionSearchingActivity.DOWNLOAD_ERROR){
			mFaceRecognitionSearchingActivity.downloadImgae();
		}
		else if(mDialoType==FaceRecognitionSearchingActivity.FIND_ZERO){
			mFaceRecognitionSearchingActivity.back();
		}else if(mDialoType==FaceRecognitionSearchingActivity.OTHER_ERROR){
			mFaceRecognitionSearchingActivity.back();
		}
		else if(mDialoType==FaceRecognitionSearchingActivity.FIND_ERROR){
			mFaceRecognitionSearchingActivity.startSearch();
		}
		else if(mDialoType==FaceRecognitionSearchingActivity.CAN_NOT_FIND_LOCAL_PIC||mDialoType==FaceRecognitionSearchingActivity.SDCARD_FULL){
			mFaceRecognitionSearchingActivity.back();
		}else if(mDialoType==FaceRecognitionSearchingActivity.FIND_FACE_STAR_MATCH_FAIL){
			mFaceRecognitionSearchingActivity.back();
		}else if(mDialoType==FaceRecognitionSearchingActivity.SPACE_FULL){
			mFaceRecognitionSearchingActivity.back();
		}
	}

	/**
	 * Only UPLOAD_ERROR, DOWNLOAD_ERROR and FIND_ERROR react. For any other type, Cancel and Back
	 * do nothing here.
	 */
	public void onCancelButtonClicked() {
		if(mDialoType==FaceRecognitionSearchingActivity.UPLOAD_ERROR){
			dismiss();
			mFaceRecognitionSearchingActivity.back();
		}else if(mDialoType==FaceRecognitionSearchingActivity.DOWNLOAD_ERROR){
			dismiss();
			mFaceRecognitionSearchingActivity.back();
		}else if(mDialoType==FaceRecognitionSearchingActivity.FIND_ERROR){
			dismiss();
			mFaceRecognitionSearchingActivity.back();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// FIND_ZERO has no Cancel button, so Back takes the OK path and leaves through back(). The
		// key is still passed on to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// For SDCARD_FULL and the other one-button types, onCancelButtonClicked does nothing,
			// so whether Back closes the dialog is left to the superclass call below.
			if(mDialoType!=FaceRecognitionSearchingActivity.FIND_ZERO){
				onCancelButtonClicked();
			}else{
				onOKButtonClicked();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
