/*
 * Shows the lock on/off switch and a change-password entry, and sends each user toggle to a child
 * screen. Turning the lock on starts KeylockCreatePwdActivity and turning it off starts
 * KeylockDisableActivity, both for a result. onActivityResult then saves or reverts the setting
 * and moves the switch to match. Setting the switch from code fires the same listener, so
 * mOnlyUpdateUploadSwitchUi is raised before each such change and the listener swallows that one
 * callback instead of opening another screen. The activity registers itself in ActivityHashMap so
 * the child screens can finish it.
 */
package com.baidu.cloud.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.widget.MySwitch;

public class KeylockSettingActivity extends BaseActivity implements View.OnClickListener {
    private MySwitch mKeylockSwitch;
    private final static String TAG = "KeylockSettingActivity";
    private View mChangePwd;
    private View mChangePwdDivider;
    /**
     * Raised just before a setChecked from code and cleared by the listener on the next callback.
     * Every place that raises it first checks that the checked state will change, so each raise
     * pairs with one callback.
     */
    private boolean mOnlyUpdateUploadSwitchUi = false;
    public final static int REQUEST_INPUT_PWD = 100;
    public final static int REQUEST_CREATE_PWD = 101;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_keylock_layout);
        findView();
        addListener();
        // init reads the switch, so findView must run first; addListener has already run, which is
        // why init raises the flag before syncing the switch.
        init();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHashMap.getInstance().remove(KeylockSettingActivity.class);
    }

    private void init() {
        // Syncs the switch with the stored setting without going through the listener's launch
        // path.
        boolean isLockEnable = SettingUtil.isKeylockEnable();
        if (mKeylockSwitch.isChecked() != isLockEnable) {
            mOnlyUpdateUploadSwitchUi = true;
            mKeylockSwitch.setChecked(isLockEnable);
        }
        initCustomActionBar(R.string.setting_keylock);
        ActivityHashMap.getInstance().put(this.getClass(), this);
    }

    @Override
    public void findView() {
        mKeylockSwitch = (MySwitch) findViewById(R.id.setting_keylock_switch);
        mChangePwd = findViewById(R.id.setting_keylock_change_pwd_layout);
        mChangePwdDivider = findViewById(R.id.setting_keylock_change_pwd_divider_layout);
    }
    
    private void hideChangePwdLayout() {
        mChangePwdDivider.setVisibility(View.GONE);
        mChangePwd.setVisibility(View.GONE);
    }
    
    private void showChangePwdLayout() {
        mChangePwdDivider.setVisibility(View.VISIBLE);
        mChangePwd.setVisibility(View.VISIBLE);
    }

    @Override
    public void addListener() {
        mChangePwd.setOnClickListener(this);
        mKeylockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Consumes the one callback caused by a setChecked from code and does nothing
                // else.
                if (mOnlyUpdateUploadSwitchUi) {
                    mOnlyUpdateUploadSwitchUi = false;
                } else if (isChecked) {
                    Intent i = new Intent(KeylockSettingActivity.this, KeylockCreatePwdActivity.class);
                    startActivityForResult(i, REQUEST_CREATE_PWD);
                } else {
                    Intent i = new Intent(KeylockSettingActivity.this, KeylockDisableActivity.class);
                    startActivityForResult(i, REQUEST_INPUT_PWD);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_keylock_change_pwd_layout: {
                // The change-password screen opens only while the lock is enabled in settings.
                if (SettingUtil.isKeylockEnable()) {
                    startActivity(new Intent(KeylockSettingActivity.this, KeylockChangePwdActivity.class));
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the disable screen means the entered password matched, so the lock is
        // turned off and the stored password cleared. Any other result, including leaving the
        // screen, puts the switch back on.
        if (requestCode == REQUEST_INPUT_PWD) {
            LogUtils.d(TAG, "close keylock " + requestCode + " result " + resultCode);
            if (resultCode == RESULT_OK) {
                StatisticUtil.onEvent(getApplicationContext(), "密码锁定", "未输入主题点击确定的次数");
                SettingUtil.setKeylockEnable(false);
                hideChangePwdLayout();
                SettingUtil.setKeylockPwd("");
                if (mKeylockSwitch.isChecked()) {
                    mOnlyUpdateUploadSwitchUi = true;
                    mKeylockSwitch.setChecked(false);
                }
            } else {
                if (!mKeylockSwitch.isChecked()) {
                    mOnlyUpdateUploadSwitchUi = true;
                    mKeylockSwitch.setChecked(true);
                }
                showChangePwdLayout();
            }
        } else  if (requestCode == REQUEST_CREATE_PWD) {
            if (resultCode == RESULT_OK) {
                StatisticUtil.onEvent(getApplicationContext(), "密码锁定", "成功开启密码锁定的次数");
                showChangePwdLayout();
                if (!mKeylockSwitch.isChecked()) {
                    mOnlyUpdateUploadSwitchUi = true;
                    mKeylockSwitch.setChecked(true);
                }
            } else {
                hideChangePwdLayout();
                if (mKeylockSwitch.isChecked()) {
                    mOnlyUpdateUploadSwitchUi = true;
                    mKeylockSwitch.setChecked(false);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
