/*
 * Changes the keylock pin in three steps: the old pin, then a new pin, then the new pin again,
 * tracked in mPwdInputState. Each four-digit entry from KeylockActivity reaches
 * onKeyInputComplete, which compares it with the stored pin from SettingUtil or with
 * mFirstPwdString and moves the state on. Five wrong old pins log out through
 * KeylockUnlockActivity and close this screen, along with any KeylockSettingActivity registered in
 * ActivityHashMap. The screen removes its own class entry from ActivityHashMap both on finish and
 * on destroy.
 */
package com.baidu.cloud.gallery;

import android.os.Bundle;
import android.view.View;

import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;

public class KeylockChangePwdActivity extends KeylockActivity{
	private static final String TAG = "KeylockSettingActivity";
	
	private static final int PWD_INPUT_STATE_IDLE = 0;
	private static final int PWD_INPUT_STATE_PWD_INPUT_FIRST = 1;
	private static final int PWD_INPUT_STATE_PWD_INPUT_SECOND = 2;
	private static final int PWD_INPUT_STATE_PWD_INPUT_FAIL = 3;
	private static final int PWD_INPUT_STATE_PWD_INPUT_OLD_PWD = 4;
	
	/**
	 * Counts wrong old-pin entries on this screen; it starts at 0 in initData, and the fifth miss
	 * ends the session.
	 */
	private int mPwdErrorCount;
	/**
	 * Holds the first new pin until the repeat entry is compared with it.
	 */
	private StringBuffer mFirstPwdString = new StringBuffer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomActionBar(R.string.setting_keylock_change_pwd);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityHashMap.getInstance().remove(getClass());
	}
	
	@Override
	public void finish() {
		super.finish();
		LogUtils.d(TAG, "finish-->");
		ActivityHashMap.getInstance().remove(getClass());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatisticUtil.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatisticUtil.onPause(this);
	}


	@Override
	protected void initData() {
		mInputPwdTv.setText(R.string.setting_keylock_input_old_pwd);
		mPwdInputState = PWD_INPUT_STATE_IDLE;
		mPwdErrorCount = 0;
	}
	@Override
	public void onKeyInputComplete() {
		switch (mPwdInputState) {
		case PWD_INPUT_STATE_IDLE:
			if (SettingUtil.getKeylockPwd().equals(mKeyInputString.toString())) {
				mInputPwdTv.setText(R.string.setting_keylock_input_new_pwd);
				mPwdInputState = PWD_INPUT_STATE_PWD_INPUT_FIRST;
				mPwdErrorTv.setVisibility(View.GONE);
				inputClear();
			} else {
				mPwdErrorCount++;
				// Example: after four misses the message shows 5 - 4 = 1 try left, and the fifth
				// miss logs out instead.
				if (mPwdErrorCount >= 5) {
					StatisticUtil.onEvent(getApplicationContext(), "密码锁定", "连续输错5次，重置密码锁定的次数");
					KeylockUnlockActivity.logout(getApplicationContext());
					setResult(RESULT_CANCELED);
					finish();
					// A setting screen registered in ActivityHashMap is closed as well; if none is
					// registered, nothing more happens.
					KeylockSettingActivity settingActivity = (KeylockSettingActivity) ActivityHashMap.getInstance().get(KeylockSettingActivity.class);
					if ( settingActivity != null) {
						settingActivity.finish();
					}
				} else {
					mInputPwdTv.setText(R.string.setting_keylock_pwd_incorrect);
					mPwdErrorTv.setVisibility(View.VISIBLE);
					mPwdErrorTv.setText(String.format(getString(R.string.setting_keylock_pwd_incorrect_time), 5 - mPwdErrorCount));
					inputClear();
				}
				
			}
			break;
		case PWD_INPUT_STATE_PWD_INPUT_FIRST:
			// A new pin equal to the current one is refused and this step repeats. Otherwise the
			// entry is kept in mFirstPwdString for the confirmation step.
			if (mKeyInputString.toString().equals(SettingUtil.getKeylockPwd())) {
				mPwdErrorTv.setVisibility(View.VISIBLE);
				mPwdErrorTv.setText(R.string.setting_keylock_input_different_pwd);
			} else {
				mFirstPwdString.delete(0, mFirstPwdString.length());
				mFirstPwdString.append(mKeyInputString);
				mPwdErrorTv.setVisibility(View.GONE);
				mInputPwdTv.setText(R.string.setting_keylock_input_new_pwd_again);
				mPwdInputState = PWD_INPUT_STATE_PWD_INPUT_SECOND;
			}
			inputClear();
			break;
			
		case PWD_INPUT_STATE_PWD_INPUT_SECOND:
			// A match saves the new pin and finishes. A mismatch drops the first pin and moves to
			// FAIL, where the next entry becomes the new first pin.
			if (mFirstPwdString.toString().equals(mKeyInputString.toString())) {
				StatisticUtil.onEvent(getApplicationContext(), "密码锁定", "成功更改密码的次数");
				SettingUtil.setKeylockPwd(mFirstPwdString.toString());
				finish();
			} else {
				mPwdInputState = PWD_INPUT_STATE_PWD_INPUT_FAIL;
				mPwdErrorTv.setVisibility(View.VISIBLE);
				mPwdErrorTv.setText(R.string.setting_keylock_input_pwd_different);
				mFirstPwdString.delete(0, mFirstPwdString.length());
				mInputPwdTv.setText(R.string.setting_keylock_input_pwd);
				inputClear();
			}
			break;
		// Stores this entry as the new first pin and waits for it to be confirmed. A new pin
		// equal to the current one is rejected and the state stays FAIL.
		case PWD_INPUT_STATE_PWD_INPUT_FAIL:
			if (mKeyInputString.toString().equals(SettingUtil.getKeylockPwd())) {
				mPwdErrorTv.setVisibility(View.VISIBLE);
				mPwdErrorTv.setText(R.string.setting_keylock_input_different_pwd);
				inputClear();
				break;
			}
			mPwdInputState = PWD_INPUT_STATE_PWD_INPUT_SECOND;
			mFirstPwdString.delete(0, mFirstPwdString.length());
			mFirstPwdString.append(mKeyInputString);
			inputClear();
			mPwdErrorTv.setVisibility(View.GONE);
			mInputPwdTv.setText(R.string.setting_keylock_input_pwd_again);
			break;
		default:
			break;
		}
	}

}
