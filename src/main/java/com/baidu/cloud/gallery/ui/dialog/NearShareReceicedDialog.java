/*
 * Asks the user whether to accept an incoming near share, naming the sender taken from the
 * NearShareViewManager. The constructor builds the whole view, so the dialog is ready to show once
 * constructed. Accepting hands control to the manager's startActivity, declining resumes bump
 * listening, and both close the dialog.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.nearshare.NearShareViewManager;

public class NearShareReceicedDialog extends Dialog implements View.OnClickListener {
    protected InputDialog.OnFinishListenr mListener;
    protected Button mBtnOk;
    protected Button mBtnCancel;

    private NearShareViewManager mNearShareViewManager;

    public NearShareReceicedDialog(Context context, NearShareViewManager nearShareViewManager) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.alert_dialog_nearshare_received);
        mNearShareViewManager = nearShareViewManager;

        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        TextView tv_des = (TextView) findViewById(R.id.des_tv);
        // the "XX" placeholder in the text is replaced by the sender's name in bold
        String name_text = "<font color=\"#000000\">" + "<b>" + mNearShareViewManager.getUserName()
                + "</font></b>";
        // Every "XX" in the resource string is swapped before Html.fromHtml parses it, so the
        // inserted tags become styling spans rather than literal text; a sender named Ann shows as
        // black bold Ann inside the sentence.
        tv_des.setText(Html.fromHtml(context.getString(R.string.near_share_received_1).replace(
                "XX", name_text)));
        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    public void onCerate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_ok:
                mNearShareViewManager.startActivity();
                dismiss();
                break;
            case R.id.btn_cancel:
                mNearShareViewManager.startListenBump();
                dismiss();
                break;
            default:
                break;
        }

    }

}
