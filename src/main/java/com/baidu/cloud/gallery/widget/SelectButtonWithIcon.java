/*
 * A horizontal tab with an icon and a title, inflated from select_button_with_icon. It reads the
 * SelectButton attribute set and adds a title resource and two icons. setSelectState changes the
 * title color, the layout's background and the icon together, so all three always show the same
 * state. The constructor applies the state at once, defaulting to selected.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;

public class SelectButtonWithIcon extends LinearLayout{

	private int mTextColorSelected;
	private int mTextColorUnselected;
	private int mBackgroundSelected;
	private int mBackgroundUnselected;
	private int mTabTextTitle;
	private int mSelectedIcon;
	private int mUnselectedIcon;
	
	private ImageView icon;
	private TextView titleTv;

	
	
	
	public boolean isSelected;

	public SelectButtonWithIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		// Inflating into this attaches the children directly to this LinearLayout, and icon and
		// titleTv must be found before setSelectState runs.
		View v = LayoutInflater.from(context).inflate(R.layout.select_button_with_icon, this);
		icon = (ImageView)v.findViewById(R.id.select_button_icon);
		titleTv = (TextView)v.findViewById(R.id.select_button_text);
		

		// Uses the same styleable as SelectButton, with indices 0 to 4 in the same roles, plus 5
		// to 7 for the title and the two icons.
		TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.SelectButton);
		mTextColorSelected = attrsArray.getColor(3, Color.WHITE);
		mTextColorUnselected = attrsArray.getColor(4, Color.GRAY);
		mBackgroundSelected = attrsArray.getResourceId(1, -1);
		mBackgroundUnselected = attrsArray.getResourceId(2, -1);
		// -1 when the attribute is absent, and the title is then left empty.
		mTabTextTitle = attrsArray.getResourceId(5, -1);
		mSelectedIcon = attrsArray.getResourceId(6, -1);
		mUnselectedIcon = attrsArray.getResourceId(7, -1);
		
		isSelected = attrsArray.getBoolean(0, true);
		attrsArray.recycle();
		setSelectState(isSelected);
		if (mTabTextTitle != -1) {
			titleTv.setText(mTabTextTitle);
		}
	}
	


	public void setSelectState(boolean isSelect) {
		isSelected = isSelect;
		if (isSelected) {
			titleTv.setTextColor(mTextColorSelected);
			if (mBackgroundSelected == -1) {
				// The background is set on the whole layout, not on the text, so the icon sits on
				// it too.
				setBackgroundDrawable(null);
			} else {
				setBackgroundResource(mBackgroundSelected);
			}
			if(mSelectedIcon == -1)
				icon.setImageResource(-1);
			else
				icon.setImageResource(mSelectedIcon);
		} else {
			titleTv.setTextColor(mTextColorUnselected);
			if (mBackgroundUnselected == -1) {
				setBackgroundDrawable(null);
			} else {
				setBackgroundResource(mBackgroundUnselected);
			}
			if(mUnselectedIcon == -1)
				icon.setImageResource(-1);
			else
				icon.setImageResource(mUnselectedIcon);
		}
		invalidate();
	}



}
