/*
 * Shows the cloud albums for the user id from UserInfo.getUserSid in a pull-to-refresh grid and
 * opens a tapped album in LocalPicsForPublishActivity. The album list lives in the shared
 * CloudAlbumListHelper singleton. onCreate registers this screen as its observer, switchGallery
 * reuses the cached list or fetches one through DataProxy, converToRow copies it into rowList, and
 * descAlbums builds the GalleryRowAdapter over rowList. Pulling down re-fetches through refresh,
 * and onChange re-syncs rowList or tears the data down when the token is invalid. A camera button
 * in the action bar takes a photo to an external path and hands it to SelectAlbumActivity.
 */
package com.baidu.cloud.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.adapter.GalleryRowAdapter;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.LocalImageManager;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.baidu.cloud.gallery.dataproxy.DataCreator;
import com.baidu.cloud.gallery.dataproxy.DataProxy;
import com.baidu.cloud.gallery.keylock.KeylockManager;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudAlbumActivity extends ImageActivity implements View.OnClickListener,
        GalleryRowAdapter.GalleryActionListener, CloudAlbumListHelper.DataChangedListener {

    private static final String TAG = "LocalAlbumActivity";

    private PullToRefreshGridView mPullToRefreshGridView;
    private GridView mGridView;
    private Button mBtnBack;
    private Button mBtnCamera;
    /**
     * Backing list of the grid adapter. converToRow clears and refills it in place, so the adapter
     * keeps the same list object and only needs prepare or notifyDataSetChanged.
     */
    private List<AlbumObj> rowList = new ArrayList<AlbumObj>();
    private DataProxy mDataProxy;
    private View mBtnRefresh;
    private CloudAlbumListHelper dataHelper;
    /**
     * File path the camera was asked to write to. It is saved in onSaveInstanceState and restored
     * in onCreate, so the result can still be found if this activity is recreated while the camera
     * is in front.
     */
    private String mCaptureName;
    private static final int PICK_FROM_CAMERA = 1000;
    /**
     * Local albums delivered by checkBuckets; the item click handler reads it only in enter mode
     * 3.
     */
    private List<AlbumObj> mList;
    public String mGroupId;
    private String mDefaultAlbumId;
    private View actionMenuView;
    private View mCameraBtn;
    private View mBtnUpload;
    
    private final int MENU_ITEM_CAMERA = 100;
    
    private int mEnterMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the views are built so that a camera result arriving after recreation
        // still finds its file path.
        if (savedInstanceState != null) {
            mCaptureName = savedInstanceState.getString("capture_name");
        }
        setContentView(R.layout.cloud_album_select);
        // findView must run first, because addListener and initCloudView both use the grid views
        // it looks up.
        findView();
        addListener();
        initCloudView();
        ActivityHashMap.getInstance().put(getClass(), this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(R.string.select_album);
        ActivityHashMap.getInstance().put(getClass(), this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        StatisticUtil.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        StatisticUtil.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The album list helper outlives this screen.
        if (dataHelper != null) {
            // Removed under getTagString so that later changes to the shared list no longer reach
            // this activity.
            dataHelper.removeDataObserverListener(getTagString());
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capture_name", mCaptureName);
    }
    


    /**
     * 添加listener
     */
    @Override
    public void addListener() {
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                refresh(true);
            }

        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // While the grid moves, the adapter is told it is scrolling. On idle the flag is
                // cleared and the data set is re-notified, so the visible cells are rebound once
                // movement stops.
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    ((GalleryRowAdapter)mAdapter).setScrollState(false);
                    mAdapter.notifyDataSetChanged();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    ((GalleryRowAdapter)mAdapter).setScrollState(true);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    ((GalleryRowAdapter)mAdapter).setScrollState(true);
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
    }

    /**
     * 云相册view初始化
     */
    public void initCloudView() {
        LogUtils.d(TAG, "on initview");
        mGroupId = getIntent().getStringExtra("group_id");
        String uid = UserInfo.getUserSid(this);
        // One proxy serves both the first fetch and every later pull-to-refresh request.
        mDataProxy = new DataProxy(this, DataProxy.ACTION_GET_ALBUM_DATA, false, uid);
        dataHelper = CloudAlbumListHelper.getSingleton();
        // Registered before switchGallery, so a change to the shared list during the first fetch
        // reaches onChange.
        dataHelper.addDataObserverListener(this);
        switchGallery();
    }
    
    
    /**
     * 云相册view清空操作 
     */
    private void clearCloudView() {
        //清除数据，相关变量，提高内存
        if(mDataProxy != null) {
            mDataProxy.release();
        }
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mAdapter.clearCache();
        }
        mDataProxy = null;
        dataHelper = null;
    }
    
    
    /**
     * 将网络相册列表复制到rowList
     */
    public void converToRow() {
        // Copies element by element instead of sharing the helper's list, so rowList stays the
        // object the adapter was built over. An empty net list leaves the grid empty.
        rowList.clear();
        List<AlbumObj> list = dataHelper.getNetAlbumList();
        for (int i = 0, size = list.size(); i < size; i++) {
            rowList.add(list.get(i));
        }
    }

    /**
     * 请求网络的相册
     */
    private void getNetAlbums() {
        mDataProxy.getData(new DataProxy.OnDataLoadedListener() {

            @Override
            public void onDataLoaded(List<? extends Image> list, int resultcode, String errormsg) {
                // Result codes at or below DataCreator.OFFLINE count as a delivered list; higher
                // codes are errors.
                if (resultcode <= DataCreator.OFFLINE) {
                    if (list == null) {
                        ToastUtils.show(getString(R.string.pic_load_retry_tip));
                    }
                    LogUtils.d(TAG, "on replace list");
                    dataHelper.setmNetAlbumList((List<AlbumObj>) list);
                    converToRow();
                    if (mAdapter != null) {
                        mAdapter.prepare();
                    } else {
                        descAlbums();
                        mAdapter.prepare();
                    }
                } else if(resultcode != DataCreator.NOT_LOGIN) {
                    if (!TextUtils.isEmpty(errormsg) && resultcode != DataCreator.OFF_LINE_ERROR) {
                        ToastUtils.show(errormsg);
                    }
                }

            }

            @Override
            public void getRequestParams(DataCreator dataCreator) {
            }

        }, true);
    }

    /**
     * 展示相册
     */
    public void descAlbums() {
        // Each call creates a new adapter and binds the click listener again. The listener reads
        // rowList at click time, so positions follow the latest converToRow.
        mAdapter = new GalleryRowAdapter(this, rowList, this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In mode 3 the position indexes mList, the local albums from checkBuckets, and
                // the local bucket id is sent as FROM_LOCAL_GALLERY. Otherwise it indexes rowList,
                // the list the adapter was built from, and the cloud album id is sent as
                // FROM_CLOUD_GALLERY.
                if(mEnterMode == 3) {
                    AlbumObj ao = mList.get(position);
                    String bucketId = ao.mAlbumLocationUnit.localbucketId;
                    Intent intent = new Intent(CloudAlbumActivity.this, LocalPicsForPublishActivity.class);
                    intent.putExtra("extra_type", LocalPicsForPublishActivity.FROM_LOCAL_GALLERY);
                    intent.putExtra("bucket_id", bucketId);
                    LogUtils.v(TAG, "bucketid " + bucketId);
                    startActivity(intent);
                    return;
                }
                AlbumObj ao = rowList.get(position);
                String bucketId = ao.albumId;
                Intent intent = new Intent(CloudAlbumActivity.this, LocalPicsForPublishActivity.class);
                intent.putExtra("bucket_id", bucketId);
                LogUtils.v("1111 bucket_id", bucketId);
                intent.putExtra("extra_type", LocalPicsForPublishActivity.FROM_CLOUD_GALLERY);
                startActivity(intent);

            }

        });
    }

    /**
     * 切换相册
     */
    private void switchGallery() {
        if (mAdapter != null) {
            // Clears the cached content of any previous adapter before the list is rebuilt.
            mAdapter.clearCache();
        }
        // A non-empty cached list in the singleton is shown without a network call. An empty one
        // triggers getNetAlbums, which builds the adapter in its callback.
        if (dataHelper.getNetAlbumList().size() == 0) {
            if(rowList != null) {
                rowList.clear();
            }
            LogUtils.d(TAG, "on switchgallery");
            getNetAlbums();
        } else {
            converToRow();
            descAlbums();
            mAdapter.prepare();
        }
    }

    @Override
    public boolean isOther() {
        return false;
    }

    @Override
    public void onCreateAlbum() {

    }

    @Override
    public void findView() {
        mBtnCamera = (Button) findViewById(R.id.btn_camera);
        // The camera button lives in a separately inflated layout that onCreateOptionsMenu sets as
        // the action bar's custom view; this activity handles its clicks.
        actionMenuView = LayoutInflater.from(this).inflate(R.layout.menu_bar_local_album, null);
        mCameraBtn = actionMenuView.findViewById(R.id.menu_bar_local_album_camera);
        mCameraBtn.setOnClickListener(this);
        mBtnRefresh = findViewById(R.id.rl_refresh);
        mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.row_list);
        mGridView = mPullToRefreshGridView.getRefreshableView();
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack != null && v.getId() == mBtnBack.getId()) {
            finish();
        } else if (v.getId() == mCameraBtn.getId()) {
            gotoCamera();
        } else if(v.getId() == R.id.menu_bar_local_album_camera) {
            gotoCamera();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the inflated camera bar in place of menu items; returning true makes it appear.
        getSupportActionBar().setCustomView(actionMenuView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bar_local_album_camera) {
            gotoCamera();
        } else if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void finish() {
        // Removes the entry put into ActivityHashMap in onCreate; onDestroy does not remove it.
        ActivityHashMap.getInstance().remove(getClass());
        super.finish();
    }

    private void gotoCamera() {
        final Intent snapIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture takes a fresh path and keeps it in mCaptureName. Camera apps given
        // EXTRA_OUTPUT may return no data Intent, and onActivityResult then falls back to this
        // path.
        mCaptureName = Directories.getExternalPhotoPath();
        snapIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCaptureName)));
        if (SettingUtil.isKeylockEnable()) {
            Intent i = new Intent(this, KeylockUnlockActivity.class);
            startActivity(i);
            // 在相机界面时，是否直接锁定屏幕在返回主程序时不解屏
            KeylockManager.getInstance(this).setKeylockScreenShowed(true);
        }
        startActivityForResult(snapIntent, PICK_FROM_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful capture started by gotoCamera is handled; a cancelled camera leaves
        // the reserved path unused.
        if (requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK) {
            Uri uri = null;
            if (intent != null) {
                uri = intent.getData();
            }
            // Falls back to the EXTRA_OUTPUT path when the camera returns no Intent or no URI.
            if (uri == null) {
                uri = Uri.fromFile(new File(mCaptureName));
            }
            LogUtils.d(TAG, uri.getPath());
            // The media scan broadcast makes the new photo visible to the media store. Its path
            // then goes to SelectAlbumActivity as a one-element array.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            Intent i = new Intent(this, SelectAlbumActivity.class);
            String paths[] = new String[] { uri.getPath() };
            i.putExtra("paths", paths);
            startActivity(i);
        }
    }

    @Override
    public String getTagString() {
        return TAG;
    }

    /**
     * Loads local albums asynchronously and keeps only the final list in mList. Partial results
     * and errors are ignored, so mList keeps its earlier value until loading finishes.
     */
    private void checkBuckets() {
        App.getInstance().getLocalImageManager().getLocalAlbumsData(new LocalImageManager.OnAlbumLoaderListener() {

            @Override
            public void onDataLoadedPart(List<? extends Image> datas) {

            }

            @Override
            public void onDataLoadedFinish(List<? extends Image> datas) {
                mList = (List<AlbumObj>) datas;
            }

            @Override
            public void onDataLoadedError(int resultCode) {
            }

        });
    }

    /**
     * 刷新当前相册
     */
    public void refresh(final boolean isShowToast) {
        // Once clearCloudView has nulled the proxy, a pull only stops the refresh animation.
        if (mDataProxy == null) {
            mPullToRefreshGridView.onRefreshComplete();
            return;
        }
        mDataProxy.getData(new DataProxy.OnDataLoadedListener() {

            @Override
            public void onDataLoaded(List<? extends Image> list, int resultcode, String errormsg) {
                // Unlike getNetAlbums, OFFLINE shows a network toast here, a missing adapter is
                // not created, and error toasts depend on isShowToast.
                if (resultcode <= DataCreator.OFFLINE) {
                    if (resultcode == DataCreator.OFFLINE) {
                        ToastUtils.show(R.string.network_error);
                    }
                    LogUtils.d(TAG, "on refresh");
                    dataHelper.setmNetAlbumList((List<AlbumObj>) list);
                    converToRow();
                    if (mAdapter != null) {
                        mAdapter.prepare();
                    }
                } else {
                    if (!TextUtils.isEmpty(errormsg) && isShowToast) {
                        ToastUtils.show(errormsg);
                    }
                }

                // Reached on both result branches, so the pull indicator is dismissed whatever the
                // outcome.
                mPullToRefreshGridView.onRefreshComplete();
            }

            @Override
            public void getRequestParams(DataCreator dataCreator) {
            }

        }, true);
    }

    @Override
    public void onChange() {
        // CloudAlbumListHelper calls this on list changes. With a valid token, rowList is
        // re-copied only when an adapter exists, because the first load copies the list itself.
        if(!NetworkHolder.token_valid) {
            clearCloudView();
        } else {
            if (mAdapter != null) {
                converToRow();
                mAdapter.notifyDataSetChanged();
            }
        }
        LogUtils.d(TAG, "notifyDataSetChanged");
    }

}
