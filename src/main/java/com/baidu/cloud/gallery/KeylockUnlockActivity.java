/*
 * Shows the lock screen that must be passed to use the app. An entry matching the stored password
 * finishes it with RESULT_OK, and every finish clears the keylock state flag. After five wrong
 * entries, or after confirming the forgot-password dialog, it runs logout and returns to
 * WelcomActivity, clearing the activities above it. The back key is swallowed and the home menu
 * item does nothing, so neither leaves the screen. The static logout is also called from
 * KeylockDisableActivity and runs a chain of account, cache and database clean-up calls.
 */
package com.baidu.cloud.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.database.DBHelper;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.baidu.cloud.gallery.dataproxy.GroupAlbumListHelper;
import com.baidu.cloud.gallery.fragments.SettingFragment;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.ui.dialog.AlertDialog;
import com.baidu.cloud.gallery.ui.dialog.GroupAlbumCommonWarningDialog;
import com.baidu.cloud.gallery.util.BaiduPhoneHelper;
import com.baidu.cloud.gallery.util.CheckInManager;
import com.baidu.cloud.gallery.util.GuideUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.loginshare.Token;

public class KeylockUnlockActivity extends KeylockActivity {
    private StringBuffer mFirstPwdString = new StringBuffer();
    private final static String TAG = "KeylockUnlockActivity";
    private static final int PWD_INPUT_STATE_IDLE = 0;
    private static final int PWD_INPUT_STATE_PWD_INPUT_FIRST = 1;
    private static final int PWD_INPUT_STATE_PWD_INPUT_OK = 2;
    private static final int PWD_INPUT_STATE_PWD_INPUT_FAIL = 3;
    /**
     * Counts wrong entries for this instance; reaching five ends the session through logout.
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
        // Runs on every finish path, whether after a correct entry or after a logout.
        SettingUtil.setKeylockState(false);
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
        // The action-bar view is built once here, not in initData; the button's listener is
        // rebound on each call.
        if (mCommonActionBar == null ) {
            View v = getLayoutInflater().inflate(R.layout.btn_actionbar_forgot_password, null, false);
            ActionBar.LayoutParams param = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            getSupportActionBar().setCustomView(v, param);
            mActionBarLeftIcon = (ImageView) v.findViewById(R.id.action_bar_left_icon);
            mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
            // The left icon is hidden on this screen, unlike the disable screen.
            mActionBarLeftIcon.setVisibility(View.GONE);
            setActionBarTitle(R.string.setting_keylock);
            
            mCommonActionBar = (Button) v.findViewById(R.id.btn_common_blue);
            mCommonActionBar.setText(R.string.forget_password);
        }
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        mCommonActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDialog stays null when initData found no WelcomActivity, and then the button
                // does nothing.
                if (null != mDialog) {
                    mDialog.show();
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    

    @Override
    protected void initData() {
        // The prompt, the input state and the dialog are set up only when a WelcomActivity is
        // registered.
        WelcomActivity c = (WelcomActivity)ActivityHashMap.getInstance().get(WelcomActivity.class);
        if (null != c) {
            mInputPwdTv.setText(R.string.setting_keylock_input_pwd);
            mPwdInputState = PWD_INPUT_STATE_IDLE;
        
            // Confirming clears the lock flag and password, logs out, then finishes this screen
            // and brings WelcomActivity to the front.
            mDialog = new GroupAlbumCommonWarningDialog(this, R.string.setting_keylock_logout,
                    new AlertDialog.OnFinishListenr() {
                        @Override
                        public void onFinished(int err, String errorMsg, Object obj) {
                            SettingUtil.setKeylockEnable(false);
                            SettingUtil.setKeylockPwd("");
                            StatisticUtil.onEvent(getApplicationContext(), "密码锁定", "点击忘记密码，重置密码锁定的次数");
                            logout(getApplicationContext());
                            // go back to the welcome activity
                            finish();
                            returnToWelcomActivity();
                        }
                    });
            mDialog.setPositiveText(getString(R.string.setting_keylock_continue));
            }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for a back key-down so the lock cannot be dismissed with back; all other
        // keys get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ? true 
                : super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                break;
        }
        // Returns true for every item, so no selection reaches the default handling.
        return true;
    }


    @Override
    public void onKeyInputComplete() {
        switch (mPwdInputState) {
            case PWD_INPUT_STATE_IDLE:
            case PWD_INPUT_STATE_PWD_INPUT_FAIL: {
            LogUtils.d(TAG, "password input complete");
            // Example: with a stored password of 1234, an entry of 1234 finishes with RESULT_OK;
            // any other entry adds one to the error count.
            if (SettingUtil.getKeylockPwd().equals(mKeyInputString.toString())) {
                setResult(RESULT_OK);
                finish();
            } else {
                mPwdErrorCount++;
                // Example: the third wrong entry leaves the count at 3 and the message shows 2
                // attempts left; the fifth wrong entry takes this branch.
                if (mPwdErrorCount >= 5) {
                    StatisticUtil.onEvent(getApplicationContext(), "密码锁定", "连续输错5次，重置密码锁定的次数");
                    logout(getApplicationContext());
                    setResult(RESULT_CANCELED);
                    finish();
                    // FLAG_ACTIVITY_CLEAR_TOP makes a WelcomActivity already in the task come to
                    // the top by finishing the activities above it.
                    returnToWelcomActivity();
                    break;
                }
                mPwdInputState = PWD_INPUT_STATE_PWD_INPUT_FAIL;
                mInputPwdTv.setText(R.string.setting_keylock_pwd_incorrect);
                mPwdErrorTv.setVisibility(View.VISIBLE);
                mPwdErrorTv.setText(String.format(
                        getString(R.string.setting_keylock_pwd_incorrect_time), 5 - mPwdErrorCount));
                mFirstPwdString.delete(0, mFirstPwdString.length());
                inputClear();
            }

            break;
        }

        default:
            break;
        }
    }
    
    public static void logout(final Context context) {
        // Looked up before the clean-up so that, if it is registered, its upload view in the
        // action bar can be reset at the end.
        WelcomActivity welcomActivity = (WelcomActivity)ActivityHashMap.getInstance().get(WelcomActivity.class);
        final boolean isBaiduPhone = BaiduPhoneHelper.isBaiduPhone(context);
        // Only when BaiduPhoneHelper reports false does the method sign out of SapiHelper and wipe
        // web cookies; the rest of the clean-up runs in both cases.
        if (!isBaiduPhone) {
            SettingFragment mSettingFragment = null;
            boolean mHasYiAccount = mSettingFragment != null && mSettingFragment.hasYiAccount();
            if (mHasYiAccount) {
                mSettingFragment.setAccount("com.baidu");
            } else {
                // Invalidates the auth token, logs out only if a token exists, then sets a new
                // blank Token.
                SapiHelper.getInstance().invalidateAuthToken();
                if (SapiHelper.getInstance().getToken() != null) {
                    SapiHelper.getInstance().logout();
                }
                SapiHelper.getInstance().setToken(new Token());
            }
            // CookieSyncManager.createInstance is called before CookieManager is used, as older
            // Android versions require.
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
        }
        UserInfo.LogOut(context);
        CheckInManager checkInManager = CheckInManager.getSingleton();
        LogUtils.d("NotificationService", "showLogoutDialog");
        checkInManager.checkIn(context);
        CloudAlbumListHelper mCloudAlbumListHelper = CloudAlbumListHelper.getSingleton();
        // Each album list helper is cleared first and then released.
        mCloudAlbumListHelper.clear();
        mCloudAlbumListHelper.release();
        GroupAlbumListHelper groupAlbumListHelper = GroupAlbumListHelper.getInstance();
        groupAlbumListHelper.clear();
        groupAlbumListHelper.release();
        // Deletes upload records from the local database for both regular and group albums.
        DBHelper.getInstance(context).deletUpload();
        DBHelper.getInstance(context).deletGroupAlbumUpload();
        if (welcomActivity != null) {
            welcomActivity.getUploadViewInActionBar().setNormal();
        }
        GuideUtil.resetLogOut(context);
    }
    
    private void returnToWelcomActivity() {
        Intent i = new Intent(this, WelcomActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
