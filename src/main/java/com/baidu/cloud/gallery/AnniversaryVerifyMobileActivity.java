/*
 * Collects a phone number so the user can claim an anniversary lottery prize, sends it with the
 * session token and the prize's record sign, and moves on to the verification-code screen when the
 * server accepts it. onCreate runs findView, then addListener (which builds the shared
 * single-button error dialog), then initData, which reads the LotteryInfo passed in the
 * "lotteryInfoBundle" extra. A tap on submit disables the button, and every path through submit
 * enables it again, either at once or when the response arrives. Every error goes through
 * showError, and the back key or the home item asks for confirmation before the screen closes.
 */
package com.baidu.cloud.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.data.LotteryInfo;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.AnniversaryVerifyMobileReq;
import com.baidu.cloud.gallery.network.resq.AnniversaryVerifyMobileResponse;
import com.baidu.cloud.gallery.ui.dialog.AlertDialog;
import com.baidu.cloud.gallery.ui.dialog.AlertDialogWithSingleButton;
import com.baidu.cloud.gallery.ui.dialog.AnniversaryBackDialog;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

import java.io.Serializable;

public class AnniversaryVerifyMobileActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "AnniversaryVerifyMobileActivity";
	// 获取验证码按钮
	private Button mBtnSubmit;
	// 封装信息的实体
	private LotteryInfo mLotteryInfo;
	// AlertDialogWithSingleButton
	private AlertDialogWithSingleButton dialog;
	// 获奖对象
	private TextView anniversary_adward_info_text;
	// token
	private String bdstoken;
	// 领奖凭证
	private String record_sign;
	/**
	 * 用户输入的手机号码
	 */
	private EditText phone;
	/**
	 * Set by submit before the request is sent, so gotoVerifyCode can pass it on as the "mobile"
	 * extra, including from the asynchronous callback.
	 */
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anniversary_verify_mobile);
		setActionBarTitle(R.string.anniversary_title_mobile);
		findView();
		addListener();
		// Must come after findView, because initData writes the prize name into the TextView that
		// findView looks up.
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			Serializable serializable = intent
					.getSerializableExtra("lotteryInfoBundle");
			// Without this extra, mLotteryInfo, bdstoken and record_sign stay null, so submit
			// sends nothing: its token check fails and it only enables the button again.
			if (serializable != null) {
				mLotteryInfo = (LotteryInfo) serializable;
				// The token is read once, when the screen is created, so a later change in
				// NetworkHolder is not seen here.
				bdstoken = NetworkHolder.bdstoken;
				record_sign = mLotteryInfo.recordSign;
				anniversary_adward_info_text.setText("“" + mLotteryInfo.name + "”");
			}
		}

	}

	@Override
	public void findView() {
		mBtnSubmit = (Button) findViewById(R.id.anniversary_verify_submit_btn);
		anniversary_adward_info_text = (TextView) this
				.findViewById(R.id.anniversary_adward_info_text);
		phone = (EditText) findViewById(R.id.phone);

	}

	@Override
	public void addListener() {
		mBtnSubmit.setOnClickListener(this);
		// Shared error dialog with no title or description; its button only hides it, so showError
		// can show it again.
		dialog = new AlertDialogWithSingleButton(this, null, null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.hide();
						}
					}

				});
		dialog.setOwnerActivity(this);
	}

	/**
	 * 提交申请号码
	 */
	private void submit() {
		mobile = phone.getText().toString();
		if (!checkphone(mobile)) {
			// A rejected number shows error 345025 with an empty message, and the button is
			// enabled here because no request will run.
			showError(dialog, 345025, "");
			mBtnSubmit.setEnabled(true);
		} else {
			// With a blank token, no request is sent and the button is re-enabled.
			if (bdstoken != null && !"".equals(bdstoken.trim())) {

				AnniversaryVerifyMobileReq reg = new AnniversaryVerifyMobileReq(
						bdstoken, mobile, record_sign);
				// The callback enables the button first, whatever the response holds.
				reg.execute(new HttpRequest.OnResponseListener() {

					@Override
					public void onGetResponse(HttpResponse resp) {
						mBtnSubmit.setEnabled(true);
						// A null response, or one of another type, is reported as error 1000 with
						// an empty message.
						if (null != resp
								&& resp instanceof AnniversaryVerifyMobileResponse) {
							int statusCode = resp.error;
							if (statusCode == 0) {
								gotoVerifyCode();
							} else {
								if (1000 == resp.error) {
									LogUtils.d(TAG, "error=" + resp.error
											+ ",errorMsg=" + resp.errorMsg);
									showError(dialog, resp.error, resp.errorMsg);
								} else {
									LogUtils.d(TAG, "error=" + resp.error
											+ ",errorMsg=" + resp.errorMsg);
									// Only this code leads somewhere other than showError: a
									// dialog built from the anniversary_verify_code_sended
									// strings, whose button goes on to the code screen.
									if (resp.error == 345019) {
										// The answer may come after the user has left this screen.
										if (isFinishing()) {
											return;
										}
										// A one-element array lets the listener reach the dialog
										// created on the next line, because a local variable
										// cannot be referenced inside its own initializer.
										final AlertDialogWithSingleButton[] sendedDialog = new AlertDialogWithSingleButton[1];
										// This local variable shadows the field, so the shared
										// error dialog is left untouched.
										final AlertDialogWithSingleButton dialog = new AlertDialogWithSingleButton(
												AnniversaryVerifyMobileActivity.this,
												AnniversaryVerifyMobileActivity.this
														.getString(R.string.anniversary_verify_code_sended),
												AnniversaryVerifyMobileActivity.this
														.getString(R.string.anniversary_verify_code_sended_desc),
												new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														if (sendedDialog[0] != null) {
															sendedDialog[0].dismiss();
														}
														gotoVerifyCode();
													}
												});
										sendedDialog[0] = dialog;
										dialog.show();

									} else {
										showError(dialog, resp.error,
												resp.errorMsg);
									}

								}
							}
						} else {
							showError(dialog, 1000, "");

						}

					}
				});
			} else {
				mBtnSubmit.setEnabled(true);
			}
		}
	}

	/**
	 * Every error path in submit ends here, so the finishing check below covers all of them.
	 */
	public void showError(final AlertDialogWithSingleButton dialog, int error,
			String errorMsg) {
		// The answer may come after the user has left this screen.
		if (isFinishing()) {
			return;
		}
		ToastUtils.showError(dialog, error, errorMsg);
	}

	/**
	 * 进入验证码界面
	 */
	private void gotoVerifyCode() {
		Intent it = new Intent(this, AnniversaryVerifyCodeActivity.class);
		it.putExtra("lotteryInfoBundle", mLotteryInfo);
		it.putExtra("mobile", mobile);
		startActivity(it);
		// Finishing means that pressing back on the code screen does not return to this screen.
		finish();
	}

	/**
	 * 验证输入的手机号码
	 */
	private boolean checkphone(String phone) {
		// Accepts at least 11 characters with a 13, 15 or 18 prefix: "13812345678" passes,
		// "1381234567" fails on length, and "14012345678" fails on prefix; longer strings pass
		// because only the minimum length is checked.
		return phone != null
				&& phone.length() >= 11
				&& (phone.startsWith("13") || phone.startsWith("15") || phone
						.startsWith("18"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.anniversary_verify_submit_btn:
			// Disabled before submit runs, to block repeated taps until a result arrives.
			mBtnSubmit.setEnabled(false);
			submit();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// super is not called, so the screen closes only through this dialog's listener, which
		// finishes and then records a statistics event.
		new AnniversaryBackDialog(AnniversaryVerifyMobileActivity.this,
				R.string.anniversary_mobile_verify_back,
				new AlertDialog.OnFinishListenr() {

					@Override
					public void onFinished(int err, String errMsg, Object obj) {
						AnniversaryVerifyMobileActivity.this.finish();
						StatisticUtil.onEvent(getApplicationContext(),
								"周年庆活动",
								"放弃领奖的点击数");
					}

				}).show();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item goes through the same confirmation as the back key and is consumed here;
		// other items fall through to the base class.
		if (item.getItemId() == MENU_ITEM_BACK) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is set to null as well, and the dialog listeners check it before calling hide.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		mLotteryInfo = null;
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

	private void showDialog(String title, String msg) {
		if (dialog != null) {
			dialog.setTiltle(title);
			dialog.setDesc(msg);
		} else {
			dialog = new AlertDialogWithSingleButton(this, title, msg,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dialog != null) {
								dialog.hide();
							}
						}
					});
		}
		dialog.show();
	}
}
