package com.baidu.sapi2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.model.LoginResponse;

/**
 * Second step of registering: the user types the SMS code sent to the phone, and the account is
 * registered with the phone, user name and password RegistActivity passes (extras phone_num,
 * username, password). On success the screen returns RESULT_OK with bduss, ptoken and stoken. A
 * new code can be asked for; when the server wants a captcha first, the screen returns
 * RESULT_VERIFY_CODE with the captcha's "vcodestr" so that RegistActivity shows it.
 */
public class SmsCodeActivity extends TitleActivity implements TextWatcher {

	public static final int RESULT_VERIFY_CODE = 2;

	private static final int MSG_REGIST_CALL_BACK = 1;
	private static final int MSG_SMSCODE_CALL_BACK = 2;

	private TextView mTipText = null;
	private EditText mSmsCodeTxt = null;
	private TextView mErrorText = null;
	private Button mRegistBtn = null;
	private Button mResendBtn = null;

	private String mPhone = null;
	private String mUsername = null;
	private String mPassword = null;

	private boolean mIsWorking = false;
	private SapiCallBack mCallBack = null;

	/** Result codes arrive in arg1. */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGIST_CALL_BACK:
				handleRegistCallBack(msg.arg1, msg.obj);
				break;
			case MSG_SMSCODE_CALL_BACK:
				handleSmsCodeCallBack(msg.arg1, msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_code);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mPhone = extras.getString(RegistActivity.KEY_PHONE_NUM);
			mUsername = extras.getString(RegistActivity.KEY_USERNAME);
			mPassword = extras.getString(RegistActivity.KEY_PASSWORD);
		}
		setupViews();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setBtnText(R.string.back, R.string.regist);
		setBtnVisibility(View.VISIBLE, View.INVISIBLE);
		setTitleText(R.string.regist_baidu_account);

		mTipText = (TextView) findViewById(R.id.smscode_tip);
		mTipText.setText(getString(R.string.smscode_sent, mPhone));
		mSmsCodeTxt = (EditText) findViewById(R.id.smscode);
		mSmsCodeTxt.addTextChangedListener(this);
		mErrorText = (TextView) findViewById(R.id.error_text);
		mRegistBtn = (Button) findViewById(R.id.regist);
		mRegistBtn.setOnClickListener(this);
		mResendBtn = (Button) findViewById(R.id.resend_smscode);
		mResendBtn.setOnClickListener(this);
		setupErrorText(0);
		setupWorking(false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.regist:
			regist();
			break;
		case R.id.resend_smscode:
			resendSmsCode();
			break;
		}
	}

	@Override
	protected void onLeftBtnClick() {
		super.onLeftBtnClick();
		setResult(RESULT_CANCELED);
		finish();
	}

	private void regist() {
		String smsCode = mSmsCodeTxt.getEditableText().toString().trim();
		start(new RequestCallBack(MSG_REGIST_CALL_BACK));
		boolean success = SapiHelper.getInstance().regist(mCallBack, mPhone, mUsername, mPassword, smsCode);
		setupWorking(success);
	}

	private void resendSmsCode() {
		start(new RequestCallBack(MSG_SMSCODE_CALL_BACK));
		boolean success = SapiHelper.getInstance().getSmsCode(mCallBack, mPhone, null, null);
		setupWorking(success);
	}

	/** Only one request at a time: a running one is dropped. */
	private void start(SapiCallBack callBack) {
		if (mIsWorking) {
			SapiHelper.getInstance().cancelRequest();
		}
		mCallBack = callBack;
		setupErrorText(0);
	}

	private void handleRegistCallBack(int code, Object obj) {
		setupWorking(false);
		switch (code) {
		case 0: {
			LoginResponse response = (LoginResponse) obj;
			Intent data = new Intent();
			data.putExtra(RegistActivity.KEY_BDUSS, response.mBduss);
			data.putExtra(RegistActivity.KEY_PTOKEN, response.mPtoken);
			data.putExtra(RegistActivity.KEY_STOKEN, response.mStoken);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
		case -200:
		case -105:
			setupErrorText(R.string.network_fail);
			break;
		case 7: // wrong or expired SMS code
			setupErrorText(R.string.smscode_error);
			mSmsCodeTxt.requestFocus();
			break;
		case 6: // phone already registered
			setupErrorText(R.string.phone_registed);
			break;
		case 5: // password too short
			setupErrorText(R.string.password_format_error);
			break;
		default:
			setupErrorText(R.string.cannot_regist);
			break;
		}
	}

	private void handleSmsCodeCallBack(int code, Object obj) {
		setupWorking(false);
		switch (code) {
		case 0:
			mSmsCodeTxt.setText("");
			mTipText.setText(getString(R.string.smscode_sent, mPhone));
			break;
		case 257: { // a captcha is needed first: RegistActivity shows it
			Intent data = new Intent();
			data.putExtra("vcodestr", obj == null ? null : obj.toString());
			setResult(RESULT_VERIFY_CODE, data);
			finish();
			break;
		}
		case -200:
		case -105:
			setupErrorText(R.string.network_fail);
			break;
		case 130017: // too many SMS codes
			setupErrorText(R.string.smscode_too_much);
			break;
		default:
			setupErrorText(R.string.cannot_regist);
			break;
		}
	}

	/** Locks the form while a request runs. */
	private void setupWorking(boolean isWorking) {
		mIsWorking = isWorking;
		mSmsCodeTxt.setEnabled(!isWorking);
		mResendBtn.setEnabled(!isWorking);
		mRegistBtn.setText(isWorking ? R.string.registing : R.string.regist);
		checkBtnEnable();
	}

	/** 0 hides the error text. */
	private void setupErrorText(int errorResId) {
		if (errorResId == 0) {
			mErrorText.setText(null);
			mErrorText.setVisibility(View.GONE);
		} else {
			mErrorText.setText(errorResId);
			mErrorText.setVisibility(View.VISIBLE);
		}
	}

	private void checkBtnEnable() {
		mRegistBtn.setEnabled(!mIsWorking && Utils.isValid(mSmsCodeTxt.getEditableText().toString()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while a request runs cancels it and unlocks the form; the screen stays.
		if (keyCode == KeyEvent.KEYCODE_BACK && mIsWorking) {
			SapiHelper.getInstance().cancelRequest();
			setupWorking(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		checkBtnEnable();
	}

	private class RequestCallBack implements SapiCallBack {
		private final int mWhat;

		RequestCallBack(int what) {
			mWhat = what;
		}

		@Override
		public void onEvent(int code, Object obj) {
			// Only the latest request reports back.
			if (this == mCallBack) {
				mHandler.sendMessage(mHandler.obtainMessage(mWhat, code, 0, obj));
			}
		}
	}
}
