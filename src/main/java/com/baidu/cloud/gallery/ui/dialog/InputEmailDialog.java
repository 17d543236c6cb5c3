/*
 * Full-screen dialog that collects an email address, checks it, and sends it through
 * SaveAdEmailReq while a progress dialog shows. submit rejects empty text or the literal word
 * "null", then rejects text that fails Utils.isValidEmail; each rejection shows a toast and
 * refocuses the field. When a response arrives its success flag is stored. On success a toast
 * shows and the dialog cancels itself two seconds later if it is still open. The overridden
 * dismiss passes the stored flag to the optional MyDialogListener, so closing the dialog before
 * any response reports false.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.SaveAdEmailReq;
import com.baidu.cloud.gallery.network.resq.SaveAdEmailResponse;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.sapi2.Utils;

public class InputEmailDialog extends Dialog {
    private Button mBtnBack;
    /**
     * Bound to the looper of the thread that builds the dialog; it runs the delayed scroll.
     */
    private Handler mHandler = new Handler();
    private ProgressDialog mProgressDialog;
    /**
     * Starts false and changes only when a SaveAdEmailResponse arrives.
     */
    private boolean success;


    private EditText mEmailText;
    private ScrollView mScroll;
    private Button mSubmit;
    
    private MyDialogListener mListener;
    public InputEmailDialog(Context context) {
        super(context, R.style.FullScreenDialog);
        setContentView(R.layout.input_email_dialog);
        // Keeps the keyboard hidden when the dialog first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
        findView();
        addListener();
    }
 
    /**
     * Runs the one-argument constructor first, so the views and listeners exist before the
     * listener is stored.
     */
    public InputEmailDialog(Context context,MyDialogListener listener) {
        this(context);
        mListener = listener;
    }
    
    private void findView() {
        mScroll = (ScrollView)findViewById(R.id.scroll);
        mBtnBack = (Button)findViewById(R.id.back);
        mSubmit = (Button)findViewById(R.id.btn_submit);
        mEmailText = (EditText)findViewById(R.id.edittext_email);
    }

    private void addListener() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        
        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
            
        });
        
        mEmailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to the bottom 100 ms after the tap rather than inside the click, so the
                // scroll runs after the current event has been handled.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 100);
            }
        });
    }
    
    /**
     * Returns true when the input is rejected and the user must edit it, and false once a request
     * has been sent. For example, "abc" fails isValidEmail, shows err_email_name and returns true.
     * The click handler ignores the value.
     */
    private boolean submit() {
        boolean retry = true;
        String emailAddress = mEmailText.getText().toString();
        // Text that reads exactly "null" is treated the same as empty text.
        if ("".equals(emailAddress) || "null".equals(emailAddress)) {
            retry = true;
            ToastUtils.show(R.string.input_email_hint);
            mEmailText.requestFocus();
        } else if (!Utils.isValidEmail(emailAddress)) {
            retry = true;
            ToastUtils.show(R.string.err_email_name);
            mEmailText.requestFocus();
        } else {
            retry = false;
            doSubmit(emailAddress);
        }
        return retry;
    }
    
    private void doSubmit(String emailAddress){
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage("提交中...");
        mProgressDialog.show();
        new SaveAdEmailReq(emailAddress).execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                // The progress dialog closes first, whatever the outcome.
                mProgressDialog.dismiss();
                SaveAdEmailResponse response = (SaveAdEmailResponse)resp;
                success = response.success;
                if (success) {
                    ToastUtils.show(R.string.submit_email_success);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the cancel if the user already closed the dialog during the
                            // two seconds.
                            if (isShowing()) {
                                cancel();
                            }
                        }
                    }, 2000);
                } else{
                    ToastUtils.show(R.string.submit_email_fail);
                }
            }
        });
    }
    
    @Override
    public void dismiss() {
        if (mListener != null) {
            // Runs on every dismiss, including the one triggered by cancel, and reports the last
            // stored flag.
            mListener.refreshForResult(success);
        }
        super.dismiss();
    }


}
