/*
 * Base class for image screens that hold an ImageAdapter: a subclass sets mAdapter, which is
 * prepared in onStart and has its cache cleared in onStop.
 */
package com.baidu.cloud.gallery;

import com.baidu.cloud.gallery.adapter.ImageAdapter;

public abstract class ImageActivity extends BaseActivity {
	

	protected ImageAdapter mAdapter;

	@Override
	public void onStart() {
		super.onStart();
		if (mAdapter != null) {
			mAdapter.prepare();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (mAdapter != null) {
			mAdapter.clearCache();
		}
	}
	
}
