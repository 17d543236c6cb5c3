/*
 * A form screen that submits one user name for an account through the SapiHelper singleton and
 * turns the coded answer into either a result for the caller or an error line. The busy flag, the
 * text watcher and checkBtnEnable together keep the Done button off while a request runs or while
 * the text fails Utils.isValid. Each request gets a fresh callback object, and the callback
 * forwards its answer through mHandler. handleFillUnameCallBack therefore runs on the handler's
 * thread, and only for the latest request.
 */
package com.baidu.sapi2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;

/**
 * Gives a signed-in account that has no user name its name. Extras: bduss and ptoken of the
 * account. The title bar's right button submits; on success the screen returns RESULT_OK with the
 * name under "username", and Back returns RESULT_CANCELED.
 */
public class FillUnameActivity extends TitleActivity implements TextWatcher {

	public static final String KEY_USERNAME = "username";

	/**
	 * This is the message's what value for a fill answer: arg1 carries the result code and obj
	 * carries the payload.
	 */
	private static final int MSG_FILL_UNAME_CALL_BACK = 1;

	private EditText mUsernameTxt = null;
	private TextView mErrorText = null;
	private String mBduss = null;
	private String mPtoken = null;
	/**
	 * True from the moment a request is accepted until its answer is handled or Back cancels it;
	 * it locks the field and the button, and it tells a new submit to cancel first.
	 */
	private boolean mIsFilling = false;
	/**
	 * Holds the callback of the latest request, and any older callback compares unequal to it, so
	 * its answer is dropped.
	 */
	private FillUnameCallBack mFillUnameCallBack = null;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_FILL_UNAME_CALL_BACK) {
				handleFillUnameCallBack(msg.arg1, msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_uname);
		// Without extras, both tokens stay null and are passed on as null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mBduss = extras.getString("bduss");
			mPtoken = extras.getString("ptoken");
		}
		setupViews();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setBtnText(R.string.back, R.string.done);
		setBtnVisibility(View.VISIBLE, View.VISIBLE);
		setTitleText(R.string.fill_uname_title);

		mUsernameTxt = (EditText) findViewById(R.id.username);
		mUsernameTxt.addTextChangedListener(this);
		mErrorText = (TextView) findViewById(R.id.error_text);
		setupErrorText(0);
		checkBtnEnable();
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
		fillUname();
	}

	private void fillUname() {
		String username = mUsernameTxt.getEditableText().toString().trim();
		// A running request is cancelled before the new one starts, and replacing
		// mFillUnameCallBack below keeps a late answer from the old request from being handled.
		if (mIsFilling) {
			SapiHelper.getInstance().cancelRequest();
		}
		mFillUnameCallBack = new FillUnameCallBack();
		// The old error is cleared and the form is locked only when SapiHelper accepts the
		// request; on a false return the screen is left as it was.
		if (SapiHelper.getInstance().fillUname(mFillUnameCallBack, mBduss, mPtoken, username)) {
			setupErrorText(0);
			setupFilling(true);
		}
	}

	private void handleFillUnameCallBack(int code, Object obj) {
		// Unlocking first means that after a failure the field can be edited again and the button
		// follows the text.
		setupFilling(false);
		switch (code) {
		case 0: {
			Intent data = new Intent();
			// On success, obj is cast to String, so a payload of another type would throw a
			// ClassCastException here.
			data.putExtra(KEY_USERNAME, (String) obj);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
		case -200:
		case -105:
			setupErrorText(R.string.network_fail);
			break;
		case 1: // user name format error
			setupErrorText(R.string.username_format_error2);
			break;
		case 110003: // user name taken
			setupErrorText(R.string.username_exist);
			break;
		case 130007: // user name cannot be used
			setupErrorText(R.string.username_cannot_use);
			break;
		// Any code not listed above shows the generic error.
		default:
			setupErrorText(R.string.unknown_error);
			break;
		}
		// After any failure, focus goes back to the field so the name can be retyped.
		if (code != 0) {
			mUsernameTxt.requestFocus();
		}
	}

	/** Locks the form while the name is being sent. */
	private void setupFilling(boolean isFilling) {
		mIsFilling = isFilling;
		mUsernameTxt.setEnabled(!isFilling);
		// The button goes off at once, and on unlock it is re-derived from the text instead of
		// simply being enabled again.
		if (isFilling) {
			mRightBtn.setEnabled(false);
		} else {
			checkBtnEnable();
		}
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
		// For example, with no request running the button follows Utils.isValid on the untrimmed
		// text, and while mIsFilling is true it stays off whatever has been typed.
		mRightBtn.setEnabled(!mIsFilling && Utils.isValid(mUsernameTxt.getEditableText().toString()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while sending cancels the request and unlocks the form; the screen stays.
		if (keyCode == KeyEvent.KEYCODE_BACK && mIsFilling) {
			SapiHelper.getInstance().cancelRequest();
			setupFilling(false);
			// Consuming the key keeps the activity open.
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

	private class FillUnameCallBack implements SapiCallBack {

		@Override
		public void onEvent(int code, Object obj) {
			// Only the latest request reports back.
			if (this == mFillUnameCallBack) {
				// The code travels in arg1 and the payload in obj, and the UI work waits until
				// mHandler handles the message.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_FILL_UNAME_CALL_BACK, code, 0, obj));
			}
		}
	}
}
