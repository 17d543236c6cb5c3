/*
 * scan() checks the stored settings, the network and the account, then starts a low-priority
 * BackupThread. That thread runs findNewPics, then uploadPics, and finally calls scan() again if a
 * request came in meanwhile. mRunning and mRescan change only under the instance lock; bStop and
 * isUploading are volatile flags read by the worker. stop() raises bStop and reaches the upload in
 * flight through mCurrentUnit. Byte progress comes back through transeferred to the single
 * listener.
 */
package com.baidu.cloud.gallery.backup;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.data.ImageInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.database.DBHelper;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.upload.ProgressMultiPartEntity;
import com.baidu.cloud.gallery.upload.UploadManager;
import com.baidu.cloud.gallery.upload.UploadUnit;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.MD5;

import java.io.File;
import java.util.List;

/**
 * Auto backup. scan() looks for photos added to the chosen folders since the last scan, notes
 * each new one in backup_pic_info, and uploads every photo there that is not backed up yet into
 * the user's mobile album, one at a time on a background thread. The count of photos backed up
 * is kept for the "last backup" notification at the next start.
 */
public class BackupManager implements ProgressMultiPartEntity.ProgressListener {
    private static final String TAG = "BackupManager";

    /** Id of the backup notification; WelcomActivity cancels it by this number. */
    private static final int NOTIFY_ID = 99;

    /** Cloud space, in bytes, below which the user is told the space is used up. */
    private static final long FEW_SPACE = 20 * 1024 * 1024;

    private static BackupManager sInstance;

    private Context mContext;
    private UploadManager.OnUploadListener mListener;
    private UploadUnit mCurrentUnit;
    /**
     * True from the moment scan() starts a thread until that thread finishes.
     */
    private boolean mRunning = false;
    private boolean mRescan = false;
    /**
     * Set by stop() and cleared by the next run started; the worker checks it between scanned rows
     * and between photos.
     */
    private volatile boolean bStop = false;
    private volatile boolean isUploading = false;
    /**
     * Total bytes of the current upload list; a file missing from disk counts as 0, since
     * File.length returns 0 for it.
     */
    private long mTotalSize;
    private long mTransferred;

    private BackupManager(Context context) {
        // The application context is kept so that the singleton does not hold on to the caller's
        // activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized BackupManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BackupManager(context);
        }
        return sInstance;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setOnUploadListener(UploadManager.OnUploadListener listener) {
        mListener = listener;
    }

    /**
     * Starts a backup run when auto backup is on, a user is signed in and the network allows it.
     * While a run is going, another one follows it.
     */
    public synchronized void scan() {
        if (mRunning) {
            mRescan = true;
            return;
        }
        SharedPreferences sp = mContext.getSharedPreferences("backup_info", Context.MODE_PRIVATE);
        // Both flags default to false, so backup stays off until the user turns it on.
        if (!sp.getBoolean("auto_backup", false) || !isNetworkAllowed(sp)) {
            return;
        }
        // started by the alarm, the process may not have restored the account yet
        if (TextUtils.isEmpty(NetworkHolder.bduss)) {
            NetworkHolder.bduss = UserInfo.getBduss(mContext);
            NetworkHolder.user_sid = UserInfo.getUserSid(mContext);
        }
        // If there is still no account after reading the stored one, there is nothing to upload
        // for.
        if (TextUtils.isEmpty(NetworkHolder.bduss) || TextUtils.isEmpty(NetworkHolder.user_sid)) {
            return;
        }
        mRunning = true;
        // Cleared here so that a stop() from an earlier run does not end this run at once.
        bStop = false;
        BackupThread thread = new BackupThread();
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    public void stop() {
        synchronized (this) {
            mRescan = false;
            bStop = true;
        }
        // Read once into a local, because the worker sets the field back to null after each
        // upload.
        UploadUnit unit = mCurrentUnit;
        if (unit != null) {
            unit.stop();
        }
    }

    @Override
    public void transeferred(long num) {
        // Keeps a running total: two chunks of 4096 bytes make the listener see 4096 and then
        // 8192, each against mTotalSize.
        mTransferred += num;
        UploadManager.OnUploadListener listener = mListener;
        if (listener != null) {
            listener.onUpdateProgress(mTransferred, mTotalSize);
        }
    }

    /**
     * Wi-Fi, or mobile data when the user allowed it ("3g_can_use").
     */
    private boolean isNetworkAllowed(SharedPreferences sp) {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, and that counts as not allowed.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI
                || sp.getBoolean("3g_can_use", false);
    }

    class BackupThread extends Thread {
        @Override
        public void run() {
            SharedPreferences sp = mContext.getSharedPreferences("backup_info", Context.MODE_PRIVATE);
            // A semicolon-separated list of MediaStore bucket ids; an empty setting skips straight
            // to the end of the run.
            String ids = sp.getString("backup_albums_id", "");
            if (!TextUtils.isEmpty(ids)) {
                String[] bucketIds = ids.split(";");
                // Taken before the query, and in seconds like DATE_ADDED, so photos added while
                // this scan runs are picked up by the next scan.
                long scanTime = System.currentTimeMillis() / 1000;
                if (findNewPics(bucketIds, sp.getLong("last_scanned_time", 0))) {
                    // Saved only when the scan was not stopped, so a stopped scan starts again
                    // from the earlier time.
                    sp.edit().putLong("last_scanned_time", scanTime).commit();
                    List<ImageInfo> list = DBHelper.getInstance(mContext).getUnbackedPics(bucketIds);
                    if (list != null && !bStop) {
                        uploadPics(list, sp);
                    }
                }
            }
            // scan() locks the same object and simply re-enters here. mRunning is cleared first so
            // that scan() starts a new run instead of only setting mRescan again.
            synchronized (BackupManager.this) {
                mRunning = false;
                if (mRescan) {
                    mRescan = false;
                    scan();
                }
            }
        }
    }

    /**
     * Notes the photos of the folders added after lastScanned (seconds) in backup_pic_info, those
     * already in the cloud as backed up. False when stopped part way.
     */
    private boolean findNewPics(String[] bucketIds, long lastScanned) {
        StringBuilder sb = new StringBuilder();
        // One argument per bucket id plus a final one for the time. Ids {"12","34"} with time 1000
        // give "bucket_id IN (?,?) AND date_added >? " and args {"12","34","1000"}.
        String[] args = new String[bucketIds.length + 1];
        for (int i = 0; i < bucketIds.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
            args[i] = bucketIds[i];
        }
        args[bucketIds.length] = String.valueOf(lastScanned);
        String selection = MediaStore.Images.Media.BUCKET_ID + " IN (" + sb + ") AND "
                + MediaStore.Images.Media.DATE_ADDED + " >? ";
        // The loop reads id, path, bucket id and bucket name by index 0 to 3, so this order must
        // stay.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, args, null);
        if (cursor == null) {
            // A null cursor counts as a finished scan, so the scan time is still saved.
            return true;
        }
        DBHelper db = DBHelper.getInstance(mContext);
        String userSid = NetworkHolder.user_sid;
        try {
            while (cursor.moveToNext()) {
                if (bStop) {
                    return false;
                }
                ImageInfo info = new ImageInfo();
                info.id = cursor.getInt(0);
                info.filePath = cursor.getString(1);
                info.bucketId = cursor.getString(2);
                info.bucketName = cursor.getString(3);
                info.userSid = userSid;
                info.modifiedTime = new File(info.filePath).lastModified();
                String md5 = MD5.md5sum(info.filePath);
                if (md5 == null) {
                    continue;
                }
                // backup_pic_info holds upper-case md5s, pic_info lower-case ones
                info.md5 = md5.toUpperCase();
                // A photo already noted in an earlier scan is not inserted a second time.
                if (!db.isBackupedExisted(userSid, info.md5)) {
                    info.isBackuped = db.isExisted(userSid, md5.toLowerCase());
                    db.insertBackupPicInfo(info);
                }
            }
        } finally {
            cursor.close();
        }
        return true;
    }

    private void uploadPics(List<ImageInfo> list, SharedPreferences sp) {
        String albumId = UserInfo.getAlbumId(mContext);
        mTotalSize = 0;
        mTransferred = 0;
        for (ImageInfo info : list) {
            mTotalSize += new File(info.filePath).length();
        }
        isUploading = true;
        showBackupState();
        int completed = 0;
        int failed = 0;
        // left starts at the list size and drops by one for each photo uploaded or skipped. With 3
        // photos, the first upload reports 2 left.
        int left = list.size();
        for (ImageInfo info : list) {
            // A network that is no longer allowed, such as Wi-Fi lost while mobile data is off,
            // ends the loop. bStop stays false, so that case still ends in onComplete.
            if (bStop || !isNetworkAllowed(sp)) {
                break;
            }
            if (!new File(info.filePath).exists()) {
                // deleted from the phone since it was found
                left--;
                continue;
            }
            UploadUnit unit = new UploadUnit(info.filePath, Build.MODEL, 0, albumId,
                    NetworkHolder.token, true, mContext, this);
            // Set only while this upload runs, so stop() can reach it.
            mCurrentUnit = unit;
            unit.upload();
            mCurrentUnit = null;
            left--;
            // Status 4 counts as completed and 6 as failed; any other status counts as neither but
            // still lowers left.
            if (unit.status == 4) {
                completed++;
                // The space left, as reported by the finished upload, decides whether the warning
                // is shown.
                handleFewSpace(mContext, unit.freeSpacce);
            } else if (unit.status == 6) {
                failed++;
                if (unit.getErrCode() == 309) {
                    // Passing 0 always shows the space warning, since 0 is below FEW_SPACE, and
                    // then the run ends.
                    handleFewSpace(mContext, 0);
                    break;
                }
            }
            UploadManager.OnUploadListener listener = mListener;
            if (listener != null && !bStop) {
                listener.onPicUploaded(completed, left, false);
            }
        }
        isUploading = false;
        LogUtils.d(TAG, "backed up " + completed + ", failed " + failed);
        if (completed > 0) {
            // Adds to the stored total: a stored 10 plus 3 completed saves 13.
            UserInfo.saveBackupNum(mContext, UserInfo.getBackupNum(mContext) + completed);
        }
        UploadManager.OnUploadListener listener = mListener;
        if (listener != null) {
            // A stopped run reports 0 left with the stopped flag set; any other run gets the
            // completed and failed counts.
            if (bStop) {
                listener.onPicUploaded(completed, 0, true);
            } else {
                listener.onComplete(completed, failed);
            }
        }
        // Runs even when nothing was uploaded, so a live main screen reloads its cloud album after
        // every upload pass.
        WelcomActivity main = (WelcomActivity) ActivityHashMap.getInstance().get(WelcomActivity.class);
        if (main != null) {
            main.forceReloadCloudAlbum(false);
        }
    }

    /**
     * Puts the upload badge of the main screen into its backup state.
     */
    private void showBackupState() {
        // Posted to the main looper because this method runs on the backup thread, and views may
        // only be touched on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WelcomActivity main = (WelcomActivity) ActivityHashMap.getInstance()
                        .get(WelcomActivity.class);
                if (main != null && main.getUploadViewInActionBar() != null) {
                    main.getUploadViewInActionBar().setBackupState();
                }
            }
        });
    }

    /**
     * Shows a notification that opens the app.
     */
    public static void sendNotify(Context context, String ticker, String text) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_launcher_38, ticker,
                System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(context, WelcomActivity.class);
        // The action and category match the launcher entry, so a tap opens the app the same way
        // its icon does.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, context.getString(R.string.app_name), text,
                contentIntent);
        // The id is fixed, so each new notification replaces the one before it.
        manager.notify(NOTIFY_ID, notification);
    }

    /**
     * Tells the user when the cloud space left after an upload is nearly used up.
     *
     * @param freeSpace bytes left, negative when unknown
     */
    public static void handleFewSpace(Context context, long freeSpace) {
        // FEW_SPACE is 20 × 1024 × 1024 = 20,971,520 bytes. 10,000,000 bytes left gives the
        // warning; 30,000,000 or -1 does not.
        if (freeSpace < 0 || freeSpace >= FEW_SPACE) {
            return;
        }
        String text = context.getString(R.string.space_is_full);
        sendNotify(context, text, text);
    }
}
