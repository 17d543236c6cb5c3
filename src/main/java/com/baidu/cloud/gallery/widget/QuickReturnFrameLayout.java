/*
 * Slides a separately supplied header view up out of sight when the user drags upward inside this
 * layout, and back down when they drag downward. While quick return is enabled, dispatchTouchEvent
 * watches touches before the children see them and never consumes them. mState and doAnimation
 * together allow only one 500 ms TranslateAnimation at a time, and the state flips only when that
 * animation ends.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.LogUtils;

public class QuickReturnFrameLayout extends RelativeLayout {
	private static final String TAG = "QuickReturnFrameLayout";

	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;

	private float mLastTouchY = 0;
	private float mQuickReturnViewHeight;
	/**
	 * Both constructors overwrite this in init with the scaled touch slop.
	 */
	private int mMinTouchSlop = 16;
	private int mState = STATE_ONSCREEN;

	private boolean doAnimation = false;
	private boolean isQuickReturn = false;
	private View mQuickReturnView = null ;

	public QuickReturnFrameLayout(Context context) {
		super(context);
		init(context);
	}

	public QuickReturnFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		final ViewConfiguration vc = ViewConfiguration.get(context);
		mMinTouchSlop = vc.getScaledTouchSlop();
		Resources r = context.getResources();
		// Each slide moves the header by exactly this many pixels.
		mQuickReturnViewHeight = r.getDimension(R.dimen.group_album_tab_height);
		LogUtils.d(TAG, "mQuickReturnViewHeight=" + mQuickReturnViewHeight);
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isQuickReturn) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Only the down position is stored, so each move is measured from it and not
					// from the previous move.
					mLastTouchY = ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					_quickReturnViewShowOrHide(ev);
					break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * With a slop of 16 and a down at y=300, a move to y=280 gives deltaY -20 and hides an
	 * on-screen header, while a move to y=320 gives +20 and shows a hidden one. Moves within the
	 * slop, and any move during an animation, do nothing.
	 */
	@SuppressWarnings("deprecation")
	private void _quickReturnViewShowOrHide(MotionEvent ev) {
		
		if (mQuickReturnView != null) {
			float curTouchY = ev.getY();
			float deltaY = curTouchY - mLastTouchY;

			if (deltaY > mMinTouchSlop) {
				if (mState == STATE_OFFSCREEN && !doAnimation) {
					LogUtils.d(TAG, "show!!　mState == STATE_OFFSCREEN");
					doAnimation = true;
					anim = new TranslateAnimation(0, 0, -mQuickReturnViewHeight, 0);
					// setFillAfter keeps the header drawn at the end position, since a view
					// animation does not move the view's real layout.
					anim.setFillAfter(true);
					anim.setDuration(500);
					mQuickReturnView.startAnimation(anim);
					anim.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							doAnimation = false;
							// The state changes only here, so a gesture during the animation
							// cannot start the opposite slide.
							mState = STATE_ONSCREEN;
						}
					});
				}
			} else if (deltaY < -mMinTouchSlop) {
				if (mState == STATE_ONSCREEN && !doAnimation) {
					LogUtils.d(TAG, "hide!!　mState == STATE_ONSCREEN");
					doAnimation = true;
					anim = new TranslateAnimation(0, 0, 0, -mQuickReturnViewHeight);
					anim.setFillAfter(true);
					anim.setDuration(500);
					mQuickReturnView.startAnimation(anim);
					anim.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							doAnimation = false;
							mState = STATE_OFFSCREEN;
						}
					});
				}
			}
		}
	}

	private TranslateAnimation anim;

	public void setQuickReturnView(View view) {
		mQuickReturnView = view;
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtils.d(TAG, "onDetachedFromWindow");
		// Dropping the reference turns later moves into no-ops and releases the header view.
		mQuickReturnView = null;
	}

	public boolean isQuickReturn() {
		return isQuickReturn;
	}

	public void setQuickReturn(boolean isQuickReturn) {
		this.isQuickReturn = isQuickReturn;
	}
}
