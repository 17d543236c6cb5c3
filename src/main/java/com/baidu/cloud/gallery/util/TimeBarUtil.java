/*
 * Renders a date overlay into a bitmap. The overlay is either a clock layout with hands and
 * digital text or a year-month-day calendar layout, chosen once by Mode. The constructor inflates
 * the layout for the mode and reads default pixel sizes from dimension resources. getTimeBarBitmap
 * then fills the views for a timestamp, measures and lays out the detached view, and draws it into
 * a new transparent bitmap. The size fields are shared between that measurement and the getters,
 * and mLastTime carries the previous hand angles between calls so each clock animation starts
 * where the last one ended.
 */
package com.baidu.cloud.gallery.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;

public class TimeBarUtil
{
	public enum Mode
	{
		TIME, CALENDAR
	}

	/**
	 * Last minute and hour hand angles in degrees, index 0 for minutes and index 1 for hours; both
	 * start at 0, so the first rotation sweeps from the twelve o'clock position.
	 */
	private float[] mLastTime =
	{ 0.0f, 0.0f };
	private Context mContext;
	private Mode mMode;

	private View mTimeBar;
	private TextView mClockTime;
	private TextView mClockDate;
	private ImageView mClockMinute;
	private ImageView mClockHour;

	private TextView mYear;
	private TextView mMonth;
	private TextView mDay;

	private int mTimeBarWidth;
	private int mTimeBarHeight;
	/**
	 * Set after the first measurement; in a Chinese locale it freezes the overlay size from then
	 * on (see getTimeBarBitmap).
	 */
	private boolean mChineseMeasured;

	public TimeBarUtil(Context context)
	{
		this(context, null);
	}

	public TimeBarUtil(Context context, Mode timeBarMode)
	{
		mContext = context;
		// setMode must run before findViews and initTimeBarMeasure, because both branch on mMode;
		// a null mode becomes CALENDAR.
		setMode(timeBarMode);
		findViews();
		initTimeBarMeasure();
	}

	public void setMode(Mode timeBarMode)
	{
		mMode = null == timeBarMode ? Mode.CALENDAR : timeBarMode;
	}

	private void findViews()
	{
		// Only the fields for the chosen layout are assigned and the other mode's views stay null,
		// so the refresh method used later must match the mode inflated here.
		if (Mode.TIME == mMode)
		{
			mTimeBar = LayoutInflater.from(mContext).inflate(R.layout.timebar,
					null, false);
			mClockHour = (ImageView) mTimeBar.findViewById(R.id.clock_hour);
			mClockMinute = (ImageView) mTimeBar.findViewById(R.id.clock_minute);
			mClockDate = (TextView) mTimeBar
					.findViewById(R.id.clock_digital_date);
			mClockTime = (TextView) mTimeBar
					.findViewById(R.id.clock_digital_time);
		}
		else
		{
			mTimeBar = LayoutInflater.from(mContext).inflate(
					R.layout.timebar_calendar, null, false);
			mYear = (TextView) mTimeBar.findViewById(R.id.timebar_calendar_year);
			mMonth = (TextView) mTimeBar
					.findViewById(R.id.timebar_calendar_month);
			mDay = (TextView) mTimeBar.findViewById(R.id.timebar_calendar_day);
		}
	}

	private void initTimeBarMeasure()
	{
		Resources res = mContext.getResources();
		int idWidth = R.dimen.timebar_overlay_width;
		int idHeight = R.dimen.timebar_overlay_height;
		// These sizes are only what the getters return before the first bitmap; getTimeBarBitmap
		// replaces them with the measured size on its first call, since mChineseMeasured starts
		// false.
		if (Mode.CALENDAR == mMode)
		{
			idWidth = R.dimen.timebar_calendar_overlay_width;
			idHeight = R.dimen.timebar_calendar_overlay_height;
		}
		mTimeBarWidth = res.getDimensionPixelSize(idWidth);
		mTimeBarHeight = res.getDimensionPixelSize(idHeight);
	}

	// clock hand angles in degrees
	private float[] computMinAndHour(int currentMinute, int currentHour)
	{
		// minute hand angle
		float minuteDegrees = 6.0f * currentMinute; // (360/60)*min

		// hour hand angle
		float hourDegrees = 30.0f * currentHour; // (360/12)*h

		// Example: minute 30 and hour 10 give {180, 300}; the hour hand uses whole hours only, so
		// it does not advance between hours.
		float[] rtn =
		{ minuteDegrees, hourDegrees };

		return rtn;
	}

	private RotateAnimation[] computeAni(int min, int hour)
	{

		RotateAnimation[] rtnAni = new RotateAnimation[2];
		float[] angles = computMinAndHour(min, hour);

		// The pivot is the centre of each hand image, and fill before and after keep the start and
		// end angles applied outside the animation's run.
		RotateAnimation minuteAnimation = new RotateAnimation(mLastTime[0],
				angles[0], Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		minuteAnimation.setFillAfter(true);
		minuteAnimation.setFillBefore(true);
		rtnAni[0] = minuteAnimation;
		// Recorded so the next call rotates from this angle; 10:30 followed by 10:45 animates the
		// minute hand from 180 to 270.
		mLastTime[0] = angles[0];

		RotateAnimation hourAnimation = new RotateAnimation(mLastTime[1],
				angles[1], Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		hourAnimation.setFillAfter(true);
		hourAnimation.setFillBefore(true);
		rtnAni[1] = hourAnimation;
		mLastTime[1] = angles[1];

		return rtnAni;
	}

	public Bitmap getTimeBarBitmap(long milliSeconds)
	{
		if (Mode.TIME == mMode)
		{
			refreshTime(milliSeconds);
		}
		else
		{
			refreshCalendar(milliSeconds);
		}
		// UNSPECIFIED lets the view report its natural size, since it is never attached to a
		// window.
		mTimeBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		// Evaluates as (not yet measured and Chinese) or not Chinese. Outside a Chinese locale
		// every call adopts the freshly measured size; in a Chinese locale only the first measured
		// size is taken, and later calls reuse it.
		if (!mChineseMeasured && LanguageUtils.isChinese() || !LanguageUtils.isChinese())
		{
			mTimeBarWidth = mTimeBar.getMeasuredWidth();
			mTimeBarHeight = mTimeBar.getMeasuredHeight();
			mChineseMeasured = true;
		}
		// A detached view must be laid out before draw, otherwise its children have no bounds to
		// draw into.
		mTimeBar.layout(0, 0, mTimeBarWidth, mTimeBarHeight);

		// A new bitmap is allocated on every call and handed to the caller.
		Bitmap bitmap = Bitmap.createBitmap(mTimeBarWidth, mTimeBarHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawARGB(0, 0, 0, 0);
		mTimeBar.draw(canvas);

		return bitmap;
	}

	private void refreshTime(long milliSeconds)
	{
		// computeAni also advances mLastTime, so each call changes the start angles used by the
		// next one.
		RotateAnimation[] animations = computeAni(
				DateUtil.getMinute(milliSeconds),
				DateUtil.getHour(milliSeconds));
		mClockMinute.startAnimation(animations[0]);
		mClockHour.startAnimation(animations[1]);

		mClockTime.setText(DateUtil.getLocalShortTime(milliSeconds));
		mClockDate.setText(DateUtil.format(milliSeconds, true));
	}

	private void refreshCalendar(long milliSeconds)
	{
		// Relies on at least three entries, in the order year, month, day.
		String[] ymd = DateUtil.getYearMonthDay(milliSeconds);
		mYear.setText(ymd[0]);
		mMonth.setText(ymd[1]);
		mDay.setText(ymd[2]);
	}

	public int getTimeBarWidth()
	{
		return mTimeBarWidth;
	}

	public int getTimeBarHeight()
	{
		return mTimeBarHeight;
	}
}
