package com.baidu.cloud.gallery.upload;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.baidu.cloud.gallery.FaceManager;
import com.baidu.cloud.gallery.data.ImageInfo;
import com.baidu.cloud.gallery.database.DBHelper;
import com.baidu.cloud.gallery.network.HttpCloudClient;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.MD5;

import cn.garrilix.lib.multipart.FilePart;
import cn.garrilix.lib.multipart.Part;
import cn.garrilix.lib.multipart.StringPart;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One photo sent to the cloud as a multipart POST. upload() blocks, so it runs on a worker thread;
 * the completion listener is called on that thread.
 *
 * status: 0 waiting, 1 uploading, 3 stopped or cancelled, 4 uploaded, 6 failed.
 */
public class UploadUnit {
    private static final String TAG = "UploadUnit";

    private static final String UPLOAD_URL = "http://m.xiangce.baidu.com/mobileapp/upload-picture";

    /** Error code of a failed connection, as the network layer gives it. */
    private static final int ERR_NETWORK = 1000;

    public interface OnUploadCompletedListener {
        /**
         * @param result the unit's status (3, 4 or 6); 1009 for no space left in uploadByFaceRec
         * @param picId the cloud picture id, null unless uploaded
         */
        public void onCompleted(int result, String picId);
    }

    public String mFilePath;
    public String mAlbumId;
    public int mPermission;
    public int status = 0;
    /** Bytes left in the user's cloud space after this upload, -1 when the server didn't say. */
    public long freeSpacce = -1;

    protected String mSource;
    protected Context mContext;
    /** The "data" object of a successful answer. */
    protected JSONObject mData;
    protected String mPicId;

    private boolean mIsBackup;
    private int mErrCode;
    private ProgressMultiPartEntity.ProgressListener mProgressListener;
    private OnUploadCompletedListener mOnCompleteListener;
    private volatile HttpPost mPost;
    private volatile boolean bStop = false;

    /**
     * @param source device name sent with the photo; left out when null
     * @param albumId target album; left out when null
     * @param token kept for the callers; the credential sent is NetworkHolder.bduss, as for every
     *            request of the app
     * @param isBackup an auto-backup upload, which also marks the photo backed up
     */
    public UploadUnit(String path, String source, int permission, String albumId, String token,
                      boolean isBackup, Context context,
                      ProgressMultiPartEntity.ProgressListener listener) {
        mFilePath = path;
        mSource = source;
        mPermission = permission;
        mAlbumId = albumId;
        mIsBackup = isBackup;
        mContext = context.getApplicationContext();
        mProgressListener = listener;
    }

    public void setProgressListener(ProgressMultiPartEntity.ProgressListener listener) {
        mProgressListener = listener;
    }

    public void setOnCompleteListener(OnUploadCompletedListener listener) {
        mOnCompleteListener = listener;
    }

    /**
     * The server's err_code of the last failure, or ERR_NETWORK.
     */
    public int getErrCode() {
        return mErrCode;
    }

    /**
     * Uploads the photo and, once it is in the cloud, records it as uploaded for this user.
     */
    public void upload() {
        send();
        if (status == 4) {
            recordUploaded();
        }
        notifyCompleted(status);
    }

    /**
     * Uploads the picture a face search runs on. It is a scratch file, so nothing is recorded, and
     * a full cloud space is reported as FaceManager.SPACE_NOT_ENOUGH.
     */
    public void uploadByFaceRec() {
        send();
        if (status == 6 && mErrCode == 309) {
            notifyCompleted(FaceManager.SPACE_NOT_ENOUGH);
        } else {
            notifyCompleted(status);
        }
    }

    /**
     * Aborts the transfer. A stopped unit ends with status 3 and is not sent again.
     */
    public void stop() {
        bStop = true;
        HttpPost post = mPost;
        if (post != null) {
            post.abort();
        }
    }

    public void cancel() {
        stop();
        status = 3;
    }

    protected String getUploadUrl() {
        return UPLOAD_URL;
    }

    protected void addParts(List<Part> parts) throws IOException {
        parts.add(new FilePart("picture", new File(mFilePath), "image/jpeg", "UTF-8"));
        addStringPart(parts, "album_id", mAlbumId);
        addStringPart(parts, "permission", String.valueOf(mPermission));
        addStringPart(parts, "source", mSource);
        addStringPart(parts, "bduss", NetworkHolder.bduss);
    }

    protected static void addStringPart(List<Part> parts, String name, String value) {
        if (value != null) {
            parts.add(new StringPart(name, value, "UTF-8"));
        }
    }

    protected void notifyCompleted(int result) {
        OnUploadCompletedListener listener = mOnCompleteListener;
        if (listener != null) {
            listener.onCompleted(result, mPicId);
        }
    }

    /**
     * Posts the photo and reads the answer {err_code, err_msg, data{picture_id, free_space, ...}}
     * into status, the error code, mPicId, freeSpacce and mData.
     */
    protected void send() {
        if (bStop) {
            status = 3;
            return;
        }
        status = 1;
        mErrCode = 0;
        mPicId = null;
        mData = null;
        try {
            List<Part> parts = new ArrayList<Part>();
            addParts(parts);
            HttpPost post = new HttpPost(getUploadUrl());
            post.setEntity(new ProgressMultiPartEntity(parts.toArray(new Part[parts.size()]),
                    mProgressListener));
            mPost = post;
            if (bStop) {
                status = 3;
                return;
            }
            byte[] rst = new HttpCloudClient().excuteHttpRequest(post);
            if (rst == null) {
                mErrCode = ERR_NETWORK;
                status = 6;
                return;
            }
            JSONObject json = new JSONObject(new String(rst, "UTF-8"));
            mErrCode = json.getInt("err_code");
            if (mErrCode != 0) {
                LogUtils.d(TAG, "upload failed: " + mErrCode + " " + json.optString("err_msg"));
                status = 6;
                return;
            }
            mData = json.getJSONObject("data");
            mPicId = mData.getString("picture_id");
            freeSpacce = mData.optLong("free_space", -1);
            status = 4;
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "no file " + mFilePath, e);
            mErrCode = -1;
            status = 6;
        } catch (IOException e) {
            // also an abort by stop()
            mErrCode = ERR_NETWORK;
            status = bStop ? 3 : 6;
        } catch (JSONException e) {
            mErrCode = -1;
            status = 6;
        } finally {
            mPost = null;
        }
    }

    /**
     * Writes the photo into pic_info for the user, so the local screens show it as in the cloud.
     */
    private void recordUploaded() {
        String userSid = NetworkHolder.user_sid;
        String md5 = MD5.md5sum(mFilePath);
        if (userSid == null || md5 == null) {
            return;
        }
        ImageInfo info = new ImageInfo();
        info.filePath = mFilePath;
        info.md5 = md5.toLowerCase();
        info.sid = mPicId;
        info.userSid = userSid;
        info.isBackuped = true;
        info.modifiedTime = new File(mFilePath).lastModified();
        Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.BUCKET_ID},
                MediaStore.Images.Media.DATA + " =? ", new String[] {mFilePath}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                info.bucketId = cursor.getString(0);
            }
            cursor.close();
        }
        DBHelper db = DBHelper.getInstance(mContext);
        if (db.isExisted(userSid, info.md5)) {
            db.updatePicInfo(info);
        } else {
            db.insertPicInfo(info);
        }
        if (mIsBackup) {
            // backup_pic_info holds upper-case md5s
            db.updateMD5Backuped(md5.toUpperCase());
        }
    }
}
