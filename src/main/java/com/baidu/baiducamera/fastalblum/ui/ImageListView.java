/*
 * A ListView that, on API level 9 or later, turns off overscroll effects in each of its
 * constructors; measuring is passed straight to ListView.
 */
package com.baidu.baiducamera.fastalblum.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ImageListView extends ListView {

	public ImageListView(Context context) {
		super(context);
		setImageListViewOverScrollMode();
	}

	public ImageListView(Context context,final AttributeSet attrs){
		super(context,attrs);
		setImageListViewOverScrollMode();
	}
	
	public ImageListView(Context context, final AttributeSet attr, int defStyle) {
		super(context,attr,defStyle);
		setImageListViewOverScrollMode();
	}
	@SuppressLint("NewApi")
	private void setImageListViewOverScrollMode()
	{
		// Build.VERSION.SDK is the API level as a string; setOverScrollMode exists only from
		// GINGERBREAD (level 9), hence this check and the lint suppression.
		if(Integer.parseInt(Build.VERSION.SDK)>=Build.VERSION_CODES.GINGERBREAD)
			this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec,int heightMesureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMesureSpec);
	}

}
