/*
 * Base class for four-digit pin screens: it wires a keypad, shows one dot per entered digit and
 * hands each finished entry to the subclass. onCreate wires the views and calls init, which calls
 * initData. Each digit key appends to mKeyInputString; at four digits input is blocked,
 * onKeyInputComplete runs 200 ms later, and the keys then work again. Subclasses read
 * mKeyInputString, call inputClear to start a new entry and drive mPwdInputState themselves.
 */
package com.baidu.cloud.gallery;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloud.gallery.util.LogUtils;

public abstract class KeylockActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "KeylockActivity";
	
	protected TextView mInputPwdTv;
	protected TextView mPwdErrorTv;
	protected int mPwdInputState;
	/**
	 * Digits entered so far, at most four; its length equals the number of visible dots in
	 * mPwdKey.
	 */
	protected StringBuffer mKeyInputString;
	private ImageView[] mPwdKey = new ImageView[4];
	private Handler mHandler;
	/**
	 * Set while a complete entry waits for onKeyInputComplete, so taps during that 200 ms window
	 * are ignored.
	 */
	private boolean mDisableInput = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keylock_setting);
		initCustomActionBar(R.string.setting_keylock);
		findView();
		addListener();
		init();
	}
	
	
	protected abstract void initData();
	
	private void init() {
		// The buffer and handler are created before initData, so the subclass can already use them
		// there.
		mKeyInputString = new StringBuffer();
		mHandler = new Handler();
		initData();
		mDisableInput = false;
	}

	@Override
	public void findView() {
		mInputPwdTv = (TextView) findViewById(R.id.keylock_input_pwd_tv);
		mPwdErrorTv = (TextView) findViewById(R.id.keylock_password_error_tv);
		
		mPwdKey[0] = (ImageView) findViewById(R.id.keylock_password_key_1);
		mPwdKey[1] = (ImageView) findViewById(R.id.keylock_password_key_2);
		mPwdKey[2] = (ImageView) findViewById(R.id.keylock_password_key_3);
		mPwdKey[3] = (ImageView) findViewById(R.id.keylock_password_key_4);
		
		findViewById(R.id.key_0).setOnClickListener(this);
		findViewById(R.id.key_1).setOnClickListener(this);
		findViewById(R.id.key_2).setOnClickListener(this);
		findViewById(R.id.key_3).setOnClickListener(this);
		findViewById(R.id.key_4).setOnClickListener(this);
		findViewById(R.id.key_5).setOnClickListener(this);
		findViewById(R.id.key_6).setOnClickListener(this);
		findViewById(R.id.key_7).setOnClickListener(this);
		findViewById(R.id.key_8).setOnClickListener(this);
		findViewById(R.id.key_9).setOnClickListener(this);
		
		findViewById(R.id.key_clear).setOnClickListener(this);
		findViewById(R.id.key_clear_all).setOnClickListener(this);
		
	}

	@Override
	public void addListener() {
		
	}

	@Override
	public void onClick(View v) {
		if (mDisableInput) {
			return;
		}
		switch (v.getId()) {
		case R.id.key_1:
			onKeyInput('1');
			break;
		case R.id.key_2:
			onKeyInput('2');
			break;
		case R.id.key_3:
			onKeyInput('3');
			break;
		case R.id.key_4:
			onKeyInput('4');
			break;
		case R.id.key_5:
			onKeyInput('5');
			break;
		case R.id.key_6:
			onKeyInput('6');
			break;
		case R.id.key_7:
			onKeyInput('7');
			break;
		case R.id.key_8:
			onKeyInput('8');
			break;
		case R.id.key_9:
			onKeyInput('9');
			break;

		case R.id.key_clear_all:
			inputClear();
			LogUtils.d(TAG, "mKeyInputString :" + mKeyInputString);
			break;
		
		case R.id.key_0:
			onKeyInput('0');
			break;
		case R.id.key_clear:
			// Backspace hides the dot for the last digit before removing that digit, so that index
			// length - 1 still points at the right dot. An empty buffer is left unchanged.
			if (mKeyInputString.length() > 0) {
				mPwdKey[mKeyInputString.length() - 1].setVisibility(View.GONE);
				mKeyInputString.deleteCharAt(mKeyInputString.length() - 1);
			}
			LogUtils.d(TAG, "mKeyInputString :" + mKeyInputString);
			break;
		default:
			break;
		}
	}
	
	
	private void onKeyInput(char key) {
		int i = mKeyInputString.length();
		// At four digits nothing is appended, but the completion check below still fires, so an
		// entry the subclass has not cleared is submitted again on the next key.
		if (i < 4) {
			mPwdKey[i].setVisibility(View.VISIBLE);
			mKeyInputString.append(key);
		}
		LogUtils.d(TAG, "mKeyInputString :" + mKeyInputString);
		if (mKeyInputString.length() == 4) {
			mDisableInput = true;
			// The fourth dot stays visible for 200 ms before the subclass handles the entry;
			// mDisableInput is cleared only after onKeyInputComplete returns.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					onKeyInputComplete();
					mDisableInput = false;
				}
			}, 200);
			
		}
	}
	
	/**
	 * Empties the entry and hides all four dots; subclasses call it after handling each entry.
	 */
	protected void inputClear() {
		mKeyInputString.delete(0, mKeyInputString.length());
		LogUtils.d(TAG, "clear mKeyInputString :" + mKeyInputString);
		mPwdKey[0].setVisibility(View.GONE);
		mPwdKey[1].setVisibility(View.GONE);
		mPwdKey[2].setVisibility(View.GONE);
		mPwdKey[3].setVisibility(View.GONE);
	}
	
	protected abstract void onKeyInputComplete();
	
}
