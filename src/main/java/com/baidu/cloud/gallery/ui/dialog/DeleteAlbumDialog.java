/*
 * Confirms and carries out deleting an album, which may be a local folder or a cloud album. For a
 * local album, it shows a cancelable progress dialog and runs deleteLocalDir on a background
 * thread. That method walks the MediaStore images in the bucket, removing each file together with
 * its record and cached copy, and the listener call is then posted back to the main thread through
 * mHandler. For a cloud album, it sends a DeleteAlbumReq and forwards the server's result. The
 * stopDelete flag is set by the progress dialog's cancel listener and read by the worker loop, so
 * the user can stop a local delete between images.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.DeleteAlbumReq;
import com.baidu.cloud.gallery.util.FileDelete;
import com.baidu.cloud.gallery.util.LocalAlbumsUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

import java.io.File;

public class DeleteAlbumDialog extends WarningDialog {

    /**
     * Cloud album id taken from the AlbumObj; it is used only for the DeleteAlbumReq.
     */
    private String id;
    /**
     * Bound to the main looper so the worker thread can post UI work to it.
     */
    private Handler mHandler;
    Context mContext;
    private ProgressDialog mProgressDialog;
    /**
     * Selects the local deletion path or the network request in the OK handler.
     */
    boolean isLocal;
    AlbumObj mAlbumObj;
    Thread deleteThread;
    /**
     * volatile so the worker thread sees the value written by the cancel listener on the main
     * thread. deleteLocalDir sets it back to false when it stops.
     */
    public volatile boolean stopDelete = false;

    /**
     * 删除相簿对话框，相簿可以是本地的相簿或者是用户云相簿
     * 
     * @param context 上下文
     * @param ao 相簿对象
     * @param listener 相簿被移除回调监听
     */
    public DeleteAlbumDialog(Context context, AlbumObj ao, OnFinishListenr listener) {
        super(context);
        this.id = ao.albumId;
        this.mListener = listener;
        mTextTitle.setText(R.string.delete_album);
        isLocal = ao.isLocal;
        // The album name is formatted into the description string resource.
        mTextDescription.setText(context.getString(R.string.delete_album_desc, ao.name));
        mTextDescription.setGravity(Gravity.LEFT);
        mAlbumObj = ao;
        mBtnOk.setText(R.string.delete);
        this.mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 确定按钮点击事件，如果是删除本地相簿，则需要等待删除对话框；如果是删除用户云相簿则需要发起删除请求
     */
    @Override
    public void setPositiveOnClickListenr() {
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 删除本地相簿，需要等待对话框，删完回调更新UI
                if (isLocal) {
                    showProgressDialog(mContext.getString(R.string.deleting_wait));
                    deleteThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 删除指定id本地相簿
                            if (deleteLocalDir(mAlbumObj.mAlbumLocationUnit.localbucketId)) {
                                // 在主线程关闭等待对话框并回调
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgressDialog();
                                        // mListener is called here without a null check, so a
                                        // listener must be supplied for local albums.
                                        mListener.onFinished(0, "", null);
                                    }
                                });
                            }
                        }
                    });
                    deleteThread.start();
                } else { // 删除网盘相簿，需要发起删除请求
                    DeleteAlbumReq request = new DeleteAlbumReq(id);
                    request.execute(new HttpRequest.OnResponseListener() {
                        @Override
                        public void onGetResponse(HttpResponse resp) {
                            if (resp != null && mListener != null) {
                                mListener.onFinished(resp.error, resp.errorMsg, null);
                            }
                        }
                    });
                }
                // The confirmation closes at once on both paths. The local progress dialog and the
                // network callback outlive it.
                dismiss();
            }
        });
    }

    /**
     * 取消按钮点击事件，取消删除
     */
    @Override
    public void setNegtiveOnClickListenr() {
        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

    }

    /**
     * 删除本地相簿中的图片，以及对应的缓存和数据库记录
     * 
     * @param bucketId
     * @return true：删除完成，false：删除被取消
     */
    private boolean deleteLocalDir(String bucketId) {
        // Only two columns are read: index 0 is the row id and index 1 is the file path.
        String[] projections = {
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA
        };
        // Matches images in the given bucket whose size is above minSize. With minSize 0,
        // zero-byte entries are skipped.
        String selection = MediaStore.Images.ImageColumns.BUCKET_ID + " =?  AND " + MediaStore.Images.ImageColumns.SIZE
                + " >? ";
        int minSize = 0;
        Cursor c = MediaStore.Images.Media.query(mContext.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, selection, new String[] {
                        bucketId, String.valueOf(minSize)
                }, null);
        // 遍历相簿中符合筛选条件的图片，删除文件并清除每个图片对应缓存以及数据库记录
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                // The flag is checked once per image, so a cancel takes effect before the next
                // file rather than in the middle of one. It is reset so a later run starts clean.
                if (stopDelete) {
                    stopDelete = false;
                    c.close();
                    return false;
                }
                String filePath = c.getString(1);
                if (!TextUtils.isEmpty(filePath)) {
                    File f = new File(filePath);
                    // A file that stays after delete() keeps its record and cache entry.
                    if (f.exists() && !f.delete()) {
                        // continue inside a do-while still evaluates moveToNext, so the loop goes
                        // on to the next image.
                        continue;
                    }
                    LocalAlbumsUtil.deleteImageWithId(c.getString(0), mContext);
                    FileDelete.deleteFile(Directories.getCachedFilePath(filePath));
                }
            } while (c.moveToNext());
        }
        // Reached after a full pass, or when the cursor is null or empty. An album with no
        // matching images counts as deleted and returns true.
        if (c != null) {
            c.close();
        }
        return true;
    }

    /**
     * 显示等待对话框，可以手动取消
     * 
     * @param text 提示文字
     */
    private void showProgressDialog(String text) {
        // The last argument makes the progress dialog cancelable with back, which triggers the
        // cancel listener below.
        mProgressDialog = ProgressDialog.show(mContext, null, text, false, true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (deleteThread != null) {
                    // The interrupt alone does not end the loop, which never checks it; the
                    // stopDelete flag set next is what ends it.
                    deleteThread.interrupt();
                }
                stopDelete = true;
                ToastUtils.show("已停止删除当前相册");
            }
        });
    }

    /**
     * 停止等待对话框
     */
    private void hideProgressDialog() {
        // Any exception from dismiss is caught and printed, so the posted runnable goes on to call
        // the listener.
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
