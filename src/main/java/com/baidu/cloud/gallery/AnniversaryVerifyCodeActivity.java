/*
 * Checks the SMS code a prize winner types in by sending it with the mobile number and prize
 * record sign. On success it stores the returned coupon sign in the LotteryInfo and routes by
 * prize type: type 1 goes to the address form and type 2 to the result screen. The submit button
 * is disabled on tap and re-enabled on every outcome of getAdward. Back returns to the
 * mobile-entry screen with the same LotteryInfo.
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
import com.baidu.cloud.gallery.network.resq.AnniversaryVerifyCodeReq;
import com.baidu.cloud.gallery.network.resq.AnniversaryVerifyCodeResponse;
import com.baidu.cloud.gallery.ui.dialog.AlertDialogWithSingleButton;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

public class AnniversaryVerifyCodeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AnniversaryVerifyCodeActivity";
    private Button mBtnSubmit;
    private AlertDialogWithSingleButton dialog;

    private EditText anniversary_verify_code_et;
    private TextView hint_text;
    /**
     * These request parameters are filled once in initData and reused on each submit.
     */
    private String mobile;
    private String bdstoken;
    private String record_sign;
    private String msg_code;
    private String send_coupon;
    private LotteryInfo mLotteryInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anniversary_verify_code);
        setActionBarTitle(R.string.anniversary_title_code);
        findView();
        addListener();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // If the intent is present, it must carry the lotteryInfoBundle extra, because recordSign
        // is read from it two lines below.
        if (intent != null) {
            mLotteryInfo = (LotteryInfo) intent.getSerializableExtra("lotteryInfoBundle");
            mobile = intent.getStringExtra("mobile");
            // The token is copied at creation, so later changes to NetworkHolder.bdstoken are not
            // picked up by this screen.
            bdstoken = NetworkHolder.bdstoken;
            record_sign = mLotteryInfo.recordSign;
            send_coupon = "1";
            // The mobile number fills the placeholder in the hint text.
            hint_text.setText(getString(R.string.anniversary_mobile_verify_code_tips, mobile));
        }
    }

    @Override
    public void findView() {
        mBtnSubmit = (Button) findViewById(R.id.anniversary_verify_code_submit_btn);
        anniversary_verify_code_et = (EditText) findViewById(R.id.anniversary_verify_code_et);
        hint_text = (TextView) findViewById(R.id.anniversary_verify_desc);
    }

    @Override
    public void addListener() {
        mBtnSubmit.setOnClickListener(this);
        // This follows the same pattern as the address screen: one reusable dialog whose button
        // only hides it.
        dialog = new AlertDialogWithSingleButton(this, null, null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.hide();
                }
            }
        });
        dialog.setOwnerActivity(this);
    }

    private void getAdward() {
        // The raw text is sent; checkCode only rejects blank input.
        msg_code = anniversary_verify_code_et.getText().toString();
        if (checkCode(msg_code)) {
            AnniversaryVerifyCodeReq req = new AnniversaryVerifyCodeReq(bdstoken, mobile, record_sign, msg_code,
                    send_coupon);
            req.execute(new HttpRequest.OnResponseListener() {

                @Override
                public void onGetResponse(HttpResponse resp) {
                    // The button is re-enabled on any response, including success, so the user can
                    // retry after an error.
                    mBtnSubmit.setEnabled(true);
                    // The instanceof test is false for null, so a missing or wrong-typed response
                    // falls to the generic code 1000 with an empty message.
                    if (resp != null && resp instanceof AnniversaryVerifyCodeResponse) {
                        if (resp.error == 0) {
                            goToNextPage(resp);
                        } else if (1000 == resp.error) {
                            LogUtils.d(TAG, "error=" + resp.error + ",errorMsg=" + resp.errorMsg);
                            // The answer may come after the user has left this screen.
                            if (isFinishing()) {
                                return;
                            }
                            ToastUtils.showError(dialog, resp.error, resp.errorMsg);
                        } else if (resp.error == 345019) {
                            if (isFinishing()) {
                                return;
                            }
                            ToastUtils.showError(dialog, 345020, null);
                        } else {
                            LogUtils.d(TAG, "error=" + resp.error + ",errorMsg=" + resp.errorMsg);
                            if (isFinishing()) {
                                return;
                            }
                            ToastUtils.showError(dialog, resp.error, resp.errorMsg);
                        }
                    } else {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtils.showError(dialog, 1000, "");
                    }
                }
            });
        } else {
            // Blank input sends no request. The button is re-enabled here because onClick disabled
            // it before calling.
            mBtnSubmit.setEnabled(true);
            ToastUtils.showError(dialog, 345018, null);
        }
    }

    private void goToNextPage(HttpResponse resp) {
        // Without a LotteryInfo the screen simply stays, since there is nothing to forward.
        if (mLotteryInfo == null) {
            return;
        }
        AnniversaryVerifyCodeResponse rsp = (AnniversaryVerifyCodeResponse) resp;
        // The coupon sign is copied into the shared record before forwarding, so the next screen
        // receives it.
        mLotteryInfo.coupon_sign = rsp.coupon_sign;
        if (mLotteryInfo.type == 1) {
            Intent intent = new Intent(this, AnniversarySubmitAddrActivity.class);
            intent.putExtra("lotteryInfoBundle", mLotteryInfo);
            startActivity(intent);
            finish();
        } else if (mLotteryInfo.type == 2) {
            Intent intent = new Intent(this, AnniversaryGetAdwardResultActivity.class);
            intent.putExtra("lotteryInfoBundle", mLotteryInfo);
            startActivity(intent);
            finish();
        } else {
            // For any other type only a warning is logged, and the user stays on this screen with
            // the button enabled.
            LogUtils.w(TAG, "error=" + resp.error + ",errorMsg=" + resp.errorMsg + ",不应该来到这...流程是否有误！！");
        }
    }

    /**
     * Reuses the existing dialog by changing its title and message, or creates a new one if it is
     * null.
     */
    private void showDialog(String title, String msg) {
        if (dialog != null) {
            dialog.setTiltle(title);
            dialog.setDesc(msg);
        } else {
            dialog = new AlertDialogWithSingleButton(this, title, msg, new View.OnClickListener() {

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

    /**
     * 验证码是否非空
     * 
     */
    private boolean checkCode(String number) {
        if (number.trim().length() == 0) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.anniversary_verify_code_submit_btn:
            // The button is disabled before the request to block repeat taps.
            mBtnSubmit.setEnabled(false);
            getAdward();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        mLotteryInfo = null;
    }

    @Override
    public void onBackPressed() {
        // Back goes explicitly to the mobile screen. FLAG_ACTIVITY_CLEAR_TOP removes the
        // activities above an existing instance of it, and the LotteryInfo is passed again.
        Intent intent = new Intent(this, AnniversaryVerifyMobileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("lotteryInfoBundle", mLotteryInfo);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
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
}
