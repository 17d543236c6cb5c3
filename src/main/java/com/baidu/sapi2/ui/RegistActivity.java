/*
 * Runs account registration in two server steps. It collects a username, password and phone
 * number, plus an image verify code when the server asks for one. It first sends a data check
 * through SapiHelper. If that passes, it requests an SMS code and opens SmsCodeActivity, then
 * returns that screen's tokens to its own caller. Each SapiCallBack inner class posts its reply to
 * mHandler, so the handle* methods run on the handler's thread, and each callback ignores itself
 * once a newer request has replaced it. mIsChecking and mIsGettingVerify say whether a request is
 * in flight, and mVcodeStr holds the server's verify-code token between steps.
 */
package com.baidu.sapi2.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.R;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;

/**
 * The activity is itself the TextWatcher and focus listener for its edit fields, so
 * afterTextChanged and onFocusChange tell the fields apart by comparing Editable identity or view
 * id.
 */
public class RegistActivity extends TitleActivity implements TextWatcher, View.OnFocusChangeListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
	 * SMS screen's result from the login screen's.
	 */
	private static final int REQUEST_SMS_CODE = 1;
	private static final int REQUEST_LOGIN = 2;

	/**
	 * Message "what" values posted by the three callback classes; the server result code always
	 * travels in arg2 (arg1 is 0) and any payload in obj.
	 */
	private static final int MSG_REG_DATA_CHECK_CALL_BACK = 1;
	private static final int MSG_VERIFYCODE_CALL_BACK = 2;
	private static final int MSG_SMSCODE_CALL_BACK = 3;

	/**
	 * Bundle keys shared by the extras sent to SmsCodeActivity, the token extras read back from
	 * it, and the result bundle this activity returns.
	 */
	public static final String KEY_PTOKEN = "ptoken";
	public static final String KEY_BDUSS = "bduss";
	public static final String KEY_STOKEN = "stoken";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PHONE_NUM = "phone_num";
	public static final String KEY_PASSWORD = "password";

	private LinearLayout mNormalTipLayout = null;
	private TextView mErrorText = null;
	private EditText mUsernameTxt = null;
	private EditText mPasswordTxt = null;
	private EditText mVerifyCodeTxt = null;
	private EditText mPhoneTxt = null;
	private ImageView mVerifyCodeImg = null;
	private Button mShowBtn = null;
	private LinearLayout mPasswordLayout = null;

	private LinearLayout mVeridyCodeLayout = null;
	private LinearLayout mUsernameLayout = null;
	private LinearLayout mPhoneLayout = null;
	private LinearLayout mWorkLayout = null;

	private TextView mRegistText = null;
	private RelativeLayout mRegistBtn = null;
	private ImageView mLoading = null;
	private AnimationDrawable mLoadingDrawable = null;
	private Button mChangeBtn = null;
	private Button mClearPasswordBtn = null;
	private Button mClearUsernameBtn = null;
	private Button mClearPhoneBtn = null;
	private ImageView mVerifyCodeLoading = null;
	private AnimationDrawable mVerifyCodeLoadingDrawable = null;
	private Button mAgreeBtn = null;
	/**
	 * Each of these holds the callback of the latest request of its kind; onEvent compares itself
	 * against the field, so a reply from a replaced or cancelled request is dropped.
	 */
	private VerifyCodeCallBack mVerifyCodeCallBack = null;
	private RegDataCheckCallBack mRegDataCheckCallBack = null;

	private SmsCodeCallBack mSmsCodeCallBack = null;
	private boolean mIsShowPassword = false;
	/**
	 * True from a data check being accepted until its outcome (or the SMS request that follows it)
	 * has been handled; set only through setupRegDataChecking.
	 */
	private boolean mIsChecking = false;
	/**
	 * Mirrors the verify-image spinner; getVerifyCode and onKeyDown read it to decide whether to
	 * cancel the pending request.
	 */
	private boolean mIsGettingVerify = false;
	private boolean mIsGettingSmsCode = false;
	/**
	 * Token the server returns alongside a verify-code demand; null means no image code is needed,
	 * and getSmsCode then sends neither token nor typed code.
	 */
	private String mVcodeStr = null;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_REG_DATA_CHECK_CALL_BACK:
			    handleRegDataCheckCallBack(msg.arg2, msg.obj);
				break;
			case MSG_VERIFYCODE_CALL_BACK:
				handleVerifyCodeCallBack(msg.arg2, msg.obj);
				break;
			case MSG_SMSCODE_CALL_BACK:
				handleSmsCodeCallBack(msg.arg2, msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupViews, which looks up every view by id.
		setContentView(R.layout.regist);
		setupViews();
	}

	/**
	 * The calls at the end put the form in its starting state: password masked, no error, verify
	 * row hidden (which also clears mVcodeStr), spinner stopped, and the register button enabled
	 * only if checkBtnEnable accepts the current text.
	 */
	@Override
	protected void setupViews(){
		super.setupViews();

		setBtnText(R.string.back, R.string.login);
		setBtnVisibility(View.VISIBLE, View.VISIBLE);
		setTitleText(R.string.regist_baidu_account);

		mAgreeBtn = (Button)findViewById(R.id.agree);
		mAgreeBtn.setOnClickListener(this);

		mNormalTipLayout = (LinearLayout)findViewById(R.id.normal_tip);
		mWorkLayout = (LinearLayout)findViewById(R.id.worklayout);
		mUsernameLayout = (LinearLayout)findViewById(R.id.username_layout);
		mPasswordLayout = (LinearLayout)findViewById(R.id.password_layout);
		mVeridyCodeLayout = (LinearLayout)findViewById(R.id.verifycode_layout);
		mPhoneLayout = (LinearLayout)findViewById(R.id.phone_layout);
		mChangeBtn = (Button)findViewById(R.id.change_verifycode);
		mChangeBtn.setOnClickListener(this);


		mErrorText = (TextView)findViewById(R.id.error_text);

		mUsernameTxt = (EditText)findViewById(R.id.username);
		mUsernameTxt.addTextChangedListener(this);
		mUsernameTxt.setOnFocusChangeListener(this);

		mPasswordTxt = (EditText)findViewById(R.id.password);
		mPasswordTxt.addTextChangedListener(this);
		mPasswordTxt.setOnFocusChangeListener(this);

		mPhoneTxt = (EditText)findViewById(R.id.phone);
		mPhoneTxt.addTextChangedListener(this);
		mPhoneTxt.setOnFocusChangeListener(this);

		mVerifyCodeTxt = (EditText)findViewById(R.id.verifycode);
		mVerifyCodeTxt.addTextChangedListener(this);

		mVerifyCodeImg = (ImageView)findViewById(R.id.verifycodeImg);

		mShowBtn = (Button)findViewById(R.id.show_password);
		mShowBtn.setOnClickListener(this);


		mRegistText = (TextView)findViewById(R.id.regist_text);
		mRegistBtn = (RelativeLayout)findViewById(R.id.regist);
		mRegistBtn.setOnClickListener(this);

		mLoading = (ImageView)findViewById(R.id.loading);
		// Casting the background assumes the loading image's background is an AnimationDrawable;
		// start and stop in setupLoading depend on it.
		mLoadingDrawable = (AnimationDrawable)mLoading.getBackground();

		mVerifyCodeLoading = (ImageView)findViewById(R.id.verify_loading);
		mVerifyCodeLoadingDrawable = (AnimationDrawable)mVerifyCodeLoading.getBackground();


		mClearPasswordBtn = (Button)findViewById(R.id.clear_password);
		mClearPasswordBtn.setOnClickListener(this);

		mClearUsernameBtn = (Button)findViewById(R.id.clear_username);
		mClearUsernameBtn.setOnClickListener(this);

		mClearPhoneBtn = (Button)findViewById(R.id.clear_phone);
		mClearPhoneBtn.setOnClickListener(this);


		setupShowPassword(false);
		setupErrorText(false, 0);
		setupVerifyCode(false);
		setupLoading(false);
		checkBtnEnable();
	}

    /**
     * While the error tip is visible the work area's top margin drops to 0, because the tip fills
     * that space; hiding the tip restores the margin from R.dimen.margin_top. errorResId is only
     * read when isShow is true.
     */
    private void setupErrorText(boolean isShow, int errorResId){
		if(isShow){
			mNormalTipLayout.setVisibility(View.VISIBLE);
			mErrorText.setText(errorResId);

			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mWorkLayout.getLayoutParams();
			llp.topMargin = 0;
			mWorkLayout.setLayoutParams(llp);
		}else{
			mNormalTipLayout.setVisibility(View.GONE);
			mErrorText.setText(null);
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mWorkLayout.getLayoutParams();
			llp.topMargin = (int)getResources().getDimension(R.dimen.margin_top);
			mWorkLayout.setLayoutParams(llp);
		}
		mNormalTipLayout.invalidate();
		mWorkLayout.invalidate();
	}

	/**
	 * Hiding the row also forgets mVcodeStr, so checkBtnEnable stops requiring a code and
	 * getSmsCode sends none.
	 */
	private void setupVerifyCode(boolean isShow){
		if(isShow){
			mVeridyCodeLayout.setVisibility(View.VISIBLE);
		}else{
			mVcodeStr = null;
			mVeridyCodeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the spinner in place of the image while a fetch runs and swaps them back when it ends,
	 * keeping mIsGettingVerify in step with what is shown.
	 */
	private void setupVerifyCodeLoading(boolean isLoading){
		mIsGettingVerify = isLoading;
		if(isLoading){
			mVerifyCodeLoading.setVisibility(View.VISIBLE);
			mVerifyCodeLoadingDrawable.start();
			mVerifyCodeImg.setVisibility(View.GONE);
		}else{
			mVerifyCodeLoading.setVisibility(View.GONE);
			mVerifyCodeLoadingDrawable.stop();
			mVerifyCodeImg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Changing the transformation method moves the caret, so the selection start is saved first
	 * and restored afterwards; a start of 0 or -1 (no selection) is left where the framework puts
	 * it.
	 */
	private void setupShowPassword(boolean isShow){
		mShowBtn.setText(isShow ? R.string.hide : R.string.show);
		int start = mPasswordTxt.getSelectionStart();
		mPasswordTxt.setTransformationMethod(isShow ? new SingleLineTransformationMethod() : new PasswordTransformationMethod());
		if(start > 0){
			mPasswordTxt.setSelection(start);
		}
		mIsShowPassword = isShow;
	}

	/**
	 * Puts the caret after the last character; an empty field is left untouched.
	 */
	private void moveToTail(EditText editText){
		if (editText != null) {
			Editable editable = editText.getEditableText();
			String string = editable.toString();
			if (string.length() > 0) {
				editText.setSelection(string.length());
			}
		}
	}

	/**
	 * Outcome of the SMS request that getSmsCode sends after a successful data check. The form is
	 * unlocked on entry, so every branch, success included, leaves the inputs enabled and the
	 * spinner stopped.
	 */
	private void handleSmsCodeCallBack(int code, Object obj){
		setupRegDataChecking(false);
		switch(code){

		// -200 and -105 are both treated as network failures here and in the data-check handler.
		case -200:
		case -105:
			// network fail
			setupErrorText(true, R.string.network_fail);
			break;
		case 130017: // too many sms codes
		{
			int err = R.string.smscode_too_much;
			setupErrorText(true, err);
			break;
		}

		case 0:
			// sms code has sent to your phone, goto next
			setupRegDataChecking(false);
			gotoSmsCodeActivity();
			break;
		// The server wants an image code. obj carries the new token, which fetches the image and
		// is stored so the next submit sends it. A later tap on register runs regDataCheck again,
		// and getSmsCode then includes the typed code.
		case 257: // verify code required
		{
			setupErrorText(true, R.string.verifycode_hint);
			// show verify img
			setupRegDataChecking(false);
			setupVerifyCode(true);
			if(obj != null){
				String vcodeStr = obj.toString();
				getVerifyCode(vcodeStr);
				mVcodeStr = vcodeStr;
			}
			mVerifyCodeTxt.requestFocus();
		}
		    break;
		// A fresh token arrives with the rejection, so a new image is fetched and the user types
		// against it rather than the old one.
		case 110031: // wrong verify code
		{
			// show error text
			setupRegDataChecking(false);
			int err = R.string.verifycode_input_error;
			setupErrorText(true, err);
			if(obj != null){
				String vcodeStr = obj.toString();
				getVerifyCode(vcodeStr);
				mVcodeStr = vcodeStr;
			}
			mVerifyCodeTxt.requestFocus();
			// locate wrong item
			locateWrong(mVeridyCodeLayout, true);
		}
		        break;
		default:
		{
			setupErrorText(true, R.string.cannot_regist);
			break;
		}
		}
	}

	/**
	 * Outcome of regDataCheck. Each error code chooses a message and focuses the field it
	 * concerns. Only code 0 leaves the form locked, because it goes straight on to getSmsCode, and
	 * handleSmsCodeCallBack unlocks it later. Every other branch unlocks first.
	 */
	private void handleRegDataCheckCallBack(int code, Object obj){
		Log.d("sapi", "code = " + code + ", obj = " + obj);
		int err = 0;
		switch(code){

		case -200:
		case -105:
			// network fail
		    setupRegDataChecking(false);
			err = R.string.network_fail;
			setupErrorText(true, err);
			break;
		case 130019: // phone format error
		{
		    setupRegDataChecking(false);
			err = R.string.phone_format_error2;
			// show error text
			setupErrorText(true, err);
			// locate wrong item
			mPhoneTxt.requestFocus();
			locateWrong(mPhoneLayout, true);
			break;
		}
		case 130020: // phone already registered
		{
		    setupRegDataChecking(false);
			err = R.string.phone_registed;
			// show error txt
			setupErrorText(true, err);
			// locate wrong item
			mPhoneTxt.requestFocus();
			locateWrong(mPhoneLayout, true);
			break;
		}

		case 0:
		{
			// The data passed, so the same locked form now waits on the SMS request; the reply
			// arrives as MSG_SMSCODE_CALL_BACK.
			getSmsCode();
			break;
		}
		case 110003: // username exists
		{
		    setupRegDataChecking(false);
			err = R.string.username_exist;
			// show error txt
			setupErrorText(true, err);
			// locate wrong item
			mUsernameTxt.requestFocus();
			locateWrong(mUsernameLayout, true);
			break;
		}
		case 110012: // weak password
		{
		    setupRegDataChecking(false);
			err = R.string.weak_password;
			// show error txt
			setupErrorText(true, err);
			// locate wrong item
			mPasswordTxt.requestFocus();
			locateWrong(mPasswordLayout, true);
			break;
		}
		case 1: // username format error
		{
		    setupRegDataChecking(false);
			err = R.string.username_format_error2;
			// show error txt
			setupErrorText(true, err);
			// locate wrong item
			mUsernameTxt.requestFocus();
			locateWrong(mUsernameLayout, true);
			break;
		}
		case 110013: // password format error
		{
		    setupRegDataChecking(false);
			err = R.string.password_format_error;
			// show error txt
			setupErrorText(true, err);
			// locate wrong item
			mPasswordTxt.requestFocus();
			locateWrong(mPasswordLayout, true);
			break;
		}
		case 110031: // wrong verify code
		{
		    setupRegDataChecking(false);
			err = R.string.verifycode_input_error2;
			// show error txt
			setupErrorText(true, err);
			// locate wrong item
			mVerifyCodeTxt.requestFocus();
			locateWrong(mVeridyCodeLayout, true);
			break;
		}
		case 130001: // cheat
		{
		    setupRegDataChecking(false);
			err = R.string.cheat;
			// show error text
			setupErrorText(true, err);
			break;
		}
		case 130007: // username cannot be used
		{
		    setupRegDataChecking(false);
			err = R.string.username_cannot_use;
			setupErrorText(true, err);

			mUsernameTxt.requestFocus();
			locateWrong(mUsernameLayout, true);
			break;
		}
		default:
		{
		    setupRegDataChecking(false);
			err = R.string.unknown_error;
			// show error txt
			setupErrorText(true, err);
			break;
		}
		}
	}

	/**
	 * Sends the current field values to the SMS screen; its answer comes back to onActivityResult
	 * under REQUEST_SMS_CODE.
	 */
	private void gotoSmsCodeActivity(){
		String username = mUsernameTxt.getEditableText().toString();
		String password = mPasswordTxt.getEditableText().toString();
		String phone = mPhoneTxt.getEditableText().toString();

		Intent intent = new Intent(this, SmsCodeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putString(KEY_PHONE_NUM, phone);
		bundle.putString(KEY_USERNAME, username);
		bundle.putString(KEY_PASSWORD, password);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_SMS_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case REQUEST_SMS_CODE:
				Bundle bundle = data.getExtras();
				if(bundle != null){
					String bduss = bundle.getString(KEY_BDUSS);
					String ptoken = bundle.getString(KEY_PTOKEN);
					String stoken = bundle.getString(KEY_STOKEN);
					Bundle bundle2 = new Bundle();
					bundle2.putString(KEY_USERNAME, mUsernameTxt.getEditableText().toString());
					bundle2.putString(KEY_PASSWORD, mPasswordTxt.getEditableText().toString());
					bundle2.putString(KEY_PHONE_NUM, mPhoneTxt.getEditableText().toString());
					bundle2.putString(KEY_BDUSS, bduss);
					bundle2.putString(KEY_PTOKEN, ptoken);
					bundle2.putString(KEY_STOKEN, stoken);
					Intent intent = new Intent();
					intent.putExtras(bundle2);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case REQUEST_LOGIN:
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
			}
		}else if(resultCode == SmsCodeActivity.RESULT_VERIFY_CODE){
			// a verify code is required
			mVcodeStr = data.getExtras().getString("vcodestr");

			setupVerifyCode(true);
			setupErrorText(true, R.string.verifycode_hint);
			getVerifyCode(mVcodeStr);
		}
	}
	/**
	 * Result of an image fetch started by getVerifyCode. Only -200 counts as a network failure
	 * here, and any other non-zero code shows the unknown-error text. On success, obj is the image
	 * bytes. Bytes that do not decode leave the previous image in place, but the row still becomes
	 * visible and focused.
	 */
	private void handleVerifyCodeCallBack(int code, Object obj){
		Log.d("sapi", "code = " + code);
		setupVerifyCodeLoading(false);
		switch(code){
		case -200:
			// network fail
			setupRegDataChecking(false);
			setupErrorText(true, R.string.network_fail);
			break;
		case 0:
			if(obj != null){
				byte[] data = (byte[])obj;
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if(bitmap != null){
					mVerifyCodeImg.setImageBitmap(bitmap);
				}
				setupVerifyCode(true);
				setupVerifyCodeLoading(false);
				mVerifyCodeTxt.requestFocus();
			}
			break;
		default:
		{
			setupRegDataChecking(false);
			setupErrorText(true, R.string.unknown_error);
		}
		}
	}
	/**
	 * While a request is in flight, every input, the register button and the change-image button
	 * are locked, the spinner runs and the button label changes. Unlocking re-enables the register
	 * button without consulting checkBtnEnable; the next text change recomputes it.
	 */
	private void setupRegDataChecking(boolean isChecking){
		mIsChecking = isChecking;
		if(isChecking){
			mUsernameTxt.setEnabled(false);
			mPasswordTxt.setEnabled(false);
			mVerifyCodeTxt.setEnabled(false);
			mPhoneTxt.setEnabled(false);
			setupLoading(true);
			mRegistBtn.setEnabled(false);
			mRegistText.setText(R.string.registing);
			mChangeBtn.setEnabled(false);
			mPasswordTxt.clearFocus();
			mVerifyCodeTxt.clearFocus();
			mUsernameTxt.clearFocus();
		}else{
			mUsernameTxt.setEnabled(true);
			mPasswordTxt.setEnabled(true);
			mVerifyCodeTxt.setEnabled(true);
			mPhoneTxt.setEnabled(true);
			setupLoading(false);
			mRegistBtn.setEnabled(true);
			mRegistText.setText(R.string.regist);
			mChangeBtn.setEnabled(true);
		}
	}

	private void setupLoading(boolean isLoading){

		if(isLoading){
			mLoading.setVisibility(View.VISIBLE);
			mLoadingDrawable.start();
		}else{
			// INVISIBLE rather than GONE keeps the spinner's space in the button layout, so the
			// label does not shift when loading starts.
			mLoading.setVisibility(View.INVISIBLE);
			mLoadingDrawable.stop();
		}
	}

	private void locateWrong(LinearLayout linearLayout, boolean isWrong){
	}

	private void clearLocate(){
		locateWrong(mUsernameLayout, false);
		locateWrong(mPasswordLayout, false);
		locateWrong(mVeridyCodeLayout, false);
	}

	@Override
	protected void onLeftBtnClick() {
		super.onLeftBtnClick();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.clear_phone:
			mPhoneTxt.setText("");
			break;
		case R.id.clear_username:
			mUsernameTxt.setText("");
			break;
		case R.id.clear_password:
			mPasswordTxt.setText("");
			break;
		// Refreshing the image needs the stored token, so the button does nothing until the server
		// has asked for a verify code.
		case R.id.change_verifycode:
			if(Utils.isValid(mVcodeStr)){
				getVerifyCode(mVcodeStr);
			}
			break;
		case R.id.show_password:
			setupShowPassword(!mIsShowPassword);
			break;
		case R.id.regist:
			// check reg data
			regDataCheck();
			break;
		case R.id.agree:
			Utils.startWap("http://wappass.baidu.com/passport/agreement?", this);
			break;
		}
	}

	private class RegDataCheckCallBack implements SapiCallBack{

		@Override
		public void onEvent(int code, Object obj) {
			// Posting through mHandler moves handling onto the handler's thread; the identity test
			// drops replies from checks that a newer regDataCheck replaced.
			if(this == mRegDataCheckCallBack){ // not out of date
				mHandler.sendMessage(mHandler.obtainMessage(MSG_REG_DATA_CHECK_CALL_BACK, 0, code, obj));
			}
		}
	}

	/**
	 * Only phone, username and password go to the data check; the verify code and token are read
	 * here for logging and are sent later by getSmsCode. A running check is cancelled and its
	 * callback replaced before the new one starts. If SapiHelper refuses the request (returns
	 * false), the form stays as it is and no message is shown.
	 */
	private void regDataCheck(){
		String username = mUsernameTxt.getEditableText().toString();
		String password = mPasswordTxt.getEditableText().toString();
		String phone = mPhoneTxt.getEditableText().toString();
		String verifyCode = mVerifyCodeTxt.getEditableText().toString();
		String vcodeStr = mVcodeStr;
		Log.d("sapi", "username = " + username);
		Log.d("sapi", "phone = " + phone);
		Log.d("sapi", "verifyCode = " + verifyCode);
		Log.d("sapi", "vcodeStr = " + vcodeStr);
		if(mIsChecking){
			SapiHelper.getInstance().cancelRequest();
		}
		mRegDataCheckCallBack = new RegDataCheckCallBack();
		boolean success = SapiHelper.getInstance().regDataCheck(mRegDataCheckCallBack, phone, username, password);
		Log.d("sapi", "reg data check success = " + success);
		if(success){
			setupErrorText(false, 0);
			setupRegDataChecking(true);
			setupLoading(true);
			mUsernameTxt.clearFocus();
			mPasswordTxt.clearFocus();
			mVerifyCodeTxt.clearFocus();
			clearLocate();
		}

	}

	/**
	 * The button is enabled only when the password passes Utils.isValidPassword, the phone passes
	 * Utils.isValid, and either the verify row is GONE or the typed code passes Utils.isValid. For
	 * example, a valid password and phone with the row visible and the code field empty leave it
	 * disabled. The username is not part of this test.
	 */
	private void checkBtnEnable(){
		String username = mUsernameTxt.getEditableText().toString();
		String password = mPasswordTxt.getEditableText().toString();
		String verifyCode = mVerifyCodeTxt.getEditableText().toString();
		String phone = mPhoneTxt.getEditableText().toString();
		int visible = mVeridyCodeLayout.getVisibility();
		if(Utils.isValidPassword(password) && Utils.isValid(phone) && (visible == View.GONE || Utils.isValid(verifyCode))){
			mRegistBtn.setEnabled(true);
		}else{
			mRegistBtn.setEnabled(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if(keyCode == KeyEvent.KEYCODE_BACK && (mIsChecking || mIsGettingVerify)){
			Log.d("sapi", "isLogining = " + mIsChecking);
			Log.d("sapi", "mIsGettingVerify = " + mIsGettingVerify);
			SapiHelper.getInstance().cancelRequest();
			if(mIsChecking){
				setupRegDataChecking(false);
			}else{
				handled = super.onKeyDown(keyCode, event);
			}
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * The token and the typed code are sent only while a token is held; without one both are
	 * passed as null, even if a code was typed. If the request is refused, the spinners stop and
	 * the form unlocks with no message.
	 */
	private void getSmsCode(){
		String phone = mPhoneTxt.getEditableText().toString();
		String vcodeStr = mVcodeStr;
		String verifyCode = mVerifyCodeTxt.getEditableText().toString();
		if(mIsGettingSmsCode){
			SapiHelper.getInstance().cancelRequest();
		}
		mSmsCodeCallBack = new SmsCodeCallBack();
		boolean isSuccess = SapiHelper.getInstance().getSmsCode(mSmsCodeCallBack, phone, vcodeStr == null ? null : vcodeStr, vcodeStr == null ? null : verifyCode);
		if(!isSuccess){
			setupVerifyCodeLoading(false);
			setupRegDataChecking(false);
		}
	}

	/**
	 * The spinner starts only if SapiHelper accepts the request; handleVerifyCodeCallBack stops it
	 * when the reply arrives.
	 */
	private void getVerifyCode(String vcodeStr){
		if(mIsGettingVerify){
			SapiHelper.getInstance().cancelRequest();
		}
		mVerifyCodeCallBack = new VerifyCodeCallBack();
		boolean isSuccess = SapiHelper.getInstance().getVerifyImg(mVerifyCodeCallBack, vcodeStr);
		if(isSuccess){
			setupVerifyCodeLoading(true);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()){
		case R.id.phone:
			{
				if(hasFocus){
					Editable editable = mPhoneTxt.getEditableText();
					String str = "";
					if(editable != null){
						str = editable.toString();
					}
					mClearPhoneBtn.setVisibility(str.length() > 0 ? View.VISIBLE : View.GONE);
				}else{
					mClearPhoneBtn.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case R.id.username:
			{
				if(hasFocus){
					Editable editable = mUsernameTxt.getEditableText();
					String str = "";
					if(editable != null){
						str = editable.toString();
					}
					mClearUsernameBtn.setVisibility(str.length() > 0 ? View.VISIBLE : View.GONE);
				}else{
					mClearUsernameBtn.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.password:
			{
				if(hasFocus){
					Editable editable = mPasswordTxt.getEditableText();
					String str = "";
					if(editable != null){
						str = editable.toString();
					}
					mClearPasswordBtn.setVisibility(str.length() > 0 ? View.VISIBLE : View.GONE);
				}else{
					mClearPasswordBtn.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		// do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(s == mUsernameTxt.getEditableText()){
			kickWhiteSpace(mUsernameTxt, s);
			String username = "";
			if(s != null){
				username = s.toString();
			}
			mClearUsernameBtn.setVisibility(mUsernameTxt.isFocused() && username.trim().length() > 0 ? View.VISIBLE : View.GONE);
			checkBtnEnable();
		}else if(s == mPasswordTxt.getEditableText()){
			kickWhiteSpace(mPasswordTxt, s);
			String password = "";
			if(s != null){
				password = s.toString();
			}
			mClearPasswordBtn.setVisibility(mPasswordTxt.isFocused() && password.trim().length() > 0 ? View.VISIBLE : View.GONE);
			checkBtnEnable();
		}else if(s == mVerifyCodeTxt.getEditableText()){
			kickWhiteSpace(mVerifyCodeTxt, s);
			checkBtnEnable();
		}else if(s == mPhoneTxt.getEditableText()){
			kickWhiteSpace(mPhoneTxt, s);
			String phone = "";
			if(s != null){
				phone = s.toString();
			}
			mClearPhoneBtn.setVisibility(mPhoneTxt.isFocused() && phone.trim().length() > 0 ? View.VISIBLE : View.GONE);
			checkBtnEnable();
		}
	}

	/**
	 * Removes every space character (' ' only, not tabs or other whitespace) by replacing the
	 * whole text. The caret position is read before setText because setText resets it.
	 */
	private void kickWhiteSpace(EditText editText, Editable s){
		String str = "";
		if(s != null){
			str = s.toString();
		}

		if(str.contains(" ")){
			int position = editText.getSelectionStart();
			str = str.replace(" ", "");
			editText.setText(str);
			// The caret steps back by one, but never past the end of the shortened text. Example:
			// "ab " with the caret at 3 becomes "ab" with the caret at 2. If the caret was at 0 or
			// 1, it is left where setText puts it.
			if(position > 1){
				editText.setSelection(Math.min(position - 1, str.length()));
			}
		}
	}
	/**
	 * Same stale-reply guard as RegDataCheckCallBack, for the SMS request started by getSmsCode.
	 */
	private class SmsCodeCallBack implements SapiCallBack{

		@Override
		public void onEvent(int code, Object obj) {
			if(this == mSmsCodeCallBack){
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SMSCODE_CALL_BACK, 0, code, obj));
			}

		}

	}
	/**
	 * Same stale-reply guard, for image fetches; getVerifyCode replaces mVerifyCodeCallBack on
	 * each fetch, so only the newest fetch's reply reaches the handler.
	 */
	private class VerifyCodeCallBack implements SapiCallBack{

		@Override
		public void onEvent(int code, Object obj) {
			if(this == mVerifyCodeCallBack){
				mHandler.sendMessage(mHandler.obtainMessage(MSG_VERIFYCODE_CALL_BACK, 0, code, obj));
			}
		}
	}
	/**
	 * Item id that onOptionsItemSelected routes to onRightBtnClick, the same path as the title
	 * bar's login button.
	 */
	private final int MENU_LOGIN = 100;

	private View mActionBarLogin;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	if (mActionBarLogin == null) {
			mActionBarLogin = getLayoutInflater().inflate(
					R.layout.btn_actionbar_custom, null, false);
			final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
			getSupportActionBar().setCustomView(mActionBarLogin, lp);
			mActionBarLeftIcon = (ImageView) mActionBarLogin.findViewById(R.id.action_bar_left_icon);
			mActionBarTitle = (TextView) mActionBarLogin.findViewById(R.id.action_bar_title);
			setActionBarTitle(R.string.regist_baidu_account);
			setActionBarIcon();
			Button btnLogin = (Button) mActionBarLogin
					.findViewById(R.id.btn_common_blue);
			btnLogin.setText(R.string.login);
			btnLogin.setOnClickListener(new View.OnClickListener() {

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
     * Returns true for every item, so all menu selections are treated as handled. Home finishes
     * without calling setResult, so the caller sees the activity's default canceled result.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//侧边栏的iccon也可以点击
		if (item.getItemId() == MENU_LOGIN) {
			 onRightBtnClick();
		}else if(item.getItemId() == android.R.id.home){
			 finish();
		}

		return true;
    }
}
