/*
 * Adds an optional ImageAdapter to BaseFragment and ties it to the lifecycle: onStart prepares the
 * adapter, onStop clears its cache, and ternimate forwards to it; each call is skipped while
 * mAdapter is null.
 */
package com.baidu.cloud.gallery.fragments;

import android.view.View;

import com.baidu.cloud.gallery.adapter.ImageAdapter;

public abstract class ImageFragment extends BaseFragment {

    protected ImageAdapter mAdapter;

    @Override
    public abstract void findViews(View v);

    @Override
    public abstract void addListeners();

    @Override
    public void onStart() {
        super.onStart();
        if (mAdapter != null)
            mAdapter.prepare();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAdapter != null)
            mAdapter.clearCache();
    }

    public void ternimate() {
        if (mAdapter != null)
            mAdapter.ternimate();
    }

}
