/*
 * Shows the pictures of one album in a grid and opens face-recognition search for a tapped
 * picture. onCreate reads the mode and the album from the intent, creates a DataProxy, shows a
 * cancellable progress dialog and calls getData. Local albums are read at once from their bucket
 * and shown by descEffect. Remote albums are fetched in pages by getRemotePics, with mStartTime as
 * the paging cursor: the first page asks for 90 pictures and later pages for 30. AutoLoadListener
 * calls execute while scrolling to fetch the next remote page. The activity registers itself in
 * ActivityHashMap on create and removes itself in finish.
 */
package com.baidu.cloud.gallery;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.adapter.PicsOfGalleryAdapter;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.dataproxy.DataCreator;
import com.baidu.cloud.gallery.dataproxy.DataProxy;
import com.baidu.cloud.gallery.dataproxy.PicsDataCreator;
import com.baidu.cloud.gallery.nearshare.NearShareViewManager;
import com.baidu.cloud.gallery.ui.dialog.PicsOperationDialog;
import com.baidu.cloud.gallery.util.DisplayUtil;
import com.baidu.cloud.gallery.util.LocalAlbumsUtil;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.AutoLoadListener;

import java.util.ArrayList;
import java.util.List;

public class SelectPicsOfGalleryActivity extends ImageActivity implements
        View.OnClickListener, AutoLoadListener.AutoLoadCallBack, NearShareViewManager.GetPicInterface {
    public static int FACE_RECO = 0; // 表示从人脸识别来的入口
    public static int FACE_STAR = 1; // 表示明星入口

    private GridView mGridView;
    private DataProxy mDataProxy;
    private ProgressDialog mProgressDialog;
    private Button mBtnCancel;
    /**
     * Replaced with a new list by getData and by each remote load, so callers of getPicList should
     * not keep an old reference.
     */
    public ArrayList<PicInfo> mPicList;
    private Object mOperationDialog;
    private AlbumObj mAlbumObj;
    private PicsOperationDialog.OperationListener mOperationListener;
    private ProgressBar mProgressBar;
    /**
     * Page size for every remote request after the first.
     */
    private final int PAGE_NUM = 30;
    /**
     * Page size for the first remote request, made while mStartTime is empty.
     */
    private final int FIRST_PAGE_NUM = 90;
    /**
     * Paging cursor returned by the server; null or empty before the first page, and null after
     * the last one.
     */
    private String mStartTime = null;
    private boolean mLoadAll = false;
    private int mMode = 0;
    public static final int NEAR_SHARE_ANIMATION_TIME = 250;
    public static final int REQ_SELECT_ALBUM = 1;
    /**
     * Stops scroll callbacks from starting a second remote request while one is still in flight.
     */
    private boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_pic_list_act);
        // The mode is passed on unchanged as target_type to the search screen in the item click
        // handler.
        mMode = getIntent().getIntExtra("target_type", FACE_RECO);
        findView();
        addListener();
        getIntentData();
        mDataProxy = new DataProxy(this, DataProxy.ACTION_GET_PIC_DATA, false, null);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        // Cancelling the loading dialog aborts the pending request and closes the screen.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (mDataProxy != null) {
                    mDataProxy.cancelRequest();
                    finish();
                }

            }
        });
        mProgressDialog.show();
        getData();
        // Registered by class so that other code can reach this instance; finish removes the
        // entry.
        ActivityHashMap.getInstance().put(getClass(), this);

        setActionBarTitle(R.string.face_recognition_gallary_title);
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
    public void finish() {
        ActivityHashMap ah = ActivityHashMap.getInstance();
        ah.remove(this.getClass());
        super.finish();
    }

    @Override
    public void findView() {
        mGridView = (GridView) findViewById(R.id.grid_pics);
        mProgressBar = (ProgressBar) findViewById(R.id.loadMorePb);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.delete:
                mOperationListener.onDel();
                break;
            case R.id.move:
                mOperationListener.onMove();
                break;
            case R.id.share:
                mOperationListener.onShare();
                break;
            case R.id.modify:
                mOperationListener.onUpdatePermission();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getIntentData() {
        mAlbumObj = (AlbumObj) getIntent().getBundleExtra("gallery_bundle")
                .getSerializable("gallery");
        if (mAlbumObj == null) {
            finish();
        }
    }

    public void getData() {
        // Starts from an empty list, so a repeated call does not append to earlier results.
        mPicList = new ArrayList<PicInfo>();
        if (mAlbumObj.isLocal) {
            getLocalPicsData(mAlbumObj.mAlbumLocationUnit.localbucketId);
        } else {
            getRemotePics(mAlbumObj.albumId);
        }
        // Local albums get their adapter here. Remote albums get theirs asynchronously in the load
        // callback.
        if (mAlbumObj.isLocal) {
            descEffect();
        }

    }

    private void getLocalPicsData(String bucketId) {
        // An empty bucket id leaves mPicList empty, and descEffect then sets no adapter.
        if (!TextUtils.isEmpty(bucketId)) {
            ArrayList<PicInfo> list = LocalAlbumsUtil.getPicsFromBucketId(this,
                    bucketId, mAlbumObj.mAlbumLocationUnit.localpath);
            mPicList.addAll(list);
        }
    }

    /**
     * Reuses this screen's DataProxy with the caller's listener, so a picture-detail screen can
     * pull further pages; that listener can read getStartTime and getAlbumId to build its request.
     */
    public void getNextPicsFromPicDetail(DataProxy.OnDataLoadedListener l) {
        if (mAlbumObj != null) {
            mDataProxy.getData(l, false);
        }
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
        // A null cursor means the server has no more pages. A non-null value never clears mLoadAll
        // again.
        if (mStartTime == null) {
            mLoadAll = true;
        }
    }

    public String getStartTime() {
        return mStartTime;
    }

    public boolean isLoadAll() {
        return mLoadAll;
    }

    public String getAlbumId() {
        return mAlbumObj.albumId;
    }

    private void getRemotePics(final String albumId) {
        // A request made while isLoading is true is dropped, not queued.
        if (!isLoading) { 
            isLoading = true;
            mDataProxy.getData(new DataProxy.OnDataLoadedListener() {

                @Override
                @SuppressWarnings("unchecked")
                public void onDataLoaded(List<? extends Image> list, int resultcode,
                        String errormsg) {
                    isLoading = false;
                    // Result codes up to DataCreator.OFFLINE are treated as delivered data, and on
                    // that path the errormsg argument carries the next cursor rather than an error
                    // text.
                    if (resultcode <= DataCreator.OFFLINE) {
                        // a null start time from the server means there are no more pages
                        mStartTime = errormsg;
                        if (list != null) {
                            mPicList = (ArrayList<PicInfo>) list;
                            if (mAdapter == null) {
                                mAdapter = new PicsOfGalleryAdapter(mPicList, SelectPicsOfGalleryActivity.this,
                                        mGridView);
                                mGridView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        if (errormsg == null) {
                            mLoadAll = true;
                        }
                    } else if (resultcode == DataCreator.NET_ERROR || resultcode == DataCreator.OFF_LINE_ERROR) {
                        if (!TextUtils.isEmpty(errormsg)) {
                            ToastUtils.show(errormsg);
                        }
                    }
                    // Cleanup runs on every outcome, so a failed page still hides the spinner and
                    // dismisses the first-load dialog.
                    mProgressBar.setVisibility(View.GONE);
                    mGridView.scrollTo(0, 0);
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                }

                @Override
                public void getRequestParams(DataCreator d) {
                    PicsDataCreator pc = (PicsDataCreator) d;
                    pc.albumId = albumId;
                    pc.startTime = mStartTime;
                    // Example: on the first call mStartTime is null, so 90 pictures are requested.
                    // Once the server returns a cursor, each later call requests 30.
                    pc.count = TextUtils.isEmpty(mStartTime) ? FIRST_PAGE_NUM
                            : PAGE_NUM;
                }
            }, false);
        }
    }

    public void descEffect() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // An empty list leaves the grid without an adapter instead of showing an empty one.
        if (mPicList.size() != 0) {
            mAdapter = new PicsOfGalleryAdapter(mPicList, this, mGridView);
            mGridView.setAdapter(mAdapter);
        }
    }

    @Override
    public void addListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos,
                    long id) {
                Intent newIntent = new Intent(SelectPicsOfGalleryActivity.this,
                        FaceRecognitionSearchingActivity.class);
                PicInfo p = mPicList.get(pos);
                // Local pictures are also passed as a file URI built from their path; remote ones
                // travel only inside the serialized PicInfo.
                newIntent.putExtra("face_searching_type", p.isLocal ? FaceRecognitionSearchingActivity.FROM_LOCAL : FaceRecognitionSearchingActivity.FROM_NET_GALLERY);
                if (p.isLocal) {
                    newIntent.setData(Uri.parse("file://" + p.localPath));
                }
                newIntent.putExtra("target_type", mMode);

                Bundle b = new Bundle();
                b.putSerializable("pic", p);
                newIntent.putExtra("picinfo", b);
                startActivity(newIntent);
            }
        });
        // The scroll listener drives paging through execute().
        mGridView.setOnScrollListener(new AutoLoadListener(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_operation) {
            if (mAdapter != null) {
                // For an empty local album this only shows a toast; it takes no other action.
                if (mAlbumObj.isLocal && mPicList.size() == 0) {
                    ToastUtils.show(R.string.nothing_to_delete_in_album);
                }
            }

        } else if (v.getId() == R.id.btn_cancel) {
            procCancel();
        }
    }

    private void procCancel() {
        clearSelectList();
    }

    /**
     * Builds a new list on each call, keeping mPicList's order.
     */
    public ArrayList<PicInfo> getSelectedPics() {
        ArrayList<PicInfo> pics = new ArrayList<PicInfo>();
        if (this.mPicList.size() > 0) {
            for (PicInfo pic : mPicList) {
                if (pic.isSelected) {
                    pics.add(pic);
                }
            }
        }
        return pics;
    }

    public void clearSelectList() {
        if (this.mPicList.size() > 0) {
            for (PicInfo pic : this.mPicList) {
                pic.isSelected = false;
            }
        }
    }

    public ArrayList<PicInfo> getPicList() {
        return mPicList;
    }

    @Override
    public void execute() {
        // Paging applies only to remote albums that still have pages. The grid is nudged by 50dp,
        // and a request starts only when a cursor exists, so scrolling before the first page
        // arrives sends no duplicate first request.
        if (!mAlbumObj.isLocal) {
            if (!mLoadAll) {
                mGridView.scrollBy(0, DisplayUtil.dip2px(this, 50.0F));
                if (!TextUtils.isEmpty(mStartTime)) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    getRemotePics(mAlbumObj.albumId);
                }
            }
        }

    }

    @Override
    public ArrayList<String> getPics() {
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<PicInfo> picList = getSelectedPics();
        for (PicInfo picInfo : picList) {
            ids.add(picInfo.sid);
        }

        return ids;
    }

    /**
     * Adds value to the album's public_num, so a negative value lowers the count; nothing happens
     * if no album was loaded.
     */
    public void addPublicNumValue(int value) {
        if (mAlbumObj != null) {
            mAlbumObj.public_num += value;
        }
    }

}
