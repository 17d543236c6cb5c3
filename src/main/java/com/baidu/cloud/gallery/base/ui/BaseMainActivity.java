package com.baidu.cloud.gallery.base.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.baidu.bdcvf.CertVerifier;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.util.CertverifierUtils;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;

import java.lang.ref.SoftReference;

/**
 * Base of the main screen. Like the other screens it checks the app's certificate on creation.
 * It keeps a soft reference to the running WelcomActivity for other screens, and reports the
 * screen to statistics when the subclass asks for it.
 */
public abstract class BaseMainActivity extends SherlockFragmentActivity {

	protected final String TAG = getClass().getSimpleName();

	/**
	 * Set by WelcomActivity in onCreate and cleared when that instance is destroyed.
	 */
	protected static SoftReference<WelcomActivity> mMainActivityRefrence;

	/**
	 * Fired once the main layout has been laid out, so the tab views can be built.
	 */
	public interface OnExcuteLauncherTaskListener {
		void onExcuteLauncherTask();
	}

	/**
	 * Returns null when no main screen is alive.
	 */
	public static WelcomActivity getMainActivity() {
		return mMainActivityRefrence == null ? null : mMainActivityRefrence.get();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CertVerifier.getInstance().verify(this, new CertVerifier.ResultListener() {

			@Override
			public void onVerifyOK() {
				// A genuine certificate needs nothing further; the main screen sets up its own bars.
			}

			@Override
			public void onVerifyFail(int failReason) {
				CertverifierUtils.popupAlertDialog(BaseMainActivity.this);
			}
		});
	}

	protected boolean isStartStatistic() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isStartStatistic()) {
			StatisticUtil.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isStartStatistic()) {
			StatisticUtil.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getMainActivity() == this) {
			mMainActivityRefrence = null;
		}
	}

	protected void log(String msg) {
		LogUtils.d(TAG, msg);
	}

	protected void error(String msg) {
		LogUtils.e(TAG, msg);
	}
}
