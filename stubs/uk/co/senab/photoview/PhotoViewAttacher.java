/*
 * Replacement of the PhotoView library's classes as this app calls them (the served 1.2.4 lacks
 * bind()): the zoom handling of a PhotoView. It shows the drawable fitted and centred in the view
 * (matrix scale type), zooms it between the minimum and maximum scale by pinch and double tap,
 * pans a zoomed picture (leaving the swipe to the pager once an edge is reached), and reports
 * single taps through OnViewTapListener. Written from the app's callers.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

	/** Told of a single tap on the view, at view coordinates x and y. */
	public static interface OnViewTapListener {
		public void onViewTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	// The drawable fitted to the view, the user's zoom and pan on top, and the two together
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private final float[] mValues = new float[9];
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private OnViewTapListener mViewTapListener;
	private boolean mZoomable = true;
	private float mMinScale = 1.0f;
	private float mMaxScale = 3.0f;
	private boolean mAttached;
	private float mLastX, mLastY;

	PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						if (mZoomable) {
							zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						}
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (!mZoomable) {
					return false;
				}
				// Zoomed out: zoom in to the maximum at the tapped point; otherwise back to the minimum.
				float scale = getScale();
				zoomBy((scale <= mMinScale ? mMaxScale : mMinScale) / scale, e.getX(), e.getY());
				return true;
			}
		});
	}

	/** Takes the view's touches and fits its current drawable, with no zoom. */
	void attach() {
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mAttached = true;
		update();
	}

	/** Lets go of the view's touches, as when the view leaves its window. */
	void release() {
		if (mAttached) {
			mImageView.setOnTouchListener(null);
			mAttached = false;
		}
	}

	/** Fits the current drawable to the view's size, centred, and drops any zoom. */
	void update() {
		Drawable d = mImageView.getDrawable();
		int vw = viewWidth(), vh = viewHeight();
		mBaseMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		mSuppMatrix.reset();
		apply();
	}

	void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	void setZoomable(boolean zoomable) {
		mZoomable = zoomable;
		if (!zoomable) {
			mSuppMatrix.reset();
			apply();
		}
	}

	void setMinScale(float minScale) {
		mMinScale = minScale;
	}

	void setMaxScale(float maxScale) {
		mMaxScale = maxScale;
	}

	float getMinimumScale() {
		return mMinScale;
	}

	/** The zoom over the fitted picture: 1 is fitted. */
	float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/** Zooms to the given scale about the view's centre. */
	void setScale(float scale) {
		mSuppMatrix.setScale(scale, scale, viewWidth() / 2f, viewHeight() / 2f);
		apply();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		if (mZoomable) {
			mScaleDetector.onTouchEvent(ev);
		}
		// Pans by the move of the pointers' centre, leaving out a pointer that is going up.
		int action = ev.getActionMasked();
		int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
		float x = 0, y = 0;
		int n = 0;
		for (int i = 0; i < ev.getPointerCount(); i++) {
			if (i != skip) {
				x += ev.getX(i);
				y += ev.getY(i);
				n++;
			}
		}
		if (n == 0) {
			return true;
		}
		x /= n;
		y /= n;
		ViewParent parent = v.getParent();
		if (action == MotionEvent.ACTION_DOWN && parent != null) {
			// A zoomed picture keeps the touch from the pager until it is panned to an edge.
			parent.requestDisallowInterceptTouchEvent(getScale() > mMinScale);
		} else if (action == MotionEvent.ACTION_MOVE && !mScaleDetector.isInProgress()) {
			float dx = x - mLastX;
			mSuppMatrix.postTranslate(dx, y - mLastY);
			apply();
			RectF r = getDisplayRect();
			boolean atEdge = (dx > 0 && r.left >= 0) || (dx < 0 && r.right <= viewWidth());
			if (atEdge && parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
		mLastX = x;
		mLastY = y;
		return true;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		float target = Math.max(mMinScale, Math.min(mMaxScale, scale * factor));
		mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		apply();
	}

	/** Keeps the picture on screen (centred where it is smaller than the view) and shows it. */
	private void apply() {
		RectF r = getDisplayRect();
		mSuppMatrix.postTranslate(delta(r.left, r.right, viewWidth()), delta(r.top, r.bottom, viewHeight()));
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	private static float delta(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			mRect.set(0, 0, viewWidth(), viewHeight());
		} else {
			mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}
		mDrawMatrix.mapRect(mRect);
		return mRect;
	}

	private int viewWidth() {
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private int viewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}
}
