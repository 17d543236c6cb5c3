/*
 * Turns an animation's linear progress into a bouncing curve chosen by the EasingType.Type given
 * at construction, and returns 0 for a null type. out builds the bounce from four parabolas, in
 * mirrors it, and inout runs in over the first half of the time and out over the second.
 */
package cn.garrilix.motu.share;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator
{
	private EasingType.Type type;

	public BounceInterpolator(EasingType.Type type)
	{
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see android.animation.TimeInterpolator#getInterpolation(float)
	 */
	@Override
	public float getInterpolation(float t)
	{
		return (type == EasingType.Type.IN) ? this.in(t) : (type == EasingType.Type.OUT) ? out(t) : (type == EasingType.Type.INOUT) ? inout(t) : 0;
	}

	private float out(float t)
	{
		// Each segment is 7.5625 times a squared offset plus a floor; at t = 1, tt is 0.04545,
		// which gives 0.015625 + 0.984375 = 1.
		if (t < (1 / 2.75)) //36.4%
		{
			return 7.5625f * t * t;
		}
		if (t < (2 / 2.75))//36.4%
		{
			float tt = (float) (t - (1.5 / 2.75));

			return 7.5625f * tt * tt + .75f;
		}
		if (t < (2.5 / 2.75))//18.2%
		{
			float tt = (float) (t - (2.25 / 2.75));
			return 7.5625f * tt * tt + .9375f;
		} else//9.1%
		{
			float tt = (float) (t - (2.625 / 2.75));
			return 7.5625f * tt * tt + .984375f;
		}
	}

	private float in(float t)
	{
		return 1 - out(1 - t);
	}

	private float inout(float t)
	{
		if (t < 0.5)
			return in(t * 2) * .5f;
		else
			return out(t * 2 - 1) * .5f + .5f;
	}
}
