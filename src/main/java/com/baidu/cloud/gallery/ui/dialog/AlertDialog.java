/*
 * Abstract base for a text prompt with a title, a description and OK/cancel buttons, where
 * subclasses supply the button listeners. The constructor inflates the layout and looks up every
 * view before calling the two abstract setters, so overrides can use these base fields. show()
 * rearranges the title and description just before display. mListener is left for subclasses to
 * fill and invoke.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;

public abstract class AlertDialog extends Dialog {

    protected TextView mTextDescription;
    protected Button mBtnOk;
    protected Button mBtnCancel;
    private ViewGroup mtitleView;
    protected OnFinishListenr mListener;
    protected TextView mTextTitle;

    /**
     * Callback used by subclasses to report an outcome; what the error, message and payload mean
     * is up to each subclass.
     */
    public interface OnFinishListenr {
        public void onFinished(int error, String errorMsg, Object obj);
    }

    public AlertDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.alert_dialog);
        mTextDescription = (TextView) findViewById(R.id.description_tv);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mtitleView = (ViewGroup) findViewById(R.id.title_view);
        mTextTitle = (TextView) findViewById(R.id.dialog_title);
        // These calls run from the base constructor, before any subclass constructor body, so
        // subclass fields are still unset here and listeners should read them inside onClick.
        setPositiveOnClickListenr();
        setNegtiveOnClickListenr();
    }

    public abstract void setPositiveOnClickListenr();

    public abstract void setNegtiveOnClickListenr();

    @Override
    public void show() {
        // With only a title, the title text moves into the description view and the title bar is
        // hidden. With both set, the title bar is still hidden and only the description shows.
        // With no title, the layout is left as inflated.
        CharSequence description = mTextDescription.getText();
        CharSequence title = mTextTitle.getText();
        if (TextUtils.isEmpty(description) && !TextUtils.isEmpty(title)) {
            mtitleView.setVisibility(View.GONE);
            mTextDescription.setText(title);
            mTextDescription.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(description) && !TextUtils.isEmpty(title)) {
            mtitleView.setVisibility(View.GONE);
            mTextDescription.setVisibility(View.VISIBLE);
        }
        super.show();
    }

    public void onCerate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
