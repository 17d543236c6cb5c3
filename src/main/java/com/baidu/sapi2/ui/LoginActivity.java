/*
 * Runs a sign-in screen with two pager tabs, one for an account name and one for a phone number,
 * each with its own fields, error tip, verify-code row and spinners, so most helpers take an
 * isNormal flag to pick which set they touch. A login or verify-image request goes to the
 * SapiHelper singleton with a callback object. The callback posts its result code to mHandler,
 * which calls handleLoginCallBack or handleVerifyCodeCallBack on the handler's thread. On success,
 * credentials and tokens are written to the NetworkHolder statics and UserInfo, and a user-info
 * request finishes setup before the screen is left. Registration, name fill-in and social sign-in
 * run as child activities whose results onActivityResult merges back into the same state.
 */
package com.baidu.sapi2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.adapter.TabPageIndicatorAdapter;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.keylock.KeylockManager;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.GetUserInfoReq;
import com.baidu.cloud.gallery.network.resq.GetUserInfoResponse;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.util.CheckInManager;
import com.baidu.cloud.gallery.util.GuideUtil;
import com.baidu.cloud.gallery.util.LanguageUtils;
import com.baidu.cloud.gallery.util.LocalPicUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ITokenCallback;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.model.LoginResponse;
import com.baidu.sapi2.social.config.SocialType;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the text, focus and item-click listener interfaces itself, so a single
 * afterTextChanged, onFocusChange and onItemClick serve every field and both social grids. Each
 * handler tells its source apart by comparing the Editable instance or the view id.
 */
public class LoginActivity extends TitleActivity implements TextWatcher, AdapterView.OnItemClickListener,
        View.OnFocusChangeListener {

    public static final String TAG = "LoginActivity";

    /**
     * Bundle key names for login results. handleLoginCallBack and onActivityResult write the same
     * names as string literals rather than through these constants, so renaming a constant here
     * does not change what those methods put.
     */
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_UID = "uid";
    public static final String KEY_BDUSS = "bduss";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PTOKEN = "ptoken";
    public static final String KEY_STOKEN = "stoken";
    public static final String KEY_AUTH = "auth";
    public static final String KEY_WEAKPASS = "weakpass";

    /**
     * Default-preference keys under which the last successful account name and phone number are
     * stored in handleLoginCallBack and read back in setupViews to prefill the two tabs.
     */
    public static final String PREF_KEY_USER_NAME = "pref_key_user_name";
    public static final String PREF_KEY_PHONE_NUMBER = "pref_key_phone_number";

    /**
     * Message.what values for mHandler. For both, arg1 is 1 for the account tab and 0 for the
     * phone tab, and arg2 carries the result code.
     */
    private static final int MSG_LOGIN_CALL_BACK = 1;
    private static final int MSG_VERIFYCODE_CALL_BACK = 2;

    /**
     * Extra name that carries the social provider type to SocialLoginAcitivity, filled in by
     * onItemClick.
     */
    public static final String KEY_SOCIAL_TYPE = "sapi_social_type";

    /**
     * Request codes for startActivityForResult, told apart in onActivityResult. jumpRegister is
     * static and passes REQUEST_REGIST to whatever activity it is given, so only a result
     * delivered to this activity reaches the registration branch here.
     */
    private static final int REQUEST_REGIST = 1;
    private static final int REQUEST_FILL_UNAME = 2;
    private static final int REQUEST_SOCIAL_LOGIN = 3;

    /**
     * Custom action bar view, inflated once in onCreateOptionsMenu; the null check there keeps a
     * repeated menu creation from inflating it again.
     */
    private View mActionBarRegister;

    /**
     * Values for mCurrentTab. The back key and the name fill-in flow read it to know which tab's
     * field set to act on.
     */
    private static final int TAB_NORMAL = 1;
    private static final int TAB_PHONE = 2;

    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;
    private TabPageIndicatorAdapter mPagerAdapter;

    /**
     * Pages inflated in setupViews and handed to the pager adapter; every field below is looked up
     * inside one of these two frames, not in the activity layout.
     */
    private ScrollView mPhoneFrame = null;
    private ScrollView mNormalFrame = null;

    // normal layout
    private LinearLayout mNormalTipLayout = null;
    private TextView mErrorText = null;
    private EditText mUsernameTxt = null;
    private EditText mPasswordTxt = null;
    private EditText mVerifyCodeTxt = null;
    private ImageView mVerifyCodeImg = null;
    private Button mClearBtn = null;
    private Button mClearUsernameBtn = null;
    private LinearLayout mPasswordLayout = null;
    /**
     * Row holding the account verify-code input and image. Its visibility is what checkBtnEnable
     * reads to decide whether a typed code is required.
     */
    private LinearLayout mVeridyCodeLayout = null;
    private LinearLayout mUsernameLayout = null;
    private Button mChangeBtn = null;
    private Button mForgetPasswordBtn = null;
    private TextView mLoginText = null;
    private RelativeLayout mLoginBtn = null;
    private ImageView mLoading = null;
    /**
     * Frame animation taken from the spinner's background in setupViews; setupLoading starts and
     * stops it together with the spinner's visibility.
     */
    private AnimationDrawable mLoadingDrawable = null;
    private LinearLayout mWorkLayout = null;
    private ImageView mVerifyCodeLoading = null;
    private AnimationDrawable mVerifyCodeLoadingDrawable = null;

    // phone layout
    private ImageView mPhoneVerifyCodeLoading = null;
    private AnimationDrawable mPhoneVerifyCodeLoadingDrawable = null;

    // social item gridview
    private GridView mSocialGridView = null;

    private LinearLayout mPhoneTipLayout = null;
    private TextView mPhoneErrorText = null;
    private EditText mPhoneTxt = null;
    private EditText mPhonePasswordTxt = null;
    private EditText mPhoneVerifyCodeTxt = null;
    private ImageView mPhoneVerifyCodeImg = null;
    private Button mPhoneClearBtn = null;
    private Button mPhoneClearPhoneBtn = null;
    private LinearLayout mPhonePasswordLayout = null;
    /**
     * Phone-tab counterpart of the verify-code row; checkPhoneBtnEnable reads its visibility the
     * same way.
     */
    private LinearLayout mPhoneVeridyCodeLayout = null;
    private LinearLayout mPhoneLayout = null;
    private Button mPhoneChangeBtn = null;
    private Button mPhoneForgetPasswordBtn = null;
    private TextView mPhoneLoginText = null;
    private RelativeLayout mPhoneLoginBtn = null;
    private ImageView mPhoneLoading = null;
    private AnimationDrawable mPhoneLoadingDrawable = null;
    private LinearLayout mPhoneWorkLayout = null;
    private GridView mPhoneSocialGridView = null;

    private boolean isFirst;
    /**
     * Set by login and phoneLogin before each request; starts on the account tab, matching page 0
     * of the pager.
     */
    private int mCurrentTab = TAB_NORMAL;

    /**
     * True while a login request is outstanding. Only setupLogining writes it; onKeyDown reads it,
     * and login and phoneLogin read it to cancel the earlier request first. One flag serves both
     * tabs.
     */
    private boolean mIsLogining = false;
    /**
     * Mirrors whether a verify-image request is loading; only setupVerifyCodeLoading writes it.
     */
    private boolean mIsGettingVerify = false;

    /**
     * Newest callback of each kind. Each callback compares itself with these fields and drops its
     * result once a newer request has replaced it, so late answers to cancelled or superseded
     * requests never reach the handler.
     */
    private LoginCallBack mLoginCallBack = null;
    private VerifyCodeCallBack mVerifyCodeCallBack = null;

    /**
     * Server-issued verify-code tokens, one per tab, taken from a LoginResponse when the server
     * asks for a code. While a token is set, the next login sends it with the typed code.
     * setupVerifyCode clears it whenever it hides the row.
     */
    private String mVcodeStr = null;
    private String mPhoneVcodeStr = null;

    /**
     * Response of a login whose account has no user name. It is kept while FillUnameActivity runs
     * so that the cancel branch of onActivityResult can still return its tokens.
     */
    private LoginResponse mLoginResponse = null;

    private SharedPreferences mSharedPreferences;

    /**
     * Grid position of the social item last tapped. onActivityResult saves position + 1 as the
     * account type, which keeps 0 free for the ordinary login saved in handleLoginCallBack.
     */
    private int mSocialLoginType = 0;

    /**
     * From the request_login_ok extra. When true, a successful login also sets RESULT_OK for the
     * caller before the welcome screen is started.
     */
    private boolean mRequestLoginOk = false;

    /**
     * From the relogin extra. When true, a successful login just finishes back to the caller
     * instead of opening the welcome screen.
     */
    private boolean mReLogin;

    /**
     * Moves SapiCallBack results onto the thread this handler was created with, the one building
     * the activity, so the view updates in the two handle methods run there whatever thread the
     * callback fired on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_LOGIN_CALL_BACK: {
                    handleLoginCallBack(msg.arg1 == 1 ? true : false, msg.arg2, msg.obj);
                }
                    break;

                case MSG_VERIFYCODE_CALL_BACK: {
                    handleVerifyCodeCallBack(msg.arg1 == 1 ? true : false, msg.arg2, msg.obj);
                }
                    break;

                default: {
                }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setupViews();
        mReLogin = getIntent().getBooleanExtra("relogin", false);
        // Runs after setupViews, because it writes into the fields setupViews creates; stored
        // credentials found here overwrite the preference prefill made there.
        tryAutoLogin();

        mRequestLoginOk = getIntent().getBooleanExtra("request_login_ok", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticUtil.onResume(this);

        // 中文版显示社交登录按钮，其他版本不显示
        if (!LanguageUtils.isChinese()) {
            mSocialGridView.setVisibility(View.GONE);
            mPhoneSocialGridView.setVisibility(View.GONE);
        } else {
            mSocialGridView.setVisibility(View.VISIBLE);
            mPhoneSocialGridView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticUtil.onPause(this);
    }

    /**
     * Turns a login result code into UI state. Code 0 stores the session and then either asks for
     * a user name or fetches user info. Codes 257 and 6 show or refresh the verify image with the
     * server's token. The other listed codes show a specific message and focus the field
     * concerned, and any other code shows a generic error. Every failure branch calls
     * setupLogining(isNormal, false) to re-enable the form.
     */
    private void handleLoginCallBack(final boolean isNormal, int code, Object obj) {
        switch (code) {

            // 登录成功
            case 0: {
                // obj is the LoginResponse the SAPI callback passed through the message; a null
                // response skips the whole branch and changes nothing.
                LoginResponse response = (LoginResponse)obj;
                if (null != response) {
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("username", response.mUsername);
                    // Remembers only the identifier of the tab that was used, so the other tab's
                    // saved prefill stays as it was.
                    SharedPreferences.Editor editor = mSharedPreferences.edit();

                    if (isNormal) {
                        // The password is read from the field at the time the result arrives, not
                        // when the request was sent.
                        bundle.putString("password", mPasswordTxt.getEditableText().toString());
                        NetworkHolder.password = mPasswordTxt.getEditableText().toString();
                        editor.putString(PREF_KEY_USER_NAME, mUsernameTxt.getEditableText().toString());
                    } else {
                        bundle.putString("password", mPhonePasswordTxt.getEditableText().toString());
                        NetworkHolder.password = mPhonePasswordTxt.getEditableText().toString();
                        editor.putString(PREF_KEY_PHONE_NUMBER, mPhoneTxt.getEditableText().toString());
                    }
                    editor.commit();
                    bundle.putString("uid", response.mUid);
                    bundle.putString("bduss", response.mBduss);
                    bundle.putString("email", response.mEmail);
                    bundle.putString("ptoken", response.mPtoken);
                    bundle.putString("stoken", response.mStoken);
                    bundle.putString("auth", response.mAuth);
                    bundle.putString("weakpass", "" + response.mWeakPass);
                    data.putExtras(bundle);

                    // Process-wide values used by later network code. They are filled before
                    // UserInfo.save so it persists the same name, password and uid.
                    NetworkHolder.bduss = response.mBduss;
                    NetworkHolder.user_sid = response.mUid;
                    NetworkHolder.username = response.mUsername;
                    NetworkHolder.token = response.mPtoken;
                    UserInfo.save(getApplicationContext(), NetworkHolder.username, NetworkHolder.password,
                        NetworkHolder.user_sid, true, null);
                    UserInfo.saveToken(response.mBduss, LoginActivity.this);
                    UserInfo.savePtoken(response.mPtoken, getApplicationContext());
                    // Account type 0 marks an ordinary login; social logins save their grid
                    // position plus one.
                    UserInfo.saveAccountType(0, LoginActivity.this);

                    // An account without a user name goes to FillUnameActivity. The form stays in
                    // its logging-in state, and mLoginResponse keeps the response for
                    // onActivityResult.
                    if (!Utils.isValid(response.mUsername)) { // 没有用户名
                        Intent intent = new Intent(LoginActivity.this, FillUnameActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle b = new Bundle();
                        b.putString("bduss", response.mBduss);
                        b.putString("ptoken", response.mPtoken);
                        if (mCurrentTab == TAB_NORMAL) { // 所填账号
                            b.putString("email", mUsernameTxt.getEditableText().toString());
                        } else {
                            b.putString("phone_num", mPhoneTxt.getEditableText().toString());
                        }
                        intent.putExtras(b);
                        startActivityForResult(intent, REQUEST_FILL_UNAME);
                        mLoginResponse = response;
                    } else {
                        // Only accounts that have a name get here. Album ids and the crypted uid
                        // from the user-info reply are stored before any navigation, and
                        // navigation happens only when that request succeeds.
                        GetUserInfoReq request = new GetUserInfoReq();

                        request.execute(new HttpRequest.OnResponseListener() {

                            @Override
                            public void onGetResponse(HttpResponse resp) {

                                // The cast comes before the null check, which is harmless because
                                // casting null succeeds; error 0 marks success.
                                GetUserInfoResponse response = (GetUserInfoResponse)resp;
                                if (resp != null && resp.error == 0) {
                                    UserInfo.saveAlbumId(response.mobileAlbumId, getApplicationContext());
                                    UserInfo.saveReceiveAlbumId(response.receiveAlbumId, getApplicationContext());
                                    UserInfo.saveCrypedUid(response.usid, getApplicationContext());
                                    NetworkHolder.crypedUid = response.usid;
                                    NetworkHolder.mobileAlbumId = response.mobileAlbumId;
                                    // token_valid is raised only after user info has arrived, not
                                    // when the login itself succeeded.
                                    NetworkHolder.token_valid = true;
                                    LocalPicUtil.getInstance(getApplicationContext()).getCloudPicList();
                                    CheckInManager.getSingleton().checkIn(LoginActivity.this);
                                    if (SettingUtil.isKeylockEnable()) {
                                        KeylockManager.getInstance(getApplicationContext()).start();
                                    }
                                    
                                    // Three divisions by 1024 scale the values down by 2^30. For
                                    // example, a free amount of 536870912 becomes 512 after two
                                    // divisions and 0.5 after the float one, which is exactly the
                                    // threshold checked below and so does not set the guide flag.
                                    float freeSize = (response.totalSpace - response.usedSpace) / 1024 / 1024 / 1024f;
                                    float totalSize = (response.totalSpace) / 1024 / 1024 / 1024f;
                                    float usedSize = (response.usedSpace) / 1024 / 1024 / 1024f;
                                    GuideUtil.setUserExtendTypeAndSize(LoginActivity.this, response.extendType, totalSize, usedSize);
                                    
                                    // Any free amount under half a unit sets the add-space guide
                                    // flag.
                                    if (freeSize < 0.5) {
                                        GuideUtil.setAddUserNetSpaceGuide(LoginActivity.this, true);
                                    }
                                    
                                    if (mReLogin) {
                                        finish();
                                    } else {
                                        if (mRequestLoginOk) {
                                            setResult(Activity.RESULT_OK);
                                        }
                                        // CLEAR_TOP with SINGLE_TOP hands the intent to an
                                        // existing WelcomActivity in the task, finishing the
                                        // activities above it, this one included, instead of
                                        // creating another instance.
                                        Intent intent = new Intent(LoginActivity.this, WelcomActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                    }

                                } else {
                                    // Tokens and credentials saved above stay in place; only the
                                    // form is re-enabled so the user can try again.
                                    ToastUtils.show("登录失败");
                                    setupLogining(isNormal, false);
                                }
                            }
                        });

                    }

                }

            }
                break;

            // Both codes are treated as a network failure.
            case -200:
            case -105: { // 远程请求失败
                setupLogining(isNormal, false);
                setupErrorText(isNormal, true, R.string.network_fail);
            }
                break;

            // The row is shown before the image is requested, and setupVerifyCode(true) keeps any
            // stored token. The new token is stored after getVerifyCode so the change-image button
            // can reuse it later.
            case 257: { // 需要输入验证码
                LoginResponse response = (LoginResponse)obj;
                setupErrorText(isNormal, true, R.string.verifycode_hint);
                setupLogining(isNormal, false);
                setupVerifyCode(isNormal, true);
                if (null != response) {
                    String vcodeStr = response.mVcodeStr;
                    getVerifyCode(isNormal, vcodeStr);
                    if (isNormal) {
                        mVcodeStr = vcodeStr;
                    } else {
                        mPhoneVcodeStr = vcodeStr;
                    }
                }
                if (isNormal) {
                    mVerifyCodeTxt.requestFocus();
                } else {
                    mPhoneVerifyCodeTxt.requestFocus();
                }
            }
                break;

            // Besides the error, a fresh image and token are fetched, so the user answers a new
            // challenge.
            case 6: {// 验证码输入错误
                setupLogining(isNormal, false);
                setupErrorText(isNormal, true, R.string.verifycode_input_error);
                LoginResponse response = (LoginResponse)obj;
                if (response != null) {
                    String vcodeStr = response.mVcodeStr;
                    getVerifyCode(isNormal, vcodeStr);
                    if (isNormal) {
                        mVcodeStr = vcodeStr;
                    } else {
                        mPhoneVcodeStr = vcodeStr;
                    }
                }
                if (isNormal) {
                    mVerifyCodeTxt.requestFocus();
                } else {
                    mPhoneVerifyCodeTxt.requestFocus();
                }
                locateWrong(isNormal, isNormal ? mVeridyCodeLayout : mPhoneVeridyCodeLayout);

            }
                break;

            case 16: { // 您无权登录
                setupLogining(isNormal, false);
                setupErrorText(isNormal, true, R.string.cannot_login);
            }
                break;

            case 110024: { // 您尚未激活
                setupLogining(isNormal, false);
                setupErrorText(isNormal, true, R.string.account_not_activate);
            }
                break;

            // Also produced locally: login and phoneLogin post this code themselves, without a
            // request, when the entry contains '@' but fails the email or phone check.
            case 1: { // 所填账号不符合用户名规范
                setupLogining(isNormal, false);
                setupErrorText(isNormal, true, isNormal ? R.string.username_format_error : R.string.phone_format_error);
                if (isNormal) {
                    mUsernameTxt.requestFocus();
                } else {
                    mPhoneTxt.requestFocus();
                }
                locateWrong(isNormal, isNormal ? mUsernameLayout : mPhoneLayout);
            }
                break;

            // Unlike code 6, no fresh image is requested, so the current image and token stay.
            case 110031: { // 验证码错误
                setupLogining(isNormal, false);
                setupErrorText(isNormal, true, R.string.verifycode_input_error);
                if (isNormal) {
                    mVerifyCodeTxt.requestFocus();
                } else {
                    mPhoneVerifyCodeTxt.requestFocus();
                }
                locateWrong(isNormal, isNormal ? mVeridyCodeLayout : mPhoneVeridyCodeLayout);
            }
                break;

            case 2: { // 账号不存在
                setupLogining(isNormal, false);
                setupErrorText(isNormal, true, isNormal ? R.string.username_not_exists : R.string.phone_not_exists);
                if (isNormal) {
                    mUsernameTxt.requestFocus();
                } else {
                    mPhoneTxt.requestFocus();
                }
                locateWrong(isNormal, isNormal ? mUsernameLayout : mPhoneLayout);
            }
                break;

            case 4: { // 密码错误
                setupLogining(isNormal, false);
                setupErrorText(isNormal, true, R.string.password_wrong);
                if (isNormal) {
                    mPasswordTxt.requestFocus();
                } else {
                    mPhonePasswordTxt.requestFocus();
                }
                locateWrong(isNormal, isNormal ? mPasswordLayout : mPhonePasswordLayout);
            }
                break;

            case 120013: { // 密码格式错误
                setupLogining(isNormal, false);
                setupErrorText(isNormal, true, R.string.password_format_error);
                if (isNormal) {
                    mPasswordTxt.requestFocus();
                } else {
                    mPhonePasswordTxt.requestFocus();
                }
                locateWrong(isNormal, isNormal ? mPasswordLayout : mPhonePasswordLayout);
            }
                break;

            // Any unlisted code, including an unexpected one, leaves the form usable with a
            // generic message.
            default: {
                setupLogining(isNormal, false);
                setupErrorText(isNormal, true, R.string.unknown_error);
            }
                break;
        }
    }

    /**
     * Handles a verify-image result, where obj holds the image bytes on code 0. Clearing the image
     * spinner first also resets mIsGettingVerify whatever the code.
     */
    private void handleVerifyCodeCallBack(boolean isNormal, int code, Object obj) {
        Log.d(TAG, "code = " + code);
        setupVerifyCodeLoading(isNormal, false);
        switch (code) {

            case 0:
                if (obj != null) {
                    byte[] data = (byte[])obj;
                    // decodeByteArray returns null for bytes it cannot decode; the old image then
                    // stays, but the row is still shown and focused.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        if (isNormal) {
                            mVerifyCodeImg.setImageBitmap(bitmap);
                        } else {
                            mPhoneVerifyCodeImg.setImageBitmap(bitmap);
                        }
                    }
                    
                    setupVerifyCode(isNormal, true);
                    setupVerifyCodeLoading(isNormal, false);
                    if (isNormal) {
                        mVerifyCodeTxt.requestFocus();
                    } else {
                        mPhoneVerifyCodeTxt.requestFocus();
                    }

                }
                break;

            // This path and the default also call setupLogining(isNormal, false), which re-enables
            // the login form even if no login was running.
            case -200: {// 网络连接不可用
                setupLogining(isNormal, false);
                setupErrorText(isNormal, true, R.string.network_fail);
            }
                break;

            default: {
                setupLogining(isNormal, false);
                setupErrorText(isNormal, true, R.string.cannot_login);
            }
                break;
        }
    }

    private void locateWrong(boolean isNormal, final LinearLayout located) {
    }

    private void clearLocate(boolean isNormal) {
    }

    /**
     * Makes no request; it only prefills. With both a stored name and password, both fields are
     * filled. Otherwise the last name in the backup_info preferences, if any, goes into the name
     * field. NetworkHolder.isUsername is set in either case.
     */
    private void tryAutoLogin() {
        LogUtils.d("sina", "tryAutoLogin");
        String u = UserInfo.getUsername(getApplicationContext());
        String p = UserInfo.getPassword(getApplicationContext());
        boolean isUsername = UserInfo.isUsername(getApplicationContext());
        NetworkHolder.isUsername = isUsername;
        if (TextUtils.isEmpty(u) || TextUtils.isEmpty(p) || p.length() == 0) {
            SharedPreferences sp = getSharedPreferences("backup_info", Context.MODE_PRIVATE);
            String lastName = sp.getString("last_user_name", "");
            if (!TextUtils.isEmpty(lastName)) {
                mUsernameTxt.setText(lastName);
            }
        } else {
            mUsernameTxt.setText(u);
            mPasswordTxt.setText(p);
        }
    }

    /**
     * Inflates both pages and wires every input and button to this activity's listeners. It then
     * prefills from preferences and puts both tabs into an idle state: no error, no verify row, no
     * spinners, and login buttons enabled only if the prefilled text already qualifies. Listeners
     * are attached before the prefill setText calls, so afterTextChanged runs for the prefilled
     * text too.
     */
    @Override
    protected void setupViews() {
        super.setupViews();
        // Title bar texts and visibility of the base class, with back on the left and register on
        // the right.
        setBtnText(R.string.back, R.string.regist);
        setBtnVisibility(View.VISIBLE, View.VISIBLE);
        setTitleText(R.string.login_baidu_account);

        mViewPager = (ViewPager)findViewById(R.id.login_view_pager);
        mIndicator = (TabPageIndicator)findViewById(R.id.login_indicator);

        // phone layout
        mPhoneFrame = (ScrollView)LayoutInflater.from(this).inflate(R.layout.login_phone_frame_layout, null);

        // normal layout
        mNormalFrame = (ScrollView)LayoutInflater.from(this).inflate(R.layout.login_normal_frame_layout, null);

        // Views are looked up in the inflated frames because the frames are not part of the
        // activity layout until the pager adapter adds them.
        mWorkLayout = (LinearLayout)mNormalFrame.findViewById(R.id.worklayout);
        mNormalTipLayout = (LinearLayout)mNormalFrame.findViewById(R.id.normal_tip);
        mErrorText = (TextView)mNormalFrame.findViewById(R.id.error_text);
        mUsernameTxt = (EditText)mNormalFrame.findViewById(R.id.username);
        mUsernameTxt.addTextChangedListener(this);
        mUsernameTxt.setOnFocusChangeListener(this);
        mPasswordTxt = (EditText)mNormalFrame.findViewById(R.id.password);
        mPasswordTxt.addTextChangedListener(this);
        mPasswordTxt.setOnFocusChangeListener(this);
        mVerifyCodeTxt = (EditText)mNormalFrame.findViewById(R.id.verifycode);
        mVerifyCodeTxt.addTextChangedListener(this);
        mVerifyCodeImg = (ImageView)mNormalFrame.findViewById(R.id.verifycodeImg);
        mClearBtn = (Button)mNormalFrame.findViewById(R.id.clear_password);
        mClearBtn.setOnClickListener(this);
        mClearUsernameBtn = (Button)mNormalFrame.findViewById(R.id.clear_username);
        mClearUsernameBtn.setOnClickListener(this);
        mUsernameLayout = (LinearLayout)mNormalFrame.findViewById(R.id.username_layout);
        mPasswordLayout = (LinearLayout)mNormalFrame.findViewById(R.id.password_layout);
        mVeridyCodeLayout = (LinearLayout)mNormalFrame.findViewById(R.id.verifycode_layout);
        mChangeBtn = (Button)mNormalFrame.findViewById(R.id.change_verifycode);
        mChangeBtn.setOnClickListener(this);
        mForgetPasswordBtn = (Button)mNormalFrame.findViewById(R.id.forget_password);
        mForgetPasswordBtn.setOnClickListener(this);
        mLoginText = (TextView)mNormalFrame.findViewById(R.id.login_text);
        mLoginBtn = (RelativeLayout)mNormalFrame.findViewById(R.id.login);
        mLoginBtn.setOnClickListener(this);

        mLoading = (ImageView)mNormalFrame.findViewById(R.id.loading);
        // The cast needs the spinner backgrounds in the layouts to be animation-list drawables;
        // any other drawable type throws ClassCastException here.
        mLoadingDrawable = (AnimationDrawable)mLoading.getBackground();

        mVerifyCodeLoading = (ImageView)mNormalFrame.findViewById(R.id.verify_loading);
        mVerifyCodeLoadingDrawable = (AnimationDrawable)mVerifyCodeLoading.getBackground();

        mSocialGridView = (GridView)mNormalFrame.findViewById(R.id.sapi_social_ways);

        mPhoneWorkLayout = (LinearLayout)mPhoneFrame.findViewById(R.id.phone_worklayout);
        mPhoneTipLayout = (LinearLayout)mPhoneFrame.findViewById(R.id.phone_tip);
        mPhoneErrorText = (TextView)mPhoneFrame.findViewById(R.id.phone_error_text);
        mPhoneTxt = (EditText)mPhoneFrame.findViewById(R.id.phone);
        mPhoneTxt.addTextChangedListener(this);
        mPhoneTxt.setOnFocusChangeListener(this);
        mPhonePasswordTxt = (EditText)mPhoneFrame.findViewById(R.id.phone_password);
        mPhonePasswordTxt.addTextChangedListener(this);
        mPhonePasswordTxt.setOnFocusChangeListener(this);
        mPhoneVerifyCodeTxt = (EditText)mPhoneFrame.findViewById(R.id.phone_verifycode);
        mPhoneVerifyCodeTxt.addTextChangedListener(this);
        mPhoneVerifyCodeImg = (ImageView)mPhoneFrame.findViewById(R.id.phone_verifycodeImg);
        mPhoneClearBtn = (Button)mPhoneFrame.findViewById(R.id.phone_clear_password);
        mPhoneClearBtn.setOnClickListener(this);
        mPhoneClearPhoneBtn = (Button)mPhoneFrame.findViewById(R.id.clear_phone);
        mPhoneClearPhoneBtn.setOnClickListener(this);
        mPhoneLayout = (LinearLayout)mPhoneFrame.findViewById(R.id.phone_layout);
        mPhonePasswordLayout = (LinearLayout)mPhoneFrame.findViewById(R.id.phone_password_layout);
        mPhoneVeridyCodeLayout = (LinearLayout)mPhoneFrame.findViewById(R.id.phone_verifycode_layout);
        mPhoneChangeBtn = (Button)mPhoneFrame.findViewById(R.id.phone_change_verifycode);
        mPhoneChangeBtn.setOnClickListener(this);
        mPhoneForgetPasswordBtn = (Button)mPhoneFrame.findViewById(R.id.phone_forget_password);
        mPhoneForgetPasswordBtn.setOnClickListener(this);
        mPhoneLoginText = (TextView)mPhoneFrame.findViewById(R.id.phone_login_text);
        mPhoneLoginBtn = (RelativeLayout)mPhoneFrame.findViewById(R.id.phone_login);
        mPhoneLoginBtn.setOnClickListener(this);

        mPhoneLoading = (ImageView)mPhoneFrame.findViewById(R.id.phone_loading);
        mPhoneLoadingDrawable = (AnimationDrawable)mPhoneLoading.getBackground();

        mPhoneVerifyCodeLoading = (ImageView)mPhoneFrame.findViewById(R.id.phone_verify_loading);
        mPhoneVerifyCodeLoadingDrawable = (AnimationDrawable)mPhoneVerifyCodeLoading.getBackground();

        mPhoneSocialGridView = (GridView)mPhoneFrame.findViewById(R.id.sapi_phone_social_ways);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userName = mSharedPreferences.getString(PREF_KEY_USER_NAME, null);
        String phoneNumber = mSharedPreferences.getString(PREF_KEY_PHONE_NUMBER, null);

        if (!TextUtils.isEmpty(userName)) {
            mUsernameTxt.setText(userName);
            // Puts the cursor after the prefilled text.
            moveToTail(mUsernameTxt);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            mPhoneTxt.setText(phoneNumber);
            moveToTail(mPhoneTxt);
        }

        // The pager is set up first, then both tabs are reset. setupVerifyCode(false) must come
        // before the button checks, since those read the row visibility.
        setupPaper();
        setupErrorText(true, false, 0);
        setupErrorText(false, false, 0);
        setupVerifyCode(true, false);
        setupVerifyCode(false, false);
        setupLoading(true, false);
        setupLoading(false, false);
        checkBtnEnable();
        checkPhoneBtnEnable();
        setupVerifyCodeLoading(true, false);
        setupVerifyCodeLoading(false, false);

        setupSocialWays();
    }

    /**
     * Builds the two-page adapter with the account page first, so pager page 0 is the account tab
     * and page 1 the phone tab. TabPageIndicator reads the pager's adapter when bound, so
     * setAdapter has to come before setViewPager.
     */
    private void setupPaper() {
        // view pager
        mPagerAdapter = new TabPageIndicatorAdapter(new ArrayList<TabPageIndicatorAdapter.TitleViewPage>() {
            {
                add(new TabPageIndicatorAdapter.TitleViewPage(LoginActivity.this.getString(R.string.normal_login),
                    mNormalFrame));
                add(new TabPageIndicatorAdapter.TitleViewPage(LoginActivity.this.getString(R.string.phone_login),
                    mPhoneFrame));
            }
        });

        // view pager
        mViewPager.setAdapter(mPagerAdapter);

        // indicator
        mIndicator.setViewPager(mViewPager);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Switches one tab between busy and idle. Busy disables the inputs, the login and change-image
     * buttons, shows the spinner and clears focus. Idle re-enables the login button directly,
     * without consulting checkBtnEnable.
     */
    private void setupLogining(boolean isNormal, boolean isLogining) {
        // Written for either tab, so ending a phone attempt also clears it for the account tab.
        mIsLogining = isLogining;
        if (isNormal) {
            if (isLogining) {
                mUsernameTxt.setEnabled(false);
                mPasswordTxt.setEnabled(false);
                mVerifyCodeTxt.setEnabled(false);
                setupLoading(true, true);
                mLoginBtn.setEnabled(false);
                mLoginText.setText(R.string.logining);
                mChangeBtn.setEnabled(false);
                // Clearing focus fires onFocusChange, which hides the clear buttons while the
                // request runs.
                mPasswordTxt.clearFocus();
                mVerifyCodeTxt.clearFocus();
                mUsernameTxt.clearFocus();
            } else {
                mUsernameTxt.setEnabled(true);
                mPasswordTxt.setEnabled(true);
                mVerifyCodeTxt.setEnabled(true);
                setupLoading(true, false);
                mLoginBtn.setEnabled(true);
                mLoginText.setText(R.string.login);
                mChangeBtn.setEnabled(true);
            }
        } else {
            if (isLogining) {
                mPhoneTxt.setEnabled(false);
                mPhonePasswordTxt.setEnabled(false);
                mPhoneVerifyCodeTxt.setEnabled(false);
                setupLoading(false, true);
                mPhoneLoginBtn.setEnabled(false);
                mPhoneLoginText.setText(R.string.logining);
                mPhoneChangeBtn.setEnabled(false);
                mPhonePasswordTxt.clearFocus();
                mPhoneVerifyCodeTxt.clearFocus();
                mPhoneTxt.clearFocus();
            } else {
                mPhoneTxt.setEnabled(true);
                mPhonePasswordTxt.setEnabled(true);
                mPhoneVerifyCodeTxt.setEnabled(true);
                setupLoading(false, false);
                mPhoneLoginBtn.setEnabled(true);
                mPhoneLoginText.setText(R.string.login);
                mPhoneChangeBtn.setEnabled(true);
            }
        }
    }

    /**
     * Hiding uses INVISIBLE, not GONE, so the spinner keeps its space in the layout.
     */
    private void setupLoading(boolean isNormal, boolean show) {
        if (isNormal) {
            if (show) {
                mLoading.setVisibility(View.VISIBLE);
                mLoadingDrawable.start();
            } else {
                mLoading.setVisibility(View.INVISIBLE);
                mLoadingDrawable.stop();
            }
        } else {
            if (show) {
                mPhoneLoading.setVisibility(View.VISIBLE);
                mPhoneLoadingDrawable.start();
            } else {
                mPhoneLoading.setVisibility(View.INVISIBLE);
                mPhoneLoadingDrawable.stop();
            }
        }
    }

    /**
     * The tip and the work area's top margin trade places: showing the tip sets the margin to 0,
     * and hiding it restores R.dimen.margin_top. res is unused when hiding, so callers pass 0.
     */
    private void setupErrorText(boolean isNormal, boolean show, int res) {
        if (isNormal) {
            if (show) {
                mNormalTipLayout.setVisibility(View.VISIBLE);
                mErrorText.setText(res);
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mWorkLayout.getLayoutParams();
                llp.topMargin = 0;
                mWorkLayout.setLayoutParams(llp);
            } else {
                mNormalTipLayout.setVisibility(View.GONE);
                mErrorText.setText(null);
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mWorkLayout.getLayoutParams();
                llp.topMargin = (int)getResources().getDimension(R.dimen.margin_top);
                mWorkLayout.setLayoutParams(llp);
            }
            mNormalTipLayout.invalidate();
            mWorkLayout.invalidate();
        } else {
            if (show) {
                mPhoneTipLayout.setVisibility(View.VISIBLE);
                mPhoneErrorText.setText(res);
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mPhoneWorkLayout.getLayoutParams();
                llp.topMargin = 0;
                mPhoneWorkLayout.setLayoutParams(llp);
            } else {
                mPhoneTipLayout.setVisibility(View.GONE);
                mPhoneErrorText.setText(null);
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mPhoneWorkLayout.getLayoutParams();
                llp.topMargin = (int)getResources().getDimension(R.dimen.margin_top);
                mPhoneWorkLayout.setLayoutParams(llp);
            }
            mPhoneTipLayout.invalidate();
            mPhoneWorkLayout.invalidate();
        }
    }

    /**
     * Hiding also drops the tab's token, so the next login is sent without a code. Showing keeps
     * whatever token is held.
     */
    private void setupVerifyCode(boolean isNormal, boolean show) {
        if (isNormal) {
            if (show) {
                mVeridyCodeLayout.setVisibility(View.VISIBLE);
            } else {
                mVcodeStr = null;
                mVeridyCodeLayout.setVisibility(View.GONE);
            }
        } else {
            if (show) {
                mPhoneVeridyCodeLayout.setVisibility(View.VISIBLE);
            } else {
                mPhoneVcodeStr = null;
                mPhoneVeridyCodeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One list backs both grid adapters.
     */
    private ArrayList<HashMap<String, Object>> lstImageItem;

    /**
     * The order items are added here fixes grid positions 0, 1 and 2. onItemClick maps those
     * positions to provider types and mSocialLoginType records them, so any reordering must change
     * both places together. The ItemImage and ItemText keys are bound to the item layout's image
     * and text views in the same order.
     */
    private void setupSocialWays() {
        lstImageItem = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> qqMap = new HashMap<String, Object>();
        qqMap.put("ItemID", "QQ");
        qqMap.put("ItemImage", R.drawable.sapi_social_icon_qq_normal);
        qqMap.put("ItemText", "QQ");

        HashMap<String, Object> sinaMap = new HashMap<String, Object>();
        sinaMap.put("ItemID", "Sina_Weibo");
        sinaMap.put("ItemImage", R.drawable.sapi_social_icon_sinaweibo_normal);
        sinaMap.put("ItemText", "新浪微博");

        HashMap<String, Object> renrenMap = new HashMap<String, Object>();
        renrenMap.put("ItemID", "Renren");
        renrenMap.put("ItemImage", R.drawable.sapi_social_icon_renren_normal);
        renrenMap.put("ItemText", "人人网");

        lstImageItem.add(qqMap);
        lstImageItem.add(sinaMap);
        lstImageItem.add(renrenMap);
        mSocialGridView.setOnItemClickListener(this);
        mPhoneSocialGridView.setOnItemClickListener(this);
        if (null !=lstImageItem && lstImageItem.size() > 0){
            SocialAdapter socialAdapter = new SocialAdapter(this, lstImageItem, R.layout.layout_sapi_social_item, new String[] {
                    "ItemImage", "ItemText"}, new int[] {
                    R.id.sapi_social_item_image, R.id.sapi_social_item_text});
            mSocialGridView.setAdapter(socialAdapter);
            SocialAdapter phoneSocialAdapter = new SocialAdapter(this, lstImageItem, R.layout.layout_sapi_social_item, new String[] {
                    "ItemImage", "ItemText"}, new int[] {
                    R.id.sapi_social_item_image, R.id.sapi_social_item_text});
            mPhoneSocialGridView.setAdapter(phoneSocialAdapter);
        }
        
    }

    /**
     * Back during a login or an image load cancels the pending SapiHelper request and resets the
     * login state of the tab in mCurrentTab instead of leaving; handled stays true, so the key is
     * consumed. Otherwise the base class decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (KeyEvent.KEYCODE_BACK == keyCode && (mIsLogining || mIsGettingVerify)) {
            Log.d(TAG, "isLogining = " + mIsLogining);
            Log.d(TAG, "mIsGettingVerify = " + mIsGettingVerify);
            SapiHelper.getInstance().cancelRequest();
            setupLogining(mCurrentTab == TAB_NORMAL ? true : false, false);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Puts both error tips back to hidden as the screen goes away.
        setupErrorText(true, false, 0);
        setupErrorText(false, false, 0);
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        finish();
    }

    /**
     * Static so other screens can open registration. In the Chinese locale it starts
     * RegistActivity for a result; otherwise it opens a web page by VIEW intent, with one page for
     * the Korean locale and another for all the rest. Only the first path returns a result.
     */
    public static void jumpRegister (Activity from) {
        if (LanguageUtils.isChinese()) {
            Intent intent = new Intent(from, RegistActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            from.startActivityForResult(intent, REQUEST_REGIST);
        } else if (LanguageUtils.isKorean()) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("http://register.example/register_rok.html");
            intent.setData(content_url);
            from.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("http://register.example/register.html");
            intent.setData(content_url);
            from.startActivity(intent);
        }
    }
    
    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        jumpRegister(this);
    }

    /**
     * One switch serves every button registered in setupViews, after the base class has seen the
     * click.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.login: {
                login();
            }
                break;

            case R.id.phone_login: {
                phoneLogin();
            }
                break;

            // Asks for a new image with the token held for the account tab.
            case R.id.change_verifycode: {
                getVerifyCode(true, mVcodeStr);
            }
                break;

            case R.id.clear_password: {
                mPasswordTxt.setText("");
            }
                break;

            // Both tabs' forgot-password buttons open a web page chosen by locale in the same way.
            case R.id.forget_password:
            case R.id.phone_forget_password: {
                if (LanguageUtils.isChinese()) {
                    Utils.startWap("http://wappass.example/passport/?getpass", this);
                } else if (LanguageUtils.isKorean()) {
                    Utils.startWap("http://passport.example/global/gapi/?findpwd&lang=ko-kr&tpl=pic", this);
                } else {
                    Utils.startWap("http://passport.example/global/gapi/?findpwd&lang=en-eg&tpl=pic", this);
                }
            }
                break;

            case R.id.phone_clear_password: {
                mPhonePasswordTxt.setText("");
            }
                break;

            case R.id.phone_change_verifycode: {
                getVerifyCode(false, mPhoneVcodeStr);
            }
                break;

            case R.id.clear_username: {
                mUsernameTxt.setText("");
            }
                break;

            case R.id.clear_phone: {
                mPhoneTxt.setText("");
            }
                break;

            default: {
            }
                break;
        }
    }

    /**
     * Runs the account-tab login. An entry with '@' that fails the email check is rejected locally
     * by posting code 1 with arg1 1. Otherwise any running request is cancelled, and a new
     * LoginCallBack replaces the old one so results from it are dropped before the request goes
     * out.
     */
    private void login() {
        mCurrentTab = TAB_NORMAL;
        String username = mUsernameTxt.getEditableText().toString();
        String password = mPasswordTxt.getEditableText().toString();
        String verifyCode = mVerifyCodeTxt.getEditableText().toString();
        String vcodeStr = mVcodeStr;

        if (Utils.isValid(username) && username.contains("@") && !Utils.isValidEmail(username)) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_CALL_BACK, 1, 1, null));
        } else {
            if (mIsLogining) {
                SapiHelper.getInstance().cancelRequest();
            }
            mLoginCallBack = new LoginCallBack(true);
            // false marks an account login, where phoneLogin passes true. The token and the typed
            // code are sent together or not at all: with vcodeStr null and the field holding 1234,
            // both are sent as null.
            boolean success = SapiHelper.getInstance().login(mLoginCallBack, false, username, password,
                !Utils.isValid(vcodeStr) ? null : vcodeStr, Utils.isValid(vcodeStr) ? verifyCode : null);
            Log.d(TAG, "login success = " + success);

            // success means the request was started; only then does the form go busy, so a refused
            // start leaves the form unchanged.
            if (success) {
                setupErrorText(true, false, 0);
                clearLocate(true);
                setupLogining(true, true);
            }
        }
    }

    /**
     * Phone-tab twin of login: arg1 0 on the local rejection, the phone check instead of the email
     * check, and true as the phone flag to SapiHelper.
     */
    private void phoneLogin() {
        mCurrentTab = TAB_PHONE;
        String phone = mPhoneTxt.getEditableText().toString();
        String password = mPhonePasswordTxt.getEditableText().toString();
        String verifyCode = mPhoneVerifyCodeTxt.getEditableText().toString();
        String vcodeStr = mPhoneVcodeStr;

        if (Utils.isValid(phone) && phone.contains("@") && !Utils.isValidPhone(phone)) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_CALL_BACK, 0, 1, null));
        } else {
            if (mIsLogining) {
                SapiHelper.getInstance().cancelRequest();
            }
            mLoginCallBack = new LoginCallBack(false);
            boolean success = SapiHelper.getInstance().login(mLoginCallBack, true, phone, password,
                !Utils.isValid(vcodeStr) ? null : vcodeStr, Utils.isValid(vcodeStr) ? verifyCode : null);
            Log.d(TAG, "login success = " + success);
            if (success) {
                setupErrorText(false, false, 0);
                clearLocate(false);
                setupLogining(false, true);
                mPhoneTxt.clearFocus();
                mPhonePasswordTxt.clearFocus();
                mPhoneVerifyCodeTxt.clearFocus();
            }
        }
    }

    /**
     * Cancels any image load in progress and swaps in a new VerifyCodeCallBack, so the old one's
     * result is ignored. The image spinner is shown only if the request started.
     */
    private void getVerifyCode(boolean isNormal, String vcodeStr) {
        if (mIsGettingVerify) {
            SapiHelper.getInstance().cancelRequest();
        }
        mVerifyCodeCallBack = new VerifyCodeCallBack(isNormal);
        boolean success = SapiHelper.getInstance().getVerifyImg(mVerifyCodeCallBack, vcodeStr);
        if (success) {
            setupVerifyCodeLoading(isNormal, true);
        }
        Log.d(TAG, "getVerifyCode success = " + success);
    }

    /**
     * While loading, the spinner takes the image's place (the image is GONE); when done, they swap
     * back. The busy flag is updated for either tab.
     */
    private void setupVerifyCodeLoading(boolean isNormal, boolean loading) {
        mIsGettingVerify = loading;
        if (isNormal) {
            if (loading) {
                mVerifyCodeLoading.setVisibility(View.VISIBLE);
                mVerifyCodeLoadingDrawable.start();
                mVerifyCodeImg.setVisibility(View.GONE);
            } else {
                mVerifyCodeLoading.setVisibility(View.GONE);
                mVerifyCodeLoadingDrawable.stop();
                mVerifyCodeImg.setVisibility(View.VISIBLE);
            }
        } else {
            if (loading) {
                mPhoneVerifyCodeLoading.setVisibility(View.VISIBLE);
                mPhoneVerifyCodeLoadingDrawable.start();
                mPhoneVerifyCodeImg.setVisibility(View.GONE);
            } else {
                mPhoneVerifyCodeLoading.setVisibility(View.GONE);
                mPhoneVerifyCodeLoadingDrawable.stop();
                mPhoneVerifyCodeImg.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Finds the field by comparing the Editable instance with each field's own. Each branch first
     * strips spaces; because kickWhiteSpace calls setText, a nested afterTextChanged runs for the
     * cleaned text with the same checks. Then the clear button shows only while the field is
     * focused and non-blank, and the tab's login button is checked again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s == mUsernameTxt.getEditableText()) {
            kickWhiteSpace(mUsernameTxt, s);
            String username = s != null ? s.toString() : "";
            boolean showClear = mUsernameTxt.isFocused() && username.trim().length() > 0;
            mClearUsernameBtn.setVisibility(showClear ? View.VISIBLE : View.GONE);
            checkBtnEnable();
        } else if (s == mPasswordTxt.getEditableText()) {
            kickWhiteSpace(mPasswordTxt, s);
            String password = s != null ? s.toString().replace(" ", "") : "";
            boolean showClear = mPasswordTxt.isFocused() && password.trim().length() > 0;
            mClearBtn.setVisibility(showClear ? View.VISIBLE : View.GONE);
            checkBtnEnable();
        } else if (s == mVerifyCodeTxt.getEditableText()) {
            kickWhiteSpace(mVerifyCodeTxt, s);
            checkBtnEnable();
        } else if (s == mPhoneTxt.getEditableText()) {
            kickWhiteSpace(mPhoneTxt, s);
            String phone = s != null ? s.toString() : "";
            boolean showClear = mPhoneTxt.isFocused() && phone.trim().length() > 0;
            mPhoneClearPhoneBtn.setVisibility(showClear ? View.VISIBLE : View.GONE);
            checkPhoneBtnEnable();
        } else if (s == mPhonePasswordTxt.getEditableText()) {
            kickWhiteSpace(mPhonePasswordTxt, s);
            String password = s != null ? s.toString() : "";
            boolean showClear = mPhonePasswordTxt.isFocused() && password.trim().length() > 0;
            mPhoneClearBtn.setVisibility(showClear ? View.VISIBLE : View.GONE);
            checkPhoneBtnEnable();
        } else if (s == mPhoneVerifyCodeTxt.getEditableText()) {
            kickWhiteSpace(mPhoneVerifyCodeTxt, s);
            checkPhoneBtnEnable();
        }
    }

    /**
     * Puts the cursor after the last character; empty or null fields are left alone.
     */
    private void moveToTail(EditText editText) {
        if (null != editText) {
            String string = editText.getEditableText().toString();
            if (string.length() > 0) {
                editText.setSelection(string.length());
            }
        }
    }

    /**
     * Removes every space and puts the cursor one place left of its old position, capped at the
     * new length. Example: typing a space after ab gives "ab " with the cursor at 3; the text
     * becomes ab and the cursor 2. With the cursor at 0 or 1, no selection is set and setText's
     * default applies.
     */
    private void kickWhiteSpace(EditText editText, Editable s) {
        String s1 = s != null ? s.toString() : "";
        if (s1.contains(" ")) {
            int start = editText.getSelectionStart();
            String string = s1.replace(" ", "");
            editText.setText(string);
            if (start > 1) {
                editText.setSelection(Math.min(start - 1, string.length()));
            }

        }
    }

    /**
     * Enables the account login button only when the name is valid, the password passes
     * isValidPassword, and, while the verify row is showing, a code has been typed. The row is
     * only ever set VISIBLE or GONE here, and only GONE waives the code.
     */
    private void checkBtnEnable() {
        String username = mUsernameTxt.getEditableText().toString();
        String password = mPasswordTxt.getEditableText().toString();
        String verifyCode = mVerifyCodeTxt.getEditableText().toString();
        int verifyCodeVisibility = mVeridyCodeLayout.getVisibility();
        if (Utils.isValid(username) && Utils.isValidPassword(password)) {
            if (verifyCodeVisibility == View.GONE || Utils.isValid(verifyCode)) {
                mLoginBtn.setEnabled(true);
            } else {
                mLoginBtn.setEnabled(false);
            }
        } else {
            mLoginBtn.setEnabled(false);
        }
    }

    /**
     * Same rule as checkBtnEnable, applied to the phone tab's fields, row and button.
     */
    private void checkPhoneBtnEnable() {
        String phone = mPhoneTxt.getEditableText().toString();
        String password = mPhonePasswordTxt.getEditableText().toString();
        String verifyCode = mPhoneVerifyCodeTxt.getEditableText().toString();
        int verifyCodeVisibility = mPhoneVeridyCodeLayout.getVisibility();
        if (Utils.isValid(phone) && Utils.isValidPassword(password)) {
            if (verifyCodeVisibility == View.GONE || Utils.isValid(verifyCode)) {
                mPhoneLoginBtn.setEnabled(true);
            } else {
                mPhoneLoginBtn.setEnabled(false);
            }
        } else {
            mPhoneLoginBtn.setEnabled(false);
        }
    }

    /**
     * Records which tab started the request as 1 or 0 for Message.arg1. onEvent forwards only
     * while this instance is still mLoginCallBack. The identity check runs on whatever thread
     * calls onEvent, before anything is posted to the handler.
     */
    private class LoginCallBack implements SapiCallBack {

        private int mIsNormal = 0;

        public LoginCallBack(boolean isNormal) {
            mIsNormal = isNormal ? 1 : 0;
        }

        @Override
        public void onEvent(int code, Object obj) {
            if (this == mLoginCallBack) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_CALL_BACK, mIsNormal, code, obj));
            }
        }
    }

    /**
     * Verify-image counterpart of LoginCallBack; results are dropped once getVerifyCode has
     * installed a newer instance in mVerifyCodeCallBack.
     */
    private class VerifyCodeCallBack implements SapiCallBack {

        private int mIsNormal = 0;

        public VerifyCodeCallBack(boolean isNormal) {
            mIsNormal = isNormal ? 1 : 0;
        }

        @Override
        public void onEvent(int code, Object obj) {
            if (this == mVerifyCodeCallBack) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_VERIFYCODE_CALL_BACK, mIsNormal, code, obj));
            }
        }
    }

    /**
     * A clear button shows on focus if its field is non-empty and hides on blur. Account-tab
     * buttons use GONE and phone-tab buttons INVISIBLE, so the phone rows keep the button's space.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.username: {
                if (hasFocus) {
                    Editable s = mUsernameTxt.getEditableText();
                    String username = s != null ? s.toString() : "";
                    mClearUsernameBtn.setVisibility(username.length() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    mClearUsernameBtn.setVisibility(View.GONE);
                }
            }
                break;
            case R.id.password: {
                if (hasFocus) {
                    Editable s = mPasswordTxt.getEditableText();
                    String password = s != null ? s.toString() : "";
                    mClearBtn.setVisibility(password.length() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    mClearBtn.setVisibility(View.GONE);
                }
            }
                break;

            case R.id.phone: {
                if (hasFocus) {
                    Editable s = mPhoneTxt.getEditableText();
                    String phone = s != null ? s.toString() : "";
                    mPhoneClearPhoneBtn.setVisibility(phone.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    mPhoneClearPhoneBtn.setVisibility(View.INVISIBLE);
                }
            }
                break;

            case R.id.phone_password: {
                if (hasFocus) {
                    Editable s = mPhonePasswordTxt.getEditableText();
                    String password = s != null ? s.toString() : "";
                    mPhoneClearBtn.setVisibility(password.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    mPhoneClearBtn.setVisibility(View.INVISIBLE);
                }
            }
                break;
            default:
                break;
        }
    }

    /**
     * Handles three child screens: name fill-in, registration and social sign-in. A successful
     * registration leads on to name fill-in, whose result arrives here again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILL_UNAME) { // 填写用户名回传
            if (resultCode == Activity.RESULT_OK) { // 正确返回
                LogUtils.d("sina", "REQUEST_FILL_UNAME");
                LoginResponse response = mLoginResponse;
                Bundle b = data.getExtras();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("username", b.getString("username"));
                NetworkHolder.username = b.getString("username");
                // With mCurrentTab set to TAB_NORMAL, the chosen name and the password held in
                // NetworkHolder go into the account fields, ready for the login() call below.
                mCurrentTab = TAB_NORMAL;
                if (mCurrentTab == TAB_NORMAL) {
                    bundle.putString("password", mPasswordTxt.getEditableText().toString());
                    mUsernameTxt.setText(NetworkHolder.username);
                    mPasswordTxt.setText(NetworkHolder.password);
                } else {
                    bundle.putString("password", mPhonePasswordTxt.getEditableText().toString());
                    mPhonePasswordTxt.setText(NetworkHolder.password);
                }
                // With no password held, the session is taken from BDAccountManager and saved, and
                // the screen finishes. getAuthTokenAsync fills NetworkHolder.bduss from its
                // callback, and finish() does not wait for it.
                if (null == NetworkHolder.password || NetworkHolder.password.trim().length() == 0) {
                    NetworkHolder.username = BDAccountManager.getInstance().getUserData("username");
                    NetworkHolder.token = BDAccountManager.getInstance().getUserData("ptoken");
                    NetworkHolder.user_sid = BDAccountManager.getInstance().getUserData("uid");
                    BDAccountManager.getInstance().getAuthTokenAsync(new ITokenCallback() {
                        
                        @Override
                        public void onResult(String bduss) {
                            NetworkHolder.bduss = bduss;
                        }
                    }, null);

                    NetworkHolder.token_valid = true;
                    
                    LogUtils.d("sina", "password is null username is " + NetworkHolder.username);
                    UserInfo.save(getApplicationContext(), NetworkHolder.username, NetworkHolder.password,
                            NetworkHolder.user_sid, true, null);
                    finish();
                } else { // 之前输入的密码不为空 则去调用登录
                    UserInfo.save(getApplicationContext(), NetworkHolder.username, NetworkHolder.password,
                            NetworkHolder.user_sid, true, null);
                    mCurrentTab = TAB_NORMAL;
                    // Logs in again with the new name and the held password, so the success path
                    // in handleLoginCallBack runs once more, this time with a user name.
                    login();
                    LogUtils.d("sina", "password is not null");
                }

            } else if (resultCode == Activity.RESULT_CANCELED) { // 用户点击返回，不填写用户名
                LoginResponse response = mLoginResponse; // 拿到原来登录获得的返回值，不加用户名返回给调用方
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The password comes from the tab that started the login, and tokens are returned
                // with RESULT_OK only when a stored response exists.
                if (mCurrentTab == TAB_NORMAL) {
                    bundle.putString("password", mPasswordTxt.getEditableText().toString());
                } else {
                    bundle.putString("password", mPhonePasswordTxt.getEditableText().toString());
                }
                if (null != response) {
                    bundle.putString("uid", response.mUid);
                    bundle.putString("bduss", response.mBduss);
                    bundle.putString("email", response.mEmail);
                    bundle.putString("ptoken", response.mPtoken);
                    bundle.putString("stoken", response.mStoken);
                    bundle.putString("auth", response.mAuth);
                    bundle.putString("weakpass", "" + response.mWeakPass);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        } else if (requestCode == REQUEST_REGIST) {
            // Copies the registration results into NetworkHolder and always continues to
            // FillUnameActivity with the new tokens and phone number. Its answer comes back to the
            // name fill-in branch above, where a non-empty password leads to a normal login.
            if (resultCode == Activity.RESULT_OK) {
                LogUtils.d("sina", "REQUEST_REGIST OK");
                Bundle b = data.getExtras();
                String username = b.getString("username");
                String password = b.getString("password");
                String phone = b.getString("phone_num");
                String bduss = b.getString("bduss");
                String ptoken = b.getString("ptoken");
                String stoken = b.getString("stoken");
                NetworkHolder.password = password;
                NetworkHolder.bduss = bduss;
                NetworkHolder.username = username;

                Intent intent = new Intent(); // 拼装成和登录返回值一样的数据
                Bundle bundle = new Bundle();
                bundle.putString("username", username);
                bundle.putString("password", password);
                bundle.putString("uid", null);
                bundle.putString("bduss", bduss);
                bundle.putString("email", null);
                bundle.putString("ptoken", ptoken);
                bundle.putString("stoken", stoken);
                bundle.putString("auth", null);
                bundle.putString("weakpass", null);
                intent.putExtras(bundle);

                Intent i = new Intent(LoginActivity.this, FillUnameActivity.class);
                Bundle bu = new Bundle();
                bu.putString("bduss", bduss);
                bu.putString("ptoken", ptoken);
                bu.putString("phone_num", phone);// 注册时输入的手机号
                UserInfo.savePtoken(ptoken, getApplicationContext());
                i.putExtras(bu);
                startActivityForResult(i, REQUEST_FILL_UNAME);
            } else if (resultCode == Activity.RESULT_CANCELED) { // 注册取消(点击返回键）返回登录界面
                LogUtils.d("sina", "REQUEST_REGIST CANCEL");
            }
        } else if (requestCode == REQUEST_SOCIAL_LOGIN){
            // Social sign-in success: the account type is the grid position plus one, the name
            // falls back to displayname when empty, and the account is saved with an empty
            // password. finish() runs at once; the bduss and user-info steps continue
            // asynchronously.
            if (resultCode == Activity.RESULT_OK) {
                UserInfo.saveAccountType(mSocialLoginType + 1, this);
                NetworkHolder.username = BDAccountManager.getInstance().getUserData("username");
                if (TextUtils.isEmpty(NetworkHolder.username)) {
                    NetworkHolder.username = BDAccountManager.getInstance().getUserData("displayname");
                }
                NetworkHolder.token = BDAccountManager.getInstance().getUserData("ptoken");
                NetworkHolder.token_valid = true;
                NetworkHolder.user_sid = BDAccountManager.getInstance().getUserData("uid");
                UserInfo.save(getApplicationContext(), NetworkHolder.username, "", NetworkHolder.user_sid, true, null);
                if (SettingUtil.isKeylockEnable()) {
                    KeylockManager.getInstance(getApplicationContext()).start();
                }
                // Saving the tokens and requesting user info are chained inside the token
                // callback, so they run only once the bduss has arrived.
                BDAccountManager.getInstance().getAuthTokenAsync(new ITokenCallback() {
                    
                    @Override
                    public void onResult(String bduss) {
                        NetworkHolder.bduss = bduss;
                        UserInfo.saveToken(NetworkHolder.bduss,
                                getApplicationContext());
                        UserInfo.savePtoken(NetworkHolder.token,
                                getApplicationContext());
                        GetUserInfoReq request = new GetUserInfoReq();
                        request.execute(new HttpRequest.OnResponseListener() {
                            @Override
                            public void onGetResponse(HttpResponse resp) {
                                GetUserInfoResponse response = (GetUserInfoResponse) resp;
                                if (resp != null && resp.error == 0) {
                                    UserInfo.saveAlbumId(response.mobileAlbumId,
                                            getApplicationContext());
                                    UserInfo.saveReceiveAlbumId(response.receiveAlbumId,
                                            getApplicationContext());
                                    UserInfo.saveCrypedUid(response.usid,
                                            getApplicationContext());
                                    NetworkHolder.crypedUid = response.usid;
                                    NetworkHolder.mobileAlbumId = response.mobileAlbumId;
                                }

                            }
                        });
                    }
                }, null);
                finish();
            }

        }
    }
    
    /**
     * Shows a custom action bar view whose blue button opens registration through onRightBtnClick.
     * mActionBarLeftIcon and mActionBarTitle are inherited fields filled here. Returning true lets
     * the options menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         if (mActionBarRegister == null) {
             mActionBarRegister = getLayoutInflater().inflate(R.layout.btn_actionbar_custom, null, false);
            ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
            getSupportActionBar().setCustomView(mActionBarRegister, param);
            mActionBarLeftIcon = (ImageView)mActionBarRegister.findViewById(R.id.action_bar_left_icon);
            mActionBarTitle = (TextView)mActionBarRegister.findViewById(R.id.action_bar_title);
            setActionBarTitle(R.string.login_baidu_account);
            setActionBarIcon();
            Button commonActionBar = (Button)mActionBarRegister
                    .findViewById(R.id.btn_common_blue);
            commonActionBar.setText(R.string.regist);
            commonActionBar.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightBtnClick();
                }
            });
             
         }
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        return true;
    }
    
    /**
     * The register item and the home button are the only ones acted on; true is returned for every
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_REGISTER) {
            onRightBtnClick();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private final int MENU_REGISTER = 10;

    /**
     * Serves both social grids. position follows the lstImageItem order: 0, 1 and 2 map to their
     * SocialType constants, and anything else maps to UNKNOWN. The position is kept for
     * onActivityResult, so tapping position 1 later saves account type 2.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this, SocialLoginAcitivity.class);
        mSocialLoginType = position;
        switch (position){
            case 0:{
                StatisticUtil.onEvent(getApplicationContext(), "第三方登录", "QQ Icon的点击次数");
                intent.putExtra(KEY_SOCIAL_TYPE, SocialType.QQ.getType());
                break;
            }
            case 1:{
                StatisticUtil.onEvent(getApplicationContext(), "第三方登录", "新浪微博 Icon的点击次数");
                intent.putExtra(KEY_SOCIAL_TYPE, SocialType.SINA_WEIBO.getType());
                break;
            }
            case 2:{
                StatisticUtil.onEvent(getApplicationContext(), "第三方登录", "人人网 Icon的点击次数");
                intent.putExtra(KEY_SOCIAL_TYPE, SocialType.RENREN.getType());
                break;
            }
            default:{
                intent.putExtra(KEY_SOCIAL_TYPE, SocialType.UNKNOWN.getType());
                break;
            }
        }
        startActivityForResult(intent, REQUEST_SOCIAL_LOGIN);
    }

}
