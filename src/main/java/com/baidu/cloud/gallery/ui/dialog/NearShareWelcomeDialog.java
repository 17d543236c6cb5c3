/*
 * Shows a one-time welcome for near share with an OK button and a tappable row that toggles a
 * do-not-show-again flag. The flag lives only in mIsClose until OK is pressed; it is then
 * persisted through SettingUtil. Both OK and any key press reaching the dialog call the manager's
 * changeBumpState.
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
import com.baidu.cloud.gallery.nearshare.NearShareViewManager;
import com.baidu.cloud.gallery.settings.SettingUtil;

public class NearShareWelcomeDialog extends Dialog implements View.OnClickListener {

    protected Button mBtnOK;
    protected TextView mTextDescription;

    protected TextView mTextTitle;

    protected ImageView mImageView;

    // used to reminder whether user check the box not to be reminded
    protected boolean mIsClose = false;
    protected ImageView mImageNotShow;

    private NearShareViewManager mNearShareViewManager;

    public NearShareWelcomeDialog(Context context, NearShareViewManager nearShareViewManager) {
        super(context, R.style.MyDialog);
        mNearShareViewManager = nearShareViewManager;
        setContentView(R.layout.alert_dialog_nearshare_welcome);
        mTextDescription = (TextView) findViewById(R.id.description_tv);
        mBtnOK = (Button) findViewById(R.id.btn_ok);
        mTextTitle = (TextView) findViewById(R.id.dialog_title);
        mImageView = (ImageView) findViewById(R.id.description_img);

        // set all clicks listeners
        mBtnOK.setOnClickListener(this);
        findViewById(R.id.not_show_layout).setOnClickListener(this);
        mImageNotShow = (ImageView) findViewById(R.id.not_show_img);
    }

    public void onCerate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (mIsClose) {
                    // Persisting happens only on OK; closing the dialog with a key leaves the
                    // setting untouched even when the flag is set.
                    SettingUtil.setNearShareClose();
                }

                mNearShareViewManager.changeBumpState();
                dismiss();
                break;

            case R.id.not_show_layout:
                // Each tap flips the flag, so two taps leave it false again; nothing is saved at
                // this point.
                mIsClose = !mIsClose;
                if (mIsClose) {
                }
                break;
            default:
                break;

        }
    }

    /**
     * Fires on every key-down the dialog receives, not only back, so changeBumpState runs once per
     * such event before the default key handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        mNearShareViewManager.changeBumpState();
        return super.onKeyDown(keyCode, event);
    };

}
