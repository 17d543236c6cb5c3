/*
 * Confirms and performs deleting one local image. It removes the file, then the image's media
 * record by id and its cached copy, and notifies the listener. A missing file produces a toast
 * instead. The dialog closes in every case except a blank path.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.util.FileDelete;
import com.baidu.cloud.gallery.util.LocalAlbumsUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

import java.io.File;

/**
 * 删除相簿中图片对话框（每次选中一张图片删除，删完结束对话框）
 */
public class DeleteLocalPhotoDialog extends WarningDialog {

    private String mFilePth; // 删除本地图片的真实路径
    private String mSid; // 图片id，用于删除对应的数据库记录

    /**
     * 删除相簿中图片对话框（每次选中一张图片删除，删完结束对话框）
     * 
     * @param context 上下文
     * @param path 图片的真实路径
     * @param sid 图片id
     * @param l 删除图片本地回调监听
     */
    public DeleteLocalPhotoDialog(Context context, String path, String sid, OnFinishListenr l) {
        super(context);
        mTextTitle.setText(R.string.delete_photo);
        mTextDescription.setText(R.string.delete_photo_desc);
        this.mFilePth = path;
        mSid = sid;
        mBtnOk.setText(R.string.delete);
        mListener = l;
    }

    /**
     * 确定删除图片
     */
    @Override
    public void setPositiveOnClickListenr() {
        mBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 如果文件路径不合法，直接返回不删除
                if (mFilePth == null || "".equals(mFilePth.trim())) {
                    // A blank path returns before dismiss, so the dialog stays open.
                    return;
                }
                File file = new File(mFilePth);
                // 如果文件真实存在，删除文件、对应数据库记录、对应缓存，并回调本地图片删除监听
                if (file.exists()) {
                    // The record, cache and success callback follow only when delete()
                    // reports that the file was removed.
                    if (file.delete()) {
                        // mSid selects the record to remove; getContext is the dialog's own
                        // context.
                        LocalAlbumsUtil.deleteImageWithId(mSid, getContext());
                        FileDelete.deleteFile(Directories.getCachedFilePath(mFilePth));
                        if (mListener != null) {
                            mListener.onFinished(0, null, null);
                        }
                    }
                    // 如果文件不存在，提示图片不存在
                } else {
                    // The listener is not called here, so callers receive no result for a missing
                    // file.
                    ToastUtils.show(R.string.photo_no_exist);
                }
                // Also reached when delete returns false, in which case the dialog closes with no
                // toast and no callback.
                dismiss();
            }
        });
    }

    @Override
    public void setNegtiveOnClickListenr() {
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
