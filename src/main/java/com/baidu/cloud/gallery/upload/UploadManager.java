/*
 * Runs a single shared queue of photo uploads on one background thread and reports counts and byte
 * progress to one listener. Callers fill the queue with setUploader or setUploadList, then
 * upload() starts an UploadThread. That thread can swap each file for a compressed copy, records
 * the units in the upload table, sums their file sizes and uploads them in order. Each unit
 * reports its bytes back through transeferred, which adds them to the shared transferred total.
 * The thread and its callers share the queue, the counters and the pause flags. The upload thread
 * waits on the queue's monitor while paused on mobile data, and resume() and quit() notify that
 * same monitor.
 */
package com.baidu.cloud.gallery.upload;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.cloud.gallery.DialogThemeActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.backup.BackupManager;
import com.baidu.cloud.gallery.base.ui.BaseMainActivity;
import com.baidu.cloud.gallery.database.DBHelper;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.network.ErrorMessage;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.util.BitmapUtils;
import com.baidu.cloud.gallery.util.GuideUtil;
import com.baidu.cloud.gallery.util.LocalPicUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UploadManager implements IUploader, ProgressMultiPartEntity.ProgressListener {
    private static final String TAG = "UploadManager";
    private static final int POOL_SIZE = 7;

    /**
     * Created on the first getInstance call and kept from then on; it holds only the application
     * context.
     */
    private static UploadManager sInstance = null;

    private Context mContext;
    /**
     * Counts units whose status became 4 in the current run.
     */
    private int mCompleteNum;
    /**
     * Goes down once for each unit attempted, whether it succeeded or not, and is clamped at zero
     * only when it is reported.
     */
    private int mLeftNum;
    /**
     * Counts units that ended with status 6; resume() gives one back when it re-queues a failure.
     */
    private int mFailNum;
    private String mAlbumId;
    private int mPermission;
    private UploadUnit currentUnit;

    /**
     * Set by setUploader and rebuilt from the queue by the thread when compression is on.
     */
    private String[] mPaths;

    private OnUploadListener mListener;
    private List<UploadUnit> mUploadingQueue;
    private int progress = 0;
    /**
     * Checked between the thread's steps; stop, quit and ClearQueue set it so the thread leaves at
     * its next check.
     */
    private boolean bStop = false;
    /**
     * Index of the next unit to send, shared with resume(); it moves forward only past failures,
     * because successful units are removed.
     */
    private int uploadIndex;
    private UploadThread mUploadThread;
    /**
     * Holds the message of the first failure in a run; upload() and retry() clear it.
     */
    public static String errReason;
    /** file total size of this upload task **/
    private long totalSize;
    /**
     * Sum of the byte counts delivered to transeferred since the run started.
     */
    private long transferred;

    /**
     * Stops upload() from starting a second thread; the end of run() and stop() clear it.
     */
    private boolean isOngoing = false;
    private int errCode; // err code of network api
    private boolean mCompressed;
    /**
     * Set when the thread decides to pause on mobile data; resume, quit and stop clear it.
     */
    private boolean mPauseNow = false;
    /**
     * While true, the mobile-data check lets the remaining files go out without pausing.
     */
    private boolean mResume = false;

    private UploadManager(Context context) {
        // Keeps only the application context, so the long-lived singleton holds no activity.
        this.mContext = context.getApplicationContext();
    }

    public static UploadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UploadManager(context);
        }
        return sInstance;
    }

    public boolean isUploading() {
        // Failed units stay in the queue after a run, so this stays true until the queue is
        // cleared.
        return mUploadingQueue != null && mUploadingQueue.size() > 0;
    }

    public int getCompleteNum() {
        return mCompleteNum;
    }

    public String getFailReson() {
        return errReason;
    }

    /**
     * Registers this manager as each unit's progress listener so its bytes reach transeferred;
     * mFailNum is not reset here.
     */
    public void setUploadList(List<UploadUnit> list) {
        if (mUploadingQueue!= null) {
            mUploadingQueue.clear();
        } else {
            mUploadingQueue = new ArrayList<UploadUnit>();
        }
        for (UploadUnit unit : list) {
            unit.setProgressListener(this);
            mUploadingQueue.add(unit);
        }
        mCompleteNum = 0;
        mLeftNum = mUploadingQueue.size();
        progress = 0;
    }

    /**
     * Builds one unit per path using the token current at this moment, and resets all four
     * counters.
     */
    public void setUploader(String[] path, String albumId, String source,
                            int permission) {
        if (mUploadingQueue != null) {
            mUploadingQueue.clear();
        }
        mUploadingQueue = new ArrayList<UploadUnit>();
        mPaths = path;
        mAlbumId = albumId;
        mPermission = permission;

        for (int i = 0; i != path.length; i++) {
            LogUtils.d(TAG, "i " + i + " path is " + path[i]);
            UploadUnit oneUnit = new UploadUnit(path[i], source, permission,
                    albumId, NetworkHolder.token, false, mContext, this);
            mUploadingQueue.add(oneUnit);
        }
        mCompleteNum = 0;
        mLeftNum = mUploadingQueue.size();
        progress = 0;
        mFailNum = 0;
    }

    public void setOnUploadListener(OnUploadListener listener) {
        LogUtils.d(TAG, "set listener");
        mListener = listener;
        if (mListener != null) {
            // Pushes the current counts at once, so a newly attached screen shows the state
            // without waiting for the next unit.
            mListener.onPicUploaded(mCompleteNum, mLeftNum, false);
        }
    }

    public void updateProgress() {
        if (mListener != null) {
            mListener.onUpdateProgress(transferred, totalSize);
        }
    }

    public List<UploadUnit> getList() {
        return mUploadingQueue;
    }

    public interface OnUploadListener {
        public void onPicUploaded(int completeNum, int leftNum, boolean stopped);
        public void onUpdateProgress(long transferred, long totalSize);
        public void onComplete(int completeNum, int failNum);
    }

    /**
     * Stops the current unit and empties the queue, but leaves isOngoing, the listener and the
     * stored rows untouched.
     */
    public void ClearQueue() {
        bStop = true;
        if (currentUnit != null) {
            currentUnit.stop();
        }
        mFailNum = 0;
        if (mUploadingQueue != null) {
            synchronized (mUploadingQueue) {
                mUploadingQueue.clear();
            }
        }
        mLeftNum = 0;
        progress = 0;
    }

    public boolean hasPendingTask() {
        // Judged by mLeftNum rather than by queue size.
        return mUploadingQueue != null && mLeftNum > 0;
    }

    public int getPendingTaskNum() {
        return mUploadingQueue == null ? 0 : mLeftNum;
    }

    @Override
    public void upload() {
        // Error state is reset on every call, but a thread starts only when none is running; a
        // call made during a run only clears the errors and mResume.
        errReason = null;
        this.errCode = 0;
        mResume = false;
        if (mUploadingQueue == null) {
            // UploadService catches this when no list has been set.
            throw new NullPointerException();
        }
        if (!isOngoing) {
            totalSize = 0;
            transferred = 0;
            bStop = false;
            mUploadThread = new UploadThread();
            isOngoing = true;
            // Runs one step below normal priority.
            mUploadThread.setPriority(Thread.NORM_PRIORITY - 1); // 优先级调整
            mUploadThread.start();
        }
    }

    /**
     * Unlike upload(), this starts a thread without checking isOngoing. mLeftNum becomes the size
     * of the queue left over, which after a run holds only unsent or failed units: for example, 5
     * files with 2 failures leave 2 units, so mLeftNum becomes 2.
     */
    public void retry() {
        errReason = null;
        this.errCode = 0;
        mCompleteNum = 0;
        mLeftNum =  mUploadingQueue.size();
        mFailNum = 0;
        mUploadThread = new UploadThread();
        bStop = false;
        isOngoing = true;
        mUploadThread.start();
    }

    /**
     * Decodes the cached thumbnail of the first queued unit; after a run this is the earliest unit
     * that did not succeed. Returns null when the queue is empty.
     */
    public Bitmap getFailThumb() {
        if (mUploadingQueue.size() <= 0) {
            return null;
        }
        final String path = mUploadingQueue.get(0).mFilePath;
        final String onecache = Directories.getCachedFilePath(path);
        Bitmap bitmap = BitmapFactory.decodeFile(onecache);
        return bitmap;
    }

    @Override
    public void stop() {
        // bStop is set first so the thread's loop exits at its next check. The queue is then
        // cleared, the listener gets stopped=true, the stored rows are deleted and the thread is
        // interrupted.
        bStop = true;
        isOngoing = false;
        mResume = false;
        if (currentUnit != null) {
            currentUnit.stop();
        }
        mFailNum = 0;
        if (mUploadingQueue != null) {
            synchronized (mUploadingQueue) {
                mUploadingQueue.clear();
            }
            if (mListener != null) {
                mListener.onPicUploaded(mCompleteNum, Math.max(mLeftNum, 0), true);
            }
        }
        mLeftNum = 0;
        progress = 0;
        DBHelper.getInstance(mContext).deletUpload();
        if (mUploadThread != null) {
            // Interrupting breaks a wait() in the paused loop through InterruptedException, which
            // ends the loop.
            mUploadThread.interrupt();
        }
        mPauseNow = false;
        mResume = true;
        LogUtils.v(TAG, "00000 pause  " + mPauseNow);
    }

    /**
     * Clears the pause and notifies under the lock, so a paused thread wakes, sees bStop and
     * exits. isOngoing and the stored rows are left as they are.
     */
    public void quit() {
        bStop = true;
        if (currentUnit != null) {
            currentUnit.stop();
        }
        mFailNum = 0;
        if (mUploadingQueue != null) {
            synchronized (mUploadingQueue) {
                mUploadingQueue.clear();
                mPauseNow = false;
                mUploadingQueue.notifyAll();
            }
            if (mListener != null) {
                // Reports mLeftNum before it is reset below.
                mListener.onPicUploaded(mCompleteNum, mLeftNum, false);
            }
        }
        mLeftNum = 0;
        progress = 0;
    }

    /**
     * cancel all queued units and clear the queue
     */
    @Override
    public void cancel() {
        // Units with status 3 are skipped. bStop is not set, so a running thread is not told to
        // stop.
        for (int i = 0; i < mUploadingQueue.size(); ++i) {
            UploadUnit unit = mUploadingQueue.get(i);
            if (unit.status != 3) {
                unit.cancel();
            }
        }
        synchronized (mUploadingQueue) {
            mUploadingQueue.clear();
        }
        mLeftNum = 0;
        mFailNum = 0;
    }
    
    @Override
    public void resume() {
        if (isOngoing) {
            // Wakes the upload thread waiting on the queue monitor. The index field uploadIndex is
            // shared with that thread, so it is changed under the same lock.
            synchronized (mUploadingQueue) {
                mPauseNow = false;
                mResume = true;
                // Every unit before uploadIndex was passed over as a failure, so stepping back one
                // re-sends the latest failure and restores its counts. For example, index 3, left
                // 2, fail 1 becomes 2, 3, 0.
                if (uploadIndex > 0) {
                    uploadIndex--;
                    mLeftNum ++;
                    mFailNum --;
                }
                LogUtils.v(TAG, "33333 pause  " + mPauseNow);
                mUploadingQueue.notifyAll();
            }
        }
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    class UploadThread extends Thread {
        @Override
        public void run() {
            totalSize = 0;
            transferred = 0;
            uploadIndex = 0;
            progress = 0;
            // Compression is used when the save-original setting is off.
            mCompressed = !SettingUtil.getSaveOrignalImageSetting();
            LogUtils.d(TAG, "compressed:" + mCompressed);
            // MD5 updates stay paused for the whole run and are resumed once the loop ends.
            LocalPicUtil.getInstance(mContext).pauseUpdateMd5();
            if (mCompressed) {
                if (mListener != null) {
                    // Reports -1 for both values before compression, since no byte totals exist
                    // yet.
                    mListener.onUpdateProgress(-1, -1);
                }

                mPaths = new String[mUploadingQueue.size()];
                for (int pathIdx = 0; pathIdx < mPaths.length; ++pathIdx) {
                    mPaths[pathIdx] = mUploadingQueue.get(pathIdx).mFilePath;
                }
                // The original units are copied so that their permission and album can still be
                // read while the queue is rebuilt.
                List<UploadUnit> srcUnits = new ArrayList<UploadUnit>(mUploadingQueue);
                mUploadingQueue.clear();
                for (String oneUploadPath : mPaths) {
                    if (bStop == true) {
                        break;
                    }

                    File oneUploadFile = new File(oneUploadPath);
                    ExifInterface oldExif = null;
                    try {
                        // If the EXIF read fails, oldExif stays null, so the tag copy is skipped
                        // and the compressed file goes out without copied tags.
                        oldExif = new ExifInterface(oneUploadPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String compressedPath = BitmapUtils.createCompressedImageFile(oneUploadPath,
                            oneUploadFile.getName());

                    if (oldExif != null) {
                        try {
                            ExifInterface compressExif = new ExifInterface(compressedPath);
                            if (compressExif != null) {
                                BitmapUtils.setExifAttributes(oldExif, compressExif);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Each path adds exactly one unit, in order, so the current queue size indexes
                    // the matching source unit: for the third path the size is 2, so srcUnits[2]
                    // is used.
                    UploadUnit srcUnit = srcUnits.get(mUploadingQueue.size());
                    // The new unit's source is Build.MODEL, not the source given to setUploader.
                    UploadUnit oneUnit = new UploadUnit(compressedPath, Build.MODEL, srcUnit.mPermission,
                            srcUnit.mAlbumId, NetworkHolder.token, false, mContext, UploadManager.this);
                    mUploadingQueue.add(oneUnit);
                }
            }
            // With an empty queue the loops below do nothing, and the generic reason stays set for
            // the listener's caller.
            if (mUploadingQueue == null || mUploadingQueue.size() == 0) {
                errReason = "未知错误";
            }
            // insert units into db
            synchronized (mUploadingQueue) {
                DBHelper dbHelper = DBHelper.getInstance(mContext);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                int i = 0;
                try {
                    for (; i < mUploadingQueue.size() && !bStop; i++) {
                        UploadUnit unit = mUploadingQueue.get(i);
                        cv.put("path", unit.mFilePath);
                        cv.put("album_id", unit.mAlbumId);
                        cv.put("permission", unit.mPermission);
                        cv.put("source", Build.MODEL);

                        db.insert("upload", null, cv);
                    }
                } catch (Exception e) {

                }
                db.close();
            }
            // sum up the size of all files
            for (int i = 0; i != mUploadingQueue.size(); ++i) {
                String path = mUploadingQueue.get(i).mFilePath;
                File file = new File(path);
                totalSize += file.length();
                if (bStop == true) {
                    break;
                }
                LogUtils.d(TAG, "total:" + totalSize);
            }

            // upload
            int sentNum = 0;
            // Each pass sends at most one unit, checking bStop and the queue bounds again under
            // the lock.
            while (bStop == false && uploadIndex < mUploadingQueue.size()) {
                UploadUnit one;
                synchronized (mUploadingQueue) {
                    LogUtils.v(TAG, "1111pause  " + mPauseNow);
                    if (mPauseNow) {
                        try {
                            LogUtils.v(TAG, "network -- pause");
                            // wait() releases the monitor, so resume() or quit() can take it; the
                            // checks below run again after waking.
                            mUploadingQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    LogUtils.v(TAG, "network -- resume");
                    
                    if (bStop || uploadIndex >= mUploadingQueue.size()) {
                        break;
                    }
                    one = mUploadingQueue.get(uploadIndex);
                }
                ConnectivityManager conn = (ConnectivityManager) mContext.
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                
                // On mobile data without Wi-Fi, the first file goes out and later ones pause
                // unless resuming. The continue leaves uploadIndex unchanged, so the next pass waits
                // and then retries the same unit.
                if ((wifiInfo == null || !wifiInfo.isConnected()) && mobileInfo != null && mobileInfo.isConnectedOrConnecting() && sentNum != 0) {
                    if (mResume) {
                        LogUtils.v(TAG, "resumenow!!!!");
                    } else {
                        LogUtils.v(TAG, "pausenow!!!!");
                        // The dialog is posted to the main thread. The flag set next makes the
                        // following pass wait on the queue.
                        showUploadPauseDialog("cloudalbum_upload");
                        mPauseNow = true;
                        continue;
                    }
                }
                // A unit already at status 4 is not sent again, but it is still counted as
                // attempted.
                if (one.status != 4) {
                    currentUnit = one;
                    one.upload();
                }

                sentNum++;
                --mLeftNum; // we uploaded a new one whatever okay or not, so
                            // left decreases

                if (one.status == 6) {
                    // Only the first failure's reason is kept for the run.
                    if (errReason == null) {
                        errCode = one.getErrCode();
                        errReason = ErrorMessage.getErrorMessage(one.getErrCode());
                        // For code 309, when the user's extend type is not 1, the message is
                        // replaced by the space-full string resource.
                        if (errCode == 309
                                && GuideUtil.getUserExtendType(mContext) != 1) {
                            errReason = mContext.getString(R.string.ps_fail_user_space_full);
                        }
                    }

                    mFailNum++;
                    // The failed unit stays in the queue, and the index moves past it so a later
                    // retry can find it.
                    uploadIndex++;
                }
                LogUtils.d(TAG, "upload status:" + one.status);
                if (one.status == 4) { // when upload successfully
                    synchronized (mUploadingQueue) {
                        // A successful unit is removed in place, which shifts the next unit into
                        // index uploadIndex, so uploadIndex does not advance.
                        if (!bStop && uploadIndex >= 0 && uploadIndex < mUploadingQueue.size()) {
                            mUploadingQueue.remove(uploadIndex);
                        }
                    }

                    // Passes on the free space the unit reported back to BackupManager.
                    BackupManager.handleFewSpace(mContext, one.freeSpacce);
                    // remove upload table records
                    DBHelper.getInstance(mContext).deleteUploadRow(one.mFilePath);
                    StatisticUtil.onEvent(mContext, "压缩上传", "" + mCompressed);
                    mCompleteNum++;
                }
                if (totalSize > 0) {
                    // Percentage of bytes sent; for example, 3,000,000 of 12,000,000 gives 25.
                    progress = (int) ((float) transferred / totalSize * 100.0f);
                }
                LogUtils.d(TAG, "before");
                // No update is sent after a stop, so the stopped=true report from stop() stands.
                if (mListener != null && !bStop) {
                    LogUtils.d(TAG, "on update");
                    mListener.onPicUploaded(mCompleteNum, Math.max(0, mLeftNum), false);
                }
            }
            LocalPicUtil.getInstance(mContext).resumeUpdateMd5();
            // onComplete fires only when the run was not stopped. Failed units remain queued for
            // retry() and getFailThumb.
            if (!bStop) {
                if (mListener != null) {
                    mListener.onComplete(mCompleteNum, mFailNum);
                    mFailNum = 0;
                }
            } else { // clear!
                mUploadingQueue.clear();
                mFailNum = 0;
            }

            // update cloud pics list
            WelcomActivity mainActivity = BaseMainActivity.getMainActivity();
            if (mainActivity != null) {
                mainActivity.forceReloadCloudAlbum(false);
            }

            // Cleared last, so a new upload() call can start another thread only after this one
            // has finished.
            isOngoing = false;
            transferred = 0;
        }

    }

    @Override
    public void transeferred(long num) {
        transferred += num;
        if (mListener != null) {
            mListener.onUpdateProgress(transferred, totalSize);
        }
    }

    public int getErrCode() {
        return errCode;
    }

    /**
     * Posted to the main looper because the upload thread calls it; the registered WelcomActivity
     * is used as the context that starts the dialog.
     */
    public void showUploadPauseDialog(final String uploadType) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() { 
            public void run() { 
                WelcomActivity wC = (WelcomActivity) ActivityHashMap.getInstance().get(WelcomActivity.class);
                Intent i = new Intent(wC, DialogThemeActivity.class);
                i.putExtra("upload_type", uploadType);
                wC.startActivity(i);
            } 
        });
    }
    
    public boolean isOngoing() {
        return this.isOngoing;
    }
}
