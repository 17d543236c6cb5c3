/*
 * Turns shake detection on and off by registering one ShakeListener with the default
 * accelerometer; mIsDetecting tracks the registration, so a repeated start or stop does nothing.
 */
package com.baidu.cloud.gallery.nearshare;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * 摇一摇侦听的开关：向加速度传感器注册或注销ShakeListener
 */
public class ShakeManager {

	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private ShakeListener mShakeListener;
	private boolean mIsDetecting = false;

	public ShakeManager(Context context, ShakeListener.AfterShakeDelegate afterShakeDelegate) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mShakeListener = new ShakeListener(afterShakeDelegate);
	}

	/**
	 * 开始侦听；事件在主线程上到达
	 */
	public void startDetect() {
		if (!mIsDetecting) {
			// mIsDetecting takes registerListener's result, so if registration fails it stays
			// false and a later call tries again; SENSOR_DELAY_GAME delivers frequent samples so a
			// short shake is seen.
			mIsDetecting = mSensorManager.registerListener(mShakeListener, mAccelerometer,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * 停止侦听
	 */
	public void stopDetect() {
		if (mIsDetecting) {
			mSensorManager.unregisterListener(mShakeListener);
			mIsDetecting = false;
		}
	}
}
