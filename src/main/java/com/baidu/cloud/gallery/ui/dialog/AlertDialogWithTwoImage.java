/*
 * Abstract base for an image prompt with up to two buttons, where subclasses provide what OK and
 * cancel do. The constructor inflates the layout and binds the buttons and the description_img
 * view, then hides one button according to the flag. Button clicks and the back key both call the
 * abstract handlers. The dialog never dismisses itself, so each subclass handler must do so.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.cloud.gallery.R;

public abstract class AlertDialogWithTwoImage extends Dialog implements
        View.OnClickListener {
    protected ImageView mImageView;
    protected Button mBtnOK;
    protected Button mBtnCancel;

    /**
     * A flag of 1 hides cancel and 2 hides OK. A flag of 3, or any other value, keeps both
     * buttons.
     */
    protected static final int SHOW_OK = 1;
    protected static final int SHOW_CANCEL = 2;
    protected static final int SHOW_BOTH = 3;

    public void onCerate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public AlertDialogWithTwoImage(Context context, int showButtonFlag) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.alert_dialog_two_image);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnOK = (Button) findViewById(R.id.btn_ok);
        mImageView = (ImageView) findViewById(R.id.description_img);
        mBtnCancel.setOnClickListener(this);
        mBtnOK.setOnClickListener(this);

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
        // Back runs the cancel handler and still passes the event to Dialog's own key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCancelButtonClicked();
        }
        return super.onKeyDown(keyCode, event);
    }
}
