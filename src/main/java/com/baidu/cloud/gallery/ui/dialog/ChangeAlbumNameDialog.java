/*
 * Input dialog for renaming an album. It pre-fills the current name, checks the entry, sends a
 * ChangeAlbumNameReq and reports the server result through mListener. While a request is pending,
 * isRunning is true and OK is disabled, and the cancel button uses that disabled state to decide
 * whether to abort the request first. The dialog closes itself only when the response carries
 * error 0, so a failure leaves it open for another try.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.ChangeAlbumNameReq;
import com.baidu.cloud.gallery.util.ToastUtils;

public class ChangeAlbumNameDialog extends InputDialog {

    private String mAlbumId;
    /**
     * Set when a request is sent, and cleared only when a non-null response reaches a non-null
     * listener.
     */
    boolean isRunning;
    ChangeAlbumNameReq request;

    public ChangeAlbumNameDialog(Context context, String fileName,
            String albumId, OnFinishListenr listener) {
        super(context);
        mAlbumId = albumId;
        mListener = listener;
        mTextView.setText(R.string.change_album_name);
        mEditText.setText(fileName);
        editFocus();
    }

    @Override
    public void setPositiveOnClickListenr() {
        mBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String name = mEditText.getText().toString();
                // Empty and illegal names are rejected with a toast before any request is made,
                // and OK stays enabled.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(R.string.input_album_name);
                    return;
                }
                if (AlbumObj.isIllegalName(name)) {
                    ToastUtils.show(R.string.album_name_illegal);
                    return;
                }
                isRunning = true;
                // Disabling OK blocks a second request while one is pending and tells the cancel
                // handler that a request is running.
                mBtnOk.setEnabled(false);
                request = new ChangeAlbumNameReq(mAlbumId, name);
                request.execute(new HttpRequest.OnResponseListener() {

                            @Override
                            public void onGetResponse(HttpResponse resp) {
                                // A null response or a missing listener returns early, leaving
                                // isRunning true and OK disabled.
                                if (resp == null || mListener == null) {
                                    return;
                                }
                                isRunning = false;
                                enableBtnOk();
                                // The typed name is passed as the payload on every response,
                                // whether or not it succeeded.
                                mListener.onFinished(resp.error, resp.errorMsg,
                                        name);
                                if (resp.error == 0) {
                                    dismiss();
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void setNegtiveOnClickListenr() {
        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If OK is disabled but no running request is recorded, this click does nothing
                // and the dialog stays open.
                if (mBtnOk.isEnabled()) {// 没有在请求
                    dismiss();
                } else {// 正在请求
                    if (request != null && isRunning) {
                        cancelRequest();
                        enableBtnOk();
                        dismiss();
                    }
                }
            }
        });
    }

    /**
     * Cancels only a request still marked as running, then drops the reference either way;
     * isRunning itself is not changed here.
     */
    public void cancelRequest() {
        if (request != null && isRunning) {
            request.cancel();
        }
        request = null;
    }

    public boolean isRequestRunning() {
        return isRunning;
    }

    public void enableBtnOk() {
        mBtnOk.setEnabled(true);
    }

}
