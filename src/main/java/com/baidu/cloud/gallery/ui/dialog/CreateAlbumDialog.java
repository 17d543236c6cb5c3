/*
 * Collects a name and a permission for a new cloud album and sends a CreateAlbumReq. The OK
 * handler logs a statistics event and rejects empty or illegal names with a toast. Otherwise it
 * disables OK and starts the request. The response handler re-enables OK, passes the new album
 * info to the listener, and closes the dialog only on success. The request and isRunning fields
 * link the OK handler, the cancel handler and cancelRequest, so a request in flight can be stopped
 * when the user cancels.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.CreateAlbumReq;
import com.baidu.cloud.gallery.network.resq.CreateAlbumResponse;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

public class CreateAlbumDialog extends InputDialog {

    Context mContext;

    CreateAlbumReq request; // 创建新相簿请求
    boolean isRunning; // 请求是否在运行

    public CreateAlbumDialog(Context context, OnFinishListenr l) {
        super(context);
        this.mContext = context;
        this.mListener = l;
        mTextView.setText(context.getString(R.string.add_cloud_album));
        mEditText.setHint(R.string.input_album_name);
        mGroupPermission.setVisibility(View.VISIBLE);
        editFocus();
    }

    /**
     * 确定添加相簿
     */
    @Override
    public void setPositiveOnClickListenr() {
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mEditText.getText().toString();// 相簿名称
                // The event is logged on every OK press before validation, so presses with
                // rejected names are counted too.
                StatisticUtil.onEvent(mContext.getApplicationContext(),
                        "\u4e0a\u4f20\u9875\u9762\u64cd\u4f5c",
                        "\u65b0\u5efa\u4e0a\u4f20\u76ee\u6807\u76f8\u518c\u6b21\u6570");
                // A name of only spaces, such as "   ", counts as empty. A valid name is sent as
                // typed, without trimming.
                if (name == null || "".equals(name.trim())) {
                    ToastUtils.show(R.string.input_album_name);
                } else if (AlbumObj.isIllegalName(name)) { // 检测新建相簿名是否合法
                    ToastUtils.show(R.string.album_name_illegal);
                } else {
                    // 相簿名合法
                    mBtnOk.setEnabled(false);
                    isRunning = true;
                    // The permission is read from the radio group when OK is pressed.
                    int permission = getPermission();
                    request = new CreateAlbumReq(name, permission);
                    request.execute(new HttpRequest.OnResponseListener() {
                        @Override
                        public void onGetResponse(HttpResponse resp) {
                            if (resp != null && mListener != null) {
                                isRunning = false;
                                enableBtnOk();
                                // The cast relies on this request answering with a
                                // CreateAlbumResponse; any other response type would throw
                                // ClassCastException.
                                CreateAlbumResponse response = (CreateAlbumResponse) resp;
                                if (response.error == 0) {

                                }
                                // albumInfo is passed even when error is non-zero, so the listener
                                // must check the code before using it.
                                mListener.onFinished(resp.error, resp.errorMsg, response.albumInfo);
                                if (resp.error == 0) {
                                    dismiss();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setNegtiveOnClickListenr() {
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If OK is still enabled, no request was started, so the dialog just closes.
                if (mBtnOk.isEnabled()) {
                    dismiss();
                } else {
                    // If OK is disabled but no request is running, the press is ignored and the
                    // dialog stays open.
                    if (request != null && isRunning) {
                        cancelRequest();
                        enableBtnOk();
                        dismiss();
                    }
                }
            }
        });
    }

    public void clearText() {
        mEditText.setText("");
    }

    public void enableBtnOk() {
        mBtnOk.setEnabled(true);
    }

    /**
     * The request is cancelled only while it runs, but the reference is always dropped, so a later
     * cancel press finds no request.
     */
    public void cancelRequest() {
        if (request != null && isRunning) {
            request.cancel();
        }
        request = null;
    }

    /**
     * Returns the flag that is set when OK sends a request and cleared when its response is
     * handled.
     */
    public boolean isRequestRunning() {
        return isRunning;
    }
}
