/*
 * Replacement of the PhotoView library's classes as this app calls them (the served 1.2.4 lacks
 * bind()): an ImageView that shows its picture fitted to the view and, through its
 * PhotoViewAttacher, zooms it between a minimum and a maximum scale and reports taps. The picture
 * is refitted whenever it or the view's size changes. Leaving the window lets go of the zoom
 * handling; bind() takes it up again and fits the current picture, as the gallery's picture pager
 * does before it shows a page. Written from the app's callers.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private final PhotoViewAttacher mAttacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = new PhotoViewAttacher(this);
		mAttacher.attach();
	}

	/** Takes up the zoom handling again and fits the current picture, with no zoom. */
	public void bind() {
		mAttacher.attach();
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	public void setZoomable(boolean zoomable) {
		mAttacher.setZoomable(zoomable);
	}

	public void setMinScale(float minScale) {
		mAttacher.setMinScale(minScale);
	}

	public void setMaxScale(float maxScale) {
		mAttacher.setMaxScale(maxScale);
	}

	/** The zoom over the fitted picture: 1 is fitted. */
	public float getScale() {
		return mAttacher.getScale();
	}

	public float getMinimumScale() {
		return mAttacher.getMinimumScale();
	}

	public void setScale(float scale) {
		mAttacher.setScale(scale);
	}

	/** setImageBitmap comes here too. The superclass constructor may call it before the attacher exists. */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mAttacher.update();
	}

	@Override
	protected void onDetachedFromWindow() {
		mAttacher.release();
		super.onDetachedFromWindow();
	}
}
