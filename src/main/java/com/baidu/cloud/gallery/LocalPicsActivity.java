/*
 * Lets the user pick local images and upload them to a chosen cloud album. onCreate reads the
 * intent extras, restores the saved public/private flag and target album, shows a scanning dialog
 * and starts asyncScan. The scan thread fills mList from a MediaStore query on one bucket, or from
 * LocalImageManager's common list, marking each image found in DBHelper's records as already in
 * the cloud. prepareAdapter then runs on the main thread: it picks the starting tab, filters mList
 * into mShowList and binds the grid. The three tabs share mList and switch through
 * procSelectButton. upload sends the selected paths to UploadManager on a worker thread and opens
 * the upload manager screen.
 */
package com.baidu.cloud.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.adapter.LocalPicsAdapter;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.LocalImageManager;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.ImageInfo;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.database.DBHelper;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.baidu.cloud.gallery.dataproxy.DataCreator;
import com.baidu.cloud.gallery.dataproxy.DataProxy;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.ui.dialog.PicsOfGallerySelectDialog;
import com.baidu.cloud.gallery.upload.UploadManager;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.CheckSwitch;
import com.baidu.cloud.gallery.widget.SelectButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * @file LocalPicsActivity.java
 * @desc 本地图片扫描
 */
@SuppressLint("NewApi")
public class LocalPicsActivity extends ImageActivity implements View.OnClickListener {

	private final String TAG = "LocolPicsActivity";

	private SelectButton mAlreadyUpload;
	private SelectButton mUnUpload;
	private SelectButton mAllUpload;

	private GridView mGridView;
	private String mBucketId;
	private String mCloudAlbumId = "";
	/**
	 * Every scanned image. getPics builds it on a worker thread; the tabs, selection dialogs and
	 * upload all read it.
	 */
	private List<ImageInfo> mList;
	/**
	 * Images of the current tab. prepareShowList clears and refills this same list in place, and
	 * callers then notify the adapter that was built on it.
	 */
	private List<ImageInfo> mShowList = new ArrayList<ImageInfo>();
	/**
	 * Tab index 0 is all, 1 is not uploaded, 2 is uploaded. The index is what UserInfo persists;
	 * this map turns it back into a button id.
	 */
	private HashMap<Integer, Integer> mTabIndexMapButtonId;
	private HashMap<Integer, Integer> mButtonIdMapTabIndex;
	/**
	 * Keyed by button id, not tab index: the first visible grid position to restore when that tab
	 * is selected again.
	 */
	private HashMap<Integer, Integer> mMapLastScrolledPicIndex;
	private ProgressDialog mProgressDialog;
	private Handler mHandler = new Handler();
	private Button mBtnSelectAlbum;
	protected boolean mIsPublic = false;
	private View mSelectAlbum;
	private AlertDialog mAlertDialog;
	
	private View mActionBarUpload;
	private View mActionBarSelect;
	private View mActionBarView;
	/**
	 * Volatile because the scanning dialog's cancel handler sets it on the main thread while the
	 * scan loop in getPics reads it on its own thread.
	 */
	private volatile boolean isCancle;
	/**
	 * 进入时浏览图片的index，用于在“全部”标签下定位到该图片
	 */
	private int mCurBrowsedPicIndex;
	/**
	 * 用来记录标签切换时 画面滚动到的图片序号，在标签被切换后，当上一个标签再次被选中的时候，autoSroll到这个index
	 */
	private int mCurBrowsedPicIndexTabChanged;
	/**
	 * 切换标签后需要滚动到的图片序号
	 */
	private Integer lastPicIndex;
	/**
	 * 是否默认全选未上传的图片
	 * 
	 */
	private boolean selectAll;
	/**
	 * Target album for the upload; upload refuses to start while this is null.
	 */
	private AlbumObj selectedOne = null;
	
	private final int MENU_SELECT_ALL = 101;
	private final int MENU_SELECT_CANCEL = 102;
	//相册权限设置
	private CheckSwitch mBtnPermissionCheck;
	
	/**
	 * Static, so the "already in cloud" toast appears at most once per process, not once per
	 * screen.
	 */
	public static  boolean sIsShowedToast = false;
	/**
	 * 从本地相册进入本Activity
	 */
	public static final int FROM_LOCAL_GALLERY = 0;
	/**
	 * 从普通列表进入本Activity
	 */
	public static final int FROM_COMMON_LIST = 1;
	/**
	 * 从云相册进入本Activity
	 */
	public static final int FROM_CLOUD_GALLERY = 2;
	/**
	 * Only FROM_LOCAL_GALLERY takes the MediaStore path in getPics; any other value loads the
	 * common picture list instead.
	 */
	private int mEnterMode = FROM_LOCAL_GALLERY;
	/**
	 * 进入该Activiy的类型
	 */
	public static final String EXTRA_TYPE = "extra_type";
	/**
	 * 浏览图片（uri/path）位置
	 */
	public static final String PIC_INDEX = "pic_index";
	/**
	 * 是否全选
	 */
	public static final String SELECT_ALL = "select_all";
	
	
	private View mGuideLayout;
	private boolean mGuided;
	
	/**
	 * 当前选中的tab的index
	 */
	private int mCurTabIndex;
	private TextView mEmptyPicsTextview;
	
	private PicsOfGallerySelectDialog mLocalPicSelectDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_pics);
		
		setActionBarTitle(R.string.choose_photos_to_upload);
		
		init();
		findView();
		addListener();
		mEnterMode = getIntent().getIntExtra(EXTRA_TYPE, FROM_LOCAL_GALLERY);
		
		selectAll = getIntent().getBooleanExtra(SELECT_ALL, false);
		// The bucket id is read only in local gallery mode, where it becomes the MediaStore query
		// argument.
		if(mEnterMode == FROM_LOCAL_GALLERY)
		{
			mBucketId = getIntent().getStringExtra("bucket_id");
		}
		
		// May be null when the extra is absent; getDefaultAlbum tests it with TextUtils.isEmpty,
		// which accepts null.
		mCloudAlbumId = getIntent().getStringExtra("default_album_id");
		
		// Both must run before attachGuide copies the album button text and before the switch is
		// set from mIsPublic further down.
		setDefaultAccess();
		setDefaultSelectAlbum();
		
		
		procActionBarCustomerView();
		
		//默认选中未上传标签
		mUnUpload.setSelectState(true);
		mAlreadyUpload.setSelectState(false);
		mAllUpload.setSelectState(false);
		
		mAlertDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.scanning)).create();
		// Cancelling the scanning dialog makes the scan loop stop after its current row and closes
		// the screen.
		mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				isCancle = true;
				finish();
			}
		});
		mAlertDialog.show();
		// The dialog stays up until prepareAdapter dismisses it on the main thread.
		asyncScan();

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// Positions index mShowList, the list behind the grid, not the full mList.
				ImageInfo info = mShowList.get(position);
				info.isSelected = !info.isSelected;
				
				// The hint fires only when an already-uploaded image becomes selected, and only
				// once because of the static flag.
				if (info.isSelected && info.isInCloud && !sIsShowedToast) {
					//弹出toast提示
					sIsShowedToast = true;
					ToastUtils.show(R.string.pic_in_cloud);
				}
				
				if (mAdapter != null) {
					LogUtils.d("LocolPicsActivity", "isSelected:" + info.isSelected);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		
		ActivityHashMap.getInstance().put(getClass(), this);
		
		initSelectDialog();
		attachGuide();
		
		// Shows the stored permission that setDefaultAccess loaded.
		mBtnPermissionCheck.setChecked(mIsPublic);
		
	}

	private void init() {
		mTabIndexMapButtonId = new HashMap<>();
		mButtonIdMapTabIndex = new HashMap<>();
		mMapLastScrolledPicIndex = new HashMap<>();
		// Index 0, 1, 2 map to all, not uploaded, uploaded; the reverse map is built right after
		// so either key can be looked up.
		mTabIndexMapButtonId.put(0, R.id.btn_all);
		mTabIndexMapButtonId.put(1, R.id.btn_un_upload);
		mTabIndexMapButtonId.put(2, R.id.btn_already_upload);
		
		mButtonIdMapTabIndex.put(R.id.btn_all, 0);
		mButtonIdMapTabIndex.put(R.id.btn_un_upload, 1);
		mButtonIdMapTabIndex.put(R.id.btn_already_upload, 2);
		
		//初始化记录各个标签 滚动的序号 
		mMapLastScrolledPicIndex.put(R.id.btn_all, 0);
		mMapLastScrolledPicIndex.put(R.id.btn_un_upload, 0);
		mMapLastScrolledPicIndex.put(R.id.btn_already_upload, 0);
		// Same key as PIC_INDEX; a nonzero value is consumed once by prepareAdapter.
		mCurBrowsedPicIndex = getIntent().getIntExtra("pic_index", 0);
	}

	private void showBackupDialog() {
		boolean isBackup = getSharedPreferences("backup_info", MODE_PRIVATE).getBoolean("auto_backup", false);
		if (!isBackup) {
			int clickTimes = UserInfo.getUploadClickTimes(this);
			if (clickTimes == 2) {
			}
		}
	}

	@Override
	public void findView() {
		mGridView = (GridView) findViewById(R.id.local_pics_grid);
		mUnUpload = (SelectButton) findViewById(R.id.btn_un_upload);
		mAlreadyUpload = (SelectButton) findViewById(R.id.btn_already_upload);
		mAllUpload = (SelectButton) findViewById(R.id.btn_all);
		mSelectAlbum = findViewById(R.id.rl_select_cloud_album);
		mBtnSelectAlbum = (Button) findViewById(R.id.btn_select_cloud_album);
		
		mEmptyPicsTextview = (TextView) findViewById(R.id.empty_pics_textview);
		
		// Inflated without a parent; onCreateOptionsMenu installs it as the action bar's custom
		// view.
		mActionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_local_pics ,null);
		mActionBarUpload = mActionBarView.findViewById(R.id.menu_bar_btn_upload);
		mActionBarSelect = mActionBarView.findViewById(R.id.menu_bar_btn_select);
		
		mBtnPermissionCheck = (CheckSwitch) findViewById(R.id.btn_permission_check);

	}
	
	@Override
	public void addListener() {
		mUnUpload.setOnClickListener(this);
		mAlreadyUpload.setOnClickListener(this);
		mAllUpload.setOnClickListener(this);
		mSelectAlbum.setOnClickListener(this);
		mBtnSelectAlbum.setOnClickListener(this);
		mActionBarUpload.setOnClickListener(this);
		mActionBarSelect.setOnClickListener(this);
		
		mBtnPermissionCheck.setOnCheckChangedListener(new CheckSwitch.OnCheckChangedListener() {
			
			@Override
			public void onCheckChanged(boolean checked, boolean changedByUser) {
				// Only user-made changes are written. The stored 1 or 0 is what setDefaultAccess
				// reads on the next entry.
				if (changedByUser) {
					mIsPublic = checked;
					int flag = checked ? 1 : 0;
					PreferenceManager.getDefaultSharedPreferences(LocalPicsActivity.this).edit()
							.putInt("default_permission", flag).commit();
					StatisticUtil.onEvent(LocalPicsActivity.this, "修改权限", "批量上传修改权限");
				}
			}
		});
		
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Tracked on every scroll so procSelectButton can save where the tab being left
				// was.
				mCurBrowsedPicIndexTabChanged = firstVisibleItem;
			}
		});
	}
	/**
	 * 选择切换的标签，选中的标签更新状态和 当前被标签建索引的图片画面 会自动滚动到 最后所标记的（记录）序号 
	 * @param id 被选中的标签的id
	 */
	private void procSelectButton(int id){
		// Statistics are logged even when the clicked tab is already selected and nothing else
		// happens.
		switch (id) {
		case R.id.btn_all:
			StatisticUtil.onEvent(this, "上传", "全部tab");
			break;
		case R.id.btn_un_upload:
			StatisticUtil.onEvent(this, "上传", "未上传");
			break;
		case R.id.btn_already_upload:
			StatisticUtil.onEvent(this, "上传", "已上传");
			break;
		default:
			break;
		}
		
		// Re-clicking the current tab returns here without rebuilding the list or resetting
		// selections.
		if ((mUnUpload.getId() == id && mUnUpload.isSelected) || 
				(mAlreadyUpload.getId() == id && mAlreadyUpload.isSelected) ||
				(mAllUpload.getId() == id && mAllUpload.isSelected)) {
			return;
		}
		// Saves the departing tab's position. Example: scrolled to item 40 on "not uploaded", then
		// "all" is clicked; the map stores 40 under btn_un_upload, and returning to that tab
		// scrolls back to 40.
		if (mUnUpload.isSelected) {
			mMapLastScrolledPicIndex.put(R.id.btn_un_upload, mCurBrowsedPicIndexTabChanged);
		}else if(mAllUpload.isSelected){
			mMapLastScrolledPicIndex.put(R.id.btn_all, mCurBrowsedPicIndexTabChanged);
		}else if(mAlreadyUpload.isSelected){
			mMapLastScrolledPicIndex.put(R.id.btn_already_upload, mCurBrowsedPicIndexTabChanged);
		}
		
		// All three are cleared first so exactly one tab ends up selected.
		mUnUpload.setSelectState(false);
		mAlreadyUpload.setSelectState(false);
		mAllUpload.setSelectState(false);
		
		switch (id) {
		case R.id.btn_all:
			mAllUpload.setSelectState(true);
			break;
		case R.id.btn_un_upload:
			mUnUpload.setSelectState(true);
			break;
		case R.id.btn_already_upload:
			mAlreadyUpload.setSelectState(true);
			break;
		default:
			break;
		}
		
		procSelectResult(id);
	}

	/**
	 * 标签选择时，维护 界面提示  以及 adapter的显示和 显示翔实内容更新
	 * @param id
	 */
	private void procSelectResult(int id) {
		// Before the scan has produced any images, tab clicks only change the button states.
		if (mList == null || mList.size() == 0) {
			return;
		}
		prepareShowList(id);
		mAdapter.notifyDataSetChanged();
		//没有记录的index 那么就赋值0
		lastPicIndex = mMapLastScrolledPicIndex.get(id);
		if (null==lastPicIndex) {
			lastPicIndex = 0;
		}
		
		//通过post在GridView更新后定位到记录的位置
		mGridView.post(new Runnable() {
			
			@Override
			public void run() {
				mGridView.setSelection(lastPicIndex);
				mGridView.requestFocus();
			}
		});
		
		if (mShowList != null && mShowList.size() == 0) {
			effectEmptyPics(id);
		}else {
			mEmptyPicsTextview.setVisibility(View.GONE);
		}
		// selectAll applies only to the first build; once it is cleared, later visits to the "not
		// uploaded" tab show those images unselected.
		selectAll = false;
		
	}

	/**
	 * 根据标签，准备显示内容
	 * @param id
	 */
	private void prepareShowList(int id) {
		// An unknown id falls back to tab index 0; finish persists mCurTabIndex.
		Integer value = mButtonIdMapTabIndex.get(id);
		if (null == value) {
			mCurTabIndex = 0;
		}else{
			mCurTabIndex = value;
		}
		//清理之前显示内容的选中状态
		if (mShowList != null) {
			for (int i = 0; i < mShowList.size(); i++) {
				Image image = mShowList.get(i);
				image.isSelected = false;
			}
			mShowList.clear();
		}else {
			mShowList = new ArrayList<ImageInfo>();
		}
		switch (id) {
		case R.id.btn_all:
			// Every loop that walks mList in this group holds the mList monitor.
			synchronized (mList) {
				for (ImageInfo info : mList) {
					mShowList.add(info);
				}
			}
			break;
		case R.id.btn_un_upload:
			synchronized (mList) {
				for (ImageInfo info : mList) {
					if (!info.isInCloud) {
						// Not-yet-uploaded images take the selectAll flag, which is true only
						// until the first tab switch.
						info.isSelected = selectAll;
						mShowList.add(info);
					}
				}
			}
			break;
		case R.id.btn_already_upload:
			synchronized (mList) {
				for (ImageInfo info : mList) {
					if (info.isInCloud) {
						mShowList.add(info);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears selection across all of mList, not just the visible tab.
	 */
	private void clearAllSelectedPhoto() {
		synchronized (mList) {
			for (ImageInfo info : mList) {
				info.isSelected = false;
			}
		}
	}

	private void initSelectDialog() {
		// The popup's select-all and select-none actions change only the images of the current
		// tab, in mShowList.
		mLocalPicSelectDialog = new PicsOfGallerySelectDialog(LocalPicsActivity.this, new PicsOfGallerySelectDialog.PicSelectDialogListener() {
			
			@Override
			public void onSelectCancel() {
				StatisticUtil.onEvent(LocalPicsActivity.this, "上传", "全不选");
				// A null mList means the scan thread has not started filling it.
				if (mList == null){
					return;
				}
				for (ImageInfo info : mShowList) {
					info.isSelected = false;
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onSelectAll() {
				StatisticUtil.onEvent(LocalPicsActivity.this, "上传", "全选");
				if (mList == null){
					return;
				}
				for (ImageInfo info : mShowList) {
					info.isSelected = true;
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// While the popup reports a touch outside it, the click is consumed and goes no further.
		if (mLocalPicSelectDialog.isTouchOutside()) {
			return;
		}
		if (v.getId() == R.id.guide_layout) {
			removeGuide();
		} else if (v.getId() == R.id.btn_select_cloud_album) {
			gotoSelectAlbum();
		} else if (v.getId() == R.id.btn_un_upload || v.getId() == R.id.btn_already_upload
				|| v.getId() == R.id.btn_all) {
			procSelectButton(v.getId());

		}else if(v.getId() == R.id.menu_bar_btn_select){
			// Vertical offset from the select button's bottom to the action bar's bottom. Example:
			// bar height 96 and button bottom 80 give yoff 16, passed with the button as anchor.
			int targetH = mActionBarSelect.getBottom();
			int totalh = getSupportActionBar().getHeight();
			int yoff = totalh - targetH;
			mLocalPicSelectDialog.show(mActionBarSelect, 0, yoff);
		}else if(v.getId() == R.id.menu_bar_btn_upload){
			upload();
		}

	}

	private void getPics() {
		// Runs on the scan thread; mList is replaced before any tab code can read it.
		mList = new ArrayList<ImageInfo>();
		if(mEnterMode == FROM_LOCAL_GALLERY)
		{
			// With 0, the "size > ?" clause drops only zero-byte entries.
			int minSize=0;//如果要限制查询大于多少字节的图片此处需要改，单位是字节byte

			// Column 1 (DATA) becomes the file path; column 2 (DATE_TAKEN) is only logged.
			final String[] columns = { Images.Media.BUCKET_ID, Images.Media.DATA, Images.Media.DATE_TAKEN, Images.Media.SIZE };

			final String where = Images.Media.BUCKET_ID + " =?  AND " + Images.Media.SIZE + " >? ";

			// Oldest first, so the last grid position holds the newest image.
			final String orderBy = Images.Media.DATE_TAKEN + " ASC";

			Cursor c = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
					where, new String[] { mBucketId, "" + minSize }, orderBy);

			// The user id plus each path is the key DBHelper checks to decide isInCloud.
			final String uid = UserInfo.getUserSid(getApplicationContext());
			LogUtils.d("LocolPicsActivity", "uid:" + uid);

			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					ImageInfo info = new ImageInfo();

					info.bucketId = mBucketId;
					info.filePath = c.getString(1);
					info.isInCloud = DBHelper.getInstance(getApplicationContext()).isLocalExisted(uid, info.filePath);
					info.isSelected = selectAll;
					LogUtils.d("LocolPicsActivity", "" + c.getLong(2));
					mList.add(info);

				} while (c.moveToNext() && !isCancle);
			}
			c.close();
			// Called even after a cancel, so the adapter is still set up on the main thread.
			prepareAdapter();
		}else{
			LocalImageManager localImageManager = App.getInstance().getLocalImageManager();
			// The common-list load reports through a callback, so conversion and adapter setup hop
			// to the UI thread.
			localImageManager.loadCommonPicList(new LocalImageManager.OnLoadPicsListener() {
				
				@Override
				public void onPicsLoaderFinish(final List<PicInfo> picList) {
					runOnUiThread(new Runnable() {
						public void run() {
							// An empty result ends the screen with a message instead of showing an
							// empty grid.
							if(picList != null && picList.size() == 0)
							{
								ToastUtils.show(R.string.can_not_upload_local_pic_empty_error);
								finish();
								return;
							}
							ConvertCommonList((ArrayList<PicInfo>) picList);
							prepareAdapter();
						}
					});
				}
			});
		}
	}
	
	/**
	 * Copies each PicInfo into an ImageInfo and then empties the input list. Unlike the MediaStore
	 * path, it leaves isSelected untouched, so selectAll reaches these images only through
	 * prepareShowList.
	 */
	private void ConvertCommonList(ArrayList<PicInfo> list)
	{
		int count = list.size();
		if(count == 0)
			return;
		
		LogUtils.d("CPF", "ConvertCommonList-->"+count);
		
		for(int i = 0; i < count; i++)
		{
			PicInfo pic = list.get(i);
			ImageInfo info = new ImageInfo();
			info.bucketId = pic.bucketId;
			info.filePath = pic.localPath;
			// Here the cloud check uses NetworkHolder.user_sid rather than UserInfo's id.
			info.isInCloud = DBHelper.getInstance(getApplicationContext()).isLocalExisted(NetworkHolder.user_sid, info.filePath);
			mList.add(info);
		}
		list.clear();
	}

	public void asyncScan() {
		// Keeps the MediaStore query and the per-image database lookups off the main thread.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				getPics();
			}
		});
		t.start();
	}

	private void prepareAdapter() {
		// mHandler was created on the main thread, so the tabs, grid and dialogs are touched
		// there.
		mHandler.post(new Runnable() {
			public void run() {
				LogUtils.d("CPF", "mShowList-->"+mShowList.size());
				// The tab index finish saved last time; an index with no mapping falls back to
				// "all".
				int tab_index = UserInfo.getUploadTabIndex(getApplicationContext());
				Integer tab_button_id = mTabIndexMapButtonId.get(tab_index);
				if (null == tab_button_id) {
					tab_button_id = R.id.btn_all;
				}
				//全选模式下默认进入 未上传 那一页
				if (selectAll) {
					tab_button_id = R.id.btn_un_upload;
				}
				//重置状态
				mUnUpload.setSelectState(false);
				mAlreadyUpload.setSelectState(false);
				mAllUpload.setSelectState(false);
				//默认标页选中状态
				if (tab_button_id == R.id.btn_all) {
					mAllUpload.setSelectState(true);
				}else if (tab_button_id == R.id.btn_un_upload) {
					mUnUpload.setSelectState(true);
				}else if (tab_button_id == R.id.btn_already_upload) {
					mAlreadyUpload.setSelectState(true);
				}
				prepareShowList(tab_button_id);
				// A fresh adapter is bound over mShowList for each scan.
				mAdapter = new LocalPicsAdapter(LocalPicsActivity.this, mShowList);
				mGridView.setAdapter(mAdapter);
				// 选中标签为 全部 那么可以定位到发生跳转的时候浏览的那个图片的序列号位置
				if (mCurBrowsedPicIndex < mShowList.size() && tab_button_id == R.id.btn_all) {
					if (0 != mCurBrowsedPicIndex) {
						mGridView.setSelection(mCurBrowsedPicIndex);
						//selection之后 一律0起步
						mCurBrowsedPicIndex = 0;
					}else {
						//否则滚动到最后一张
						mGridView.setSelection(mShowList.size() - 1);
					}
				}
				// Ends the scanning dialog shown in onCreate.
				mAlertDialog.dismiss();

				// Whatever tab was chosen, the empty message uses the "not uploaded" text here.
				if (mShowList != null && mShowList.size() == 0) {
					//列表为空时显示提示
					effectEmptyPics(R.id.btn_un_upload);
				}

				if (selectAll) {
					// Reports how many images were preselected, which is the size of the "not
					// uploaded" list.
					ToastUtils.show(getString(R.string.select_num_tip, mShowList.size()));
				}
			}
		});
	}

	@Override
	public void finish() {
		// Unregisters this screen so upload lookups in other screens no longer find it.
		ActivityHashMap.getInstance().remove(getClass());

		// Saved so the next entry opens on the same tab.
		UserInfo.saveUploadTabIndex(mCurTabIndex, getApplicationContext());
		
		super.finish();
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
	
	private void procActionBarCustomerView() {
		// Posted so the menu is rebuilt after creation; that rebuild is where onCreateOptionsMenu
		// installs the custom upload/select view.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				invalidateOptionsMenu();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are added; the right-aligned custom view carries the upload and select
		// buttons.
		menu.clear();
		ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.RIGHT;
		getSupportActionBar().setCustomView(mActionBarView,param);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu action also dismisses the first-use guide. Every branch returns true.
		removeGuide();
		if (item.getItemId() == MENU_SELECT_ALL) {
			StatisticUtil.onEvent(LocalPicsActivity.this, "上传", "全选");
			if (mList == null){
				return true;
			}
			for (ImageInfo info : mShowList) {
				info.isSelected = true;
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			return true;
		} else if (item.getItemId() == MENU_SELECT_CANCEL) {
			StatisticUtil.onEvent(LocalPicsActivity.this, "上传", "全不选");
			if (mList == null){
				return true;
			}
			for (ImageInfo info : mShowList) {
				info.isSelected = false;
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			return true;
		}else if (item.getItemId() == android.R.id.home ) {
			finish();
			return true;
		}
		return true;
    }

	private void setDefaultAccess() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(LocalPicsActivity.this);
		// A missing value or 0 means private; any other number means public.
		int default_permission = pref.getInt("default_permission", 0);
		if (default_permission == 0) {
			mIsPublic = false;
		} else {
			mIsPublic = true;
		}
	}

	private void setDefaultSelectAlbum() {
		// The button text and selectedOne change only when an album is found.
		AlbumObj album = getDefaultAlbum();
		if (album != null) {
			selectedOne = album;
			mBtnSelectAlbum.setText(album.name);
		}
	}

	private AlbumObj getDefaultAlbum() {
		AlbumObj defaultAlbum = null;
		CloudAlbumListHelper datahelper = CloudAlbumListHelper.getSingleton();
		// The cached album list; an album id passed in the intent takes priority over the saved
		// target.
		List<AlbumObj> list = datahelper.getNetAlbumList();
		if (!TextUtils.isEmpty(mCloudAlbumId)) {
			for (AlbumObj obj : list) {
				if (obj.albumId.equals(mCloudAlbumId)) {
					mBtnSelectAlbum.setText(obj.name);
					defaultAlbum = obj;
					return defaultAlbum;
				}
			}
		}
		
		defaultAlbum = null;
		
		// 没有相册列表时刷新，加载完成后再选中上传目标相册
		if (list == null || list.size() == 0) {
			// With an empty cache a refresh runs and its callback sets selectedOne later. The
			// intent album is matched after the saved target, so it overrides it. Meanwhile this
			// method goes on with the empty list and returns null.
			datahelper.refresh(this, new DataProxy.OnDataLoadedListener() {
				@Override
				public void onDataLoaded(List<? extends Image> list_result, int resultcode, String errormsg) {
					if (list_result != null && list_result.size() > 0) {
						List<AlbumObj> album_list = (List<AlbumObj>) list_result;
						String targetId = UserInfo.getUploadTargetAlbumId(LocalPicsActivity.this);
						if (targetId == null) {
							targetId = UserInfo.getAlbumId(LocalPicsActivity.this);
						}
						for (AlbumObj album : album_list) {
							if (album.albumId.equals(targetId)) {
								selectedOne = album;
								mBtnSelectAlbum.setText(album.name);
							}
						}
						if (!TextUtils.isEmpty(mCloudAlbumId)) {
							for (AlbumObj album : album_list) {
								if (album.albumId.equals(mCloudAlbumId)) {
									selectedOne = album;
									mBtnSelectAlbum.setText(album.name);
									break;
								}
							}
						}
					}
				}

				@Override
				public void getRequestParams(DataCreator d) {
				}
			});
		}
		// The saved upload target, or the user's album id when none is saved.
		String targetId = UserInfo.getUploadTargetAlbumId(this);
		if (targetId == null) {
			targetId = UserInfo.getAlbumId(this);
		}
		for (AlbumObj obj : list) {
			if (obj.albumId.equals(targetId)) {
				defaultAlbum = obj;
				break;
			}
		}
		return defaultAlbum;
	}

	private void gotoSelectAlbum() {
		Intent intent = new Intent(this, SelectAlbumActivity.class);
		intent.putExtra("justselect", true);
		intent.putExtra("channel", 2);
		intent.putExtra("need_permission", false);
		
		// Request code 1 is what onActivityResult matches.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			Bundle b = data.getBundleExtra("gallery_bundle");
			AlbumObj ao = (AlbumObj) b.getSerializable("gallery");
			if (ao != null) {
				selectedOne = ao;
				mBtnSelectAlbum.setText(ao.name);

				// Persisted so getDefaultAlbum preselects this album next time. The statistic
				// below is logged even when no album came back.
				UserInfo.saveUploadTargetAlbumId(ao.albumId, this);
			}
			// 批量上传修改默认上传至相册并且确定
			StatisticUtil.onEvent(this, "上传", "修改默认上传至相册并确定");
		}
	}

	private void upload() {
		if (selectedOne != null) {
			boolean hasSelected = false;
			// Checks the whole of mList, not only the visible tab.
			for (ImageInfo info : mList) {
				if (info.isSelected) {
					hasSelected = true;
					break;
				}
			}
			if (!hasSelected) {
				ToastUtils.show(R.string.at_least_choose_one);
				return;
			}
			
			ActivityHashMap am = ActivityHashMap.getInstance();
			// Closes these screens if they are registered in ActivityHashMap.
			Activity localAlbum = am.get(LocalAlbumActivity.class);
			if( localAlbum != null )
				localAlbum.finish();
			
			Activity picDetail = am.get(PicDetailActivity.class);
			if( picDetail != null )
				picDetail.finish();

			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.preparing));
			mProgressDialog.setCancelable(false);
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Path collection and the UploadManager call run off the main thread; the result posts
			// back through mHandler to dismiss the dialog, open UploadMgrActivity and close this
			// screen.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					UploadManager manager = UploadManager.getInstance(getApplicationContext());
					String albumId = selectedOne.albumId;
					List<String> pic = new ArrayList<String>();
					for (ImageInfo info : mList) {
						if (info.isSelected) {
							pic.add(info.filePath);
						}
					}

					String[] paths = pic.toArray(new String[0]);
					// The permission is sent as 1 for public and 0 for private.
					manager.setUploader(paths, albumId, null, mIsPublic ? 1 : 0);

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mProgressDialog != null) {
								try {
									mProgressDialog.dismiss();
								} catch (Exception e) {
								}
							}

							Intent intent = new Intent(LocalPicsActivity.this, UploadMgrActivity.class);
							startActivity(intent);
							LocalPicsActivity.this.finish();
						}
					});
				}
			});
			t.start();

		} else {
			ToastUtils.show(R.string.select_a_album);
		}
	}
	
	private void attachGuide() {
		// The guide shows until a dismissal sets this preference; it displays the album name
		// chosen by setDefaultSelectAlbum.
		mGuided = getSharedPreferences("guide", MODE_PRIVATE).getBoolean("guide_uploadtarget",
				false);
		if (!mGuided) {
			mGuideLayout = findViewById(R.id.guide_layout);
			mGuideLayout.setVisibility(View.VISIBLE);
			mGuideLayout.setOnClickListener(this);
			((TextView) findViewById(R.id.guide_uploadtarget_name)).setText(mBtnSelectAlbum.getText());
		}
	}
	
	private void removeGuide() {
		// Persists the flag so the guide never reappears once dismissed, by a click on it or any
		// menu action.
		if (!mGuided && mGuideLayout != null && mGuideLayout.getVisibility() == View.VISIBLE) {
			getSharedPreferences("guide", MODE_PRIVATE).edit()
					.putBoolean("guide_uploadtarget", true).commit();
			mGuideLayout.setVisibility(View.GONE);
			mGuided = true;
		}
	}
	
	private void effectEmptyPics(int id) {
		// The view becomes visible even for an unknown id, keeping whatever text it had before.
		mEmptyPicsTextview.setVisibility(View.VISIBLE);
		switch (id) {
		case R.id.btn_all:
			mEmptyPicsTextview.setText(getString(R.string.tab_upload_all_desc_on_nothing));
			break;
		case R.id.btn_un_upload:
			mEmptyPicsTextview.setText(getString(R.string.tab_upload_not_desc_on_nothing));
			break;
		case R.id.btn_already_upload:
			mEmptyPicsTextview.setText(getString(R.string.tab_upload_already_desc_on_nothing));
			break;
		default:
			break;
		}
	}
	
}
