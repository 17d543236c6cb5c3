/*
 * Matches local pictures against the MD5 list of the user's cloud pictures so that the local
 * database can mark which local files are already in the cloud. syncCloudPicList starts a paged
 * download of cloud MD5s into the shared list field. When the last page arrives, a low-priority
 * thread hashes each common local picture, writes a database row for every hash found in the cloud
 * list, and then clears the stored sync flag. getLocalCommonList and getLocalAlbumList build
 * ImageInfo lists either by looking up cloud status by path or by hashing files and passing them
 * to updatePicsByMd5. Other threads can suspend and resume the hashing loop through lockObj and
 * the pause flag.
 */
package com.baidu.cloud.gallery.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.LocalImageManager;
import com.baidu.cloud.gallery.data.ImageInfo;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.database.DBHelper;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.GetAllMD5Request;
import com.baidu.cloud.gallery.network.resq.GetAllMD5Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalPicUtil {

    public static final String TAG = "LocalPicUtil";
    /**
     * Lazily created singleton; the Context of the first caller is kept from then on.
     */
    private static LocalPicUtil instance = null;
    private Context mContext;
    /**
     * While false, both list builders skip hashing and look up cloud status in the database by
     * file path.
     */
    private boolean hasCloudPic = false;

    /**
     * Page index of the MD5 download; it starts at 0 and goes up by one after each page that is
     * not the last.
     */
    private int page;
    private int size = 160; // 每页数量
    private boolean done = false;
    /**
     * Set by pauseUpdateMd5 and cleared by resumeUpdateMd5, both under lockObj; the hashing worker
     * waits on lockObj while it is true.
     */
    private boolean pause = false;
    /**
     * True while updateMd5Info walks the local pictures; pauseUpdateMd5 has no effect unless it is
     * set.
     */
    private boolean md5Processing = false;
    Object lockObj = new Object();

    /**
     * Collects the MD5 strings of every downloaded page; the network callback fills it and the
     * worker started from that callback reads it.
     */
    final List<String> list = new ArrayList<String>();

    private LocalPicUtil(Context c) {
        mContext = c;
    }

    /**
     * Double-checked locking: the outer null test avoids taking the lock on every call, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static LocalPicUtil getInstance(Context c) {
        if (instance == null) {
            synchronized (LocalPicUtil.class) {
                if (instance == null) {
                    instance = new LocalPicUtil(c);
                }
            }
        }
        return instance;
    }

    /**
     * Runs the sync on a minimum-priority background thread so the caller returns at once.
     */
    public void getCloudPicList() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                syncCloudPicList();
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();

    }

    /**
     * Requests one page of size MD5s. Each successful response appends its entries to list and, if
     * more remain, requests the next page from inside the callback, so pages are fetched strictly
     * one after another. An error response or a null md5List ends the chain without starting the
     * database update.
     */
    private void getMd5List() {
        GetAllMD5Request req = new GetAllMD5Request(page, size);
        req.execute(new HttpRequest.OnResponseListener() {

            @Override
            public void onGetResponse(HttpResponse response) {
                if (response != null && response.error == 0) {
                    GetAllMD5Response resp = (GetAllMD5Response) response;
                    if (resp.md5List != null) {
                        list.addAll(resp.md5List);

                        if (!resp.isAll) {
                            page++;
                            getMd5List();
                        } else {
                            // On the last page the whole collected list goes to the database
                            // update, which is skipped when the cloud returned no MD5s at all.
                            done = true;

                            if (done) {
                                if (list.size() > 0) {
                                    updateUploadPicInfoTable(list);
                                }
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * The stored flag guards the sync, so a device that already finished one sync returns here at
     * once; only the end of updateMd5Info clears the flag.
     */
    public synchronized void syncCloudPicList() {

        // 已经同步过 不再重复同步
        if (!DirectParamsUtil.isAyncCloudPic(mContext))
            return;

        LogUtils.d("baidu", "get md5");
        getMd5List();

    }

    /**
     * Hashes every local picture that has a path and writes a row for each one whose lower-cased
     * hash appears in the cloud list. It inserts when no row exists for this user and hash, and
     * updates otherwise. It returns before any work on empty input or when no session id is set.
     */
    private void updateMd5Info(List<String> md5List, List<PicInfo> picList) {
        List<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();

        if (md5List == null || md5List.size() == 0 || picList == null || picList.size() == 0)
            return;

        HashMap<String, String> md5Map = new HashMap<String, String>();

        for (int i = 0; i < md5List.size(); i++) {
            // Keys are only list positions; matching uses containsValue, which scans every entry
            // for each picture.
            md5Map.put(i + "", md5List.get(i).toLowerCase());
        }
        String user_sid = NetworkHolder.user_sid;

        if (user_sid == null)
            return;

        ImageInfo imageInfo = new ImageInfo();

        md5Processing = true;

        for (PicInfo picInfo : picList) {

            if (picInfo.localPath == null)
                continue;
            String mdString = MD5.md5sum(picInfo.localPath);

            if (mdString == null)
                continue;

            String md5 = mdString.toLowerCase();

            if (md5Map.containsValue(md5)) {
                LogUtils.d(TAG, "md5map has md5 " + md5);
                imageInfo.bucketId = picInfo.bucketId;
                imageInfo.filePath = picInfo.localPath;
                imageInfo.md5 = md5;
                imageInfo.sid = picInfo.sid;

                imageInfo.filePath = picInfo.localPath;
                imageInfo.userSid = user_sid;

                imageInfoList.add(imageInfo);
            } else {
                LogUtils.d(TAG, "md5map has no md5 " + md5);
                continue;
            }
            // Pause point, checked once per matched picture before its database write; the worker
            // blocks here until resumeUpdateMd5 calls notifyAll. An interrupt returns early and
            // leaves the sync flag set, so the next sync runs again.
            synchronized (lockObj) {
                LogUtils.v(TAG, "1111pause  " + pause);
                if (pause) {
                    try {
                        LogUtils.v(TAG, "updatemd5 -- pause");
                        lockObj.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                LogUtils.v(TAG, "updatemd5 -- resume");
            }
            if (!DBHelper.getInstance(mContext).isExisted(user_sid, imageInfo.md5)) {
                LogUtils.d(TAG, "no exisist");
                DBHelper.getInstance(mContext).insertPicInfo(imageInfo);
            } else {
                LogUtils.d(TAG, "exisist");
                DBHelper.getInstance(mContext).updatePicInfo(imageInfo);
            }

        }

        md5Processing = false;
        // Marks the device as synced, so later syncCloudPicList calls return immediately.
        DirectParamsUtil.setAyncCloudPic(mContext, false);

    }

    /**
     * Loads the common local picture list and hashes it on a minimum-priority thread instead of
     * the network callback thread.
     */
    private void updateUploadPicInfoTable(final List<String> md5List) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                LocalImageManager lim = App.getInstance()
                        .getLocalImageManager();
                updateMd5Info(md5List, lim.loadCommonPicList());
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * Builds one ImageInfo per picture. Pictures whose album is already matched, or all pictures
     * when no cloud list is held, get isInCloud from a lookup by path. The others get their MD5
     * computed, and each album id is collected once so it can be marked as matched.
     */
    public synchronized List<ImageInfo> getLocalCommonList(List<PicInfo> list) {

        // 按照相册是否同步过MD5 存储这些相册ID
        List<String> albumList = new ArrayList<String>();

        List<ImageInfo> infoList = new ArrayList<ImageInfo>();
        for (PicInfo pic : list) {
            ImageInfo info = new ImageInfo();
            info.bucketId = pic.bucketId;
            info.filePath = pic.localPath;

            // 如果未获取到云端图片列表 或者 本地相册已同步过md5， 直接查询
            if (!hasCloudPic || DirectParamsUtil.isAyncAlbumPic(mContext, pic.bucketId)) {
                info.isInCloud = DBHelper.getInstance(mContext).isLocalExisted(NetworkHolder.user_sid,
                        info.filePath);
            } else {
                // 否则计算MD5 之后存储到数据库中
                info.md5 = MD5.md5sum(info.filePath);

                if (albumList.indexOf(pic.bucketId) == -1) {
                    albumList.add(pic.bucketId);
                }
            }
            infoList.add(info);

        }
        
        // Empties the caller's list argument, which shadows the field of the same name; the field
        // itself is not touched.
        list.clear();
        
        // Albums are marked as matched only when the batch update reports success, so after a
        // failure they are hashed again next time.
        if (DBHelper.getInstance(mContext).updatePicsByMd5(infoList)) {
            for (String album : albumList) {
                DirectParamsUtil.setAyncAlbumPic(mContext, album, true);
            }
        }

        return infoList;
    }

    /**
     * Queries the media store for one album's images larger than 0 bytes, oldest first by date
     * taken, and builds the same kind of list as getLocalCommonList, with isSelected set from
     * selected.
     */
    public synchronized List<ImageInfo> getLocalAlbumList(String _bucketId, boolean selected) {
        String[] projection = {MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.SIZE};

        String selection = MediaStore.Images.ImageColumns.BUCKET_ID + " =?  AND "
                + MediaStore.Images.ImageColumns.SIZE
                + " >? ";
        int minSize = 0;
        String uid = UserInfo.getUserSid(mContext);

        Cursor cursor = MediaStore.Images.Media.query(mContext.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[]{
                        _bucketId, minSize + ""
                }, MediaStore.Images.Media.DATE_TAKEN + " ASC");

        boolean isAync = false;
        // When isAync is true, each file's status comes from a lookup by path; when it is false,
        // every file in the album is hashed and the list is updated by MD5.
        if (hasCloudPic && !DirectParamsUtil.isAyncAlbumPic(mContext, _bucketId))
            isAync = false;
        else
            isAync = true;
        DBHelper dbHelper = DBHelper.getInstance(mContext);
        List<ImageInfo> list = new ArrayList<ImageInfo>();

        // An empty album returns an empty list and leaves the album's sync flag unchanged.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {

                ImageInfo info = new ImageInfo();
                // Column 1 of the projection is DATA, the file path.
                info.filePath = cursor.getString(1);
                info.bucketId = _bucketId;
                info.userSid = NetworkHolder.user_sid;
                info.isSelected = selected;
                if (isAync) {
                    info.isInCloud = dbHelper.isLocalExisted(uid, info.filePath);
                } else {
                    info.md5 = MD5.md5sum(info.filePath);
                }

                list.add(info);

            } while (cursor.moveToNext());

            // Runs after the loop so that all hashes reach the database in one batch.
            if (!isAync && dbHelper.updatePicsByMd5(list)) {
                DirectParamsUtil.setAyncAlbumPic(mContext, _bucketId, true);
            }
        }

        cursor.close();

        return list;
    }

    /**
     * Takes effect only while hashing runs; a call made before updateMd5Info sets md5Processing is
     * ignored.
     */
    public void pauseUpdateMd5() {
        if (md5Processing) {
            synchronized (lockObj) {
                pause = true;
                LogUtils.d(TAG, "md5 pause  " + pause);
            }
        }
    }

    /**
     * Clears the flag and wakes the worker waiting on lockObj; does nothing if hashing is not
     * paused.
     */
    public void resumeUpdateMd5() {
        if (pause) {
            synchronized (lockObj) {
                pause = false;
                LogUtils.d(TAG, "md5 resume  " + pause);
                lockObj.notifyAll();
            }
        }
    }

    public boolean isMd5UpdateProcessing() {
        return md5Processing;
    }
}
