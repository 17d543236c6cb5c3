/*
 * A titled share dialog with two share targets. Both targets forward their clicks to one listener
 * supplied by the caller, which tells them apart by view id. Back closes the dialog, and once it
 * leaves the window the listener field is cleared and a debug line is logged.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.LogUtils;

public class AnniversaryShareWeixinDialog extends Dialog {

    private View anniversary_share_wechat;

    private View anniversary_share_timeline;

    private View.OnClickListener mListener;

    public void onCerate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public AnniversaryShareWeixinDialog(Context context,
            View.OnClickListener listener) {
        // Uses the default dialog theme rather than the MyDialog style used by the other dialogs,
        // and takes its title from share_to.
        super(context);
        setTitle(R.string.share_to);
        setContentView(R.layout.alert_dialog_anniversary_share_weixin);
        mListener = listener;
        anniversary_share_wechat = findViewById(R.id.anniversary_share_wechat);
        anniversary_share_timeline = findViewById(R.id.anniversary_share_timeline);
        // The same listener is attached to both views, so it must check v.getId() to know which
        // one was tapped.
        anniversary_share_wechat.setOnClickListener(mListener);
        anniversary_share_timeline.setOnClickListener(mListener);
    }

    private void onCancelClicked() {
        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCancelClicked();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mListener = null;
        LogUtils.d("xxxx", "AnniversaryShareWeixinDialog onDetachedFromWindow");
    }
}
