/*
 * Confirms and deletes a batch of local images. OK shows a progress dialog, starts
 * DeleteFilesThread and closes the confirmation. The thread deletes each file with its media
 * record and cached copy. It then messages mHandler with 0 for full success, or 1 when any file
 * was missing or could not be deleted. The handler dismisses the progress dialog and either
 * notifies the listener or shows the error count.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.util.FileDelete;
import com.baidu.cloud.gallery.util.LocalAlbumsUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

import java.io.File;

public class DeleteLocalPhotosDialog extends WarningDialog {

    /**
     * Parallel to mSids: the path at index i belongs to the record id at index i, so mSids must be
     * at least as long as this array.
     */
    private String[] mFilePaths;
    private String[] mSids;
    private ProgressDialog mPd;

    private Context mContext;
    /**
     * Written by the worker thread and read by mHandler to build the failure toast.
     */
    private int error_count = 0;

    public DeleteLocalPhotosDialog(Context context, String[] paths, OnFinishListenr l, String[] sids) {
        super(context);
        mTextTitle.setText(R.string.delete_photo);
        mTextDescription.setText(R.string.delete_photos_desc);
        this.mFilePaths = paths;
        this.mSids = sids;
        mListener = l;
        mContext = context;
    }

    /**
     * This overload replaces the default OK behaviour with the caller's listener; the batch delete
     * then runs only if that listener starts it.
     */
    public void setPositiveOnClickListenr(View.OnClickListener l) {
        mBtnOk.setOnClickListener(l);
    }

    @Override
    public void setPositiveOnClickListenr() {
        mBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPd = ProgressDialog.show(mContext, null, mContext.getString(R.string.deleting_wait), false);
                new DeleteFilesThread().start();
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

    public class DeleteFilesThread extends Thread {

        @Override
        public void run() {
            super.run();
            // mFilePaths must be non-null. An empty array sends 0, which reports success.
            int fileCount = mFilePaths.length;
            String filePath;
            File file;
            for (int i = 0; i < fileCount; i++) {
                filePath = mFilePaths[i];
                file = new File(filePath);
                if (file.exists()) {
                    // A failed delete is counted and keeps its record and cache.
                    if (file.delete()) {
                        LocalAlbumsUtil.deleteImageWithId(mSids[i], mContext);
                        FileDelete.deleteFile(Directories.getCachedFilePath(filePath));
                    } else {
                        error_count++;
                    }
                } else {
                    // Missing files are counted too. error_count is never reset, so it adds up
                    // across runs of the same dialog.
                    error_count++;
                }
            }

            // A single missing or undeletable file sends 1, and then the listener is not called
            // even if other files were deleted.
            if (error_count != 0) {
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * new Handler() binds to the looper of the thread that constructs the dialog, so handleMessage
     * runs there and can update the UI when that thread is the main one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mPd != null) {
                mPd.dismiss();
            }
            switch (msg.what) {
                case 0:
                    // The listener is called without a null check, so one must be supplied.
                    mListener.onFinished(0, null, null);
                    break;
                case 1:
                    // The count is read after the worker has finished; for example, if 2 of 5
                    // files fail, the toast shows 2.
                    ToastUtils.show(error_count + "张图片不存在，删除失败");
                    break;

                default:
                    break;
            }
        };
    };
}
