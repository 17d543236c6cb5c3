package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.cloud.gallery.FaceRecognitionSearchingActivity;
import com.baidu.cloud.gallery.R;

/**
 * Alert dialog for the face-search flow. The int type picks the title, which buttons show, and
 * which activity call OK and Cancel make.
 */
public class FaceRecDialog extends AlertDialog{
	FaceRecognitionSearchingActivity mFaceRecognitionSearchingActivity;
	int mDialoType;
	public FaceRecDialog(Context context, int type,FaceRecognitionSearchingActivity faceRecognitionSearchingActivity) {
		super(context);
		this.mFaceRecognitionSearchingActivity=faceRecognitionSearchingActivity;
		this.mDialoType=type;
		mTextDescription.setTextColor(Color.rgb(108, 108, 108));
		mTextDescription.setTextSize(14.0f);
		// Types 1, 2 and 4 keep Cancel visible because they are the only types
		// onCancelButtonClicked acts on. Every other type shows a single OK button.
		if(mDialoType==1||
				mDialoType==2
				||mDialoType==4
				){
			mTextTitle.setText(R.string.face_rec_searching_net_title);
			mTextDescription.setVisibility(View.GONE);
		}
		else if(mDialoType==3)
		{
			mBtnCancel.setVisibility(View.GONE);
			mTextTitle.setText(R.string.face_rec_searching_zero_title);
			mTextDescription.setVisibility(View.GONE);
		}
		else if(mDialoType==6)
		{
			mBtnCancel.setVisibility(View.GONE);
			mTextTitle.setText(R.string.face_rec_searching_can_not_find_local_pic_title);
			mTextDescription.setVisibility(View.GONE);
		}
		else if(mDialoType==6){
			mBtnCancel.setVisibility(View.GONE);
			mTextTitle.setText(R.string.sdcard_full);
			mTextDescription.setVisibility(View.GONE);
		}
		else if(mDialoType==5){
			mBtnCancel.setVisibility(View.GONE);
			mTextTitle.setText(R.string.unknown_error);
			mTextDescription.setVisibility(View.GONE);
		}else if(mDialoType==7){
			mBtnCancel.setVisibility(View.GONE);
			mTextTitle.setText(R.string.face_star_match_fail);
			mTextDescription.setVisibility(View.GONE);
		}else if(mDialoType==8){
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
		// The dialog is dismissed before the activity call, so back() or a new search runs with it
		// already closed. Unlisted types only close.
		dismiss();
		if(mDialoType==1){
			mFaceRecognitionSearchingActivity.uploadImage();
		}else if(mDialoType==2){
			mFaceRecognitionSearchingActivity.downloadImgae();
		}
		else if(mDialoType==3){
			mFaceRecognitionSearchingActivity.back();
		}else if(mDialoType==5){
			mFaceRecognitionSearchingActivity.back();
		}
		else if(mDialoType==4){
			mFaceRecognitionSearchingActivity.startSearch();
		}
		else if(mDialoType==6||mDialoType==6){
			mFaceRecognitionSearchingActivity.back();
		}else if(mDialoType==7){
			mFaceRecognitionSearchingActivity.back();
		}else if(mDialoType==8){
			mFaceRecognitionSearchingActivity.back();
		}
	}

	/**
	 * Only types 1, 2 and 4 react. For any other type, Cancel and Back do nothing here.
	 */
	public void onCancelButtonClicked() {
		if(mDialoType==1){
			dismiss();
			mFaceRecognitionSearchingActivity.back();
		}else if(mDialoType==2){
			dismiss();
			mFaceRecognitionSearchingActivity.back();
		}else if(mDialoType==4){
			dismiss();
			mFaceRecognitionSearchingActivity.back();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Type 3 has no Cancel button, so Back takes the OK path and leaves through back(). The
		// key is still passed on to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(mDialoType!=3){
				onCancelButtonClicked();
			}else{
				onOKButtonClicked();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
