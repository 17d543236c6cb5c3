/*
 * A singleton uploads a queue of picture units for a group album post, one at a time, and then
 * sends the publish request. Callers fill the queue with setUploader or setUploadList and start it
 * with upload(). UploadThread may first recompress every file, copying its EXIF data. It then
 * saves the queue to the database, sums the file sizes and uploads each unit, reporting through
 * OnPublishUploadListener. pause() and resume() talk to the thread through mPauseNow and
 * wait/notifyAll on the queue's monitor, while stop(), quit() and ClearQueue() set bStop. The
 * publish request is sent only when the run was not stopped and no unit failed.
 */
package com.baidu.cloud.gallery.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.baidu.cloud.gallery.DialogThemeActivity;
import com.baidu.cloud.gallery.GroupAlbumActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.database.DBHelper;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.network.ErrorMessage;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.GroupAlbumPublishReq;
import com.baidu.cloud.gallery.util.BitmapUtils;
import com.baidu.cloud.gallery.util.GuideUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Units report byte increments through ProgressListener, and transeferred() adds them into one
 * running total for the whole queue.
 */
public class GroupAlbumPublishManager implements IUploader, ProgressMultiPartEntity.ProgressListener  {
    private static final String TAG = "GroupAlbumPublishManager";
    private Context mContext;

    public interface PublishListener {
        /**
         * Receives the group id, post id and title when pulish() is called.
         */
        public void publishPost(String groupId, String postId, String summary);
    }

    /**
     * Most calls arrive on the upload thread. onUpdateProgress gets (-1, -1) while files are being
     * compressed, and stop() reports onPublishResult(true, null).
     */
    public interface OnPublishUploadListener {
        public void onPicUploaded(int completed, int left, boolean stopped);
        public void onUpdateProgress(long transferredBytes, long totalBytes);
        public void onComplete(int completed, int fail);
        public void onPublishResult(boolean successed, HttpResponse resp);
    }

    /**
     * Units still to upload, and also the lock and wait/notify object for pausing. A unit that
     * finishes with status 4 is removed, so after a run only the other units remain.
     */
    private List<GroupAlbumUploadUnit> mUploadingQueue;
    private OnPublishUploadListener mListener;
    public PublishListener mPublishListener;
    private int mCompleteNum;
    /**
     * Decremented once per attempt and raised again by resume(), which is why it is passed through
     * Math.max(0, ...) before being reported.
     */
    private int mLeftNum;
    private String mAlbumId;
    private String mPostId;
    private String mGroupId;
    private String mTitle;
    private String[] mPaths;
    private int mFailNum;
    private UploadThread mUploadThread;
    private static GroupAlbumPublishManager sInstance;
    private boolean mCompressed;
    private int mPermission;
    /**
     * Static, and set only while still null, so it keeps the first failure message of a run until
     * upload() or retry() clears it.
     */
    public static String errReason;
    private int errCode;
    private long transferred;
    private long totalSize;
    private int currentIndex;
    private int progress = 0;
    private boolean bStop = false;
    private boolean isOngoing = false;
    /**
     * The unit being uploaded, kept so that stop(), pause() and quit() can stop it from another
     * thread.
     */
    private UploadUnit currentUnit;
    /**
     * Set to 1 when a run starts and returned by getPublishState().
     */
    private int mPublishState;
    private AlbumObj mUploadGroup;
    /**
     * Set by pause() or by the mobile-network check, and read by the upload loop, which waits on
     * the queue while it is true.
     */
    private boolean mPauseNow = false;
    /**
     * Once resume() sets this, the loop keeps uploading over mobile data without showing the pause
     * dialog again. It is cleared when a run ends.
     */
    private boolean mResume = false;

    private static final int POOL_SIZE = 7;

    private GroupAlbumPublishManager(Context context) {
        // Keeps the application context, since the singleton outlives any activity that passes one
        // in.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized, so two threads calling at once cannot create two instances.
     */
    public static synchronized GroupAlbumPublishManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GroupAlbumPublishManager(context);
        }

        return sInstance;
    }

    public boolean isUploading() {
        return isOngoing;
    }

    /**
     * Reuses the existing list, hooks each unit's progress to this manager and resets the counts.
     * mFailNum is left as it was.
     */
    public void setUploadList(List<GroupAlbumUploadUnit> uploadList) {
        if (mUploadingQueue != null) {
            mUploadingQueue.clear();
        } else {
            mUploadingQueue = new ArrayList<GroupAlbumUploadUnit>();
        }
        for (GroupAlbumUploadUnit unit : uploadList) {
            unit.setProgressListener(this);
            mUploadingQueue.add(unit);
        }
        mCompleteNum = 0;
        mLeftNum = mUploadingQueue.size();
        progress = 0;
    }

    public void setCompressed(boolean compressed) {
        mCompressed = compressed;
    }

    /**
     * Builds one unit per path with permission 1, the current token, the post id, and the batch id
     * and index as strings. For example, three paths with batch 7 give units indexed "0", "1" and
     * "2", and mLeftNum becomes 3.
     */
    public void setUploader(String[] paths, String postId, String groupId, int batch_id, AlbumObj uploadGroup, String title) {
        mGroupId = groupId;
        mPostId = postId;
        mTitle = title;
        mUploadGroup = uploadGroup;
        if (mUploadingQueue != null) {
            mUploadingQueue.clear();
        }
        mUploadingQueue = new ArrayList<GroupAlbumUploadUnit>();
        mPaths = paths;
        mPermission = 1;
        for (int i = 0; i < paths.length; i++) {
            GroupAlbumUploadUnit unit = new GroupAlbumUploadUnit(paths[i], mPermission, null, NetworkHolder.token, mContext, postId, batch_id + "", i + "");
            unit.setProgressListener(this);
            mUploadingQueue.add(unit);
        }
        mCompleteNum = 0;
        mLeftNum = mUploadingQueue.size();
        progress = 0;
        mFailNum = 0;
    }

    public void setOnPublishUploadListener(OnPublishUploadListener listener) {
        LogUtils.d(TAG, "set listener");
        mListener = listener;
        if (mListener != null) {
            // Pushes the current counts at once, so a newly attached listener starts in step with
            // a run already underway.
            mListener.onPicUploaded(mCompleteNum, mLeftNum, false);
        }
    }

    public void setPublishPostListener(PublishListener listener) {
        LogUtils.d(TAG, "set setPublishPostListener");
        mPublishListener = listener;
    }

    public List<GroupAlbumUploadUnit> getList() {
        return mUploadingQueue;
    }

    /**
     * Stops the current unit and empties the queue without calling the listener. The running
     * thread sees bStop and leaves its loop.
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
        return mUploadingQueue != null && mLeftNum > 0;
    }

    public int getPendingTaskNum() {
        return (mUploadingQueue == null) ? 0 : mLeftNum;
    }

    @Override
    public void upload() {
        errReason = null;
        errCode = 0;
        mResume = false;
        if (mUploadingQueue == null) {
            throw new NullPointerException();
        }

        if (!isOngoing) {
            transferred = 0;
            totalSize = 0;
            bStop = false;

            mUploadThread = new UploadThread();
            isOngoing = true;
            // One step below normal priority, so the upload thread yields to the main thread.
            mUploadThread.setPriority(Thread.NORM_PRIORITY - 1);
            mUploadThread.start();
        }
    }

    /**
     * Restarts from the current queue, which by now only holds units that failed. It does not
     * check isOngoing.
     */
    public void retry() {
        errReason = null;
        errCode = 0;
        mCompleteNum = 0;
        mLeftNum = mUploadingQueue.size();
        mFailNum = 0;
        // A new thread object is needed because a Thread can be started only once.
        mUploadThread = new UploadThread();
        bStop = false;
        isOngoing = true;
        mUploadThread.start();
    }

    /**
     * Decodes the cached copy of the first queued unit's file. It returns null when the queue is
     * empty.
     */
    public Bitmap getFailThumb() {
        Bitmap mb = null;
        if (mUploadingQueue.size() > 0) {
            String path = mUploadingQueue.get(0).mFilePath;
            String tmpPath = Directories.getCachedFilePath(path);

            mb = BitmapFactory.decodeFile(tmpPath);
        }
        return mb;
    }

    @Override
    public void stop() {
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
                // The listener still gets the old remaining count here, because mLeftNum is zeroed
                // only afterwards.
                mListener.onPicUploaded(mCompleteNum, Math.max(mLeftNum, 0), true);
            }
        }
        mLeftNum = 0;
        progress = 0;
        mUploadGroup = null;
        DBHelper.getInstance(mContext).deletGroupAlbumUpload();
        if (mListener != null) {
            mListener.onPublishResult(true, null);
        }
        ActivityHashMap aMap = ActivityHashMap.getInstance();
        Activity activity = aMap.get(GroupAlbumActivity.class);
        if (activity != null) {
            ((GroupAlbumActivity)activity).mPublishUpload.setCurrentUploadFailFlag(false);
        }
        if (mUploadThread != null) {
            // An interrupt wakes a thread blocked in wait() during a pause, and run() then returns
            // at once.
            mUploadThread.interrupt();
        }
        mPauseNow = false;
        mResume = true;
        LogUtils.v(TAG, "00000 pause  " + mPauseNow);
    }

    /**
     * Like stop(), but the database rows, isOngoing and the thread are left alone. The thread ends
     * by itself once it sees bStop.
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
            }
            if (mListener != null) {
                mListener.onPicUploaded(mCompleteNum, mLeftNum, false);
            }
        }
        mLeftNum = 0;
        progress = 0;
    }

    @Override
    public void cancel() {
        // Cancels every unit whose status is not 3, then empties the queue.
        for (int i = 0; i < mUploadingQueue.size(); i++) {
            UploadUnit it = mUploadingQueue.get(i);
            if (it.status != 3) {
                it.cancel();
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
            synchronized (mUploadingQueue) {
                mPauseNow = false;
                mResume = true;
                // Steps back one unit and undoes one attempt and one failure, so that a unit
                // stopped by pause() and counted as failed is tried again.
                if (currentIndex > 0) {
                    currentIndex--;
                    mLeftNum++;
                    mFailNum--;
                }
                LogUtils.v(TAG, "33333 pause  " + mPauseNow);
                // Wakes the upload thread waiting at the top of its loop.
                mUploadingQueue.notifyAll();
            }
        }
    }

    public void pause() {
        if (isOngoing) {
            synchronized (mUploadingQueue) {
                mPauseNow = true;
                LogUtils.v(TAG, "22222 pause  " + mPauseNow);
                // Stopping a unit whose status is 1 makes its upload() return early. The loop then
                // waits at its next pass.
                if (currentUnit != null && currentUnit.status == 1) {
                    currentUnit.stop();
                }
            }
        }
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    @Override
    public void transeferred(long num) {
        transferred += num;
        if (mListener != null) {
            mListener.onUpdateProgress(transferred, totalSize);
        }
    }

    /**
     * Makes one pass over the queue: optional compression, saving to the database, summing sizes,
     * uploading units one by one, then publishing or reporting the stop.
     */
    class UploadThread extends Thread {
        @Override
        public void run() {
            totalSize = 0;
            transferred = 0;
            currentIndex = 0;
            mPublishState = 1;
            progress = 0;
            LogUtils.d(TAG, "compressed:" +mCompressed);
            // The flag is copied here because mCompressed is cleared below, while the statistics
            // event still needs the original value.
            boolean compressed = mCompressed;
            if (mCompressed) {
                if (mListener != null) {
                    mListener.onUpdateProgress(-1, -1);
                }
                // Batch and post ids come from the first unit and are shared by every rebuilt
                // unit. The rebuilt units are numbered by their new position, so a stop after two
                // of five files gives units "0" and "1".
                mPaths = new String[mUploadingQueue.size()];
                String batch_id = mUploadingQueue.get(0).batch_id;
                String post_id = mUploadingQueue.get(0).post_id;
                for (int i = 0; i < mPaths.length; i++) {
                    mPaths[i] = mUploadingQueue.get(i).mFilePath;
                }
                mUploadingQueue.clear();
                for (String path : mPaths) {
                    if (bStop)
                        break;
                    File fileJPG = new File(path);
                    ExifInterface exifSource = null;
                    // EXIF is read from the source before compression and copied onto the
                    // compressed file. When the source can't be read, the compressed file is used
                    // without it.
                    try {
                        exifSource = new ExifInterface(path);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String dest = BitmapUtils.createCompressedImageFile(path, fileJPG.getName());
                    if (exifSource != null) {
                        try {
                            ExifInterface exifTag = new ExifInterface(dest);
                            if (exifTag != null) {
                                BitmapUtils.setExifAttributes(exifSource, exifTag);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    GroupAlbumUploadUnit unit = new GroupAlbumUploadUnit(dest , mPermission, null, NetworkHolder.token, mContext, post_id, batch_id + "", mUploadingQueue.size() + "");
                    unit.setProgressListener(GroupAlbumPublishManager.this);
                    mUploadingQueue.add(unit);
                }

                // Cleared so that a later retry() uploads the already compressed files as they
                // are, without compressing them again.
                mCompressed = false;
            }

            if (mUploadingQueue == null || mUploadingQueue.size() == 0) {
                errReason = "未知错误";
            }
            try {
                // An interrupt during this pause is only logged, and the run goes on.
                sleep(1000);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            synchronized (mUploadingQueue) {
                DBHelper.getInstance(mContext).insertGroupAlbumUploadPic(mUploadingQueue);
            }
            // totalSize is the sum of all file lengths, for example 300 KB plus 700 KB gives 1000
            // KB. File.length() counts a missing file as 0.
            for (int i = 0; i < mUploadingQueue.size(); i++) {
                String path = mUploadingQueue.get(i).mFilePath;
                File fileUpload = new File(path);
                totalSize += fileUpload.length();
                LogUtils.d(TAG, "total:" +totalSize);
            }
            // Counts attempts, so that the mobile-network check never stops the first unit of a
            // run.
            int sentNum = 0;
            while (!bStop && currentIndex < mUploadingQueue.size()) {
                GroupAlbumUploadUnit unit = null;
                synchronized (mUploadingQueue) {
                    LogUtils.v(TAG, "1111pause  " + mPauseNow);
                    // Blocks until resume() notifies. An interrupt from stop() ends the thread
                    // here.
                    if (mPauseNow) {
                        try {
                            LogUtils.v(TAG, "network -- pause");
                            mUploadingQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    LogUtils.v(TAG, "network -- resume");
                    // Checked again after waking, since stop() or quit() may have emptied the
                    // queue in the meantime.
                    if (bStop || currentIndex >= mUploadingQueue.size()) {
                        break;
                    }
                    unit = mUploadingQueue.get(currentIndex);
                }

                ConnectivityManager connMan = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifi = connMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = connMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                LogUtils.d(TAG, "mobile connected " + (mobile != null && mobile.isConnected()) + " mobile connecting " + (mobile != null && mobile.isConnectedOrConnecting()));
                // The pause applies with no Wi-Fi connected, mobile data connected or connecting,
                // and at least one attempt made. Unless the user has already resumed, it shows the
                // dialog, sets the pause and goes back to the top of the loop to wait.
                if ((wifi == null || !wifi.isConnected()) && mobile != null && mobile.isConnectedOrConnecting() && sentNum != 0) {
                    if (!mResume) {
                        LogUtils.v(TAG, "pausenow!!!!");
                        showUploadPauseDialog("publish_upload");
                        mPauseNow = true;
                        continue;
                    } else {
                        LogUtils.v(TAG, "resumenow!!!!");
                    }
                }

                // A unit that already has status 4 is not sent again, but it still goes through
                // the counting and removal below.
                if (unit.status != 4) {
                    currentUnit = unit;
                    unit.upload();
                }
                sentNum++;
                mLeftNum--;
                // A failed unit stays in the queue for retry() and is skipped by moving the index
                // on. Error code 309 is replaced with the space-full message unless the user's
                // extend type is 1.
                if (unit.status == 6) {
                    if (errReason == null) {
                        errCode = unit.getErrCode();
                        errReason = ErrorMessage.getErrorMessage(unit.getErrCode());

                        if (errCode == 309) {
                            if (GuideUtil.getUserExtendType(mContext) != 1)
                            {
                                errReason = mContext.getString(R.string.ps_fail_user_space_full);
                            }
                        }
                    }
                    mFailNum++;
                    currentIndex++;
                }
                LogUtils.d(TAG, "upload status:" + unit.status);
                // Removing the unit slides the next one into the same index, so currentIndex is
                // not advanced. With [a, b, c] at index 0, finishing a leaves [b, c], and b is at
                // index 0.
                if (unit.status == 4) {
                    synchronized (mUploadingQueue) {
                        if (!bStop && currentIndex >= 0 && currentIndex < mUploadingQueue.size()) {
                            mUploadingQueue.remove(currentIndex);
                        }
                    }
                    DBHelper.getInstance(mContext).deleteGroupUploadRow(unit.mFilePath);
                    StatisticUtil.onEvent(mContext, "压缩上传", compressed + "");
                    mCompleteNum++;
                }

                if (totalSize > 0) {
                    progress = (int)(transferred / (float)totalSize * 100);
                }

                LogUtils.d(TAG, "before");
                if (mListener != null && bStop == false) {
                    LogUtils.d(TAG, "on update");
                    mListener.onPicUploaded(mCompleteNum, Math.max(0, mLeftNum), false);
                }
            }
            // Cleared so that the next run asks again before using mobile data.
            mResume = false;
            if (bStop == false) {
                // Publishing happens only with zero failures, but onComplete below is always sent
                // while not stopped.
                if (mFailNum == 0) {
                    GroupAlbumPublishReq req = new GroupAlbumPublishReq(mPostId, mTitle);
                    req.execute(new HttpRequest.OnResponseListener() {
                        @Override
                        public void onGetResponse(HttpResponse resp) {
                            if (resp != null && resp.error == 0) {
                                if (mListener != null) {
                                    mListener.onPublishResult(true, null);
                                }
                            } else {
                                if (mListener != null) {
                                    mListener.onPublishResult(false, resp);
                                }
                            }
                        }
                    });
                }
                if (mListener != null) {
                    mListener.onComplete(mCompleteNum, mFailNum);
                    // The failure count is reset only when a listener received it.
                    mFailNum = 0;
                }
            } else {
                mUploadingQueue.clear();
                mFailNum = 0;
            }
            LogUtils.d(TAG, "66666 thread dead");
            // Lets a later upload() start a new thread.
            isOngoing = false;
            transferred = 0;
        }
    }

    public int getErrCode() {
        return errCode;
    }

    public void pulish() {
        // Passes the group id, post id and title to the publish listener, if one is set.
        if (mPublishListener != null) {
            mPublishListener.publishPost(mGroupId, mPostId, mTitle);
        }
    }

    public AlbumObj getCurUploadGroup() {
        return mUploadGroup;
    }

    public int getPublishState() {
        return mPublishState;
    }

    public int getCompleteNum() {
        return mCompleteNum;
    }

    public boolean isPaused() {
        return mPauseNow;
    }

    public void showUploadPauseDialog(final String uploadType) {
        // Posted to the main looper, where the dialog activity is started from the welcome
        // activity taken from ActivityHashMap, with the upload type as an extra.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                WelcomActivity activity = (WelcomActivity)ActivityHashMap.getInstance().get(WelcomActivity.class);
                Intent intent = new Intent(activity, DialogThemeActivity.class);
                intent.putExtra("upload_type", uploadType);
                activity.startActivity(intent);
            }
        });
    }
}
