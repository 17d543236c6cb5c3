/*
 * Base for screens with a title bar of one text view and two buttons. setupViews finds these views
 * and routes their clicks through onClick to the onLeftBtnClick and onRightBtnClick hooks, which
 * are empty here. Each setter skips a view that is still null, so calling one before setupViews,
 * or in a layout without these views, changes nothing.
 */
package com.baidu.sapi2.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.cloud.gallery.BaseActivity;
import com.baidu.cloud.gallery.R;

public abstract class TitleActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "sapi";
	protected TextView mTitle;
	protected Button mLeftBtn;
	protected Button mRightBtn;

	protected void setupViews() {
		mTitle = (TextView) findViewById(R.id.title);
		mLeftBtn = (Button) findViewById(R.id.title_btn_left);
		mRightBtn = (Button) findViewById(R.id.title_btn_right);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
	}

	protected void onLeftBtnClick() {
	}
	
	protected void onRightBtnClick() {
	}
	
	@Override
	public void onClick(View view) {
		// Views are compared by identity; clicks from any other view that uses this listener are
		// ignored.
		if (view == mLeftBtn)
			onLeftBtnClick();
		else if (view == mRightBtn)
			onRightBtnClick();
	}
	
	public void setTitleText(String text) {
		if (mTitle != null)
			mTitle.setText(text);
	}

	public void setBtnVisibility(int leftVisibility, int rightVisibility) {
		if (mLeftBtn != null)
			mLeftBtn.setVisibility(leftVisibility);
		if (mRightBtn != null)
			mRightBtn.setVisibility(rightVisibility);
	}
	
	public void setBtnText(int leftId, int rightId) {
		if (mLeftBtn != null)
			mLeftBtn.setText(leftId);
		if (mRightBtn != null)
			mRightBtn.setText(rightId);
	}
	
	public void setTitleText(int resId) {
		if (mTitle != null)
			mTitle.setText(resId);
	}
}
