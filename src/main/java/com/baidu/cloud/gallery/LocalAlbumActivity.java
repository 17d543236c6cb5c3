/*
 * Lists local photo albums in a grid and routes the user from a chosen album to a picture picker,
 * or from the camera to album selection. initChannelData reads the entry mode from the launching
 * intent. Mode 3 opens LocalPicsForPublishActivity with the group id and a serialized album, mode
 * 2 passes a default album id to LocalPicsActivity, and any other mode opens LocalPicsActivity
 * with only the bucket id. The camera writes its photo to the file named in mCaptureName, which
 * survives recreation through the saved state. The activity registers itself in ActivityHashMap on
 * create and removes itself in finish.
 */
package com.baidu.cloud.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.adapter.GalleryRowAdapter;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.LocalImageManager;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.keylock.KeylockManager;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;

import java.io.File;
import java.util.List;

public class LocalAlbumActivity extends ImageActivity implements
        View.OnClickListener, GalleryRowAdapter.GalleryActionListener {
    private final static String TAG = "LocalAlbumActivity";
    private GridView        mGridView;
    private Button          mBtnBack;
    private Button          mBtnCamera;
    private List<AlbumObj>  mList;
    /**
     * Target file path of the pending camera capture; read back in onActivityResult when the
     * camera returns no data URI.
     */
    private String          mCaptureName;
    private View            actionMenuView;  // 顶部ActionBar的自定义View

    private View            mCameraBtn;

    // 从不同的入口进入选取图片
    private int mEnterMode = 0;
    private String mGroupId;
    private AlbumObj mAlbumObj;
    private String mDefaultAlbumId;

    /**
     * Request code matched in onActivityResult to recognise the camera result.
     */
    private static final int PICK_FROM_CAMERA = 1000;
    private final int MENU_ITEM_CAMERA = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the path matters because the activity can be recreated while the camera app is
        // in front, and the result then arrives at a fresh instance.
        if (savedInstanceState != null) {
            mCaptureName = savedInstanceState.getString("capture_name");
        }
        setContentView(R.layout.local_albums);
        findView();
        addListener();
        checkBuckets();
        // The adapter is given whatever mList holds when checkBuckets returns; only
        // onDataLoadedFinish assigns it.
        mAdapter = new GalleryRowAdapter(this, mList, LocalAlbumActivity.this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Position 0 is reported to statistics with one label and every other position
                // with another, under the same event.
                if(position == 0){
                    StatisticUtil.onEvent(LocalAlbumActivity.this.getApplicationContext(), "上传失败", "系统相册");
                }else{
                    StatisticUtil.onEvent(LocalAlbumActivity.this.getApplicationContext(), "上传失败", "其他相册");
                }
                // mEnterMode is read at click time, after initChannelData has set it later in
                // onCreate.
                if (mEnterMode == 3) {
                    AlbumObj ao = mList.get(position);
                    String bucketId = ao.mAlbumLocationUnit.localbucketId;
                    Intent intent = new Intent(LocalAlbumActivity.this, LocalPicsForPublishActivity.class);
                    intent.putExtra("extra_type", LocalPicsForPublishActivity.FROM_GROUP_ALBUM_PUBLISH);
                    intent.putExtra("group_id", mGroupId);
                    Bundle b = new Bundle();
                    b.putSerializable("gallery", mAlbumObj);
                    intent.putExtra("gallery_bundle", b);
                    intent.putExtra("bucket_id", bucketId);
                    LogUtils.v(TAG, "bucketid "+bucketId);
                    LocalAlbumActivity.this.startActivity(intent);
                } else {
                    AlbumObj ao = mList.get(position);
                    String bucketId = ao.mAlbumLocationUnit.localbucketId;

                    Intent intent = new Intent(LocalAlbumActivity.this, LocalPicsActivity.class);
                    intent.putExtra("bucket_id", bucketId);
                    // Only mode 2 forwards a default album id to the picker.
                    if (mEnterMode == 2) {
                        intent.putExtra("default_album_id", mDefaultAlbumId);
                    }
                    LocalAlbumActivity.this.startActivity(intent);
                }
            }
        });

        // Registered so other screens can look this instance up; finish removes the entry.
        ActivityHashMap.getInstance().put(this.getClass(), this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(R.string.select_album);

        // Must run before the mode check below, since mEnterMode is still 0 until here.
        initChannelData();

        // The camera action view is installed in the action bar for every mode except 3, so mode 3
        // shows no action-bar camera button.
        if (mEnterMode != 3) {
            ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.RIGHT;
            getSupportActionBar().setCustomView(actionMenuView, param);
        }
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capture_name", mCaptureName);
    }

    public void findView() {
        mGridView = (GridView) findViewById(R.id.loacl_album_list);
        mBtnBack = (Button) findViewById(R.id.back_btn);
        mBtnCamera = (Button) findViewById(R.id.btn_camera);

        // Inflated without a parent because it is later attached to the action bar, not to this
        // layout.
        actionMenuView = LayoutInflater.from(this).inflate(R.layout.menu_bar_local_album, null);
        mCameraBtn = actionMenuView.findViewById(R.id.menu_bar_local_album_camera);
        mCameraBtn.setOnClickListener(this);
    }

    public void addListener() {
        mBtnBack.setOnClickListener(this);
        mBtnCamera.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mBtnBack.getId()) {
            finish();
        } else if (v.getId() == mBtnCamera.getId()) {
            gotoCamera();
        } else if (v.getId() == R.id.menu_bar_local_album_camera){
            gotoCamera();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        return true;
    }

    /**
     * Every item is reported as handled, including ones that match neither branch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.menu_bar_local_album_camera){
            gotoCamera();
        } else if (itemId == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void finish() {
        // Removed before the base finish, so lookups through the shared map stop finding this
        // instance once it starts finishing.
        ActivityHashMap.getInstance().remove(this.getClass());
        super.finish();
    }

    private void gotoCamera() {
        Intent snapIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        // A new target path is generated on each capture and remembered so the result handler can
        // fall back to it.
        mCaptureName = Directories.getExternalPhotoPath();

        snapIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(mCaptureName)));

        // With the key lock enabled, the unlock screen is started and marked as shown before the
        // camera is launched.
        if (SettingUtil.isKeylockEnable()) {
            Intent i = new Intent(this, KeylockUnlockActivity.class);
            startActivity(i);
            KeylockManager.getInstance(this).setKeylockScreenShowed(true);
        }
        startActivityForResult(snapIntent, PICK_FROM_CAMERA);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed captures, and results for other request codes, are ignored.
        if(requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK){
            Uri uri = null;
            if (intent != null)
                uri = intent.getData();
            // When the result carries no data URI, the file requested through EXTRA_OUTPUT is used
            // instead.
            if (uri == null)
                uri = Uri.fromFile(new File(mCaptureName));

            LogUtils.d(TAG, uri.getPath());

            // Asks the media scanner to index the new file so it appears among the device's
            // images.
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            Intent i= new Intent(LocalAlbumActivity.this, SelectAlbumActivity.class);
            // The captured photo is passed on as a one-element path array.
            String[] paths = new String[]{ uri.getPath() };
            i.putExtra("paths", paths);
            startActivity(i);
        }
    }

    private void checkBuckets() {
        App app = App.getInstance();
        LocalImageManager localImageManager = app.getLocalImageManager();

        // The listener only stores the final list; partial results and errors are ignored, leaving
        // mList unchanged.
        localImageManager.getLocalAlbumsData(new LocalImageManager.OnAlbumLoaderListener() {

            @Override
            public void onDataLoadedPart(List<? extends Image> data) {
            }

            @Override
            public void onDataLoadedFinish(List<? extends Image> data) {
                mList = (List<AlbumObj>) data;
            }

            @Override
            public void onDataLoadedError(int code) {
            }
        });
    }

    @Override
    public void onCreateAlbum() {
    }

    @Override
    public boolean isOther() {
        return false;
    }

    /**
     * 初始化页面基础数据
     */
    private void initChannelData() {
        // A missing extra_type defaults to 0, which takes the plain LocalPicsActivity path.
        mEnterMode = getIntent().getIntExtra("extra_type", 0);
        mGroupId = getIntent().getStringExtra("group_id");
        if (mEnterMode == 3) {
            // Mode 3 expects the launching intent to carry a bundle under gallery_bundle that
            // holds the album under gallery.
            mAlbumObj = (AlbumObj) getIntent().getBundleExtra("gallery_bundle").getSerializable("gallery");
        }
        // 设置默认的专辑id
        if (mEnterMode == 2) {
            mDefaultAlbumId = getIntent().getStringExtra("default_album_id");
        }
    }
}
