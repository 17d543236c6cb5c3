/*
 * Shows a login form or the logged-in user for one Share object, and reports a successful login
 * back to the activity that started it. onCreate reads the categoryId and fromclass extras, asks
 * the named activity's static getShare for the Share, and registers itself as that Share's login
 * listener. setButtons picks the view from share.isLoggedIn(): showUser pairs the logged-in panel
 * with a logout action, and showLogDialog pairs the form with a login action, each rebinding the
 * single OK button. A login click hands the entered credentials and this context to the Share and
 * calls login(); the outcome comes back through onLoginFinish.
 */
package cn.garrilix.motu.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.settings.SettingShareActivity;
import com.baidu.cloud.gallery.util.CounterDoubleClick;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.ToastUtils;

/**
 * 下载和管理分享目标帐号信息的UI界面，点击分享目标时调用
 * 
 */
public class AccountActivity extends Activity implements Share.OnLoginListener
{
    /**
     * btnOK has no fixed action: setLoginButton, setLogoutButton and setOkButton each replace its
     * label and click listener, so it does whatever the last of them set.
     */
    private Button btnOK, btnCancel, btnBack;
    /**
     * Assigned only in showLogDialog, so both stay null while the logged-in panel is shown.
     */
    private EditText eUser, ePass;
    private Share share;
    /**
     * The launching intent, kept so it can be handed back as the result data with the extra login
     * set to true.
     */
    private Intent mIntent;
    private static final String TAG = "AccountActivity" ;

    private TextView logResult;

    private TextView loggedUserText;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.share_account_activity);

            mIntent = getIntent();

            // Defaults to 0 when the extra is absent and is passed unchanged to the source
            // activity's getShare.
            int categoryId = mIntent.getIntExtra("categoryId", 0);
            String shareClassName = mIntent.getStringExtra("fromclass");
            share = getShareFromOtherClass(shareClassName, categoryId);
            if (share == null)
                finish();
            share.setOnLoginListener(this);
            loggedUserText = (TextView) findViewById(R.id.share_loggedu_text);
            progressBar = (ProgressBar) findViewById(R.id.progress_login);
            logResult = (TextView) findViewById(R.id.log_result);

            setButtons();
        } catch (Exception e)
        {
            // 处理异常
            e.printStackTrace();
            // Any exception while building the screen closes the activity without setting a
            // result.
            finish();
        }
    }

    /**
     * Matches fromclass against two exact simple class names and calls that activity's static
     * getShare; any other name gives null.
     */
    private Share getShareFromOtherClass(String classname, int categoryId)
    {
        if (classname.equals("SaveAndShareActivity"))
        {
            return SaveAndShareActivity.getShare(categoryId);
        } else if (classname.equals("SettingShareActivity"))
        {
            return SettingShareActivity.getShare(categoryId);
        }
        return null;
    }

    /**
     * Set to this activity when the object is constructed; the login handler passes it to
     * share.setContext so the Share has a current context before login().
     */
    private Context mContext = this;

    private void setButtons()
    {
        btnOK = (Button) findViewById(R.id.account_ok);
        btnCancel = (Button) findViewById(R.id.account_cancel);
        btnBack = (Button) findViewById(R.id.share_login_back_btn);
        // Back closes without setResult, so the caller sees the default cancelled result, the same
        // outcome as the cancel button.
        btnBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AccountActivity.this.finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                try {
                    // Hides the soft keyboard before finishing; on the logged-in panel eUser is
                    // still null, and the exception that follows is caught so setResult and finish
                    // still run.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(AccountActivity.this.eUser.getWindowToken(), 0);

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // The first view depends on whether the Share already holds a login; for FacebookShare
        // that is whether its restored session is valid.
        if (share.isLoggedIn())
        {
            showUser();
        } else
        {
            showLogDialog();
        }
        

    }

    /**
     * 已登录的用户名
     */
    public void showUser()
    {
        // INVISIBLE hides the form but keeps its layout space, unlike the GONE used for OAuth
        // shares in showLogDialog.
        findViewById(R.id.share_login).setVisibility(View.INVISIBLE);
        findViewById(R.id.share_loggedin).setVisibility(View.VISIBLE);

        loggedUserText.setText(getString(R.string.share_user) + "  " + share.getLoggedUser());

        setLogoutButton();
    }

    /**
     * 设置登录对话框
     */
    public void showLogDialog()
    {
        findViewById(R.id.share_loggedin).setVisibility(View.INVISIBLE);
        // STYLE_OAUTH removes the user and password form entirely. FacebookShare returns it and
        // logs in through its own authorize dialog.
        if (share.getStyle() == Share.STYLE_OAUTH)
        {
            findViewById(R.id.share_login).setVisibility(View.GONE);
        } else
        {
            findViewById(R.id.share_login).setVisibility(View.VISIBLE);
        }
        eUser = (EditText) findViewById(R.id.share_u_edit);
        ePass = (EditText) findViewById(R.id.share_p_edit);
        // For the share whose name equals the share_sina string, the form is refilled from static
        // oldUser and oldPass values kept from the last login attempt in this process.
        if (share.getName().equals(getString(R.string.share_sina)))
        {
            eUser.setText(Sina.oldUser);
            ePass.setText(Sina.oldPass);
        }

        setLoginButton();
    }

    /**
     * 设定用于登录的OK按钮
     */
    public void setLoginButton()
    {
        btnOK.setText(R.string.share_btn_login);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // When CounterDoubleClick.handle() returns true the click is dropped, so no second
                // login starts.
                if (CounterDoubleClick.handle())
                    return;
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    
                    imm.hideSoftInputFromWindow(AccountActivity.this.eUser.getWindowToken(), 0);

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The spinner stays up until onLoginFinish hides it, and the previous result text
                // is hidden meanwhile.
                progressBar.setVisibility(View.VISIBLE);
                logResult.setVisibility(View.GONE);
                // Both fields are trimmed; OAuth shares such as FacebookShare ignore setUser.
                share.setUser(eUser.getText().toString().trim(), ePass.getText().toString().trim());
                if (share.getName().equals(getString(R.string.share_sina)))
                {
                    Sina.oldUser = eUser.getText().toString().trim();
                    Sina.oldPass = ePass.getText().toString().trim();
                }
                
                // setContext has to come before login(), since FacebookShare.login opens its
                // authorize dialog with the stored context.
                share.setContext(mContext);
                share.login();
            }
        });
    }

    /**
     * 设定用于注销的OK按钮
     */
    public void setLogoutButton()
    {
        btnOK.setEnabled(true);
        btnOK.setText(R.string.share_btn_logout);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The form is shown at once, while with FacebookShare the logout request finishes
                // later in the background.
                share.logout();
                showLogDialog();
            }
        });
    }

    /**
     * 设定用于退出完成发布、关闭界面的OK按钮。
     */
    public void setOkButton()
    {
        btnOK.setEnabled(true);
        btnOK.setText(R.string.share_btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The caller gets its own launching intent back with "login" set to true.
                mIntent.putExtra("login", true);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
    }

    /* (non-Javadoc)
     * @see cn.garrilix.motu.share.Share.OnLoginListener#onLoginFinish(int)
     */
    @Override
    public void onLoginFinish(int rst)
    {
        // Only SUCCESSED returns a result and closes the screen. All other codes leave the form
        // open for another try.
        progressBar.setVisibility(View.GONE);
        LogUtils.d(TAG, String.format("onLoginFinish: %d", rst));
        switch (rst)
        {
            case Share.SUCCESSED:
                ToastUtils.show(getString(R.string.share_success_toast));
                // 登录成功就可以立即分享
                mIntent.putExtra("login", true);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            case Share.AUTH_ERROR:
                ToastUtils.show(getString(R.string.share_auth_error_toast));
                break;
            case Share.NETWORK_ERROR:
                ToastUtils.show(getString(R.string.share_network_error_toast));
                break;
            case Share.OTHER_ERROR:
                ToastUtils.show(getString(R.string.share_other_error_toast));
                break;
            // Unknown codes get the same message as OTHER_ERROR.
            default:
                ToastUtils.show(getString(R.string.share_other_error_toast));
                break;
        }
        logResult.setVisibility(View.VISIBLE);
    }

}
