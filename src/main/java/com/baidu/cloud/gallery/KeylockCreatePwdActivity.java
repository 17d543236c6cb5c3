/*
 * Drives the two-entry password creation screen. Each time the inherited keypad reports a complete
 * entry, onKeyInputComplete advances a small state machine kept in mPwdInputState. The first entry
 * is copied into mFirstPwdString and the second is compared with it. Only a match stores the
 * password, enables the lock, starts KeylockManager and returns RESULT_OK to the caller. The
 * activity registers itself in ActivityHashMap by class when created and removes itself on finish
 * or destroy.
 */
package com.baidu.cloud.gallery;

import android.os.Bundle;
import android.view.View;

import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.keylock.KeylockManager;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;

public class KeylockCreatePwdActivity extends KeylockActivity {
    private int mResult;
    /**
     * Holds the first entry after inputClear has emptied the keypad, so the second entry can be
     * compared with it.
     */
    private StringBuffer mFirstPwdString = new StringBuffer();
    private final static String TAG = "KeylockSettingActivity";

    private static final int PWD_INPUT_STATE_IDLE = 0;
    private static final int PWD_INPUT_STATE_PWD_INPUT_FIRST = 1;
    private static final int PWD_INPUT_STATE_PWD_INPUT_OK = 2;
    private static final int PWD_INPUT_STATE_PWD_INPUT_FAIL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHashMap.getInstance().put(getClass(), this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHashMap.getInstance().remove(this.getClass());
    }

    @Override
    public void finish() {
        LogUtils.d(TAG, "finish-->");
        ActivityHashMap.getInstance().remove(this.getClass());
        super.finish();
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
        mInputPwdTv.setText(R.string.setting_keylock_input_pwd);
        // Starting in the idle state means the next completed entry is treated as the first of the
        // pair.
        mPwdInputState = PWD_INPUT_STATE_IDLE;
        mResult = RESULT_CANCELED;
    }

    @Override
    public void onKeyInputComplete() {
        switch (mPwdInputState) {
            case PWD_INPUT_STATE_IDLE: {
                mPwdInputState = PWD_INPUT_STATE_PWD_INPUT_FIRST;
                // The buffer is reused, so it is emptied before appending; otherwise an earlier
                // entry would prefix the new one.
                mFirstPwdString.delete(0, mFirstPwdString.length());
                mFirstPwdString.append(mKeyInputString);
                LogUtils.d(TAG, "first password input complete");
                inputClear();
                mInputPwdTv.setText(R.string.setting_keylock_input_pwd_again);
                break;
            }
            case PWD_INPUT_STATE_PWD_INPUT_FIRST: {
                LogUtils.d(TAG, "second password input complete");
                // Example: a first entry of 1234 and a second of 1234 match, so the lock is saved;
                // a second entry of 1243 goes to the mismatch branch instead.
                if (mFirstPwdString.toString().equals(mKeyInputString.toString())) {
                    SettingUtil.setKeylockEnable(true);
                    SettingUtil.setKeylockPwd(mFirstPwdString.toString());
                    mResult = RESULT_OK;
                    setResult(RESULT_OK);
                    KeylockManager.getInstance(this).start();
                    finish();
                } else {
                    // After a mismatch, the next completed entry is taken as a fresh first entry
                    // (see the FAIL case), and the prompt asks for the password from the start.
                    mPwdInputState = PWD_INPUT_STATE_PWD_INPUT_FAIL;
                    mPwdErrorTv.setVisibility(View.VISIBLE);
                    mPwdErrorTv.setText(R.string.setting_keylock_input_pwd_different);
                    mInputPwdTv.setText(R.string.setting_keylock_input_pwd);
                    mFirstPwdString.delete(0, mFirstPwdString.length());
                    inputClear();
                }
                break;
            }
            // Works like the idle case, but also hides the mismatch message left by the previous
            // attempt.
            case PWD_INPUT_STATE_PWD_INPUT_FAIL: {
                mPwdInputState = PWD_INPUT_STATE_PWD_INPUT_FIRST;
                mFirstPwdString.delete(0, mFirstPwdString.length());
                mFirstPwdString.append(mKeyInputString);
                inputClear();
                mPwdErrorTv.setVisibility(View.GONE);
                mInputPwdTv.setText(R.string.setting_keylock_input_pwd_again);
                break;
            }

            default:
                break;
        }
    }
}
