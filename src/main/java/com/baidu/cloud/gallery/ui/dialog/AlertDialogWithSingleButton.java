/*
 * Shows a message box with a title, an optional description and one confirm button whose click
 * listener comes from the caller. The title colour marks the layout: the common text colour when
 * there is no description and deep blue when there is one. The string constructor applies this at
 * once, and show() works it out again from whatever the description view holds at display time, so
 * setters called later still get the right colour. Dismissing on confirm is left to the caller's
 * listener.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;

/**
 * 带单按钮的提示框
 */
public class AlertDialogWithSingleButton extends Dialog {
    protected TextView mTvDesc;
    protected Button mBtnOk;
    protected TextView mTvTitle;

    /**
     * An empty or null desc hides the description view so only the title shows.
     */
    public AlertDialogWithSingleButton(Context context, String title, String desc,
            android.view.View.OnClickListener okListener) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.alert_dialog_one_button);
        mTvDesc = (TextView) findViewById(R.id.dialog_tv_desc);
        mBtnOk = (Button) findViewById(R.id.dialog_btn_confirm);
        mTvTitle = (TextView) findViewById(R.id.dialog_tv_title);
        mBtnOk.setOnClickListener(okListener);
        if (TextUtils.isEmpty(desc)) {
            mTvDesc.setVisibility(View.GONE);
            mTvTitle.setText(title);
            mTvTitle.setTextColor(context.getResources().getColor(R.color.text_common_color));
        } else {
            mTvDesc.setVisibility(View.VISIBLE);
            mTvDesc.setText(desc);
            mTvTitle.setText(title);
            mTvTitle.setTextColor(context.getResources().getColor(R.color.blue_deep));
        }
    }

    /**
     * Sets both resource strings directly, with no visibility or colour choice; show() picks the
     * title colour later. Each id must be a valid string resource, or setText throws
     * Resources.NotFoundException.
     */
    public AlertDialogWithSingleButton(Context context, int title, int desc,
            android.view.View.OnClickListener okListener) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.alert_dialog_one_button);
        mTvDesc = (TextView) findViewById(R.id.dialog_tv_desc);
        mBtnOk = (Button) findViewById(R.id.dialog_btn_confirm);
        mTvTitle = (TextView) findViewById(R.id.dialog_tv_title);
        mBtnOk.setOnClickListener(okListener);
        mTvDesc.setText(desc);
        mTvTitle.setText(title);
    }

    public void onCerate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTiltle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    public void setTiltle(int title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * Setting a description always makes the view visible again, undoing the hide the string
     * constructor applies for an empty desc.
     */
    public void setDesc(String desc) {
        if (mTvDesc != null) {
            mTvDesc.setVisibility(View.VISIBLE);
            mTvDesc.setText(desc);
        }
    }

    public void setDesc(int desc) {
        if (mTvDesc != null) {
            mTvDesc.setVisibility(View.VISIBLE);
            mTvDesc.setText(desc);
        }
    }

    @Override
    public void show() {
        // Reads the text at display time. For example, a dialog built with desc "" and then given
        // setDesc("x") shows a deep blue title, while setDesc("") leaves the common colour.
        if (TextUtils.isEmpty(mTvDesc.getText().toString())) {
            mTvTitle.setTextColor(getContext().getResources().getColor(R.color.text_common_color));
        } else {
            mTvTitle.setTextColor(getContext().getResources().getColor(R.color.blue_deep));
        }
        super.show();
    }

}
