/*
 * Lets the user switch an album between open and private and sends the change to the server. The
 * constructor reuses the input dialog layout, hiding the text field and showing the permission
 * radio group preselected to the album's current value. Pressing OK compares the selected
 * permission with the original. An unchanged value goes through the cancel button; a changed one
 * disables OK, starts a ChangeAlbumPermissionReq and reports the result to the listener. The
 * request and isRunning fields are shared by the OK handler, the cancel handler and cancelRequest,
 * so cancelling can stop a request that is still in flight.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.ChangeAlbumPermissionReq;

/**
 * 编辑相簿权限
 */
public class ChangeAlbumPermissionDialog extends InputDialog {

    private String mAlbumId; // 相簿id
    private int permission; // 相簿权限
    /**
     * Set when OK starts an update and cleared by cancelRequest; the cancel handler can only stop
     * a request through this reference.
     */
    ChangeAlbumPermissionReq request; // 更新相簿权限请求
    /**
     * Becomes true when OK sends the request and false again when a non-null response arrives
     * while a listener is set.
     */
    boolean isRunning; // 请求是否在运行

    public ChangeAlbumPermissionDialog(Context context,
            int permission, String albumid, OnFinishListenr listener) {
        super(context);
        this.mAlbumId = albumid;
        this.permission = permission;
        this.mListener = listener;
        mTextView.setText(R.string.update_permission);
        mPermissionTitle.setVisibility(View.GONE);
        mGroupPermission.setVisibility(View.VISIBLE);
        mEditText.setVisibility(View.GONE);

        // 根据传递进来的权限如果是1（公开）
        // 设置默认单选按钮为公开，反之设置为私密
        if (permission == AlbumObj.PERMISSION_OPEN) {
            // performClick selects the radio button, so getPermission() starts out equal to the
            // album's current value; any value other than PERMISSION_OPEN preselects private.
            mRadioOpen.performClick();
        } else {
            mRadioPrivate.performClick();
        }
    }

    /**
     * 确定修改
     */
    @Override
    public void setPositiveOnClickListenr() {
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有修改的情况下取消对话框
                if (permission == getPermission()) {
                    // Reusing the cancel button means the unchanged case follows the same path as
                    // a user cancel. Since OK is still enabled at this point, that path simply
                    // dismisses.
                    mBtnCancel.performClick();

                    // 请求修改相簿权限
                } else {
                    isRunning = true;
                    // Disabling OK blocks a second request. It is also the state the cancel
                    // handler reads to tell whether a request was started.
                    mBtnOk.setEnabled(false);
                    request = new ChangeAlbumPermissionReq(mAlbumId, getPermission());
                    request.execute(new HttpRequest.OnResponseListener() {
                        @Override
                        public void onGetResponse(HttpResponse resp) {
                            // 修改相簿权限请求结果回调监听
                            if (resp != null && mListener != null) {
                                isRunning = false;
                                enableBtnOk();
                                // The listener receives the permission now selected, not the
                                // original one, so on success it can apply the new value.
                                mListener.onFinished(resp.error,
                                        resp.errorMsg, getPermission());
                                // On a non-zero error code the dialog stays open with OK
                                // re-enabled, so the user can try again.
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

    /**
     * 取消修改
     */
    @Override
    public void setNegtiveOnClickListenr() {
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果请求未开始（如果已经开始不能修改）
                if (mBtnOk.isEnabled()) {
                    dismiss();
                } else {
                    // 如果正在请求更新权限要先停止
                    if (request != null && isRunning) {
                        // The order matters: cancel first, then restore OK, then close. If OK is
                        // disabled but nothing is running, the press is ignored.
                        cancelRequest();
                        enableBtnOk();
                        dismiss();
                    }
                }
            }
        });
    }

    /**
     * 停止更新相簿权限请求，停止后引用也要设置为空
     */
    public void cancelRequest() {
        // 如果请求不为空（未结束）且正在运行
        if (request != null && isRunning) {
            request.cancel();
        }
        request = null;
    }

    /**
     * 检查更新相簿权限请求是否在运行
     * 
     * @return 是否在运行
     */
    public boolean isRequestRunning() {
        return isRunning;
    }

    /**
     * 使确定按钮可编辑
     */
    public void enableBtnOk() {
        mBtnOk.setEnabled(true);
    }
}
