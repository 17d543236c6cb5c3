package com.baidu.cloud.gallery.nearshare;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇的判断：加速度超过阈值即算一次摇动
 */
public class ShakeListener implements SensorEventListener {

	/**
	 * 摇动后的回调
	 */
	public interface AfterShakeDelegate {
		public void onShaked();
	}

	/** Acceleration, gravity included, that counts as a shake: 1.7 g. */
	private static final float SHAKE_THRESHOLD = 1.7f * SensorManager.GRAVITY_EARTH;

	private AfterShakeDelegate mAfterShakeDelegate;

	public ShakeListener(AfterShakeDelegate afterShakeDelegate) {
		mAfterShakeDelegate = afterShakeDelegate;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// A phone at rest reads about 1 g; the delegate stops detection when it is told.
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD) {
			mAfterShakeDelegate.onShaked();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// the accuracy does not change what counts as a shake
	}
}
