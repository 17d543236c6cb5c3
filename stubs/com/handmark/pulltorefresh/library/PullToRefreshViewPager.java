/*
 * Stand-in (stubs/): the served pull-to-refresh library 2.1.1 has no PullToRefreshViewPager. This
 * is a small replacement built on the library's PullToRefreshBase: a horizontal pull around the
 * gallery's PhotoViewPager, ready to pull at the first page (start) and at the last page (end).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.cloud.gallery.widget.PhotoViewPager;

public class PullToRefreshViewPager extends PullToRefreshBase<PhotoViewPager> {

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.HORIZONTAL;
	}

	/**
	 * The layout's attributes stay with this view: passing them on would give the pager the same
	 * id, and the two would overwrite each other's saved state.
	 */
	@Override
	protected PhotoViewPager createRefreshableView(Context context, AttributeSet attrs) {
		return new PhotoViewPager(context, null);
	}

	@Override
	protected boolean isReadyForPullStart() {
		PhotoViewPager pager = getRefreshableView();
		return pager.getAdapter() != null && pager.getCurrentItem() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		PhotoViewPager pager = getRefreshableView();
		return pager.getAdapter() != null
				&& pager.getCurrentItem() == pager.getAdapter().getCount() - 1;
	}
}
