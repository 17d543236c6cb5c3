/*
 * Shows a two-button prompt that either opens AddUserSpaceActivity for a result or simply closes.
 * The constructor inflates the layout and wires both buttons to onClick, which picks a handler by
 * view id and then logs a click statistic event. The OK path starts the activity through the host
 * Activity with EXPAND_REQUEST_CODE before dismissing, so the host's onActivityResult receives the
 * outcome under that code. The back key goes through the same handler as the cancel button.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.baidu.cloud.gallery.AddUserSpaceActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.StatisticUtil;

public class AddUserSpaceDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept as an Activity because startActivityForResult needs one; the constructor's cast throws
     * ClassCastException if the context passed in is not an Activity.
     */
    private Activity mActivity;
    protected Button mBtnCancel;
    protected Button mBtnOK;

    protected static final int SHOW_OK = 1;
    protected static final int SHOW_CANCEL = 2;
    protected static final int SHOW_BOTH = 3;

    /**
     * The host Activity must compare the request code against 1000 in onActivityResult to
     * recognise this result.
     */
    public static final int EXPAND_REQUEST_CODE = 1000;

    public void onCerate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public AddUserSpaceDialog(Context context) {
        super(context, R.style.MyDialog);
        mActivity = (Activity) context;
        setContentView(R.layout.alert_dialog_add_user_space);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnOK = (Button) findViewById(R.id.btn_ok);
        mBtnCancel.setOnClickListener(this);
        mBtnOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each statistic event is logged after its handler runs, so it is still recorded even
        // though the dialog has already been dismissed.
        switch (v.getId()) {
        case R.id.btn_cancel:
            onCancelButtonClicked();
            StatisticUtil.onEvent(mActivity.getApplicationContext(), "扩容", "上传扩容弹窗“稍后再说”按钮点击数");
            break;
        case R.id.btn_ok:
            onOKButtonClicked();
            StatisticUtil.onEvent(mActivity.getApplicationContext(), "扩容", "上传扩容弹窗“立即扩容”按钮点击数");
            break;
        default:
            break;
        }
    }

    private void onOKButtonClicked() {
        Intent intent = new Intent(mActivity, AddUserSpaceActivity.class);
        mActivity.startActivityForResult(intent, EXPAND_REQUEST_CODE);
        dismiss();
    }

    private void onCancelButtonClicked() {
        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses through the cancel handler without logging the cancel statistic. The
        // event is then still passed on to Dialog's own key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCancelButtonClicked();
        }
        return super.onKeyDown(keyCode, event);
    }
}
