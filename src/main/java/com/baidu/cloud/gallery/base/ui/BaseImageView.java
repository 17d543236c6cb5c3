package com.baidu.cloud.gallery.base.ui;

import android.app.Activity;

import com.baidu.cloud.gallery.adapter.ImageAdapter;

/**
 * BaseView for the main-screen tabs that show images; the subclass sets mAdapter when it binds
 * its grid and clears it when the view goes away.
 */
public abstract class BaseImageView extends BaseView {

	protected ImageAdapter mAdapter;

	public BaseImageView(Activity activity) {
		super(activity);
	}
}
