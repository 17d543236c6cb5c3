package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import com.baidu.cloud.gallery.widget.WaterFallAdapterView;

/**
 * Pull-to-refresh wrapper around a WaterFallAdapterView that is pulled only along the vertical
 * axis.
 */
public class PullToRefreshWaterFallView extends PullToRefreshBase<WaterFallAdapterView> {

	public PullToRefreshWaterFallView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshWaterFallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshWaterFallView(Context context) {
		super(context);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected WaterFallAdapterView createRefreshableView(Context context, AttributeSet attrs) {
		WaterFallAdapterView wfaView;

		wfaView = new WaterFallAdapterView(context, attrs);
		return wfaView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// A pull from the start is allowed only while the wrapped view reports it has reached the
		// top.
		return mRefreshableView.isReachedTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return isLastItemVisible();
	}
	/**
	 * Checks whether the last item of the WaterFallAdapterView is visible, so
	 * that a pull from the end can start.
	 * 
	 * @return true if the last item is visible; otherwise false
	 */
	 private boolean isLastItemVisible() {
		final Adapter adapter = mRefreshableView.getAdapter();

		// A view with no adapter, or an empty one, has nothing to scroll, so a pull from the end
		// is always allowed.
		if (null == adapter || adapter.isEmpty()) {
			return true;
		} else {
			final int lastItemPosition = mRefreshableView.getCount() - 1;
			final int lastVisiblePosition = mRefreshableView.getLastVisiblePosition();

			// Allow one position of slack and rely on the bottom check below.
			if (lastVisiblePosition >= lastItemPosition - 1) {
				// getChildAt takes an index among the attached children, not an adapter position.
				// For example, first visible 10 and last visible 14 give child index 4.
				final int childIndex = lastVisiblePosition - mRefreshableView.getFirstVisiblePosition();
				final View lastVisibleChild = mRefreshableView.getChildAt(childIndex);
				// A missing child falls through to false, so the pull waits until that child
				// exists.
				if (lastVisibleChild != null) {
					return lastVisibleChild.getBottom() <= mRefreshableView.getBottom();
				}
			}
		}

		return false;
	 }
}
