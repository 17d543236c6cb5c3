/*
 * Collects a prize winner's name, mobile number and address and posts them with the prize record's
 * sign. On success it opens the award result screen and closes itself. The LotteryInfo read from
 * the intent in onCreate is needed both for the tip text and for the request, so readData must run
 * first. Each field's clear button is kept visible only while that field has focus and holds text,
 * a rule that afterTextChanged and onFocusChange enforce between them. A single one-button dialog,
 * created in addListener and dismissed in onDestroy, shows every validation and server error.
 */
package com.baidu.cloud.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.data.LotteryInfo;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.PostAnniversaryAddressResponse;
import com.baidu.cloud.gallery.network.resq.PostAnniversayAddressReq;
import com.baidu.cloud.gallery.ui.dialog.AlertDialog;
import com.baidu.cloud.gallery.ui.dialog.AlertDialogWithSingleButton;
import com.baidu.cloud.gallery.ui.dialog.AnniversaryBackDialog;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

/**
 * 
 * @ClassName: AnniversarySubmitAddrActivity
 * @Description: (周年庆活动提交联系方式页面)
 * 
 */
public class AnniversarySubmitAddrActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener {
    /** 手机为空 */
    private static final int MOBILE_NULL = -2;
    /** 昵称为空 */
    private static final int NAME_NULL = -1;
    /** 地址为空 */
    private static final int ADDR_NULL = -3;
    /** 页面顶部滚动 */
    private ScrollView mSv;
    /** 提交按钮 */
    private Button mBtnSubmit;
    /** 姓名输入框 */
    private EditText mName;
    /** 手机号输入框 */
    private EditText mMobile;
    /** 地址输入框 */
    private EditText mAddr;
    /** 清除昵称按钮 */
    private Button mBtnClearName;
    /** 清除电话按钮 */
    private Button mBtnClearMobile;
    /** 清除地址按钮 */
    private Button mBtnClearAddr;
    /** 提示文字 */
    private TextView mTextTips;
    /**
     * Shared by every ToastUtils.showError call here. Its button only hides it, so the same
     * instance can be shown again until onDestroy dismisses it.
     */
    private AlertDialogWithSingleButton mDialog;
    /**
     * Prize record handed over by the previous screen. It is forwarded unchanged to the result
     * screen on success.
     */
    private LotteryInfo mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, and the window resizes when it opens so the scroll view can
        // still reach the lower fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.anniversary_award_addr);
        setActionBarTitle(R.string.anniversary_title);
        // The order matters. initView dereferences mInfo, so readData must run before it, and
        // addListener attaches to the views that findView looks up.
        readData();
        findView();
        addListener();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void initView() {
        // The tips resource is a format pattern whose placeholder receives the prize name.
        mTextTips.setText(String.format(getResources().getString(R.string.anniversary_award_addr_tips), mInfo.name));
    }

    public void readData() {
        Intent intent = getIntent();
        // The starting intent must carry this extra under this key, because initView reads
        // mInfo.name immediately afterward.
        mInfo = (LotteryInfo) intent.getSerializableExtra("lotteryInfoBundle");
    }

    @Override
    public void findView() {
        mBtnSubmit = (Button) findViewById(R.id.anniversary_addr_submit_btn);
        mMobile = (EditText) findViewById(R.id.anniversary_award_addr_mobile_et);
        mAddr = (EditText) findViewById(R.id.anniversary_award_addr_detail_et);
        mName = (EditText) findViewById(R.id.anniversary_award_addr_name_et);
        mBtnClearName = (Button) findViewById(R.id.btn_clear_name);
        mBtnClearMobile = (Button) findViewById(R.id.btn_clear_mobile);
        mBtnClearAddr = (Button) findViewById(R.id.btn_clear_addr);
        mSv = (ScrollView) findViewById(R.id.anniversary_addr_scroll_container);
        mTextTips = (TextView) findViewById(R.id.anniversary_award_addr_tips_text);
    }

    @Override
    public void addListener() {
        mMobile.addTextChangedListener(this);
        mAddr.addTextChangedListener(this);
        mName.addTextChangedListener(this);
        mBtnClearName.setOnClickListener(this);
        mBtnClearMobile.setOnClickListener(this);
        mBtnClearAddr.setOnClickListener(this);
        mMobile.setOnFocusChangeListener(this);
        mAddr.setOnFocusChangeListener(this);
        mName.setOnFocusChangeListener(this);
        mBtnSubmit.setOnClickListener(this);
        // The dialog is built with null title and text. Its single button hides it rather than
        // dismissing it, so the instance stays reusable.
        mDialog = new AlertDialogWithSingleButton(this, null, null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.hide();
                }
            }
        });
        mDialog.setOwnerActivity(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        LogUtils.d("0000", "mobile btn "+mMobile.isFocused());
        // One watcher serves all three fields, so the changed Editable is matched by identity
        // against each field's Editable to find which field it belongs to.
        if (s == mName.getEditableText()) {
            String inputStr = (s != null) ? s.toString() : "";
            // 判断状态
            if (!mName.isFocused()) {
                mBtnClearName.setVisibility(View.GONE);
                return;
            }
            // Whitespace-only text counts as empty here: "  " trims to length 0, so the button is
            // hidden.
            mBtnClearName.setVisibility((inputStr.trim().length() > 0) ? View.VISIBLE : View.GONE);
        } else if (s == mMobile.getEditableText()) {
            // 判断状态
            LogUtils.d("1111", "mobile btn "+mMobile.isFocused());
            String inputStr = (s != null) ? s.toString() : "";
            if (!mMobile.isFocused()) {
                mBtnClearMobile.setVisibility(View.GONE);
                return;
            }
            mBtnClearMobile.setVisibility((inputStr.trim().length() > 0) ? View.VISIBLE : View.GONE);
        } else if (s == mAddr.getEditableText()) {
            String inputStr = (s != null) ? s.toString() : "";
            // 判断状态
            if (!mAddr.isFocused()) {
                mBtnClearAddr.setVisibility(View.GONE);
                return;
            }
            mBtnClearAddr.setVisibility((inputStr.trim().length() > 0) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void submitAddress() {
        if (mName.getEditableText().toString().trim().length() == 0) {
            // Fields are checked in the order name, mobile, address. Only the first blank one is
            // reported, each with its own code, and no request is sent.
            ToastUtils.showError(mDialog, 345011, null);
        } else if (mMobile.getEditableText().toString().trim().length() == 0) {
            ToastUtils.showError(mDialog, 345013, null);
        } else if (mAddr.getEditableText().toString().trim().length() == 0) {
            ToastUtils.showError(mDialog, 345012, null);
        } else {
            // The untrimmed text is sent; trimming only decides whether a field is blank. The last
            // two arguments are fixed.
            PostAnniversayAddressReq req = new PostAnniversayAddressReq(NetworkHolder.bdstoken, mInfo.recordSign, mName
                    .getEditableText().toString(), mMobile.getEditableText().toString(), mAddr.getEditableText()
                    .toString(), "000000", 1);
            req.execute(new HttpRequest.OnResponseListener() {

                @Override
                public void onGetResponse(HttpResponse resp) {
                    PostAnniversaryAddressResponse response = (PostAnniversaryAddressResponse) resp;
                    // An error of 0 counts as success. Finishing after startActivity keeps Back
                    // from returning to this form.
                    if (resp.error == 0 && resp != null) {
                        Intent intent = new Intent(AnniversarySubmitAddrActivity.this,
                                AnniversaryGetAdwardResultActivity.class);
                        intent.putExtra("lotteryInfoBundle", mInfo);
                        startActivity(intent);
                        finish();
                    } else {
                        // The answer may come after the user has left this screen.
                        if (isFinishing()) {
                            return;
                        }
                        // On failure, the server's own code and message are shown in the shared
                        // dialog.
                        ToastUtils.showError(mDialog, response.error, response.errorMsg);
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // Clearing a field with setText fires afterTextChanged, which then hides that field's
        // clear button because the text is now empty.
        switch (v.getId()) {
        case R.id.btn_clear_name:
            mName.setText("");
            break;
        case R.id.btn_clear_mobile:
            mMobile.setText("");
            break;
        case R.id.btn_clear_addr:
            mAddr.setText("");
            break;
        case R.id.anniversary_addr_submit_btn:
            submitAddress();
            break;
        default:
            break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int[] location = new int[2];
        mBtnClearName.getLocationOnScreen(location);
        switch (v.getId()) {
        case R.id.anniversary_award_addr_name_et:
            // 判断状态
            if (hasFocus) {
                String inputStr = (mName.getEditableText() != null) ? mName.getEditableText().toString() : "";
                // Unlike afterTextChanged, this check does not trim. A field holding "  " shows
                // its button on gaining focus, and the button hides again on the next edit.
                mBtnClearName.setVisibility((inputStr.length() > 0) ? View.VISIBLE : View.GONE);
            } else {
                mBtnClearName.setVisibility(View.GONE);
            }
            break;
        case R.id.anniversary_award_addr_mobile_et:
            if (hasFocus) {
                String inputStr = (mMobile.getEditableText() != null) ? mMobile.getEditableText().toString() : "";
                mBtnClearMobile.setVisibility((inputStr.length() > 0) ? View.VISIBLE : View.GONE);
            } else {
                mBtnClearMobile.setVisibility(View.GONE);
            }
            break;
        case R.id.anniversary_award_addr_detail_et:
            if (hasFocus) {
                String inputStr = (mAddr.getEditableText() != null) ? mAddr.getEditableText().toString() : "";
                mBtnClearAddr.setVisibility((inputStr.length() > 0) ? View.VISIBLE : View.GONE);
            } else {
                mBtnClearAddr.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. Only the confirm dialog's finish callback closes the
        // screen and records the abandon event.
        AnniversaryBackDialog backDialog = new AnniversaryBackDialog(this,
                R.string.anniversary_mobile_submit_addr_back, new AlertDialog.OnFinishListenr() {

                    @Override
                    public void onFinished(int err, String errMsg, Object obj) {
                        finish();
                        StatisticUtil.onEvent(getApplicationContext(), "周年庆活动", "放弃领奖的点击数");
                    }
                });
        backDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The action-bar home button goes through the same confirmation as Back.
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
        // Statistics resume and pause are paired across onResume and onPause.
        StatisticUtil.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        StatisticUtil.onPause(this);
    }
}
