/*
 * Lets the user drag this layout's content sideways to open or close it, using a negative scrollX
 * to shift the content right by up to SLIDE_MAX_DISTANCE. onInterceptTouchEvent takes over a
 * gesture once a horizontal move beats both the touch slop and the vertical move. onTouchEvent
 * then drags with scrollBy and, on release, picks a side and animates there with a fresh Scroller
 * driven by computeScroll. scrollTo clamps every scroll into range, and OnOpenListener hears each
 * open or close decision.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.baidu.cloud.gallery.PhotoSquareActivity;

import java.lang.ref.WeakReference;

public class SlideLayout extends RelativeLayout {
	/**
	 * The open distance in pixels, five sixths of the measured width, set lazily on the first
	 * ACTION_DOWN; for example, a width of 600 gives 500. While it is 0, scrollTo pins every
	 * scroll to 0.
	 */
	private int SLIDE_MAX_DISTANCE;
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop = 10;
	private float mLastMotionX;
	private float mLastMotionY;
	private Scroller mScroller;
	private OnOpenListener mOnOpenListener;
	private int mState = STATE_CLOSE;
	/**
	 * When true, moves are never intercepted, so the children keep the gesture.
	 */
	private boolean ignore;
	/**
	 * Held weakly so this layout does not keep the activity alive.
	 */
	private WeakReference<PhotoSquareActivity> mPsaReference;
	private int mDirection;

	private final static int TOUCH_STATE_REST = 0;
	private final static int TOUCH_STATE_SCROLLING = 1;
	public static final int STATE_OPEN = 100;
	public static final int STATE_CLOSE = 101;
	public static final int STATE_SCROLLING = 102;

	private static final int DIRECTION_LEFT = 10;
	private static final int DIRECTION_RIGHT = 11;

	public SlideLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SlideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlideLayout(Context context) {
		super(context);
		init(context);
	}

	void init(Context context) {
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		mScroller = new Scroller(context);
		final ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();// 拖动识别范围
	}

	public void setListener(OnOpenListener l) {
		mOnOpenListener = l;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setPsaReference(PhotoSquareActivity psaRef) {
		mPsaReference = new WeakReference<PhotoSquareActivity>(psaRef);
	}

	public void removePsaReference() {
		mPsaReference = null;
	}

	public void setIgore(boolean b) {
		ignore = b;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();
		boolean intercept = false;
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (ignore)
				return false;
			// Distances are measured from the down position, since moves do not update
			// mLastMotionX here. With a slop of 16, a move of 20 right and 5 down starts
			// scrolling, but 20 right and 30 down does not.
			final int xDiff = (int) Math.abs(x - mLastMotionX);
			final int yDiff = (int) Math.abs(y - mLastMotionY);

			boolean xMoved = xDiff > mTouchSlop;
			boolean yMoved = yDiff > mTouchSlop;
			if (xMoved && xDiff > yDiff) {
				mTouchState = TOUCH_STATE_SCROLLING;

			}
			break;
		case MotionEvent.ACTION_DOWN:
			// 如果菜单的按钮被点击则不隐藏菜单
			if (mPsaReference != null) {
				PhotoSquareActivity activity = mPsaReference.get();
				boolean isMenuPressed = activity.checkGridMenuTouch(ev);
				if (!isMenuPressed) {
					activity.showGridMenu(false);
				}
			}

			if (SLIDE_MAX_DISTANCE == 0)
				SLIDE_MAX_DISTANCE = getMeasuredWidth() * 5 / 6;
			Log.d("sina", "ACTION_DOWN onInterceptTouchEvent");
			mLastMotionX = x;
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Once scrolling starts, every later event is intercepted until UP or CANCEL resets the
		// state.
		intercept = mTouchState == TOUCH_STATE_REST ? false : true;
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handledHere = false;

		final int action = ev.getAction();
		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (mScroller != null && !mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:

			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// A finger moving right gives a negative deltaX, which shifts the content right
				// toward the open side. Leftward moves apply only while the layout is partly open,
				// and scrollTo clamps any overshoot.
				final int deltaX = (int) (mLastMotionX - x);
				int scrollX = this.getScrollX();

				mLastMotionX = x;
				if (deltaX < 0 && scrollX >= -SLIDE_MAX_DISTANCE) {
					mDirection = DIRECTION_RIGHT;
					scrollBy(deltaX, 0);
				} else if (deltaX > 0 && scrollX < 0) {
					mDirection = DIRECTION_LEFT;
					scrollBy(deltaX, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			int scrollX = this.getScrollX();
			Log.d("sina", "Action up scroll X:" + scrollX);
			// Releasing while open always closes, whatever the drag. Otherwise, with a maximum of
			// 500, an absolute scrollX up to 125 closes, 375 or more opens, and in between the
			// last drag direction decides.
			if (mState == STATE_OPEN) {
				close();
			} else {
				if (Math.abs(scrollX) <= SLIDE_MAX_DISTANCE / 4) {
					scrollToDestination(DIRECTION_LEFT);
				} else if (Math.abs(scrollX) >= SLIDE_MAX_DISTANCE / 4 * 3) {
					scrollToDestination(DIRECTION_RIGHT);
				} else {
					scrollToDestination(mDirection);
				}
			}
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		handledHere = mTouchState != TOUCH_STATE_REST;
		return handledHere;
	}

	@Override
	public void scrollTo(int x, int y) {
		// Keeps x between -SLIDE_MAX_DISTANCE and 0: with a maximum of 500, -600 becomes -500 and
		// 20 becomes 0. scrollBy and the Scroller both pass through here, so they are bounded too.
		x = x < -SLIDE_MAX_DISTANCE ? -SLIDE_MAX_DISTANCE : x;
		super.scrollTo(x > 0 ? 0 : x, y);
	}

	@Override
	public void computeScroll() {
		Log.d("sina","computeScroll");
		if (mScroller != null) {
			// Each frame scrolls to the Scroller's position and invalidates to get another frame;
			// when the Scroller finishes it is dropped, and later frames fall through to super.
			boolean more = mScroller.computeScrollOffset();
			if (more) {
				Log.d("sina", "on scroll:" + mScroller.getCurrX());
				scrollTo(mScroller.getCurrX(), 0);
				invalidate();
			} else {
				Log.d("sina", "scroll finish");
				mScroller = null;
			}
		} else {
			super.computeScroll();
		}
	}

	public int getState() {
		return mState;
	}

	public void close() {
		scrollToDestination(DIRECTION_LEFT);
	}

	public void open() {
		scrollToDestination(DIRECTION_RIGHT);
	}

	public void scrollToDestination(int direction) {
		Log.d("sina", "scroll to " + direction);
		// A new Scroller per call replaces any that is still running. The state and the listener
		// update at once, before the animation ends.
		mScroller = new Scroller(getContext());
		if (direction == DIRECTION_LEFT) {
			mScroller.startScroll(getScrollX(), 0, 0 - getScrollX(), 0);
			mState = STATE_CLOSE;
			if (mOnOpenListener != null) {
				mOnOpenListener.onOpen(false);
			}
		} else if (direction == DIRECTION_RIGHT) {
			// The distance is taken from the current scroll to -SLIDE_MAX_DISTANCE; for example,
			// at -200 with a maximum of 500 it scrolls by -300.
			mScroller.startScroll(getScrollX(), 0, -SLIDE_MAX_DISTANCE - getScrollX(), 0);
			mState = STATE_OPEN;
			if (mOnOpenListener != null) {
				mOnOpenListener.onOpen(true);
			}
		}
		invalidate();
	}

	public static interface OnOpenListener {
		void onOpen(boolean open);
	}
}
