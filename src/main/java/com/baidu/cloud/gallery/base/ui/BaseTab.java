package com.baidu.cloud.gallery.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.baidu.cloud.gallery.widget.TopBar;

/**
 * Row of tabs; the subclass inflates the tabs and calls mOnTabClickListener when one is chosen.
 */
public abstract class BaseTab extends LinearLayout {

	protected TopBar.OnTabClickListener mOnTabClickListener;

	public BaseTab(Context context) {
		super(context);
	}

	public BaseTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTabClickListener(TopBar.OnTabClickListener listener) {
		mOnTabClickListener = listener;
	}
}
