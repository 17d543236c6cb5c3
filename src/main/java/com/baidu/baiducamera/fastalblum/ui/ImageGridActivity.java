/*
 * Shows the photos of one album in a grid fragment and lets the user enter a select mode to
 * delete, move or upload them. The album comes from the launching intent's bundle, and the
 * fragment is added in onPostCreate. The fragment reports taps and selection changes back through
 * a listener, which keeps selectedPicInfolist current. The action-bar custom view, bottom
 * operation bar and top upload bar switch between normal, delete/move and upload states, and
 * onCreateOptionsMenu reapplies part of that from the fragment's select mode. Uploads and moves
 * run on worker threads and post UI updates back through mHandler, and the activity is registered
 * in ActivityHashMap from onCreate until finish.
 */
package com.baidu.baiducamera.fastalblum.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.baidu.cloud.gallery.ImageActivity;
import com.baidu.cloud.gallery.PicDetailActivity;
import com.baidu.cloud.gallery.PicsOfGalleryActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.SDCardStateChangeReceiver;
import com.baidu.cloud.gallery.SelectAlbumActivity;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.base.ui.BaseMainActivity;
import com.baidu.cloud.gallery.data.AlbumLocationUnit;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.baidu.cloud.gallery.dataproxy.DataCreator;
import com.baidu.cloud.gallery.dataproxy.DataProxy;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.ui.dialog.AlertDialog;
import com.baidu.cloud.gallery.ui.dialog.DeleteLocalPhotosDialog;
import com.baidu.cloud.gallery.ui.dialog.PicsOfGallerySelectDialog;
import com.baidu.cloud.gallery.ui.dialog.PicsOperationDialog;
import com.baidu.cloud.gallery.ui.dialog.SelectAlbumPopWindow;
import com.baidu.cloud.gallery.ui.dialog.UploadSelectAllDialog;
import com.baidu.cloud.gallery.upload.UploadManager;
import com.baidu.cloud.gallery.util.BaiduPhoneHelper;
import com.baidu.cloud.gallery.util.DisplayUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.MoveFIleThread;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.UploadView;
import com.baidu.sapi2.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Most views wired in addListener route their clicks to onClick, and cloud album choices arrive
 * from SelectAlbumPopWindow through onSelectAlbum.
 */
public class ImageGridActivity extends ImageActivity implements
		View.OnClickListener, SelectAlbumPopWindow.ImageGridOnAlbumSelectListner {
	public static final String TAG = "ImageGridActivity";
	/**
	 * Request code that procMove passes to SelectAlbumActivity and that onActivityResult matches
	 * before it moves the selection.
	 */
	public static final int REQ_SELECT_ALBUM = 1;
	/**
	 * Action put on the intent that returns to WelcomActivity after an upload started in
	 * prepared-to-upload mode.
	 */
	public static final String Action_PrepardToUpload = "PrepardToUploadAction";
 
	private ImageGridFragment mGridFragment;
	private AlbumObj mAlbumObj;
	/**
	 * Created on the UI thread with the activity, so runnables posted from worker threads run
	 * there; it is also passed to the fragment and to the move thread.
	 */
	private Handler mHandler = new Handler();
	private CloudAlbumListHelper mCloudAlbumListHelper;
	private SelectAlbumPopWindow mSelectAlbumPopWindow ;
	private ViewGroup mOperationBar;
	private View mBottomBtnDel;
	private View mBottomBtnMove;
	private DataProxy mDataProxy;
	private TextView mUploadSelectAlbum;
	private TextView mTextPermission;
	/**
	 * Target cloud album id for uploads, set only by onSelectAlbum; it stays null until an album
	 * is chosen.
	 */
	private String mAlbumId;
	/**
	 * Permission of the chosen cloud album, passed to UploadManager; -1 until onSelectAlbum runs.
	 */
	private int permission = -1;
	private String mTitle;
	/**
	 * Replaced wholesale by the fragment's selection callback and read by upload, procMove,
	 * procDelete and the move-finished handler.
	 */
	private ArrayList<PicInfo> selectedPicInfolist = new ArrayList<PicInfo>();
	/**
	 * When true, the activity opens straight into upload mode, the back key just finishes, and a
	 * started upload returns to WelcomActivity.
	 */
	private boolean mIsPrepardToUpload = false;//是否是为了上传图片
	
	private View mActionBarMore;
	private View mActionBarSelect;
	private View mActionBarCancel;
	private View mActionBarSelectAll;
	private View mUploadSelectAlbumContainer;
	private View mUploadBar;
	private View mUploadBlue;
	private UploadView mUploadView;
	private PicsOperationDialog mOperationDialog;
	private PicsOfGallerySelectDialog mPicsOfGallerySelectDialog;
	private View actionMenuView;
	private UploadSelectAllDialog mUploadSelectAllDialog;
	private DeleteLocalPhotosDialog mDeleteLocalPhotosDialog;
	/**
	 * Paths of the current upload are kept in a field so the worker thread in upload can read
	 * them.
	 */
	private String[] mFilePath;
	private PicsOperationDialog.OperationListener mOperationListener;
	/**
	 * Set from the move destination in onActivityResult and cleared by notifyReload once a reload
	 * has been requested.
	 */
	private boolean mInvolveWhiteList;
	private ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid_activity);
		initIntentData();
		mTitle = mAlbumObj.name;//相册名
		ActivityHashMap.getInstance().put(getClass(), this);
		findView();
		setActionBarTitle(mTitle);
		setActionBarIcon();
		addListener();
		initOperationAndSelectListener();
	}

	/**
	 * Reads the "gallery_bundle" extra, which must be present because it is used without a check.
	 * When no serialized AlbumObj is in it, an AlbumObj is assembled from the loose bucket id,
	 * local flag, white-list flag and name.
	 */
	private void initIntentData() {
		Bundle bundle = getIntent().getBundleExtra("gallery_bundle");
		mAlbumObj = (AlbumObj) bundle.getSerializable("gallery");
		mIsPrepardToUpload = bundle.getBoolean("prepared_to_upload");
		if (mAlbumObj == null) {
			String localbucketId = bundle.getString("localbucketId");
			boolean isLocal = bundle.getBoolean("isLocal");
			boolean isWhiteListAlbum = bundle.getBoolean("isWhiteListAlbum");
			String name = bundle.getString("name");
			AlbumObj obj = new AlbumObj();
			// A fresh AlbumLocationUnit is needed because initFragment, procMove and isInWhiteList
			// all read through mAlbumLocationUnit.
			obj.mAlbumLocationUnit = new AlbumLocationUnit();
			obj.mAlbumLocationUnit.localbucketId = localbucketId;
			obj.isLocal = isLocal;
			obj.mAlbumLocationUnit.isWhiteListAlbum = isWhiteListAlbum;
			obj.name = name;
			mAlbumObj = obj;
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The upload view refresh and the upload bar are skipped whenever
		// SDCardStateChangeReceiver.onSDCardIsNotExsit returns true.
		if (!SDCardStateChangeReceiver.onSDCardIsNotExsit(this)) {
			if (mUploadView != null) {
				mUploadView.onResume();
			}
			// Upload mode is re-entered on every resume in prepared-to-upload mode; showUploadBar
			// touches mGridFragment, which onPostCreate has already created by the first onResume.
			initUploadBar();
		}
	}
	
	private void initUploadBar() {
		if (mIsPrepardToUpload) {
			showUploadBar();
		}
	}
	
	@Override
	public void findView() {
		actionMenuView = LayoutInflater.from(this).inflate(R.layout.menu_bar_actionbar_piclist, null);
		mUploadView = (UploadView) actionMenuView.findViewById(R.id.menu_bar_btn_upload);
		mActionBarMore = actionMenuView.findViewById(R.id.menu_bar_btn_more);
		mActionBarSelect = actionMenuView.findViewById(R.id.menu_bar_btn_select);
		mActionBarCancel = actionMenuView.findViewById(R.id.menu_bar_btn_cancel);
		mUploadBlue = actionMenuView.findViewById(R.id.menu_bar_upload_blue);
		mActionBarSelectAll = actionMenuView.findViewById(R.id.menu_bar_btn_select_all);
		mOperationBar = (ViewGroup) findViewById(R.id.rl_operation_bar);
		mBottomBtnDel = findViewById(R.id.btn_bottom_del);
		mBottomBtnMove = findViewById(R.id.btn_bottom_move);
		mUploadBar = findViewById(R.id.upload_top_bar);
		mUploadSelectAlbum = (TextView) findViewById(R.id.btn_select_cloud_album);
		mTextPermission = (TextView) findViewById(R.id.album_text_permission);
		mUploadSelectAlbumContainer = findViewById(R.id.rl_select_cloud_album);
		mActionBarLeftIcon = (ImageView)actionMenuView.findViewById(R.id.action_bar_left_icon);
		mActionBarTitle = (TextView)actionMenuView.findViewById(R.id.action_bar_title);
		
	}
	
	@Override
	public void addListener() {
		mActionBarMore.setOnClickListener(this);
		mActionBarCancel.setOnClickListener(this);
		mActionBarSelect.setOnClickListener(this);
		mBottomBtnDel.setOnClickListener(this);
		mBottomBtnMove.setOnClickListener(this);
		mUploadSelectAlbumContainer.setOnClickListener(this);
		// The upload view has its own listener, so its clicks skip the isDropDialogShowing check
		// in onClick.
		mUploadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUploadBtnClick();
			}
		});
		mActionBarSelectAll.setOnClickListener(this);
		mUploadBlue.setOnClickListener(this);
	}
	
	private void initFragment() {
		
		// The fragment gets a one-element bucket_ids list holding this album's local bucket id,
		// plus the prepared_to_upload flag. Its operation listener is set before the transaction
		// commits, so callbacks are ready once it runs.
		mGridFragment = new ImageGridFragment(mHandler);
		mGridFragment.setImageViewOperationListener(viewOperationListener);
		Bundle args = new Bundle();
		ArrayList<String> bucket_ids = new ArrayList<String>();
		bucket_ids.add(mAlbumObj.mAlbumLocationUnit.localbucketId);
		args.putStringArrayList("bucket_ids", bucket_ids);
		args.putBoolean("prepared_to_upload",mIsPrepardToUpload);
		mGridFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.image_grid_fragment, mGridFragment).commit();
	}
	
	/**
	 * Returns every picture the fragment holds, not the selection; move and delete use it to
	 * decide whether the album has anything to act on.
	 */
	public ArrayList<PicInfo> getPicList(){
		return mGridFragment.getPicInfos();
	}
	
	private ImageGridFragment.ImageViewOperationListener viewOperationListener = new ImageGridFragment.ImageViewOperationListener() {
		@Override
		public void onImageClickInNormalMode(int pos, View view ) {
			 Intent  intent = new Intent(ImageGridActivity.this,
						PicDetailActivity.class);
				intent.putExtra("index", pos);
				intent.putExtra("is_user", true);		
				intent.putExtra("isImageGridActivity", true);
				intent.putExtra("album_name", mAlbumObj.name);
				startActivity(intent);
		}

		@Override
		public void onImageChangeInSelectMode(ArrayList<PicInfo> selectedPicInfolist) {
			if(selectedPicInfolist.size() == 0){
				setBottomButtonUseful(false);
				setActionBarTitle(getResources().getString(R.string.select_photos));
			}else{
				setBottomButtonUseful(true);
				setActionBarTitle(getResources().getString(R.string.selected,selectedPicInfolist.size()));
			}
			ImageGridActivity.this.selectedPicInfolist = selectedPicInfolist;
		}
	};

	public boolean isInWhiteList() {
		
		// True only for a local album whose location unit is flagged as white-list; notifyReload
		// uses it to decide whether to reload.
		return mAlbumObj != null && mAlbumObj.isLocal && mAlbumObj.mAlbumLocationUnit.isWhiteListAlbum ;
	}
	
	private void initOperationAndSelectListener() {
		// Move and delete from the more dialog enter select mode with only the matching bottom
		// button shown. An empty album gets a toast and stays in normal mode.
		mOperationListener = new PicsOperationDialog.OperationListener() {
			@Override
			public void onMove() {
				if(getPicList().size() == 0){
					ToastUtils.show(R.string.nothing_to_move_in_album);
				}else{
					setBottomVisible(true, R.id.btn_bottom_move);
				}
			}
			
			@Override
			public void onDel() {
				if(getPicList().size() == 0){
					ToastUtils.show(R.string.nothing_to_delete_in_album);
				}else{
					setBottomVisible(true, R.id.btn_bottom_del);
				}
			}
			
			@Override
			public void onShare() {
			}

			@Override
			public void onUpdatePermission() {
			}
			
			@Override
			public void onPublish() {
			}
		};
		mOperationDialog = new PicsOperationDialog(this, mActionBarMore,
				true, mOperationListener);
		
		PicsOfGallerySelectDialog.PicSelectDialogListener mPicSelectDialogListener = new PicsOfGallerySelectDialog.PicSelectDialogListener() {
			@Override
			public void onSelectAll() {
				mGridFragment.setSelectAll(true);
			}

			@Override
			public void onSelectCancel() {
				mGridFragment.setSelectAll(false);
			}
		};
		mPicsOfGallerySelectDialog = new PicsOfGallerySelectDialog(this,
				mPicSelectDialogListener);
		
		// The upload-mode select dialog maps its three choices onto the fragment's selection
		// calls, and each choice logs a statistics event.
		mUploadSelectAllDialog = new UploadSelectAllDialog(this, new UploadSelectAllDialog.UploadSelectAllDialogListener() {
			@Override
			public void onSelectCancel() {
				mGridFragment.setSelectAll(false);
				StatisticUtil.onEvent(getApplicationContext(), "上传页面操作", "全不选点击次数");
			}
			
			@Override
			public void onSelectAllUnupload() {
				mGridFragment.setSelectAllUnupload();
				StatisticUtil.onEvent(getApplicationContext(), "上传页面操作", "全选未上传点击次数");
			}

			@Override
			public void onSelectAll() {
				mGridFragment.setSelectAll(true);
				StatisticUtil.onEvent(getApplicationContext(), "上传页面操作", "全选点击次数");
			}
		});
		
	}
	
	private void showUploadSelectAllDialog(View anchor) {
		// The vertical offset of -4.5 dp is converted to pixels with dip2px before the drop-down
		// is shown at the anchor.
		mUploadSelectAllDialog.show(anchor, 0,DisplayUtil.dip2px(getApplicationContext(), -4.5f));
	}
	
	private void showOperationDialog(View anchor) {
		mOperationDialog.show(0,DisplayUtil.dip2px(getApplicationContext(), -4.5f));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		ActionBar.LayoutParams param = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getSupportActionBar().setCustomView(actionMenuView,param);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		if(mGridFragment == null){
			return super.onCreateOptionsMenu(menu);
		}
		if(mGridFragment.isSelectMode()){
			if(mActionBarSelectAll.getVisibility() == View.GONE){
				mActionBarSelect.setVisibility(View.VISIBLE);
				mActionBarCancel.setVisibility(View.VISIBLE);
				mActionBarMore.setVisibility(View.GONE);
				mUploadView.setVisibility(View.GONE);
			}
		} else {
			mActionBarMore.setVisibility(View.VISIBLE);
			mUploadView.setVisibility(View.VISIBLE);
			mActionBarSelect.setVisibility(View.GONE);
			mActionBarCancel.setVisibility(View.GONE);
			setActionBarTitle(mTitle);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Both bottom buttons are hidden first, so only the one named by id becomes visible. When
	 * value is true, the grid's bottom margin becomes the bar height less 16 dp so the last row
	 * stays above the bar; for example, a 150 px bar at density 3 gives 150 - 48 = 102. When value
	 * is false, id is ignored (cancelSelectMode passes 0) and the margin returns to 0. A menu
	 * refresh is posted at the end so the action bar follows the mode.
	 */
	private void setBottomVisible(boolean value,int id) {
		mBottomBtnDel.setVisibility(View.INVISIBLE);
		mBottomBtnMove.setVisibility(View.INVISIBLE);
		
		ImageListView gridView = mGridFragment.getImagelistview();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView
				.getLayoutParams();
		if (value) {
			mOperationBar.setVisibility(View.VISIBLE);
			findViewById(id).setVisibility(View.VISIBLE);
			setBottomButtonUseful(id);
			params.bottomMargin = mOperationBar.getHeight() - DisplayUtil.dip2px(getApplicationContext(), 16);
			mGridFragment.setSelectMode(true);
		} else {
			params.bottomMargin = 0;
			mOperationBar.setVisibility(View.INVISIBLE);
			mGridFragment.setSelectMode(false);
		}
		gridView.setLayoutParams(params);
		postInvalidateOptionsMenu();
	}

	/**
	 * Acts on whichever bottom button is visible, checking delete first. In upload mode neither is
	 * visible and nothing changes.
	 */
	private void setBottomButtonUseful(boolean clickable) {
		if (mBottomBtnDel.getVisibility() == View.VISIBLE) {
			if (clickable) {
				mBottomBtnDel.setEnabled(true);
			} else {
				mBottomBtnDel.setEnabled(false);
			}
		} else if (mBottomBtnMove.getVisibility() == View.VISIBLE) {
			if (clickable) {
				mBottomBtnMove.setEnabled(true);
			} else {
				mBottomBtnMove.setEnabled(false);
			}
		}
	}

	/**
	 * The enabled state depends on how many photos the whole album holds, not on the selection; an
	 * empty album disables the button.
	 */
	private void setBottomButtonUseful(int id) {
		ArrayList<PicInfo> pics = getPicList();
		int picCount = pics.size();
		switch (id) {
		case R.id.btn_bottom_move:
				if(picCount > 0){
					mBottomBtnMove.setEnabled(true);
				}else{
					mBottomBtnMove.setEnabled(false);
				}
			break;
		case R.id.btn_bottom_del:
			if(picCount > 0){
				mBottomBtnDel.setEnabled(true);
			}else{
				mBottomBtnDel.setEnabled(false);
			}
			break;

		default:
			break;
		}

	}
	
	/**
	 * Returns true when any of the three drop-down dialogs reports isTouchOutside, and onClick
	 * then drops the click.
	 */
	private boolean isDropDialogShowing(){
		if ((mOperationDialog != null && mOperationDialog.isTouchOutside())
				|| (mPicsOfGallerySelectDialog != null && mPicsOfGallerySelectDialog.isTouchOutside()) 
				|| (mUploadSelectAllDialog != null && mUploadSelectAllDialog.isTouchOutside())) {
			return true;
		}
		return false;
	}
		
	@Override
	public void onClick(View v) {
		if (isDropDialogShowing()) {
			return;
		}
		if(v.getId() == R.id.menu_bar_btn_more){
			showOperationDialog(v);
		}else if(v.getId() == R.id.menu_bar_btn_cancel){
			cancelSelectMode();
		}else if(v.getId() == R.id.menu_bar_btn_select){
			mPicsOfGallerySelectDialog.show(mActionBarSelect, 0,DisplayUtil.dip2px(getApplicationContext(), -4.5f));
		}else if (v.getId() == R.id.btn_bottom_del) {// 底部操作：删除本地图片
			procDelete();
		} else if (v.getId() == R.id.btn_bottom_move) {// 底部操作：移动本地图片
			procMove();
		} else if (v.getId() == R.id.rl_select_cloud_album) {
			Drawable icon = getResources().getDrawable(
					R.drawable.icon_arrow_up);
			icon.setBounds(0, 0, icon.getIntrinsicWidth(),
					icon.getIntrinsicHeight());
			// The container is marked selected while the album list is open;
			// changeBtnSelectAlbumArrowIcon and the back key clear that mark.
			mUploadSelectAlbumContainer.setSelected(true);
			showAlbumList();
		} else if (v.getId() == R.id.menu_bar_btn_select_all) {
			showUploadSelectAllDialog(v);
		} else if (v.getId() == mUploadBlue.getId()) {
			upload();
		}
	}

	private void showAlbumList() {
		// The pop-window is created once, anchored to the album container, and reused; each call
		// shows it at offset (0, 8).
		if (mSelectAlbumPopWindow == null) {
			mSelectAlbumPopWindow = new SelectAlbumPopWindow(this,mUploadSelectAlbumContainer, this);
		}

		mSelectAlbumPopWindow.show(0, 8);

	}

	/**
	 * 响应上传按钮
	 */
	private void onUploadBtnClick() {
		// With a valid token, procUpload runs at once. When BaiduPhoneHelper.isBaiduPhone is true,
		// the login page's success callback calls procUpload. Otherwise LoginActivity is only
		// opened, and the user must press upload again after logging in.
		StatisticUtil.onEvent(getApplicationContext(), "上传点击", "相册内上传按钮点击次数");
		if (NetworkHolder.token_valid) {
			procUpload();
		} else {
			if (BaiduPhoneHelper.isBaiduPhone(getApplicationContext())) {
				BaiduPhoneHelper
						.gotoLoginPage(this, new BaiduPhoneHelper.ILoginSuccessListener() {
							@Override
							public void onLoginSuccess() {
								procUpload();
							}
						});
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}

	}

	/**
	 * 在CLoudAlbumList页面展示默认选中的云相册
	 */
	private void showSelectedAlbum(List<AlbumObj> list) {
		// The target id comes from UserInfo and falls back to NetworkHolder.mobileAlbumId when it
		// is null. The first album whose id matches ignoring case is selected, and with no match
		// the first list entry is used, so the list must not be empty.
		boolean selected = false;
		String uploadTarget = UserInfo.getUploadTargetAlbumId(getApplicationContext());
		if(uploadTarget == null)
			uploadTarget = NetworkHolder.mobileAlbumId;
		for(AlbumObj item : list){
			if(item.albumId.equalsIgnoreCase(uploadTarget)){
				onSelectAlbum(item.name,item.albumId,item.permission);
				selected = true;
				break;
			}
		}
		if(!selected)
			onSelectAlbum(list.get(0).name,list.get(0).albumId,list.get(0).permission);
	}

	/**
	 * 获取云相册列表
	 */
	private void getCloudAlbums() {

		// A result code at or below DataCreator.OFFLINE counts as data: a null list adds a retry
		// toast but is still handed to the helper. Selecting the default album is posted to a new
		// Handler on the calling thread's looper, so it runs after this callback returns. Other
		// codes show errormsg unless it is empty or the code is NOT_LOGIN or OFF_LINE_ERROR.
		mDataProxy.getData(new DataProxy.OnDataLoadedListener() {

			@Override
			public void getRequestParams(DataCreator data_creator) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onDataLoaded(List<? extends Image> list, int resultcode,
					String errormsg) {
				if (resultcode <= DataCreator.OFFLINE) {
					if (list == null)
						ToastUtils.show(getApplicationContext().getString(
								R.string.pic_load_retry_tip));
					LogUtils.d(TAG, "on replace list");
					mCloudAlbumListHelper.setmNetAlbumList((List<AlbumObj>) list);
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							showSelectedAlbum(mCloudAlbumListHelper.getNetAlbumList());
						}
					});
				} else if (resultcode != DataCreator.NOT_LOGIN && !TextUtils.isEmpty(errormsg) && resultcode != DataCreator.OFF_LINE_ERROR) {
					ToastUtils.show(errormsg);
				}
			}
		}, true);

	}
	
	private void showUploadBar() {
		// Enters upload mode: the fragment goes into select mode, the upload bar, select-all and
		// blue upload button appear, and the more and upload buttons are hidden. If the pop-window
		// already exists, its selected album is reapplied to the labels and to mAlbumId and
		// permission; otherwise the pop-window is created and initialized.
		mGridFragment.setSelectMode(true);
		mUploadBar.setVisibility(View.VISIBLE);
		mActionBarMore.setVisibility(View.GONE);
		mActionBarSelectAll.setVisibility(View.VISIBLE);
		mUploadBlue.setVisibility(View.VISIBLE);
		mUploadView.setVisibility(View.GONE);
		mUploadSelectAlbumContainer.setSelected(false);
		if (mSelectAlbumPopWindow != null) {
			onSelectAlbum(mSelectAlbumPopWindow.getSelectedAlbum().name,
					mSelectAlbumPopWindow.getSelectedAlbum().albumId,mSelectAlbumPopWindow.getSelectedAlbum().permission);
		} else {
			mSelectAlbumPopWindow = new SelectAlbumPopWindow(this, mUploadSelectAlbumContainer, this);
			mSelectAlbumPopWindow.initView();
		}
	}
	
	/**
	 * 上传图片
	 */
	private void procUpload() {
		// The first press enters upload mode, and a press made while already in select mode
		// uploads. Outside prepared mode, uploaded status is recomputed on a background thread;
		// only after that finishes is the grid UI refreshed on mHandler, so the UI never shows
		// stale status.
		if (mGridFragment.isSelectMode()) {
			upload();
		} else {
			showUploadBar();
			if (!mIsPrepardToUpload) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						mGridFragment.updatePicUploadedStatus();
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								mGridFragment.updatePicUploadedUi();
							}
						});
					}
				}).start();
			}
		}
	}
	
	/**
	 * Collects the local paths of the selection, and an empty selection only shows a toast.
	 * Otherwise a worker thread passes the paths, mAlbumId and permission to UploadManager and
	 * starts it; if no album was chosen, null and -1 go through as they are. In prepared mode it
	 * clears WelcomActivity's flag and returns there; otherwise it posts the restore of the
	 * normal-mode action bar and grid.
	 */
	private void upload() {
		// selectedPicInfolist stays empty until onImageChangeInSelectMode sets it.
		List<String> pic = new ArrayList<String>();
		for(PicInfo info : selectedPicInfolist) {
			pic.add(info.localPath);
		}
		mFilePath = pic.toArray(new String[0]);
		if (mFilePath.length == 0) {
			ToastUtils.show(R.string.at_least_choose_one);
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					UploadManager um = UploadManager.getInstance(getApplicationContext());
					um.setUploader(mFilePath, mAlbumId, null, permission);
					um.upload();
					if (mIsPrepardToUpload) {
						ActivityHashMap ah = ActivityHashMap.getInstance();
						if (ah.get(WelcomActivity.class) != null) {
							((WelcomActivity)ah.get(WelcomActivity.class)).setPrepeadToUpload(false);
						}
						Intent intent = new Intent(ImageGridActivity.this,WelcomActivity.class);
						intent.setAction(Action_PrepardToUpload);
						// With CLEAR_TOP and SINGLE_TOP together, a WelcomActivity already in the
						// task has the activities above it finished and receives this intent
						// through onNewIntent instead of being recreated.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} else {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// This restore is the reverse of showUploadBar, and it also clears
								// the fragment's uploaded marks before the menu is recomputed.
								mGridFragment.setSelectMode(false);
								mUploadBar.setVisibility(View.GONE);
								mActionBarMore.setVisibility(View.VISIBLE);
								mActionBarSelectAll.setVisibility(View.GONE);
								mGridFragment.clearUploaedStatus();
								mUploadView.setVisibility(View.VISIBLE);
								mUploadBlue.setVisibility(View.GONE);
								mUploadView.onResume();
								postInvalidateOptionsMenu();
							}
						});
					}
				}
			}).start();
		}
	}
	
	/**
	 * Needs at least one selected photo. It opens SelectAlbumActivity for a result, passing
	 * move-mode extras and the source bucket id; the chosen destination comes back in
	 * onActivityResult.
	 */
	private void procMove() {
		int selectCount = selectedPicInfolist.size();
		if(selectCount == 0){
			ToastUtils.show(R.string.at_least_choose_one);
		}else{
			Intent intent = new Intent(this,
					SelectAlbumActivity.class);
			intent.putExtra("justselect", true);
			intent.putExtra("move", true);
			intent.putExtra("channel", 1);
			intent.putExtra("bucketId",
					mAlbumObj.mAlbumLocationUnit.localbucketId);
			startActivityForResult(intent, REQ_SELECT_ALBUM);
			
		}
	}

	/**
	 * Builds two parallel arrays, local paths and sids, from the selection at matching indexes for
	 * DeleteLocalPhotosDialog. Only err 0 removes the selected images from the grid, leaves select
	 * mode, dismisses the dialog and asks the main activity to reload local albums. Any other
	 * result leaves the grid and selection as they are.
	 */
	private void procDelete() {
		int size = selectedPicInfolist.size();
		if (size == 0) {
			ToastUtils.show(R.string.at_least_choose_one);
		} else {
			String []fileUris = new String[size];
			String[] sids = new String[size];
			for (int i = 0 ; i < size ; i++) {
				PicInfo picInfo = selectedPicInfolist.get(i);
				fileUris[i] = picInfo.localPath;
				sids[i]=picInfo.sid;
			}
			mDeleteLocalPhotosDialog = new DeleteLocalPhotosDialog(this, fileUris,
					new AlertDialog.OnFinishListenr() {
						@Override
						public void onFinished(int err, String errMsg, Object obj) {
							if (err == 0) {
								mGridFragment.deleteSelectedImages();
								cancelSelectMode();
								mDeleteLocalPhotosDialog.dismiss();
								WelcomActivity main = BaseMainActivity.getMainActivity();
								if (main != null) {
									main.forceReloadLocalAlbum(false);
								}
							}
						}
					},sids);
			if (!mDeleteLocalPhotosDialog.isShowing()) {
				mDeleteLocalPhotosDialog.show();
			}
		}
	}

	/**
	 * invalidateOptionsMenu goes through runOnUiThread, which runs it at once on the UI thread and
	 * posts it from any other thread, so every caller can use this.
	 */
	private void postInvalidateOptionsMenu(){
		runOnUiThread(new Runnable() {
			
			@SuppressLint("NewApi")
			@Override
			public void run() {
				invalidateOptionsMenu();
			}
		});
	}
	
	/**
	 * Hides the bottom bar and leaves the fragment's select mode before clearing the fragment's
	 * selection.
	 */
	private void cancelSelectMode() {
		setBottomVisible(false, 0);
		mGridFragment.setSelectAll(false);
		postInvalidateOptionsMenu();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mOperationDialog != null && mOperationDialog.isShowing()) {
				mOperationDialog.dismiss();
			}
			if (mPicsOfGallerySelectDialog != null
					&& mPicsOfGallerySelectDialog.isShowing()) {
				mPicsOfGallerySelectDialog.dismiss();
			}
			if (mIsPrepardToUpload) {
				finish();
				return true;
			}
			if (mSelectAlbumPopWindow != null && mSelectAlbumPopWindow.isShowing()) {
				mSelectAlbumPopWindow.dismiss();
				mUploadSelectAlbumContainer.setSelected(false);
				return true;
			} else if (mGridFragment.isSelectMode()) {
				cancelSelectMode();
				if (mActionBarSelectAll.getVisibility() == View.VISIBLE) {
					mActionBarSelectAll.setVisibility(View.GONE);
					mUploadBar.setVisibility(View.GONE);
					mActionBarMore.setVisibility(View.VISIBLE);
					mGridFragment.clearUploaedStatus();
					mUploadBlue.setVisibility(View.GONE);
				}
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void hideProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	/**
	 * A new dialog is created only when none exists or the current one is not showing, so repeated
	 * calls don't stack dialogs.
	 */
	private void showProgressDialog(int resId) {
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(this, null, getString(resId));
			mProgressDialog.setCancelable(true);
		}
	}

	/**
	 * 移动选中的本地图片
	 */
	private void moveLocalPics(String rstPath, ArrayList<PicInfo> picList) {
		if (PhoneBasicUtil.isSdcardExist()) {
			if (!PhoneBasicUtil.isSdcardFull()) {
				showProgressDialog(R.string.wait_for_moving);
				new MoveFIleThread(rstPath, picList, new PicsOfGalleryActivity.FileOperateListener() {

					@Override
					public void onFileStopMove(int fail,
							ArrayList<PicInfo> list_fail) {
						if (fail > 0) {
							ToastUtils.show(R.string.stop_move_file);
							mGridFragment.deleteImages(list_fail);
							list_fail.clear();
						}
						notifyReload();
					}

					@Override
					public void onFileOperateFinished(int success, int fail,
							int total, ArrayList<PicInfo> list_fail) {
						hideProgressDialog();
						// On partial failure the grid drops the selection less list_fail. On full
						// success it drops the whole selection. Both paths then leave select mode
						// and request a reload.
						if (fail > 0) {
							ToastUtils.show(getString(R.string.move_file_fail,fail));
							// selectedPicInfolist is the list the fragment last reported, so
							// removing the failed entries changes that same list before it is
							// passed back for deletion.
							selectedPicInfolist.removeAll(list_fail);
							mGridFragment.deleteImages(selectedPicInfolist);
						} else {//全部成功 移动
							LogUtils.d(TAG, "2:"+selectedPicInfolist.toString());
							mGridFragment.deleteImages(selectedPicInfolist);
							ToastUtils.show(R.string.action_success);
						}
						cancelSelectMode();
						notifyReload();
					}
				}, this, mHandler, mProgressDialog).start();

			} else {
				ToastUtils.show(R.string.sdcard_full_text);
			}
			
		} else {
			ToastUtils.show(R.string.sdcard_full_text);
		}
	}
	
	/**
	 * Looks WelcomActivity up in ActivityHashMap and reloads local albums only when the source
	 * album or the move destination is white-list. That lookup must succeed whenever the condition
	 * holds. Clearing mInvolveWhiteList means the next move starts unflagged.
	 */
	private void notifyReload() {
		Class<WelcomActivity> c = WelcomActivity.class;
		Activity a = ActivityHashMap.getInstance().get(WelcomActivity.class);
		WelcomActivity welcom = c.cast(a);
		if (isInWhiteList() || mInvolveWhiteList) {
			welcom.forceReloadLocalAlbum(false);
			mInvolveWhiteList = false;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_SELECT_ALBUM && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getBundleExtra("gallery_bundle");
			AlbumObj albumObj = (AlbumObj) bundle
					.getSerializable("gallery");
			mInvolveWhiteList = albumObj.mAlbumLocationUnit.isWhiteListAlbum;
			LogUtils.d(TAG, "1:"+selectedPicInfolist.toString());
			moveLocalPics(albumObj.mAlbumLocationUnit.localpath, selectedPicInfolist);
		}
	}

	
	@Override
	public void onSelectAlbum(String name, String albumId, int permission) {
		String strPermission;
		if (permission == 1) {
			strPermission = getResources().getString(
					R.string.album_permission_open);
		} else {
			strPermission = getResources().getString(
					R.string.album_permission_private);
		}

		mUploadSelectAlbum.setText(name);
		mTextPermission.setText(strPermission);
		mAlbumId = albumId;
		this.permission = permission;
	}
	
	/**
	 * Forwards to the fragment, so it can only be called after initFragment has run.
	 */
	public void deletePic(String picId) {
		mGridFragment.deletePic(picId);
	}
	
	public void setCurrentUploadFailFlag(boolean value) {
		if (mUploadView != null) {
			mUploadView.setCurrentUploadFailFlag(value);
		}
	}
	
	/**
	 * Clears the selected mark set when the album list was opened.
	 */
	public void changeBtnSelectAlbumArrowIcon() {
		mUploadSelectAlbumContainer.setSelected(false);
	}
	
	public void refreshPiclist() {
		mGridFragment.refresh();
	}
	
	public void onUpdatePic(PicInfo pic) {
		mGridFragment.updateSelected(pic);
	}
	
	@Override
	public void finish() {
		super.finish();
		ActivityHashMap.getInstance().remove(getClass());
	}
}
