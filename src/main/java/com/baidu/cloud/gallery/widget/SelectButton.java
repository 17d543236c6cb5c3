/*
 * A Button that switches its text color and background between a selected and an unselected look.
 * The values are read once from SelectButton XML attributes and applied by setSelectState.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.baidu.cloud.gallery.R;

public class SelectButton  extends Button {

	private int mTextColorSelected;
	private int mTextColorUnselected;
	private int mBackgroundSelected;
	private int mBackgroundUnselected;
	
	public boolean isSelected;

	public SelectButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.SelectButton);
		mTextColorSelected = attrsArray.getColor(3, Color.WHITE);
		mTextColorUnselected = attrsArray.getColor(4, Color.GRAY);
		// A missing background attribute yields -1, which setSelectState treats as clearing the
		// background.
		mBackgroundSelected = attrsArray.getResourceId(1, -1);
		mBackgroundUnselected = attrsArray.getResourceId(2, -1);
		// Defaults to selected when the attribute is absent, and the constructor applies this
		// state at once.
		isSelected = attrsArray.getBoolean(0, true);
		attrsArray.recycle();
		setSelectState(isSelected);
	}
	


	public void setSelectState(boolean isSelect) {
		isSelected = isSelect;
		if (isSelected) {
			setTextColor(mTextColorSelected);
			if (mBackgroundSelected == -1) {
				setBackgroundDrawable(null);
			} else {
				setBackgroundResource(mBackgroundSelected);
			}
		} else {
			setTextColor(mTextColorUnselected);
			if (mBackgroundUnselected == -1) {
				setBackgroundDrawable(null);
			} else {
				setBackgroundResource(mBackgroundUnselected);
			}
		}
		invalidate();
	}



}
