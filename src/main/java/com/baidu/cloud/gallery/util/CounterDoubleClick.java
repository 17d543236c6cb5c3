/*
 * Suppresses repeat clicks through one shared instance. The first call after idle returns false
 * and sets a flag; later calls return true until the reset posted 1000 ms after that first call
 * clears it.
 */
package com.baidu.cloud.gallery.util;

import android.os.Handler;

public class CounterDoubleClick {
	private boolean mIsClicked ;
	private Handler mHandler;
	private static CounterDoubleClick mInstance;
	public CounterDoubleClick(){
		mIsClicked = false;
		mHandler = new Handler();
	}
	
	public boolean isClicked(){
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mIsClicked = false; 
			}
		}, 1000);  
		
		boolean ret  = mIsClicked;
		if(!mIsClicked)
			mIsClicked = true;
		return ret;
	}
	
	synchronized public static boolean handle(){
		
		if(mInstance == null)
			mInstance = new CounterDoubleClick();
		
		return mInstance.isClicked();
	}

}
