/*
 * Asks for the current lock password before the lock is turned off, and returns RESULT_OK to the
 * caller on a match. Wrong entries are counted. On the fifth one the user is logged out through
 * KeylockUnlockActivity.logout, the result is RESULT_CANCELED, and this screen is finished along
 * with any registered KeylockSettingActivity. A forgot-password button in a custom action bar
 * opens a confirmation dialog. Its confirm path clears the lock settings and logs out in the same
 * way. The screen is registered in ActivityHashMap by class while it is alive.
 */
package com.baidu.cloud.gallery;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.ui.dialog.AlertDialog;
import com.baidu.cloud.gallery.ui.dialog.GroupAlbumCommonWarningDialog;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;

public class KeylockDisableActivity extends KeylockActivity {
    private StringBuffer mFirstPwdString = new StringBuffer();
    private final static String TAG = "KeylockUnlockActivity";
    private static final int PWD_INPUT_STATE_IDLE = 0;
    private static final int PWD_INPUT_STATE_PWD_INPUT_FIRST = 1;
    private static final int PWD_INPUT_STATE_PWD_INPUT_OK = 2;
    private static final int PWD_INPUT_STATE_PWD_INPUT_FAIL = 3;
    /**
     * Counts wrong entries for the life of this screen instance; it never needs resetting, because
     * a correct entry finishes the screen.
     */
    private int mPwdErrorCount = 0;
    private View actionMenuView;
    private TextView mForgetPwd;
    private Button mCommonActionBar;
    private GroupAlbumCommonWarningDialog mDialog;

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
        super.finish();
        LogUtils.d(TAG, "finish-->");
        ActivityHashMap.getInstance().remove(this.getClass());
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
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtils.d(TAG, "onCreateOptionsMenu");
        // Keeps the custom action-bar view built in initData shown; no menu items are added.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        return true;
    }
    

    @Override
    protected void initData() {
        mInputPwdTv.setText(R.string.setting_keylock_input_pwd);
        mPwdInputState = PWD_INPUT_STATE_IDLE;
        
        // On confirm, the lock flag and stored password are cleared before the logout; then this
        // screen and the settings screen, if it is registered, are finished.
        mDialog = new GroupAlbumCommonWarningDialog(this, R.string.setting_keylock_logout,
                new AlertDialog.OnFinishListenr() {
                    @Override
                    public void onFinished(int err, String errorMsg, Object obj) {
                        SettingUtil.setKeylockEnable(false);
                        SettingUtil.setKeylockPwd("");
                        StatisticUtil.onEvent(getApplicationContext(), "密码锁定", "点击忘记密码，重置密码锁定的次数");
                        KeylockUnlockActivity.logout(getApplicationContext());
                        finish();
                        // The settings screen is found through ActivityHashMap, where it registers
                        // itself; the null check covers the case where it is not registered.
                        KeylockSettingActivity settingActivity = (KeylockSettingActivity) ActivityHashMap.getInstance().get(KeylockSettingActivity.class);
                        if (settingActivity != null) {
                            settingActivity.finish();
                        }
                    }
                });
        mDialog.setPositiveText(getString(R.string.setting_keylock_continue));
        // The custom view is inflated only once; later calls reuse the button and only rebind its
        // click listener.
        if (mCommonActionBar == null) {
            View v = getLayoutInflater().inflate(R.layout.btn_actionbar_forgot_password, null, false);
            ActionBar.LayoutParams param = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            getSupportActionBar().setCustomView(v, param);
            // The inherited action-bar fields are pointed at the inflated view's widgets before
            // the title and icon are set.
            mActionBarLeftIcon = (ImageView) v.findViewById(R.id.action_bar_left_icon);
            mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
            setActionBarTitle(R.string.setting_keylock);
            setActionBarIcon();

            mCommonActionBar = (Button) v.findViewById(R.id.btn_common_blue);
            mCommonActionBar.setText(R.string.forget_password);
        }
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        mCommonActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built earlier in this method, so it is normally present when the
                // button is clicked.
                if (null != mDialog) {
                    mDialog.show();
                }
            }
        });
    }
    


    @Override
    public void onKeyInputComplete() {
        switch (mPwdInputState) {
            // Both the idle state and the state after a wrong entry compare the entry with the
            // stored password; there is no confirm step on this screen.
            case PWD_INPUT_STATE_IDLE:
            case PWD_INPUT_STATE_PWD_INPUT_FAIL: {
            LogUtils.d(TAG, "password input complete");
            if (SettingUtil.getKeylockPwd().equals(mKeyInputString.toString())) {
                setResult(RESULT_OK);
                finish();
            } else {
                mPwdErrorCount++;
                // Example: after the fourth wrong entry the count is 4 and the message shows 5 - 4
                // = 1 attempt left; the fifth wrong entry makes the count 5 and takes this branch.
                if (mPwdErrorCount >= 5) {
                    StatisticUtil.onEvent(getApplicationContext(), "密码锁定", "连续输错5次，重置密码锁定的次数");
                    KeylockUnlockActivity.logout(getApplicationContext());
                    setResult(RESULT_CANCELED);
                    finish();
                    KeylockSettingActivity settingActivity = (KeylockSettingActivity) ActivityHashMap.getInstance().get(KeylockSettingActivity.class);
                    if (settingActivity != null) {
                        settingActivity.finish();
                    }
                    // Leaves the switch at once, so the wrong-entry UI updates below are skipped
                    // after the logout.
                    break;
                }
                mPwdInputState = PWD_INPUT_STATE_PWD_INPUT_FAIL;
                mInputPwdTv.setText(R.string.setting_keylock_pwd_incorrect);
                mPwdErrorTv.setVisibility(View.VISIBLE);
                mPwdErrorTv.setText(String.format(
                        getString(R.string.setting_keylock_pwd_incorrect_time), 5 - mPwdErrorCount));
                mFirstPwdString.delete(0, mFirstPwdString.length());
                // Empties the keypad entry so the next attempt starts blank.
                inputClear();
            }
            break;
        }

        default:
            break;
        }
    }
}
