/*
 * Draws a progress ring: a grey full circle with a blue arc on top whose sweep is mCurrentValue
 * out of MAX_VALUE. Both paints share the stroke width set in init, and onDraw fits the ring into
 * the largest square centred in the view.
 */
package com.baidu.cloud.gallery.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with the current value, 0 to 100 percent.
 */
public class RadialProgressWidget extends View {

	private static final int MAX_VALUE = 100;

	private int mCurrentValue = 0;
	private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public RadialProgressWidget(Context context) {
		super(context);
		init();
	}

	public RadialProgressWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The stroke is 6 dp turned into pixels, so on a density 2 screen it is 12 px.
		float stroke = 6 * getResources().getDisplayMetrics().density;
		mBgPaint.setStyle(Paint.Style.STROKE);
		mBgPaint.setStrokeWidth(stroke);
		mBgPaint.setColor(0xffdddddd);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(stroke);
		mProgressPaint.setColor(0xff2e8de6);
	}

	/**
	 * Takes a percentage; the caller invalidates to redraw.
	 */
	public void setCurrentValue(int value) {
		mCurrentValue = value;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mBgPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2 + half;
		float top = (getHeight() - size) / 2 + half;
		// The oval is inset by half the stroke so the stroke stays inside the square; for a
		// 200x100 view with a 12 px stroke, size is 100 and the oval spans 56 to 144 across and 6
		// to 94 down.
		mOval.set(left, top, left + size - 2 * half, top + size - 2 * half);
		canvas.drawArc(mOval, 0, 360, false, mBgPaint);
		// Starting at -90 degrees puts the arc's start at twelve o'clock; a value of 50 gives 360
		// * 50 / 100 = 180 degrees.
		canvas.drawArc(mOval, -90, 360f * mCurrentValue / MAX_VALUE, false, mProgressPaint);
	}
}
