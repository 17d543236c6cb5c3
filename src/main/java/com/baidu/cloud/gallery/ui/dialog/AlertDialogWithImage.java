/*
 * Abstract base for a prompt with a title, description text, an image and up to two buttons, where
 * subclasses decide what OK and cancel do. The constructor inflates the layout, binds both buttons
 * to this dialog's onClick and hides one of them according to the flag. Clicks and the back key
 * both lead into the abstract handlers. The base never dismisses itself, so that is left to those
 * handlers.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;

public abstract class AlertDialogWithImage extends Dialog implements
        View.OnClickListener {
    protected TextView mTextDescription;
    protected ImageView mImageView;
    protected Button mBtnOK;
    protected Button mBtnCancel;
    protected TextView mTextTitle;

    /**
     * Values for showButtonFlag in the constructor.
     */
    protected static final int SHOW_OK = 1;
    protected static final int SHOW_CANCEL = 2;
    protected static final int SHOW_BOTH = 3;

    public void onCerate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public AlertDialogWithImage(Context context, int showButtonFlag) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.alert_dialog_image);
        mTextDescription = (TextView) findViewById(R.id.description_tv);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnOK = (Button) findViewById(R.id.btn_ok);
        mTextTitle = (TextView) findViewById(R.id.dialog_title);
        mImageView = (ImageView) findViewById(R.id.description_img);
        mBtnCancel.setOnClickListener(this);
        mBtnOK.setOnClickListener(this);

        // For example, a flag of 1 hides cancel and 2 hides OK. A flag of 3, or any other value,
        // matches neither branch, so both buttons stay visible.
        if (showButtonFlag == SHOW_OK) {
            mBtnCancel.setVisibility(View.GONE);
        } else if (showButtonFlag == SHOW_CANCEL) {
            mBtnOK.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            onCancelButtonClicked();
            break;
        case R.id.btn_ok:
            onOKButtonClicked();
            break;
        default:
            break;
        }
    }

    public abstract void onCancelButtonClicked();

    public abstract void onOKButtonClicked();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the cancel handler first and then passes the event on to Dialog's own key
        // handling instead of consuming it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCancelButtonClicked();
        }
        return super.onKeyDown(keyCode, event);
    }
}
