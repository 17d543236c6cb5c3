/*
 * Queries the device MediaStore for images on external storage, groups them into albums by bucket,
 * caches that album list in mAlbumList and marks each album as locked or white-listed from ids
 * held by a WhiteListProvider. Album loading runs through LocalAlbumsDataTask, which reports to
 * the single listener stored in albumLoaderListener; a request made while the state is LOADING
 * only swaps that listener. Picture lists are queried per album by bucket id or by bucket display
 * name, with every timestamp brought to milliseconds. The white-list, sift and un-common getters
 * load the cache first when it is empty or a reload is asked, then filter or reorder it. init must
 * run before any query, since it sets the context and provider that every query uses.
 */
package com.baidu.cloud.gallery.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import com.baidu.cloud.gallery.data.AlbumLocationUnit;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * 本地照片信息管理类
 */
public class LocalImageManager {

    private static final String TAG = "LocalImageManager";

    /**
     * Set only by init; supplies the content resolver for every MediaStore query and the
     * "white_lists_table" preferences.
     */
    private Context mContext;
    /**
     * Plain flag kept for callers through hasScanned and setScanned; nothing else here reads it.
     */
    private boolean mScanned;

    /**
     * Must be called before any other method, otherwise mContext and mWhiteListProvider are still
     * null when the queries dereference them.
     */
    public void init(Application a){
        mContext = a;
        mWhiteListProvider = new WhiteListProvider(
                a);
    }

    /*
     * 为 true 时下次获取白名单会强制重新加载相册数据
     */
    private boolean isForceRefresh = false;

    /**
     * Source of the default, custom and initial white-list data; free sets it to null, so
     * white-list calls after free need another init.
     */
    private WhiteListProvider mWhiteListProvider;

    /**
     * Album cache, replaced as a whole each time LocalAlbumsDataTask finishes. The sift and sort
     * methods return new lists that hold the same AlbumObj instances, so flag changes made by
     * refreshWhiteData show through in lists already handed out.
     */
    private List<AlbumObj> mAlbumList = null;

    /**
     * Sort orders read by AlbumListSortable; the two DESC values reuse the ASC comparison and
     * negate its result.
     */
    public static final int ORDER_DATE_ASC = 0;
    public static final int ORDER_DATE_DESC = 1;
    public static final int ORDER_NAME_ASC = 2;
    public static final int ORDER_NAME_DESC = 3;
    /**
     * ALBUM_ERROR_DATA_NULL is the code LocalAlbumsDataTask passes to onDataLoadedError when the
     * query yields no albums.
     */
    public static final int ALBUM_ERROR_DATA_NULL = 200;
    public static final int ALBUM_ERROR_SDCARD_NO = 201;
    public static final int ALBUM_ERROR_SDCARD_NOREAD = 202;

    /**
     * Moves to LOADING when a LocalAlbumsDataTask is constructed and to FINISHED in its
     * onPostExecute; getLocalAlbumsData checks for LOADING so that a second task is not started
     * while one runs.
     */
    private AlbumState mAlbumState = AlbumState.NONE;

    public enum AlbumState {
        NONE, LOADING, RELOADING, FINISHED, FAILED,
    }

    /**
     * When the 200th album is added, the loading task publishes the list once as a partial result.
     */
    private static final int FAST_LOADER_ALBUM_NUM = 200;
    /**
     * One listener slot for the running album task: the latest caller wins, and the slot is
     * cleared after the task posts its result.
     */
    private OnAlbumLoaderListener albumLoaderListener;

    /**
     * 移除缓存中的一个相册桶信息
     * @param albumObj
     */
    public boolean removeLocalAlbum(AlbumObj albumObj) {
        // Removal relies on AlbumObj equality; on an empty or null cache it returns false without
        // touching anything.
        if(mAlbumList != null && mAlbumList.size() > 0){
            return mAlbumList.remove(albumObj);
        }
        return false;
    }

	/**
	 * 从本地数据库中加载图集信息
	 *
	 * @param l
	 */
	public void getLocalAlbumsData(OnAlbumLoaderListener l) {
		getLocalAlbumsData(l, false);
	}

	/**
	 * 从本地数据库中加载图集信息
	 *
	 * @param l
	 */
	public void getLocalAlbumsData(OnAlbumLoaderListener l, boolean isReload) {
        LogUtils.d(TAG, "start loaded album data...");

        // Cache hit: a non-empty cache without a reload request answers synchronously with the
        // cached list itself, not a copy made here.
        if (mAlbumList != null && mAlbumList.size() > 0 && !isReload) {
            if (l != null) {
                LogUtils.d(TAG, "loaded album data from cache");
                l.onDataLoadedFinish(mAlbumList);
            }
        } else {
            // While a task is running, only the listener is replaced, so the listener from the
            // earlier call is never called back.
            if (mAlbumState == AlbumState.LOADING) {
                albumLoaderListener = l;
            } else {
                albumLoaderListener = l;
                LocalAlbumsDataTask mAlbumTask = new LocalAlbumsDataTask();
                // The empty-string argument is ignored; doInBackground reads no parameters.
                mAlbumTask.execute("");
            }
        }
    }

    /**
     * 获取指定目录中的白名单相册最新照片列表
     *
     * @return
     */
    public List<PicInfo> loadCommonPicList() {
        List<PicInfo> picList = null;

        // With no white-list ids, the initial album names from the provider are used only while
        // the "init_white_list" preference is still false; once it is true the method returns
        // null, so callers must accept null as well as a list.
        List<String> mAlbumidList = getAllWhiteListIds();
        if(mAlbumidList == null || mAlbumidList.size() == 0){
            SharedPreferences mPreferences = mContext.getSharedPreferences("white_lists_table", Context.MODE_PRIVATE);
            if (!mPreferences.getBoolean("init_white_list", false)) {
                List<String> albumNameList = mWhiteListProvider.getFirstAllInitWhiteListName();
                picList = getPicsForAlbumNames(albumNameList);
            }
        }else{
            picList = getPicsForAlbumIds(mAlbumidList);
        }
        return picList;
    }

    /**
     * 查询本地外部存储下所有相册信息
     *
     * @return
     */
    public List<String> loadAllLocalAlbums() {
        // Returns one bucket id per album that has at least one non-empty image, newest first by
        // date taken; returns null if the cursor could not be opened.
        List<String> cacheList = new ArrayList<String>();
        long s = System.currentTimeMillis();

        Cursor mCursor = null;
        try{
            // The "distinct" query parameter asks the media provider for distinct rows, which
            // together with the GROUP BY yields one row per bucket.
            Uri mUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                    .appendQueryParameter("distinct", "true").build();
            String[] mProjection = {
                    ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.BUCKET_ID,
                    ImageColumns.DATA, "COUNT(*)", MediaColumns.DATE_TAKEN
            };
            // 通过 selection 拼接 GROUP BY，按相册分组
            String selection = "_size>0) GROUP BY (bucket_id";
            // The selection relies on being wrapped in parentheses when the WHERE clause is built,
            // so it becomes "WHERE (_size>0) GROUP BY (bucket_id)" and the COUNT(*) column counts
            // the images per bucket.
            mCursor = MediaStore.Images.Media.query(mContext.getContentResolver(), mUri,
                    mProjection, selection, null, MediaColumns.DATE_TAKEN + " desc");
            if (null == mCursor || mCursor.isClosed()){
                return null;
            }

            while (mCursor.moveToNext()) {
                // Column 1 is BUCKET_ID, following the projection order above.
                String albumId = mCursor.getString(1);
                cacheList.add(albumId);
            }

            long e = System.currentTimeMillis();
            LogUtils.d(TAG, TAG + " LocalAlbumsDataTask time:" + (e - s));
        }catch(Exception e){
            // Any query failure is only printed; the ids collected before the failure are still
            // returned.
            e.printStackTrace();
        }finally{
            if(mCursor != null && !mCursor.isClosed()){
                mCursor.close();
            }
        }

        return cacheList;
    }

    /**
     * 获取所有的本地照片
     *
     * @return
     */
    public List<PicInfo> loadAllPicList() {
        // Same flow as loadCommonPicList, but it takes every local bucket rather than the white
        // list, so the name fallback applies only when no bucket has images.
        List<PicInfo> picList = null;

        List<String> mAlbumidList = loadAllLocalAlbums();
        if(mAlbumidList == null || mAlbumidList.size() == 0){
            SharedPreferences mPreferences = mContext.getSharedPreferences("white_lists_table", Context.MODE_PRIVATE);
            if (!mPreferences.getBoolean("init_white_list", false)) {
                List<String> albumNameList = mWhiteListProvider.getFirstAllInitWhiteListName();
                picList = getPicsForAlbumNames(albumNameList);
            }
        }else{
            picList = getPicsForAlbumIds(mAlbumidList);
        }
        return picList;
    }

    /**
     * 异步加载白名单相册中的照片列表
     * @param listener
     */
    public void loadCommonPicList(OnLoadPicsListener listener) {
        // Asynchronous form: a null or empty id list is not rejected here, because the task itself
        // falls back to the initial album names.
        List<String> mAlbumidList = getAllWhiteListIds();
        getPicsForAlbumIds(mAlbumidList, listener);
    }

    /**
     * 根据相册的id获取相册中的照片列表
     *
     * @param albumIds
     * @param listener
     */
    public void getPicsForAlbumIds(List<String> albumIds, OnLoadPicsListener listener) {
        LogUtils.d(TAG, "getPicsForAlbumIds:albumIds size:" + (albumIds != null ? albumIds.size() : -1));
        // A new task is created on every call, and each task keeps its own listener, so concurrent
        // calls do not overwrite one another.
        GetPicsForAlbumIdsTask mTask = new GetPicsForAlbumIdsTask(listener);
        mTask.execute(albumIds);
    }

    private class GetPicsForAlbumIdsTask extends AsyncTask<List<String>, Void, List<PicInfo>>{

        private OnLoadPicsListener onLoadPicsListener ;

        public GetPicsForAlbumIdsTask(OnLoadPicsListener listener){
            onLoadPicsListener = listener;
        }

        @Override
        protected List<PicInfo> doInBackground(List<String>... params) {
            List<PicInfo> list = null;

            // Only the first list passed to execute is read.
            List<String> tempList = params[0];
            if(tempList != null && tempList.size() != 0){
                list = getPicsForAlbumIds(tempList);
            }else{
                SharedPreferences mPreferences = mContext.getSharedPreferences("white_lists_table", Context.MODE_PRIVATE);
                // The fallback rule matches the synchronous loadCommonPicList: initial names are
                // used only until "init_white_list" is set, otherwise the result stays null.
                if (!mPreferences.getBoolean("init_white_list", false)) {
                    List<String> albumNameList = mWhiteListProvider.getFirstAllInitWhiteListName();
                    list = getPicsForAlbumNames(albumNameList);
                }
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<PicInfo> result) {
            super.onPostExecute(result);
            // A null result is swapped for an empty list, so the listener is always given a list;
            // the listener itself must be non-null because it is called without a check.
            if(result == null){
                result = new ArrayList<PicInfo>();
            }

            onLoadPicsListener.onPicsLoaderFinish(result);
            // Drops the reference once the result has been delivered, so the task does not keep
            // the caller alive.
            onLoadPicsListener = null;
        }
    }

    /**
     * Builds one "bucket_id=?" placeholder per id; for three ids the selection is "(bucket_id=? or
     * bucket_id=? or bucket_id=?) AND _size>0 ". Rows come back oldest first by date taken, and a
     * null or empty list returns an empty list without any query.
     */
    public ArrayList<PicInfo> getPicsForAlbumIds(List<String> albumidList) {
        ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
        long s = System.currentTimeMillis();
        if (albumidList != null && albumidList.size() != 0) {
            String[] imgColumns = {
                    ImageColumns.BUCKET_ID, ImageColumns.DATA,
                    ImageColumns.DATE_ADDED, ImageColumns.SIZE,
                    ImageColumns._ID, ImageColumns.DISPLAY_NAME,
                    MediaColumns.DATE_TAKEN
            };
            int length = albumidList.size();
            StringBuilder sb = new StringBuilder(
                    "(" + ImageColumns.BUCKET_ID + "=?");
            for (int i = 1; i < length; i++) {
                sb.append(" or " + ImageColumns.BUCKET_ID + "=?");
            }
            sb.append(") AND " + ImageColumns.SIZE + ">0 ");
            String selection = sb.toString();
            String[] selectionArgs = new String[length];
            for (int i = 0; i < length; i++) {
                selectionArgs[i] = String.valueOf(albumidList.get(i));
            }
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor c = null;

            try {
                c = MediaStore.Images.Media.query(mContext.getContentResolver(), uri, imgColumns, selection,
                        selectionArgs, MediaColumns.DATE_TAKEN + " ASC");
                LogUtils.d(TAG, "getPicsForAlbumIds-->c-->" + c);

                // A missing cursor gives the empty list; the finally block still runs on this
                // early return.
                if (c == null || c.isClosed()) {
                    return picList;
                }

                while (c.moveToNext()) {
                    PicInfo image = new PicInfo();
                    image.bucketId = c.getString(0);
                    image.localPath = c.getString(1);
                    image.isLocal = true;
                    image.name = c.getString(5);
                    image.sid = c.getString(4);
                    // DATE_ADDED is in seconds, so it is multiplied up to milliseconds before any
                    // override.
                    image.dateAdded = c.getLong(2) * 1000;
                    long originalTime = c.getLong(6);

                    // A date taken of 0 or -1 counts as absent, and the date-added value is kept.
                    if (originalTime != 0 && originalTime != -1) {
                        image.dateAdded = originalTime;
                    }
                    // Unit is guessed from the digit count: 10 digits means seconds (1400000000
                    // becomes 1400000000000), 16 digits means microseconds (1400000000000000
                    // becomes 1400000000000), and 13-digit millisecond values pass through
                    // unchanged. A seconds value from DATE_ADDED already became 13 digits above,
                    // so case 10 applies only to a date taken stored in seconds.
                    if (image.dateAdded != -1) {
                        String strdate = String.valueOf(image.dateAdded);
                        if (!TextUtils.isEmpty(strdate)) {
                            // 可能是秒，可能是微秒
                            int length2 = strdate.length();
                            switch (length2) {
                                case 10: { // 是秒，*1000
                                    image.dateAdded = image.dateAdded * 1000;
                                }
                                break;
                                case 16: { // 是微秒，/1000
                                    image.dateAdded /= 1000;
                                }
                                break;
                            }
                        }
                    }
                    picList.add(image);
                }
            } catch (Exception e) {
                // A failure mid-cursor is only printed; the pictures read up to that row are still
                // returned.
                e.printStackTrace();
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
            long e = System.currentTimeMillis();
            LogUtils.d(TAG, "getPicsForAlbumIds time:" + (e - s));
        }
        return picList;
    }

    /**
     * 根据相册的名称获取相册中的照片列表
     *
     * @param albumNameList
     * @return
     */
    private ArrayList<PicInfo> getPicsForAlbumNames(List<String> albumNameList) {
        // Same as getPicsForAlbumIds, but it matches BUCKET_DISPLAY_NAME, so every bucket that
        // shares a listed display name contributes its pictures.
        ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
        long s = System.currentTimeMillis();
        if (albumNameList != null && albumNameList.size() != 0) {
            String[] imgColumns = {
                    ImageColumns.BUCKET_ID, ImageColumns.DATA,
                    ImageColumns.DATE_ADDED, ImageColumns.SIZE,
                    ImageColumns._ID, ImageColumns.DISPLAY_NAME,
                    MediaColumns.DATE_TAKEN
            };
            int length = albumNameList.size();
            StringBuilder sb = new StringBuilder(
                    "(" + ImageColumns.BUCKET_DISPLAY_NAME + "=?");
            for (int i = 1; i < length; i++) {
                sb.append(" or " + ImageColumns.BUCKET_DISPLAY_NAME + "=?");
            }
            sb.append(") AND " + ImageColumns.SIZE + ">0 ");
            String selection = sb.toString();
            String[] selectionArgs = new String[length];
            for (int i = 0; i < length; i++) {
                selectionArgs[i] = String.valueOf(albumNameList.get(i));
            }
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor c = null;

            try {
                c = MediaStore.Images.Media.query(mContext.getContentResolver(), uri,
                        imgColumns, selection, selectionArgs, MediaColumns.DATE_TAKEN + " ASC");
                if (c == null || c.isClosed()) {
                    return picList;
                }
                while (c.moveToNext()) {
                    PicInfo image = new PicInfo();
                    image.bucketId = c.getString(0);
                    image.localPath = c.getString(1);
                    image.isLocal = true;
                    image.name = c.getString(5);
                    image.sid = c.getString(4);
                    image.dateAdded = c.getLong(2) * 1000;
                    long originalTime = c.getLong(6);

                    if (originalTime != 0 && originalTime != -1) {
                        image.dateAdded = originalTime;
                    }
                    if (image.dateAdded != -1) {
                        String strdate = String.valueOf(image.dateAdded);
                        if (!TextUtils.isEmpty(strdate)) {
                            // 可能是秒，可能是微秒
                            int length2 = strdate.length();
                            switch (length2) {
                                case 10: { // 是秒，*1000
                                    image.dateAdded = image.dateAdded * 1000;
                                }
                                break;
                                case 16: { // 是微秒，/1000
                                    image.dateAdded /= 1000;
                                }
                                break;
                            }
                        }
                    }
                    picList.add(image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
            long e = System.currentTimeMillis();
            LogUtils.d(TAG, "getPicsForAlbumNames time:" + (e - s));
        }
        return picList;
    }

	/**
	 * 加载本地白图集名单:带锁与白名单
	 *
	 * @param l
	 */
	public void getSiftAlbumList(OnLoadSiftAlbumListListener l) {
        // A null listener is logged and the call is dropped without loading anything.
        if (l == null) {
            LogUtils.e(TAG, getClass().getSimpleName()
                    + "->getSiftAlbumList:OnLoadSiftAlbumListListener not null!");
            return;
        }
        // 第一次进来
        if (mAlbumList == null || mAlbumList.size() == 0) {
            // 刷新准备
            getLocalAlbumsData(new OnAlbumLoaderListener() {
                @Override
                public void onDataLoadedPart(List<? extends Image> list) {

                }

                @Override
                public void onDataLoadedFinish(List<? extends Image> list) {
                    // The list argument is ignored and mAlbumList is read directly, which
                    // onPostExecute has already replaced before calling back. If the load finds no
                    // albums, onDataLoadedError is called instead, which does nothing here, so l
                    // receives no call.
                    l.onWhiteListLoadedFinish(sortAlbumData(mAlbumList));
                }

                @Override
                public void onDataLoadedError(int errorCode) {

                }
            });
            return;
        }
        // Cache path: locked and white-listed albums first, then the rest in cache order.
        l.onWhiteListLoadedFinish(sortAlbumData(mAlbumList));
    }

	public interface OnLoadSiftAlbumListListener {
		public void onWhiteListLoadedFinish(List<? extends Image> list);
	}

	/**
	 * 获取白名单列表接口，适当进行重载
	 *
	 * @param order
	 * @param l
	 */
	public void getWhiteList(final int order, final OnWhiteListLoaderListener l, boolean isReload) {
        // Reloads when forced, when the cache is empty or when isReload is set; otherwise it
        // filters the cache synchronously.
        if (l == null) {
            LogUtils.e(TAG, getClass().getSimpleName()
                    + "->getWhiteList:OnWhiteListLoaderListener not null!");
            return;
        }

        // isShouldReload also clears the force-refresh flag, so a forced refresh is consumed by
        // the first call that checks it.
        final boolean isShouldReload = isShouldReload(isReload);
        if (isShouldReload) {
            getLocalAlbumsData(new OnAlbumLoaderListener() {
                @Override
                public void onDataLoadedPart(List<? extends Image> list) {

                }

                @Override
                public void onDataLoadedFinish(List<? extends Image> list) {
                    // Filters the freshly loaded cache to locked and white-listed albums in the
                    // requested order.
                    List<AlbumObj> albumList = siftAlbumData(mAlbumList, order);
                    Collections.sort(albumList, new AlbumListSortable(order));
                    l.onWhiteListLoadedFinish(albumList);
                }

                @Override
                public void onDataLoadedError(int errorCode) {

                }
            }, true);
            return;
        }

        // Here the cache is non-empty, so the filtered list is never null, though it may be empty.
        List<AlbumObj> albumList = siftAlbumData(
                mAlbumList, order);
        l.onWhiteListLoadedFinish(albumList);
    }

	/**
	 * 回调不在白名单的本地相册数据
	 * @param listener
	 */
	public void getUnCommonList(final OnWhiteListLoaderListener listener , boolean isRefresh){
        // A null listener is logged and the request is ignored.
        if (listener == null) {
            LogUtils.e(TAG, getClass().getSimpleName()
                    + "->getWhiteList:OnWhiteListLoaderListener not null!");
            return;
        }
        // 需要刷新或尚无缓存时重新加载
        if (isRefresh || mAlbumList == null || mAlbumList.size() == 0) {
            // Always asks for a reload, so a task runs even if one just finished; the callback
            // then reads the new cache.
            getLocalAlbumsData(new OnAlbumLoaderListener() {

                @Override
                public void onDataLoadedPart(List<? extends Image> list) {

                }

                @Override
                public void onDataLoadedFinish(List<? extends Image> list) {
                    // siftUnCommonAlbumData reads mAlbumList, not the list passed to this
                    // callback.
                    listener.onWhiteListLoadedFinish(siftUnCommonAlbumData());
                }

                @Override
                public void onDataLoadedError(int errorCode) {

                }
            }, true);
            return;
        }

        List<AlbumObj> albumList = siftUnCommonAlbumData();
        listener.onWhiteListLoadedFinish(albumList);
		
	}

	/**
	 * 将原始的白名单按规则进行排列，根据order进行排序
	 *
	 * @param l
	 * @param order
	 * @return
	 */
	private List<AlbumObj> siftAlbumData(List<AlbumObj> l, int order) {
        // Keeps every album that is locked or white-listed; albums from the default white list
        // carry both flags. Returns null for a null or empty input and otherwise a new, sorted
        // list.
        List<AlbumObj> albumList = null;
        if (l != null && l.size() != 0) {
            albumList = new ArrayList<AlbumObj>();
            final int length = l.size();
            for (int i = 0; i < length; i++) {
                AlbumObj album = l.get(i);
                if (album.mAlbumLocationUnit.isLockAlbum) {
                    albumList.add(album);
                } else if (album.mAlbumLocationUnit.isWhiteListAlbum) {
                    albumList.add(album);
                }
            }
            Collections.sort(albumList, new AlbumListSortable(order));
        }
        return albumList;
    }

	/**
	 * 白名单不再当前用户白名单的集合
	 * @return
	 */
	private List<AlbumObj> siftUnCommonAlbumData(){
		// Returns null on an empty cache, unlike the non-empty paths, which return a list that may
		// be empty.
		List<AlbumObj> albumList = null;
		if(mAlbumList ==null || mAlbumList.size() == 0) {
			return null;
		}else{
			albumList = new ArrayList<AlbumObj>();
			final int length = mAlbumList.size();
			for(int i =0;i<length ;i++){
				AlbumObj album = mAlbumList.get(i);
				
				if (!album.mAlbumLocationUnit.isLockAlbum
						&& !album.mAlbumLocationUnit.isWhiteListAlbum) {
					albumList.add(album);
				}

			}
		}
		return albumList;
		
	}

	/**
	 * 将保密相册与白名单相册排在前面，其余相册按原顺序排在后面
	 *
	 * @param l
	 * @return
	 */
	private List<AlbumObj> sortAlbumData(List<AlbumObj> l) {
        // Two passes over the list: the first collects locked and white-listed albums and records
        // their indexes, and the second appends every index not recorded. Example: [A white, B, C
        // locked, D] becomes [A, C, B, D]. Returns null for a null or empty input.
        List<AlbumObj> albumList = null;
        if (l != null && l.size() != 0) {
            albumList = new ArrayList<AlbumObj>();
            TreeSet<Integer> indexSet = new TreeSet<Integer>();
            final int length = l.size();
            for (int i = 0; i < length; i++) {
                AlbumObj album = l.get(i);
                if (album.mAlbumLocationUnit.isLockAlbum) {
                    albumList.add(album);
                    indexSet.add(i);
                } else if (album.mAlbumLocationUnit.isWhiteListAlbum) {
                    albumList.add(album);
                    indexSet.add(i);
                }
            }
            for (int i = 0; i < length; i++) {
                AlbumObj album = l.get(i);
                if (indexSet.contains(i)) {
                    // Removing the index as it is met keeps the set shrinking; each index is
                    // visited once, so removal does not change the result.
                    indexSet.remove(i);
                } else {
                    albumList.add(album);
                }
            }
        }
        return albumList;
    }

    /**
     * Orders albums by dateToken or by name depending on the order constant; an unknown order
     * value makes every pair equal.
     */
    private static class AlbumListSortable implements Comparator<AlbumObj> {
        private int order = 0;

        public AlbumListSortable(int order) {
            this.order = order;
        }

        /**
         * 逆排序
         * @param i
         * @return
         */
        private int compareResult(int i) {
            // Negation turns each ascending result into its descending one, so both DESC orders
            // share the ASC code.
            if (order == ORDER_NAME_DESC || order == ORDER_DATE_DESC) {
                return -i;
            }
            return i;
        }

        @Override
        public int compare(AlbumObj lhs, AlbumObj rhs) {
            switch (order) {
                case ORDER_DATE_ASC:
                case ORDER_DATE_DESC:
                    // Equal dateToken values fall through to the final return 0, so their relative
                    // order is left to the sort.
                    if (lhs.dateToken > rhs.dateToken) {
                        return compareResult(1);
                    } else if (lhs.dateToken < rhs.dateToken) {
                        return compareResult(-1);
                    }
                    break;

                case ORDER_NAME_ASC:
                case ORDER_NAME_DESC:
                    String _lfn = lhs.name;
                    String _rfn = rhs.name;

                    // Both names are read without a null check, so albums sorted by name must have
                    // non-null names.
                    int lLen = _lfn.length();
                    int rLen = _rfn.length();
                    int min = Math.min(lLen, rLen);
                    // Names are compared ignoring case, but at the first position where the
                    // letters match apart from case, the raw chars decide. So "Az" sorts before
                    // "ab" in ascending order, even though z comes after b. If one name is a
                    // prefix of the other, the shorter one is smaller, so "abc" sorts before
                    // "abcd" in ascending order.
                    for (int i = 0; i < min; i++) {
                        char l = _lfn.charAt(i);
                        char r = _rfn.charAt(i);
                        char sl = Character.toLowerCase(l);
                        char sr = Character.toLowerCase(r);
                        if (sl == sr) {
                            if (l > r) {
                                return compareResult(1);
                            } else if (l < r) {
                                return compareResult(-1);
                            } else {
                                continue;
                            }
                        }
                        if (sl > sr) {
                            return compareResult(1);
                        } else if (sl < sr) {
                            return compareResult(-1);
                        }
                    }
                    if (lLen != rLen) {
                        return compareResult(lLen < rLen ? -1 : 1);
                    }
                    break;
            }

            // Also reached for identical names, equal dates and any order value outside the four
            // constants.
            return 0;
        }
    }

    /**
     * 设置用户自定义的白名单相册
     *
     * @param whiteList
     */
    public void setCustomWhiteList(List<String> whiteList) {
        // Stores the list through the provider and then updates the flags of the cached albums in
        // place, so any list already handed out reflects the change.
        mWhiteListProvider.setCustomWhiteList(whiteList);
        // 刷新缓存
        refreshWhiteData(whiteList);
    }

    /**
     * 将一个自定义相册添加到白名单列表
     *
     * @param id
     */
    public void appendToWhiteList(String id) {
        // No duplicate check: appending an id already present adds it a second time to the list
        // passed on.
        List<String> whiteList = getAllWhiteListIds();
        whiteList.add(id);
        setCustomWhiteList(whiteList);
    }

    /**
     * 将一个自定义相册从白名单列表中移除
     *
     * @param id
     */
    public void removeToWhiteList(String id) {
    	List<String> whiteList = getAllWhiteListIds();
    	// List.remove(Object) drops only the first occurrence of the id.
    	whiteList.remove(id);
    	setCustomWhiteList(whiteList);
    }

    /**
     * 移除自定义相册
     */
    public boolean removeCustomWhiteAlbum(String albumId) {
        return mWhiteListProvider.removeCustomWhiteAlbum(albumId);
    }

    /**
     * 获取所有的白名单相册id
     *
     * @return
     */
    public List<String> getAllWhiteListIds() {
        return mWhiteListProvider.getAllWhiteListIds();
    }

    /**
     * 刷新缓存中的白名单
     *
     * @param whiteList
     */
    private void refreshWhiteData(List<String> whiteList) {
        // Works on a copy so that matched ids can be struck out without changing the caller's
        // list. For ids ["1","2"], an album with bucket "1" is flagged and "1" is removed, and an
        // unlisted, unlocked album has its flag cleared. Locked albums keep their white-list flag
        // whatever the list holds.
        if (whiteList != null && mAlbumList != null) {
            List<String> locaList = new ArrayList<String>(whiteList);
            final int length = mAlbumList.size();
            for (int i = 0; i < length; i++) {
                AlbumObj album = mAlbumList.get(i);
                if (locaList.contains(album.mAlbumLocationUnit.localbucketId)) {
                    locaList.remove(album.mAlbumLocationUnit.localbucketId);
                    album.mAlbumLocationUnit.isWhiteListAlbum = true;
                } else if(!album.mAlbumLocationUnit.isLockAlbum){
                    album.mAlbumLocationUnit.isWhiteListAlbum = false;
                }
            }
        }
    }

    /**
     * 根据当前路径获取文件夹路径【与相册api没有直接关联，只是为了更加方便获取指定目录路径
     *
     * @param filePath
     * @return
     */
	public static String getFileParentPath(String filePath) {
		
		// For an existing file, File.getParent decides; otherwise the text is cut at the last '/',
		// so "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM". A missing file whose path has no '/' makes
		// substring(0, -1) throw.
		String parentPath;
		final File f = new File(filePath);
		if (f.exists()) {
			parentPath = f.getParent();
		} else {
			parentPath = filePath.substring(0, filePath.lastIndexOf("/"));
		}
		return parentPath;
	}

    /**
     * 相册数据加载监听器
     */
    public interface OnAlbumLoaderListener {

        /**
         * 读取部分相册信息
         *
         * @param list
         */
        public void onDataLoadedPart(List<? extends Image> list);

        /**
         * 读取本地示例设备上的相册列表
         *
         * @param list
         */
        public void onDataLoadedFinish(List<? extends Image> list);

        /***
         * 加载出错的监听器
         *
         * @param errorCode
         */
        public void onDataLoadedError(int errorCode);
    }

	/**
	 * 白名单图集数据加载监听器
	 */
	public interface OnWhiteListLoaderListener {
		/**
		 * 获取读取到的白名单列表
		 *
		 * @param list
		 */
		public void onWhiteListLoadedFinish(List<? extends Image> list);
	}

    /**
     * Reads one row per bucket, builds an AlbumObj for each, flags it from the provider's id lists
     * and publishes the result to albumLoaderListener when done.
     */
    private class LocalAlbumsDataTask extends AsyncTask<Object, Object, Object> {

        /**
         * Values placed in publishProgress's first argument; MSG_ERROR is accepted by
         * onProgressUpdate but leads to no action.
         */
        private static final int MSG_ERROR = 0x01;
        private static final int MSG_LOADED_PART_DATA = 0x02;

        public LocalAlbumsDataTask() {
            // The state turns LOADING at construction, before execute, so getLocalAlbumsData sees
            // it at once.
            mAlbumState = AlbumState.LOADING;
        }

        @Override
        protected void onCancelled(Object result) {
        }

        @Override
        protected Object doInBackground(Object... params) {
            long s = System.currentTimeMillis();

            ArrayList<AlbumObj> cacheList = new ArrayList<AlbumObj>();
            Cursor mCursor = null;
            try{
                Uri mUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendQueryParameter("distinct", "true").build();
                String[] mProjection = {
                        ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.BUCKET_ID,
                        ImageColumns.DATA, "COUNT(*)", MediaColumns.DATE_TAKEN
                };
                // 通过 selection 拼接 GROUP BY，按相册分组
                String selection = "_size>0) GROUP BY (bucket_id";
                mCursor = MediaStore.Images.Media.query(mContext.getContentResolver(), mUri,
                        mProjection, selection, null, MediaColumns.DATE_TAKEN + " desc");
                // An unopened cursor gives an empty list, which onPostExecute reports as
                // ALBUM_ERROR_DATA_NULL.
                if (null == mCursor || mCursor.isClosed()) {
                    return cacheList;
                }

                // Each matched id is removed from its list as it is used, so each id flags at most
                // one album.
                List<String> customList = mWhiteListProvider.getCustomWhiteListIds();
                List<String> defaultWhiteList = mWhiteListProvider.getDefaultWhiteListIds();
                int count = 0;

                while (mCursor.moveToNext()) {
                    AlbumObj album = new AlbumObj();
                    album.isLocal = true;
                    album.mAlbumLocationUnit = new AlbumLocationUnit();

                    String bucketId = mCursor.getString(1);
                    String coverPath = mCursor.getString(2);

                    album.mAlbumLocationUnit.localbucketId = bucketId;
                    album.name = mCursor.getString(0);
                    album.mAlbumLocationUnit.coverPath = coverPath;
                    // Albums without a cover path are skipped before they are counted or cached.
                    if (TextUtils.isEmpty(coverPath)) {
                        continue;
                    }

                    album.num = mCursor.getInt(3);
                    album.dateToken = mCursor.getLong(4);
                    album.mAlbumLocationUnit.localpath = getFileParentPath(coverPath);
                    // Default white-list buckets are marked locked as well, which keeps their
                    // white-list flag through refreshWhiteData and places them first in the sift
                    // and sort results.
                    if (defaultWhiteList.contains(bucketId)) {
                        album.mAlbumLocationUnit.isWhiteListAlbum = true;
                        album.mAlbumLocationUnit.isLockAlbum = true;
                        defaultWhiteList.remove(bucketId);
                    } else if (customList.contains(bucketId)) {
                        album.mAlbumLocationUnit.isWhiteListAlbum = true;
                        customList.remove(bucketId);
                    }

                    cacheList.add(album);
                    // The pre-increment reaches exactly 200 only once, so at most one partial
                    // update is sent, carrying the list object that is still being filled.
                    if (++count == FAST_LOADER_ALBUM_NUM) {
                        publishProgress(MSG_LOADED_PART_DATA, cacheList);
                    }
                }

                long e = System.currentTimeMillis();
                LogUtils.d(TAG, TAG + " LocalAlbumsDataTask time:" + (e - s));
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(mCursor != null && !mCursor.isClosed()){
                    mCursor.close();
                }
            }

            return cacheList;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // The first value is the boxed status constant, and the second is the album list when
            // the status is MSG_LOADED_PART_DATA.
            int status = (Integer) values[0];
            switch (status) {
                case MSG_ERROR: {
                    break;
                }
                case MSG_LOADED_PART_DATA: {
                    // 加载部分数据的情况
                    if (albumLoaderListener != null) {
                        albumLoaderListener.onDataLoadedPart((List<AlbumObj>) values[1]);
                    }
                    break;
                }
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            // The new list is installed before the old one is cleared, so any caller still holding
            // the old list sees it empty afterwards.
            List<AlbumObj> oldList = mAlbumList;
            mAlbumList = (List<AlbumObj>) result;
            if (oldList != null) {
                // 释放旧的缓存数据
                oldList.clear();
            }
            // The state is FINISHED before any callback runs, so a listener that starts a new load
            // gets a new task rather than only a listener swap.
            mAlbumState = AlbumState.FINISHED;
            if (albumLoaderListener != null) {
                // An empty result still replaces the cache but is reported as an error, which
                // callers here treat as no callback.
                if (mAlbumList != null && mAlbumList.size() != 0) {
                    LogUtils.d(TAG, "loaded album data from db");
                    albumLoaderListener.onDataLoadedFinish(mAlbumList);
                } else {
                    LogUtils.d(TAG, "loaded album data from db error! data==null");
                    albumLoaderListener.onDataLoadedError(ALBUM_ERROR_DATA_NULL);
                }
            }
            albumLoaderListener = null;
        }
    }

    /**
     * Returns true when forced, when the cache is empty or when asked, and resets the force flag
     * each time it returns true.
     */
    private boolean isShouldReload(boolean isReload) {
        boolean isReloadTmp = false;
        if (isForceRefresh || mAlbumList == null || mAlbumList.size() == 0 || isReload) {
        	isForceRefresh = false;
            isReloadTmp = true;
        }
        return isReloadTmp;
    }

    /**
     * Sets the flag that makes the next getWhiteList reload regardless of its isReload argument.
     */
    public void isForceRefresh(boolean isForce){
        isForceRefresh = isForce ;
    }

    public boolean hasScanned() {
        return mScanned;
    }

    public void setScanned(boolean hasScanned) {
        mScanned = hasScanned;
    }

    /**
     * 加载图片监听器
     */
    public interface OnLoadPicsListener {
        /**
         * 相册照片加载成功的回调方法
         *
         * @param picList
         */
        public void onPicsLoaderFinish(List<PicInfo> picList);
    }

    /**
     * 清理所有的缓存数据
     */
    public synchronized void free() {
        // Clears and drops the cache and releases the provider and pending listener; init must run
        // again before any white-list or picture query.
        LogUtils.d(TAG, "free called");
        if (mAlbumList != null) {
            mAlbumList.clear();
            mAlbumList = null;
        }
        mWhiteListProvider = null;
        albumLoaderListener = null;
    }

    private boolean hasUpdateWhiteList = false;
    private boolean hasUpdateAlbumList = false;

}
