/*
 * Shows a swipeable full-screen pager of pictures and lets the user act on the current one: save,
 * share, delete, edit, set as wallpaper, switch public/private scope, favorite, describe, upload,
 * or toggle its upload selection. onCreate takes the picture list from whichever screen opened it,
 * found through the shared ActivityHashMap registry. When another app sends a view or share
 * intent, it instead builds the list from a file path. initViews and initListeners must run before
 * the adapter is bound, and bindViews refreshes the counter and status views whenever mIndex or
 * the list changes. Clicks funnel through onClick, and network callbacks update mPicInfos in place
 * and notify the adapter. finish removes the registry entry and, after a delete, asks the grid and
 * cloud album list to refresh.
 */
package com.baidu.cloud.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garrilix.motu.share.SaveAndShareActivity;

import com.actionbarsherlock.view.MenuItem;
import com.baidu.baiducamera.fastalblum.ui.ImageGridActivity;
import com.baidu.cloud.gallery.adapter.PicDetailAdapter;
import com.baidu.cloud.gallery.animation.Rotate3dAnimation;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.ui.BaseMainActivity;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.baidu.cloud.gallery.dataproxy.DataCreator;
import com.baidu.cloud.gallery.dataproxy.DataProxy;
import com.baidu.cloud.gallery.dataproxy.PicsDataCreator;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.lib.ImageFile;
import com.baidu.cloud.gallery.lib.OriginalImageController;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.AddImageDescReq;
import com.baidu.cloud.gallery.network.resq.AddImageDescResponse;
import com.baidu.cloud.gallery.network.resq.ChangePermissionReq;
import com.baidu.cloud.gallery.network.resq.ChangePermissionResponse;
import com.baidu.cloud.gallery.network.resq.FavoriteReq;
import com.baidu.cloud.gallery.network.resq.GetOtherUserNameReq;
import com.baidu.cloud.gallery.network.resq.GetOtherUserNameResponse;
import com.baidu.cloud.gallery.network.resq.GroupAlbumCopyGroupPicturesReq;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.ui.dialog.AlertDialog;
import com.baidu.cloud.gallery.ui.dialog.DeleteLocalPhotoDialog;
import com.baidu.cloud.gallery.ui.dialog.DeleteRemotePhotoDialog;
import com.baidu.cloud.gallery.ui.dialog.PicdetailMoreDialog;
import com.baidu.cloud.gallery.ui.dialog.SdcardFullDialog;
import com.baidu.cloud.gallery.ui.dialog.StopUploadAlertDialog;
import com.baidu.cloud.gallery.ui.dialog.VoiceInputDialog;
import com.baidu.cloud.gallery.upload.UploadManager;
import com.baidu.cloud.gallery.upload.UploadUnit;
import com.baidu.cloud.gallery.util.BaiduPhoneHelper;
import com.baidu.cloud.gallery.util.FileControlHandler;
import com.baidu.cloud.gallery.util.FileRenameUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;
import com.baidu.cloud.gallery.util.SetWallpaperUtil;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.PhotoViewPager;
import com.baidu.cloud.gallery.widget.ViewPager;
import com.baidu.sapi2.ui.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The activity registers itself under its class in ActivityHashMap so other screens can reach it.
 * It edits the same PicInfo list object that the opening screen handed over, so removals and
 * replacements made here are visible there too. Nearly every action reads mPicInfos.get(mIndex),
 * so mIndex must stay within the list.
 */
public class PicDetailActivity  extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener, PhotoViewAttacher.OnViewTapListener , FileControlHandler.OnImageFilesLoadedListener{
	public static final String TAG = "PicDetailActivity";
	
	/**
	 * Upper bound on description length; requestAddDesc compares it against the length stored in
	 * the edit field's tag when the confirm button is pressed.
	 */
	private static final int DESC_MAX = 50;
	
	public static final String EXTRA_INDEX = "index";
	public static final String EXTRA_PIC = "pics";
	
	private ViewGroup mLayoutDetail;//总布局
	private TextView mTextCount;//显示当前是第几张图片
	private View mBtnShare;//分享按钮
	private View mBtnSave,mBtnDel;//保存按钮
	private View mBtnBack;//返回按钮
        private View mBtnUpload;
	private PhotoViewPager mPager;//主布局
	private View mTopBar, mMorePanel;//顶部布局
	private View mBottomBar;
	/**
	 * Often the very list instance held by the gallery, grid or square screen, so deletes and
	 * scope replacements done here change that screen's data as well.
	 */
	private List<PicInfo> mPicInfos;//当前相册下的图片信息
	/**
	 * Current page; starts from EXTRA_INDEX (or 0 for external intents), is updated by
	 * onPageSelected, and steps back by one when the last picture is deleted.
	 */
	private int mIndex;
	private PicDetailAdapter mAdapter;
	private String mAlbumName;
	private OriginalImageController.OnLoadingListener mOnLoadingListener;
	private OriginalImageController.OnLoadingListener mOnSetwallpaperListener;
	private OriginalImageController mOriginalImageController;
	private boolean oneClicked=false;
	private View mBtnBeautify;
	private View mBtnDetailDescBack, mBtnDetailDescComfirm, mBtnDetailGoDesc;
	private View mBtnDetailVoiceInput;
	private EditText mEdtDetailAddDesc;
	private View mViewDetailDesc;
	private View mLayoutDetailMain, mLayoutDetailDesc;
	private ImageView mIvDetailSmallImage;
	private TextView mDetailDesc, mDescContentNum;
	
	private View mRelativeLayoutTitle,mRelativeLayoutBottom;
	private View mBtnWallpaper;
	private View mBtnWallpaperMore;
	private PicdetailMoreDialog mPicdetailMoreDialog;
	private View mBtnFavorite;
	
	private ProgressBar mDownloadPbar;
	private ProgressDialog mProgressDialog ;
	private View mBtnMore;
	private TextView mBtnPrivance;
	private int mLastPageIndex;
	private int picPosition;
	
	private Handler mHandler = new Handler();
	
	public final static int REQUEST_LOGIN = 100;
	
	private boolean mNeedRefresh = false;
	
	/**
	 * Used only as selectors by ifCurrentImageLoaded: SIZE_SMALL picks the small URL, and any
	 * other value picks the large one.
	 */
	private final int SIZE_SMALL = 110;
	private final int SIZE_LARGE = 800;
	/**
	 * Converted from dp to pixels at the end of onCreate; for example, 110 on a density 2.0 screen
	 * becomes 220.
	 */
	private int DESC_SIZE_SMALL = 110;
	
	/**
	 * Blocks getNextPics from issuing a second request while one is pending; the gallery load
	 * callback clears it.
	 */
	private boolean mIsLoadingData = false;
	
	private boolean isOther = false;//是否是广场图片
	private boolean isLocal;//是否是本地图片
	
	private boolean isUser = false;
	
	/**
	 * sids favorited during this screen's life, so paging back to a picture keeps its favorite
	 * button disabled.
	 */
	private ArrayList<String> favoritedList = new ArrayList<String>();
	private boolean isFavorite = false;
	private boolean isInWhiteList = false;
	/**
	 * Set when the picture arrived by an external view or share intent; the list then starts with
	 * a single entry and onImageFilesLoaded widens it later.
	 */
	private boolean isFromExter = false;//别的应用程序启动本应用
	private boolean postInited = false;
	/**
	 * Values of fromExterType.
	 */
	public static final int FROM_EXTER_LOOK = 1;
	public static final int FROM_EXTER_SHARE = 2;
	/**
	 * Records which external action opened the screen; in the shown code it only selects which
	 * statistics event gets logged.
	 */
	private int fromExterType = FROM_EXTER_LOOK;
	private FileControlHandler mFileControlHandler;
	
	/**
	 * Set false by initDescLayout and true again by goDetailMainView.
	 */
	private boolean isMainLayout = true;
	
	/**
	 * Upload-picking mode: bindViews hides the bottom bar and shows the uploaded and selected
	 * status views instead.
	 */
	private boolean mEnterFromUpload = false;
	
	private TextView mTvUploadedStatus;
	private ImageView mIvSelectedStatus;
	
	@SuppressWarnings("deprecation")	
	@Override
	public void onCreate(Bundle savedInstanceState) {
			
		super.onCreate(savedInstanceState);
		
		LogUtils.d(TAG, "onCreate");
		
	
		// Full screen is requested before setContentView so the layout is inflated into a window
		// without a status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.pic_detail_activity);
		
		// Locks portrait unless the user enabled automatic orientation in settings.
		if(!SettingUtil.isAutoOrientation()){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		Intent intent = getIntent();
		// The list source is chosen in this order: square pictures (from_other without is_user), a
		// fragment of the main screen, an external view or send intent, the image grid, and
		// otherwise the gallery screen.
		isOther = getIntent().getBooleanExtra("from_other", false);
		isUser = getIntent().getBooleanExtra("is_user", false);
		
		mEnterFromUpload = getIntent().getBooleanExtra("enter_from_upload",false);
		
		
		// A missing source screen or a missing list surfaces as NullPointerException or
		// IndexOutOfBoundsException, and both are caught below to finish and return before any
		// view is set up.
		try {
		if(isOther && !isUser){
			PhotoSquareActivity act = (PhotoSquareActivity) ActivityHashMap.getInstance().get(PhotoSquareActivity.class);
  		mPicInfos = act.getPicList();
		}else{
			if(getIntent().getBooleanExtra("from_fragment", false)){
				WelcomActivity act1 = (WelcomActivity) ActivityHashMap.getInstance().get(WelcomActivity.class);
				isInWhiteList = true;
	  	  		if(mPicInfos.size()==0){
					finish();
				}
			}else if(Intent.ACTION_VIEW.equals(intent.getAction()) || Intent.ACTION_SEND.equals(intent.getAction())){
				if(mFileControlHandler == null) mFileControlHandler = new FileControlHandler(this);
				if(Intent.ACTION_VIEW.equals(intent.getAction())){
					fromExterType = FROM_EXTER_LOOK;
					StatisticUtil.onEvent(this, "查看系统调用", "系统查看");
				}else{
					fromExterType = FROM_EXTER_SHARE;
					StatisticUtil.onEvent(this, "分享系统调用", "系统分享");
				}
				
				// The single entry built from the intent path shows at once.
				// getImagePathsForFilePath then loads the images beside it and later calls
				// onImageFilesLoaded with the wider list.
				String path = mFileControlHandler.getPathForIntent();
				mPicInfos = new ArrayList<PicInfo>();
				PicInfo info = new PicInfo();
                  	info.isLocal = true;
        		info.localPath = path;
        		LogUtils.d(TAG, "picInfo.localPath="+info.localPath+",intent.getPath="+path);
        		mPicInfos.add(info);
  			isFromExter = true;
  			mFileControlHandler.getImagePathsForFilePath(path,this);
  			
			}else if(getIntent().getBooleanExtra("isImageGridActivity", false)){
				ImageGridActivity act1 = (ImageGridActivity) ActivityHashMap.getInstance().get(ImageGridActivity.class);
				   // Without the grid screen there is no list to show, so the activity closes with
				   // an error toast.
				   if(act1==null){
						 finish();
						 ToastUtils.show(R.string.unknow_error_of_picsofgallery);
						 return;
				   }
	  	  		mPicInfos=act1.getPicList();
				isInWhiteList = act1.isInWhiteList();
			}else{
			  PicsOfGalleryActivity pa = (PicsOfGalleryActivity) ActivityHashMap.getInstance().get(PicsOfGalleryActivity.class);
			  if(pa==null){
				 finish();
				 ToastUtils.show(R.string.unknow_error_of_picsofgallery);
				 return;
			  }
	  	  		mPicInfos=pa.getPicList();
				isInWhiteList = pa.isInWhiteList();
			}
			 // finish does not return, so the code below still runs. With an empty list, the get
			 // at mIndex further down throws and is caught there.
			 if(mPicInfos.size()==0){
				 finish();
			 }
			// isLocal is taken from the first picture and applies to the whole list. initViews
			// reads it, so it must be set before initViews runs.
			if(mPicInfos.size()>0){
			PicInfo picinfo = mPicInfos.get(0);
			isLocal = picinfo.isLocal;
			}
		}
		} catch (NullPointerException e1) {
			e1.printStackTrace();
			finish();
			return;
		} catch (IndexOutOfBoundsException e1) {
			e1.printStackTrace();
			finish();
			return;
		}
		// An external launch always starts on the one entry it created; the index is corrected
		// later by onImageFilesLoaded.
		if(isFromExter){
			mIndex = 0;
		}else{
			mIndex = Integer.valueOf(getIntent().getIntExtra(EXTRA_INDEX, 0));
		}
		// initViews creates mBtnPrivance through initMoreDialog, and the scope label below writes
		// to it, so this order must hold.
		initViews();
		initListeners();
		ActivityHashMap.getInstance().put(getClass(), this);

		mAdapter = new PicDetailAdapter(this, mPicInfos);
		mAdapter.setOnViewTapListener(this);
		mPager.setAdapter(mAdapter);
		// The pager is positioned before bindViews so that the counter and the visible page agree.
		mPager.setCurrentItem(mIndex);
		mPager.setPageMargin(80);
		PicInfo picInfo = null;
		try {
			// An index past the end of the list finishes the screen instead of crashing; picInfo
			// stays null and the scope label is skipped.
			picInfo = mPicInfos.get(mIndex);
		} catch (IndexOutOfBoundsException e) {
			
			finish();
			e.printStackTrace();
		}
		if(picInfo != null){
			// Scope 0 shows the private label; any other value shows public.
			if(picInfo.scope == 0){
				 mBtnPrivance.setText(R.string.permission_private);
			}else{
				 mBtnPrivance.setText(R.string.permission_public);
			}
		}
		bindViews();
		// In landscape the bottom bar starts hidden, and changeUi and onConfigurationChanged keep
		// it hidden while the screen stays landscape.
		if ((ScreenOrient() == 0)) {			
			mBottomBar.setVisibility(View.GONE);
		}
		float f = this.getResources().getDisplayMetrics().density;
		DESC_SIZE_SMALL = (int) (DESC_SIZE_SMALL * f);
	}
	
	/**
	 * The action-bar home item closes the screen. The method returns true for every item, so every
	 * item counts as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {	      
	       switch (item.getItemId()) {	         
	       case android.R.id.home:		
	       finish();
	        break;
	       }
	       return true;
	   }
	
	/**
	 * Builds the More dialog, whose two actions reuse the wallpaper download path and the scope
	 * toggle. The permission label used everywhere else is the dialog's own text view, fetched at
	 * the end.
	 */
	private void initMoreDialog(){
		mPicdetailMoreDialog = new PicdetailMoreDialog(this, mBtnMore, new PicdetailMoreDialog.MoreOperationListener(){

			@Override
			public void onSetWallpaper() {
				
				LogUtils.d(TAG, "set network wallpaper");
				
				PicInfo picinfo = mPicInfos.get(mIndex);
			    
				// A fresh controller per wallpaper request, separate from the Save controller, so
				// its result goes to the wallpaper listener and not the save one.
				OriginalImageController controller = new OriginalImageController(mOnSetwallpaperListener);
				controller.SaveCurrentPhoto(PicDetailActivity.this, picinfo);
			}
			
			@Override
			public void onSetPermission() {
				// Changing scope requires the large image to be cached; otherwise
				// ifCurrentImageLoaded shows a toast and nothing happens.
				if (!ifCurrentImageLoaded(SIZE_LARGE)) return;
				onIvPrivateClick();
			}
			
		});
		 mBtnPrivance = mPicdetailMoreDialog.getPermissionText();
		
	}
	
	/**
	 * Looks up all views and sets button visibility for the current mode; it reads isLocal,
	 * isOther and isUser, which onCreate must set first.
	 */
	private void initViews(){
		
		mLayoutDetail = (ViewGroup) findViewById(R.id.layout_detail);

		mTextCount = (TextView) findViewById(R.id.count);
		mBtnShare = findViewById(R.id.btn_share);
		mBtnSave = findViewById(R.id.btn_save);
		mBtnDel = findViewById(R.id.btn_del);
		mBtnUpload = findViewById(R.id.btn_upload);
		
		mBtnBack = findViewById(R.id.btn_back);
		
		mPager = (PhotoViewPager) findViewById(R.id.pager);
		mTopBar = findViewById(R.id.top_bar);
	    mBottomBar = findViewById(R.id.bottom_bar);
		mBtnBeautify = findViewById(R.id.beautify);
		mRelativeLayoutTitle = findViewById(R.id.top_bar);
		mRelativeLayoutBottom = findViewById(R.id.bottom_bar);
		mBtnWallpaper = findViewById(R.id.btn_wallpaper);
		mBtnWallpaperMore = findViewById(R.id.btn_wallpaper_more);
		mBtnUpload = findViewById(R.id.btn_upload);
		mBtnMore = findViewById(R.id.btn_more);
                mMorePanel =findViewById(R.id.more_panel);
		mBtnFavorite = findViewById(R.id.btn_favorite);
		
		mLayoutDetailMain = findViewById(R.id.layout_detail_main);
		mLayoutDetailDesc = findViewById(R.id.layout_detail_desc);
		mEdtDetailAddDesc = (EditText) findViewById(R.id.edt_detail_add_desc);
		mBtnDetailVoiceInput = findViewById(R.id.btn_detail_voice_input);
		mDetailDesc = (TextView) findViewById(R.id.detail_desc);
		mIvDetailSmallImage = (ImageView) findViewById(R.id.detail_small_image);
	
	
		// Local pictures get Upload and Wallpaper instead of Save and More. Square pictures get
		// Favorite and an author line and lose Beautify, Delete and More. Own-user pictures show
		// Wallpaper. The local branch excludes the square branch when both flags are set.
		if(isLocal){
			mBtnSave.setVisibility(View.GONE);
			mBtnUpload.setVisibility(View.VISIBLE);
			mBtnMore.setVisibility(View.GONE);
			mBtnWallpaper.setVisibility(View.VISIBLE);
			mMorePanel.setVisibility(View.GONE);
		}else if(isOther){
			mBtnFavorite.setVisibility(View.VISIBLE);
			mBtnBeautify.setVisibility(View.GONE);
			mBtnDel.setVisibility(View.GONE);
		       mBtnMore.setVisibility(View.GONE);
		       mMorePanel.setVisibility(View.GONE);
			findViewById(R.id.line_author).setVisibility(View.VISIBLE);
		}
		if(isUser){
			mBtnMore.setVisibility(View.GONE);
			mBtnWallpaper.setVisibility(View.VISIBLE);
		}
		
		mTvUploadedStatus = (TextView)findViewById(R.id.uploaded_status);
		mIvSelectedStatus = (ImageView)findViewById(R.id.selected_status);
		
		// Runs after mBtnMore is found because the dialog is anchored to it.
		initMoreDialog();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 本地图片且SD卡不存在时，不处理userinfo
		if( isLocal && SDCardStateChangeReceiver.onSDCardIsNotExsit(this) ){
			
		} else {
			
			if( !TextUtils.isEmpty(UserInfo.getBduss(this)) && !NetworkHolder.token_valid ){
				((App)getApplicationContext()).initLogin();
				CloudAlbumListHelper.getSingleton().refresh(this, null);
			}
			
			StatisticUtil.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		StatisticUtil.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if(mAdapter != null) mAdapter.prepare();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public void finish() {
		
	  if(mAdapter !=null)
		mAdapter.clean();
		    
		ActivityHashMap.getInstance().remove(getClass());
		if( mOriginalImageController != null ){
			mOriginalImageController.clearListener();
			mOriginalImageController = null;
		}
		
			// Only after a delete does closing refresh the grid's list and, for cloud pictures,
			// the cloud album list.
			if( mNeedRefresh ){
				Activity act = ActivityHashMap.getInstance().get(ImageGridActivity.class);
				// 图片库activity存在时刷新其图片列表
				if( act != null ){
					ImageGridActivity	imageGridAct = (ImageGridActivity) act;
					imageGridAct.refreshPiclist();
				}
				
				// 本地图片不刷新云相册列表
				if( !isLocal){
					CloudAlbumListHelper dataHelper = CloudAlbumListHelper
							.getSingleton();
					dataHelper.refresh(this, null);
				}
			}
		
		ActivityHashMap.getInstance().remove(getClass());
		// The square screen's load-more callback targets this screen's adapter, so it is detached
		// when this screen closes.
		if(isOther && !isUser){
			PhotoSquareActivity act = (PhotoSquareActivity) ActivityHashMap.getInstance().get(PhotoSquareActivity.class);
			if(act !=null)
   			act.setOnPicDetailLoadMore(null);
                       }
			super.finish();
	}
	
	/**
	 * Only the Save controller is stopped; wallpaper controllers are created per click and are not
	 * kept.
	 */
	public void stopDownLoadImage(){
		if( mOriginalImageController != null){
		      mOriginalImageController.stopDownload();
		}
	}
	
	/**
	 * Every button routes to onClick. The two loading listeners defined here receive results from
	 * OriginalImageController downloads.
	 */
	private void initListeners(){
		mBtnBack.setOnClickListener(this);
		mTextCount.setOnClickListener(this);
		mPager.setOnPageChangeListener(this);
		mBtnShare.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mBtnDel.setOnClickListener(this);
		mBtnUpload.setOnClickListener(this);
		mBtnBeautify.setOnClickListener(this);
		mBtnWallpaper.setOnClickListener(this);
		mBtnWallpaperMore.setOnClickListener(this);
		mBtnUpload.setOnClickListener(this);
		mBtnMore.setOnClickListener(this);
		mBtnFavorite.setOnClickListener(this);
		findViewById(R.id.btn_detail_go_desc).setOnClickListener(this);
		findViewById(R.id.btn_privance).setOnClickListener(this);
		findViewById(R.id.btn_detail_desc_ok).setOnClickListener(this);
		mBtnDetailVoiceInput.setOnClickListener(this);
		

		
		// Save result. On success it shows the saved path, runs a media scan so the file is
		// indexed, logs the event and schedules a local album reload. Each failure code maps to
		// its own toast.
		mOnLoadingListener = new OriginalImageController.OnLoadingListener(){
			public void onLoaded(int rst, String filename){
				if(rst==OriginalImageController.Result_OK){
					ToastUtils.show(getString(R.string.saved_at) + filename);
					ImageFile.fileScan(PicDetailActivity.this, filename);
					StatisticUtil.onEvent(PicDetailActivity.this, "单张页", "成功下载点击");
				       notifyReload(false);
				}else if(rst==OriginalImageController.Result_Fail_Existed){
					ToastUtils.show(getString(R.string.alreay_saved));
				}else if(rst==OriginalImageController.Result_Fail_Get){
					ToastUtils.show(getString(R.string.get_imageinfo_fail));
				}else if(rst==OriginalImageController.Result_Fail_Download){
					ToastUtils.show(getString(R.string.image_load_fail));
				}else if(rst==OriginalImageController.Result_NOT_IMAGE){
				        ToastUtils.show(getString(R.string.image_damage_loadfail));
				}
			}
		};
		// Wallpaper result: the same codes, but success scans the file and then sets it as
		// wallpaper, with no toast of its own.
		mOnSetwallpaperListener = new OriginalImageController.OnLoadingListener(){
			public void onLoaded(int rst, String filename){
				if(rst==OriginalImageController.Result_OK){
					ImageFile.fileScan(PicDetailActivity.this, filename);
					SetWallpaperUtil.setWallpaper(PicDetailActivity.this, filename);
				}else if(rst==OriginalImageController.Result_Fail_Existed){
					ToastUtils.show(getString(R.string.alreay_saved));
				}else if(rst==OriginalImageController.Result_Fail_Get){
					ToastUtils.show(getString(R.string.get_imageinfo_fail));
				}else if(rst==OriginalImageController.Result_Fail_Download){
					ToastUtils.show(getString(R.string.image_load_fail));
				}else if(rst==OriginalImageController.Result_NOT_IMAGE){
				        ToastUtils.show(getString(R.string.image_damage_loadfail));
				}
			}
		};
		
		// Giving the bars click listeners that onClick ignores makes them consume taps, so touches
		// on the bars do not reach the views behind them.
		mRelativeLayoutTitle.setOnClickListener(this);
		mRelativeLayoutBottom.setOnClickListener(this);
		
		mIvSelectedStatus.setOnClickListener(this);
		
		
	}
	/**
	 * The counter is 1-based, so mIndex 0 in a list of 5 shows "1/5". The screen closes when the
	 * list is empty or mIndex is out of range.
	 */
	private void bindViews(){
		
	    int currentIndex = mIndex + 1; 
	    int size = mPicInfos.size();
	    
		mTextCount.setText(currentIndex + "/" + size);
		if(mPicInfos != null && mPicInfos.size() != 0){
			if(mIndex >= 0 && mIndex < mPicInfos.size()){
				PicInfo imageInfo = mPicInfos.get(mIndex);
				
				// In upload mode, each page shows whether the picture is already in the cloud and
				// whether it is currently selected for upload.
				if (mEnterFromUpload) {
					mBottomBar.setVisibility(View.GONE);
					mTvUploadedStatus.setVisibility(View.VISIBLE);
					mIvSelectedStatus.setVisibility(View.VISIBLE);
					
					if (imageInfo.isInCloud) {//已在云端
						mTvUploadedStatus.setText("  |  " + getString(R.string.uploaded));
					} else {//未在云端
						mTvUploadedStatus.setText("  |  " + getString(R.string.not_uploaded));
					}
					
					// 图片选择属性
					if (imageInfo.isSelected) {//已选上传
						mIvSelectedStatus.setImageResource(R.drawable.toggle_select);
					} else {//非选择
						mIvSelectedStatus.setImageResource(R.drawable.toggle_not_select);
					}
				}
				
			}else{
				finish();
			}
		}else{
			finish();
		}
	}
	
	/**
	 * Toggles the top and bottom bars with 400 ms fades based on the top bar's current visibility.
	 * More is disabled while the bars fade out and is re-enabled in onAnimationEnd.
	 */
	private void changeUi(){
		AlphaAnimation aniShow = new AlphaAnimation(0, 1);
		aniShow.setDuration(400);
		AlphaAnimation aniDisappear = new AlphaAnimation(1, 0);
		aniDisappear.setDuration(400);
		aniDisappear.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mBtnMore.setEnabled(true);
			}
		});
		// The new state is the opposite of the top bar's. In landscape (ScreenOrient 0) the bottom
		// bar is left alone, and in upload mode it is never shown.
		int c = (mTopBar.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE;
		if(c==View.GONE){
			mBtnMore.setEnabled(false);
			mMorePanel.setVisibility(View.GONE);
			mTopBar.startAnimation(aniDisappear);
			mTopBar.setVisibility(c);
			if(ScreenOrient()!=0){
				mBottomBar.startAnimation(aniDisappear);
				mBottomBar.setVisibility(c);
			}
		}
		else {
			mTopBar.startAnimation(aniShow);
			mTopBar.setVisibility(c);
			if(ScreenOrient()!=0){
                            if(!mEnterFromUpload){                                
				mBottomBar.startAnimation(aniShow);
				mBottomBar.setVisibility(c);
                             }
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Tapping the counter closes the screen just like the back button.
		if(v.getId() == R.id.btn_back||v.getId()==R.id.count){
			finish();
		}else if(v.getId() == R.id.btn_more){
			mPicdetailMoreDialog.show(0, 0);
		}else if(v.getId() == R.id.beautify){
			// Beautify needs an SD card and the large image cached. The cloud path built here must
			// match what ifCurrentImageLoaded checks: cache dir + "/" + hashCode of the large URL,
			// plus ".jpg" or ".png" when the URL contains one (".jpg" is checked first).
			if(!PhoneBasicUtil.isSdcardExist()){
				ToastUtils.show(getString(R.string.sdcard_error));
			}else if(ifCurrentImageLoaded(SIZE_LARGE)){
			    PicInfo picinfo = mPicInfos.get(mIndex);
			    String path;
			    if (picinfo.isLocal) {
			        path = picinfo.localPath;
			    } else {
			        String suffix = "";
			        if (picinfo.url_large.toLowerCase().contains(".jpg")) {
			            suffix = ".jpg";
			        } else if (picinfo.url_large.toLowerCase().contains(".png")) {
			            suffix = ".png";
			        }
			        String id = String.valueOf(picinfo.url_large.hashCode())+suffix;
			        path = Directories.getCacheDir() + "/" + id;
			            
			    }
				transferToEdit(path);
				}
		}
		else if(v.getId() == R.id.btn_share){
				if(!PhoneBasicUtil.isSdcardExist()){
					ToastUtils.show(getString(R.string.sdcard_error));
				}else if(ifCurrentImageLoaded(SIZE_LARGE)){
					//分享
					if(isOther){
						StatisticUtil.onEvent(this, "广场图片单张页分享", "广场图片单张页分享");
						
						PicInfo info = mPicInfos.get(mIndex);
						showProgressDialog(getString(R.string.wait));
						
						new GetOtherUserNameReq(info.uid).execute(new HttpRequest.OnResponseListener() {
							
							@Override
							public void onGetResponse(HttpResponse resp) {
								hideProgressDialog();
								
								if(resp != null && resp.error == 0){
									GetOtherUserNameResponse r = (GetOtherUserNameResponse) resp;
									String username = r.userName;
									gotoShare(username);
								}
							}
						});
						
					}else
						gotoShare();
				}
			
		}else if(v.getId() == R.id.btn_save){
				// Save keeps one controller across clicks, and its results go to
				// mOnLoadingListener.
				PicInfo picinfo = mPicInfos.get(mIndex);
				if( mOriginalImageController == null ){
					mOriginalImageController = new OriginalImageController(mOnLoadingListener);
				    
				}
				mOriginalImageController.SaveCurrentPhoto(this, picinfo);
		}else if(v.getId() == R.id.btn_detail_go_desc){
			goImageDesc();
		}else if(v.getId() == R.id.btn_detail_desc_ok){
			// The tag holds the text length at the moment of the tap. requestAddDesc casts it to
			// Integer, so this must run before that call.
			mEdtDetailAddDesc.setTag(mEdtDetailAddDesc.length()); // the length requestAddDesc checks
			requestAddDesc();
		}else if(v.getId() == R.id.btn_detail_voice_input){
			voiceInput();
		}else if(v.getId() == R.id.btn_upload){
			// External launches upload straight away; in-app launches go through the album picker
			// in gotoUpload.
			if (isFromExter) {
				uploadPicFormExter();
			} else {
			    StatisticUtil.onEvent(this, "本地单张页上传点击", "本地单张页上传点击");
				uploadThisPic();
			}
		}else if(v.getId() == R.id.btn_del){
		
		    // Without an SD card the loaded check is skipped. With one, the large image must be
		    // cached, or a toast appears and no dialog opens.
		    if(!PhoneBasicUtil.isSdcardExist()||ifCurrentImageLoaded(SIZE_LARGE)){
			    
			     PicInfo info = mPicInfos.get(mIndex);
			    if(!info.isLocal){
			      DeleteRemotePhotoDialog dialog = new DeleteRemotePhotoDialog(this,new String[]{info.url_large},
					  new String[]{info.sid},new AlertDialog.OnFinishListenr(){
				  @Override
				  public void onFinished(int err, String errMsg, Object obj) {
					if(err==0){
					  Activity pa = ActivityHashMap.getInstance().get(PicsOfGalleryActivity.class);
					  if(pa!=null){
					       // Deleting a public picture lowers the gallery's public count by one.
					       if(info !=null&&info.scope!=0){
						PicsOfGalleryActivity gallery = (PicsOfGalleryActivity)pa;
						gallery.addPublicNumValue(-1);
					       }
					  }
					
					  mPicInfos.remove(info);
		                  	  ToastUtils.show(R.string.delete_album_success);
					  // After the last picture is deleted, the screen closes and the gallery is
					  // told to clear; the lines below still run.
					  if(mPicInfos.size()==0){
						finish();
						if(pa!=null){
                                                 PicsOfGalleryActivity gallery = (PicsOfGalleryActivity)pa;
                                                 gallery.deleteAllFromOthers();
                                                }
					  }
					 // Deleting the last position steps back. For example, with 3 pictures and
					 // mIndex 2, the list shrinks to 2 and mIndex becomes 1. Deleting a middle
					 // picture keeps the index, so the next picture takes its place.
					 if(mIndex == mPicInfos.size()){
			  		 mIndex--;
			  	 }
					 bindViews();
					 mAdapter.notifyDataSetChanged();
					 // Makes finish refresh the grid and the cloud album list.
					 mNeedRefresh = true;
					 WelcomActivity main = BaseMainActivity.getMainActivity();
					 if(main!=null) main.forceReloadLocalAlbum(false);
					}else{
					  ToastUtils.show(errMsg);
					}
				  }
			  });
			  dialog.show();
		    }else{
	                 // Local delete: the callback logs statistics for external launches, removes
	                 // the entry, removes it from the grid by sid and schedules a local album
	                 // reload before fixing the index as above.
	                 DeleteLocalPhotoDialog dialog = new DeleteLocalPhotoDialog(this, info.localPath,info.sid,new AlertDialog.OnFinishListenr(){
				  @Override
				  public void onFinished(int err, String errMsg, Object obj) {
				      
				         if (isFromExter) {
				             if (fromExterType == FROM_EXTER_LOOK) {
				                 StatisticUtil.onEvent(PicDetailActivity.this, "查看系统调用", "删除成功");
				             } else if (fromExterType == FROM_EXTER_SHARE) {
				                 StatisticUtil.onEvent(PicDetailActivity.this, "分享系统调用", "删除成功");
				             }
				         }
				              
					  mPicInfos.remove(info);
		                  	  ToastUtils.show(R.string.delete_album_success);
		                  	  
		                  	ImageGridActivity imageGridAct = (ImageGridActivity) ActivityHashMap
		                            .getInstance().get(ImageGridActivity.class);
		                  	if(imageGridAct != null){
		                  	    imageGridAct.deletePic(info.sid);
		                  	}
		                 
		                  	notifyReload(false);
		                  	
					  if(mPicInfos.size()==0){
						finish();
						Activity pa = ActivityHashMap.getInstance().get(PicsOfGalleryActivity.class);
						if(pa!=null){
						  PicsOfGalleryActivity gallery = (PicsOfGalleryActivity)pa;
						  gallery.deleteAllFromOthers();
						}
					  }
					 if(mIndex == mPicInfos.size()){
						 mIndex--;
					 }
					 mNeedRefresh = true;
					 bindViews();
					 mAdapter.notifyDataSetChanged();
				  }
		          });
                        	dialog.show();
			    }
			}
		}
		else if(v.getId() == R.id.btn_privance){
			if(ifCurrentImageLoaded(SIZE_LARGE)){
			     onIvPrivateClick();
			}
		}else if(v.getId() == mRelativeLayoutTitle.getId() || v.getId()==mRelativeLayoutBottom.getId()){
			// 点击标题栏和底栏不做处理
			
		}else if(v.getId() == R.id.btn_wallpaper){
			
		            if (isFromExter) {
		                if (fromExterType == FROM_EXTER_LOOK) {
		                    StatisticUtil.onEvent(PicDetailActivity.this, "查看系统调用", "设为壁纸");
                                } else if (fromExterType == FROM_EXTER_SHARE) {
                                    StatisticUtil.onEvent(PicDetailActivity.this, "分享系统调用", "设为壁纸");
                                }
		            }
			
			LogUtils.d(TAG, "set wallpaper");
			
			PicInfo info = mPicInfos.get(mIndex);
			// Local pictures are set straight from the file. Cloud pictures are first downloaded
			// through a new controller, and mOnSetwallpaperListener applies them when the download
			// finishes.
			if(isLocal){
				SetWallpaperUtil.setWallpaper(this, info.localPath);
			}else{
				
				OriginalImageController controller = new OriginalImageController(mOnSetwallpaperListener);
				controller.SaveCurrentPhoto(this, info);
			}
		}else if(v.getId() == R.id.btn_wallpaper_more){
			LogUtils.d(TAG, "set network wallpaper");
			
			PicInfo picinfo = mPicInfos.get(mIndex);
		    
			OriginalImageController controller = new OriginalImageController(mOnSetwallpaperListener);
			controller.SaveCurrentPhoto(this, picinfo);
		}else if(v.getId() == R.id.btn_favorite){
			// The chosen album comes back in onActivityResult with request code 1, which calls
			// doFavorite.
			gotoSelectAlbum();
		}else if(v.getId() == R.id.selected_status){
		    
		    onSelectedStatusBtnClick();
		    
		}
		
	}
	
	/**
	 * 更新图片的选择状态
	 */
	private void onSelectedStatusBtnClick(){
	    PicInfo picInfo = mPicInfos.get(mIndex);
	    
	    if (picInfo != null) {
	        if (picInfo.isSelected) {// 取消选择
	            picInfo.isSelected = false;
	            mIvSelectedStatus.setImageResource(R.drawable.toggle_not_select);
	        } else {// 选中
	            picInfo.isSelected = true;
	            mIvSelectedStatus.setImageResource(R.drawable.toggle_select);
	            
                    StatisticUtil.onEvent(getApplicationContext(), "上传选择", "大图页勾选图片的次数");
	        }
	    }
	    
	    Activity act = ActivityHashMap.getInstance().get(ImageGridActivity.class);
        // 图片库activity存在时，同步该图片的选择状态
        if( act != null ){
            ImageGridActivity	imageGridAct = (ImageGridActivity) act;
            imageGridAct.onUpdatePic(picInfo);
        }    
	}
	
	/**
	 * Opens the album picker with request code 2 and no permission choice. onActivityResult then
	 * copies the current picture into the chosen album and closes this screen.
	 */
	private void saveGroupAlbumPic(){
		
		Intent intent = new Intent(this, SelectAlbumActivity.class);
		intent.putExtra("justselect", true);
    	intent.putExtra("channel", 2);
    	intent.putExtra("need_permission", false);
    	startActivityForResult(intent,2);
		
	}

	
	/**
	 * Opens the album picker with request code 1, asking for a permission too; onActivityResult
	 * then adds the current picture to the chosen album.
	 */
	private void gotoSelectAlbum(){
		Intent intent = new Intent(this, SelectAlbumActivity.class);
		intent.putExtra("justselect", true);
		intent.putExtra("channel", 2);
		intent.putExtra("need_permission", true);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * The picture is captured when the request is sent. On success the button is disabled only if
	 * the user is still on the same sid, but the sid is recorded either way so the button stays
	 * disabled when the user pages back.
	 */
	private void doFavorite(String albumId, int permission){
		final PicInfo pic = mPicInfos.get(mIndex);
		new FavoriteReq(pic.sid, albumId, permission).execute(new HttpRequest.OnResponseListener() {
			
			@Override
			public void onGetResponse(HttpResponse resp) {
				if(resp != null && resp.error == 0){
					ToastUtils.show(R.string.favorite_success);
					
					PicInfo nowpic = mPicInfos.get(mIndex);
					if(nowpic.sid.equals(pic.sid)){
						setFavoriteButtonEnable(false);
					}
					
					favoritedList.add(pic.sid);
					addFavoriteNumber(albumId);
					isFavorite = true;
				}
			}
		});
	}
	
	/**
	 * Any scroll state change hides the bars, except in upload mode. Reaching idle on
	 * the last page of a cloud list asks for more pictures.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		if(!mEnterFromUpload){
			hideUi();
		}
		
		if(!isLocal && arg0 == ViewPager.SCROLL_STATE_IDLE && mIndex == mPicInfos.size() -1){
			getNextPics();
		}
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int arg0) {
		PhotoViewPager pager = mPager;
		pager.resetNeighbors();
		
		mIndex = arg0;
		mLastPageIndex = mIndex;
		onGetViewPermission(mPicInfos.get(mIndex).scope, mIndex);
		if(isOther)
		onGetViewFavorite(mPicInfos.get(mIndex));
		bindViews();
	}
	// 请求回收内存
	public void recycleUnusedPics() {
		System.gc();
	}
	
	//根据scope设置权限文字
	public void onGetViewPermission(int permission, int currentIndex){
		if(currentIndex == mIndex){
			if(permission==0){
				mBtnPrivance.setText(getString(R.string.permission_private));
			}else{
				mBtnPrivance.setText(getString(R.string.permission_public));
			}
				
			mBtnPrivance.setTag(permission);
		}
	}
	
	private void onGetViewFavorite(PicInfo pic){
		if(favoritedList.contains(pic.sid) ){//已收藏
			setFavoriteButtonEnable(false);
		}else{
			setFavoriteButtonEnable(true);
		}
	}
	
	/**
	 * The disabled state uses the pressed icon, so an already favorited picture looks marked.
	 */
	private void setFavoriteButtonEnable(boolean value){
		mBtnFavorite.setEnabled(value);
		if(value){
			Drawable d= getResources().getDrawable(R.drawable.icon_favorite_normal);
			((TextView)mBtnFavorite).setCompoundDrawablesWithIntrinsicBounds(null, d,null, null);
		}else{
			Drawable d=getResources().getDrawable(R.drawable.icon_favorite_pressed);
			((TextView)mBtnFavorite).setCompoundDrawablesWithIntrinsicBounds(null, d,null, null);
		}
	}
	
	/**
	 * Returns early while a load is pending or the gallery reports everything loaded; that check
	 * only runs when the gallery screen exists. Square lists register a callback that notifies the
	 * adapter and then ask the square screen for more. Other lists ask the gallery for the next 30
	 * pictures from its stored start time.
	 */
	public void getNextPics(){
		PicsOfGalleryActivity a = (PicsOfGalleryActivity) ActivityHashMap.getInstance().get(PicsOfGalleryActivity.class);
		if(a != null && (mIsLoadingData || a.isLoadAll())) return;
		
		mIsLoadingData = true;
		
		if(mIndex == mPicInfos.size() - 1){
			if(isOther && !isUser){
				PhotoSquareActivity act = (PhotoSquareActivity) ActivityHashMap.getInstance().get(PhotoSquareActivity.class);
				if(act != null){
					act.setOnPicDetailLoadMore(new PhotoSquareActivity.OnPicDetailLoadMore(){
	
						@Override
						public void onLoaded() {
							if(mAdapter != null)
								mAdapter.notifyDataSetChanged();
						}
						
					});
					act.loadMore();
				}
			}else if(!isOther || (isOther && isUser)){
				a.getNextPicsFromPicDetail(new DataProxy.OnDataLoadedListener() {
					
					@Override
					public void onDataLoaded(List<? extends Image> list,
							int resultcode, String errormsg) {
						
						mIsLoadingData = false;
						
						// Result codes at or below OFFLINE count as data. In that branch the
						// message string is stored back on the gallery as the next start time.
						// Network and offline errors show the message if it is non-empty.
						if(resultcode<=DataCreator.OFFLINE){
							a.setStartTime(errormsg);
							mAdapter.notifyDataSetChanged();
						}else if(resultcode==DataCreator.NET_ERROR||resultcode==DataCreator.OFF_LINE_ERROR){
							if(!TextUtils.isEmpty(errormsg)){
								ToastUtils.show(errormsg);
							}
						}
					}

					@Override
					public void getRequestParams(DataCreator d) {
						PicsDataCreator pc = (PicsDataCreator) d;
						pc.albumId = a.getAlbumId();
						pc.startTime = a.getStartTime();
						pc.count = 30;
					}
					
				});
			}
		}
	}
	
	/**
	 * Hides both bars and the More panel at once, without animation.
	 */
	public void hideUi(){
		int c =View.GONE;
		    mTopBar.setVisibility(c);
	            mBottomBar.setVisibility(c);
	            mMorePanel.setVisibility(c);
	}
	
	/**
	 * Logs the external-launch statistic, then opens the filter editor on the file URI and passes
	 * whether the picture is local.
	 */
	private void transferToEdit(String path){
	  if (isFromExter) {
	      if (fromExterType == FROM_EXTER_LOOK) {
	          StatisticUtil.onEvent(this, "查看系统调用", "美化");
	      } else if (fromExterType == FROM_EXTER_SHARE) {
	          StatisticUtil.onEvent(this, "分享系统调用", "美化");
	      }
	      
	  }
	  
	  Intent i=new Intent(this, FiltersActivity.class);
	  i.setData(Uri.fromFile(new File(path)));
	  i.putExtra("is_local", isLocal);
	  startActivity(i);
	}
	
	private void gotoShare(){
		if(PhoneBasicUtil.isSdcardFull()){
			SdcardFullDialog dialog = new SdcardFullDialog(this);
			dialog.show();
		}
		else{
			Intent i = new Intent(this, SaveAndShareActivity.class);
			Uri uri;
			if(mPicInfos.get(mIndex).isLocal){
				uri = Uri.parse("file://"+mPicInfos.get(mIndex).localPath);
			}else{
				
				uri = Uri.parse("file://"+Directories.getCachedFilePath(mPicInfos.get(mIndex).url_large));
			}
			i.putExtra("local", mPicInfos.get(mIndex).isLocal);
			i.putExtra("is_other", isOther);
			if(isOther){
			  i.putExtra("single_url", mPicInfos.get(mIndex).shareUrl);
			  i.putExtra("gallery", mPicInfos.get(mIndex).albumName);
			}
			i.putExtra("ids", new String[]{mPicInfos.get(mIndex).sid});
			i.putExtra("private", mPicInfos.get(mIndex).scope==0?true:false);
                        i.setData(uri);
                        
                        i.putExtra("isFromExter", isFromExter);
                        i.putExtra("fromExterType", fromExterType);
                        
                        startActivity(i);
			
			overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
		}
	}
	
	/**
	 * Variant for square pictures. It always uses the cached large URL, always sends private as
	 * false, and adds the owner name only when it is non-empty.
	 */
	private void gotoShare(String name){
		if(PhoneBasicUtil.isSdcardFull()){
			// The answer may come after the user has left this screen.
			if (isFinishing()) {
				return;
			}
			SdcardFullDialog dialog = new SdcardFullDialog(this);
			dialog.show();
		}
		else{
			Intent i = new Intent(this, SaveAndShareActivity.class);
			Uri uri;
			uri = Uri.parse("file://"+Directories.getCachedFilePath(mPicInfos.get(mIndex).url_large));
			i.putExtra("local", mPicInfos.get(mIndex).isLocal);
			i.putExtra("is_other", isOther);
			if(!TextUtils.isEmpty(name)) i.putExtra("username", name);
			if(isOther){
			  i.putExtra("single_url", mPicInfos.get(mIndex).shareUrl);
			  i.putExtra("gallery", mPicInfos.get(mIndex).albumName);
			}
			i.putExtra("ids", new String[]{mPicInfos.get(mIndex).sid});
			i.putExtra("private", false);
			i.setData(uri);
			startActivity(i);
		}
	}
	
	// 横屏返回0，竖屏返回1
	@SuppressWarnings("deprecation")
	public int ScreenOrient(){        
	    int width = getWindowManager().getDefaultDisplay().getWidth();       
	    int height = getWindowManager().getDefaultDisplay().getHeight(); 
	    int orientation;
	    if ( height <= width )
	        orientation = 0;// 横屏
	    else
	        orientation = 1;// 竖屏
	    return orientation;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
	      super.onConfigurationChanged(newConfig);
	      if(ScreenOrient()==0){
	    	AlphaAnimation aniShow = new AlphaAnimation(0, 1);
	  		aniShow.setDuration(400);
	  		AlphaAnimation aniDisappear = new AlphaAnimation(1, 0);
	  		aniDisappear.setDuration(400);
	  		int c = mBottomBar.getVisibility();
	  		if(c==View.VISIBLE){
			  mBottomBar.startAnimation(aniDisappear);
			  mBottomBar.setVisibility(View.GONE);
			  mMorePanel.setVisibility(View.GONE);
	  		}
	      }else{
	    	int c = mBottomBar.getVisibility();  
	      	if(c==View.VISIBLE){
	      	    mBottomBar.setVisibility(View.VISIBLE);
	      	}
	      }
	}
	
	/**
	 * A non-indeterminate dialog that the back key can cancel; the reference is kept so
	 * hideProgressDialog can dismiss it.
	 */
	private void showProgressDialog(String text){
		mProgressDialog = ProgressDialog.show(this, null , text, false, true);
	}
	
	/**
	 * Any exception from dismiss is printed and swallowed, so callers never fail here.
	 */
	private void hideProgressDialog(){
	        try {
	            if(mProgressDialog != null){
	                    mProgressDialog.dismiss();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Local pictures check their big cached copy. Cloud pictures check the cache path of the small
	 * URL, or the hash-named file for the large one. The file is fully decoded to prove it is
	 * usable, then recycled at once. OutOfMemoryError counts as not loaded, and every false result
	 * shows a toast.
	 */
	private boolean ifCurrentImageLoaded(int size){
		boolean result = false;
		String path = "";
		String url;
		PicInfo pic = mPicInfos.get(mIndex);
		if (size == SIZE_SMALL) {
			url = pic.url_small;
		} else {
			url = pic.url_large;
		}
		
		// 本地图片与云图片的处理
		if (pic.isLocal) {
			path = Directories.getBigPicCachedFilePath(pic.localPath);
		} else {
			if (size == SIZE_SMALL) {
				path = Directories.getCachedFilePath(url);
			} else if (size == SIZE_LARGE) {
				// This value is overwritten two lines later; the hash-named path is what gets
				// checked, and the first value only appears in the log.
				path = Directories.getCachedFilePath(url);				
			    String suffix = "";
			    if (url.toLowerCase().contains(".jpg")) {
			        suffix = ".jpg";
			    } else if (url.toLowerCase().contains(".png")) {
			        suffix = ".png";
			    }
			    String id = String.valueOf(url.hashCode())+suffix;
			    path = Directories.getCacheDir() + "/" + id;
			    LogUtils.d("picdetail", "large is " + path +"url  + "+url+" path "+Directories.getCachedFilePath(url));
			}
		}

		File f = new File(path);
		if (f.exists()) {
			Bitmap bm = null;
			try {
				bm = BitmapFactory.decodeFile(path);
				if (bm != null) {
					result = true;
					bm.recycle();
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}

		} 
		
		if (result==false) {
			ToastUtils.show(getString(R.string.image_load_not_complete));
		}
		return result;
	}
	
	private void onIvPrivateClick(){
		StatisticUtil.onEvent(this, "单张页修改权限", "单张页修改权限");
		
	    PicInfo picinfo = mPicInfos.get(mIndex);
          final int permission = picinfo.scope;
	    
	    // Flips between 0 and 1: scope 0 gives 1, and scope 1 gives 0.
	    final int newPermission =Math.abs(permission-1);

	    new ChangePermissionReq(newPermission,new String[]{picinfo.sid}).execute(new HttpRequest.OnResponseListener() {
		
		@Override
		public void onGetResponse(HttpResponse resp) {
		    if(resp.error==0){
			changePermissionButoonState(newPermission,true);
			// The server may return a new PicInfo with new URLs. Its description is copied from
			// the old one, it replaces the old entry by list position, and the cached large and
			// small files are renamed from the old URL keys to the new ones.
			ArrayList<PicInfo> list =  (ArrayList<PicInfo>) ((ChangePermissionResponse)resp).picList;
			if(list!=null&&list.size()!=0){
			    PicInfo picold = picinfo;
			    PicInfo picnew = list.get(0);
			    
			    // 保留原有的图片描述
			    picnew.setPictureDesc(picold.getPictureDesc());
			    
			    int pos = mPicInfos.indexOf(picold);
			    if(pos >= 0) mPicInfos.set(pos, picnew);
			    FileRenameUtil.rename(picold.url_large, picnew.url_large, FileRenameUtil.Large);
			    FileRenameUtil.rename(picold.url_small, picnew.url_small, FileRenameUtil.Small);
			}else{
			    // With no returned picture, only the scope of the existing entry is flipped.
			    picinfo.scope = newPermission;			    
			}
			
			// Keeps the gallery's public count in step: +1 when made public, -1 when made private.
			Activity pa = ActivityHashMap.getInstance().get(PicsOfGalleryActivity.class);
			if(pa!=null){
			       if(newPermission!=0){
			    	PicsOfGalleryActivity gallery = (PicsOfGalleryActivity)pa;
				gallery.addPublicNumValue(1);
				}else{
				PicsOfGalleryActivity gallery = (PicsOfGalleryActivity)pa;
				gallery.addPublicNumValue(-1);
				}
			}
			
		    }else
			ToastUtils.show(getString(R.string.action_fail));
		}
	    });
	}
	
	/**
	 * Sets the current picture's scope and label locally, without any network request.
	 */
	public void changePermission(int scope, boolean showToast){
		mPicInfos.get(mIndex).scope = scope;
		changePermissionButoonState(scope, showToast);
	}
	
	private void changePermissionButoonState(int newPermission, boolean showToast){
		if(newPermission==0){
			mBtnPrivance.setText(getString(R.string.permission_private));
			if(showToast) ToastUtils.show(getString(R.string.update_to_privance));
		}else{
			mBtnPrivance.setText(getString(R.string.permission_public));
			if(showToast) ToastUtils.show(getString(R.string.update_to_all));
		}
		mBtnPrivance.setTag(newPermission);
	}
	@Override
	public void onViewTap(View view, float x, float y) {
		
		// A single tap on a photo toggles the bars.
		changeUi();
	}
	
	/**
	 * With a valid token, the upload starts at once. Otherwise login goes through the phone
	 * helper's page with a success callback, or through LoginActivity with REQUEST_LOGIN, which
	 * onActivityResult continues.
	 */
	private void uploadThisPic() {
		if (NetworkHolder.token_valid) {
			gotoUpload();
		} else {
			if (BaiduPhoneHelper.isBaiduPhone(getApplicationContext())) {
				BaiduPhoneHelper.gotoLoginPage(this,
						new BaiduPhoneHelper.ILoginSuccessListener() {

							@Override
							public void onLoginSuccess() {
								gotoUpload();
							}
						});
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("request_login_ok", true);

				startActivityForResult(intent, REQUEST_LOGIN);
			}
		}
	}
	
	private void uploadPicFormExter(){
		// Out-of-range indices fail with a toast instead of throwing.
		if(mIndex<0||mIndex>=mPicInfos.size()){ToastUtils.show(R.string.upload_fail);return;};
		PicInfo picinfo = mPicInfos.get(mIndex);
		final String filePath = picinfo.localPath;
		if(NetworkHolder.token_valid){
			uploadToCg(filePath);
		}else{
			if(BaiduPhoneHelper.isBaiduPhone(getApplicationContext())){
				BaiduPhoneHelper.gotoLoginPage(this, new BaiduPhoneHelper.ILoginSuccessListener() {
					@Override
					public void onLoginSuccess() {
						uploadToCg(filePath);
					}
				});
			}else{
				// This login screen is started without a result code, so the upload is not resumed
				// automatically after login.
				Intent intent = new Intent(this,LoginActivity.class);
				 startActivity(intent);
			}
		}
	}
	private void gotoUpload() {
		// Only one upload task at a time: a busy UploadManager gets a toast, and otherwise the
		// album picker opens with this single path.
		UploadManager uploadManager = UploadManager
				.getInstance(PicDetailActivity.this);
		boolean isUploading = uploadManager.isUploading();
		if (isUploading) {
			ToastUtils.show(getString(R.string.tip_upload_task_pendding));
		} else {
			PicInfo picinfo = mPicInfos.get(mIndex);
			String[] paths = new String[1];
			paths[0] = picinfo.localPath;
			Intent intent = new Intent(this, SelectAlbumForUploadActivity.class);
			intent.putExtra("from_others", true);
			intent.putExtra("paths", paths);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
			
			//百度统计
			StatisticUtil.onEvent(getApplicationContext(), "上传点击", "单张页上传按钮点击次数");
		}
	}
	
	public int getSelectIndex(){
		return mIndex;
	}
	
	public PicInfo getSelectPic(){
		return mPicInfos.get(mIndex);
	}
	
	/**
	 * Code 1 favorites into the chosen album, and code 2 copies into a group album. REQUEST_LOGIN
	 * resumes the upload. A canceled picker does nothing.
	 */
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		if(requestCode == 1){
			if(resultCode == RESULT_OK){
				Bundle b = data.getBundleExtra("gallery_bundle");
				AlbumObj ao = (AlbumObj) b.getSerializable("gallery");
				// Permission defaults to 0 when the picker returns none.
				doFavorite(ao.albumId, data.getIntExtra("permission", 0));
			}else{
				return;
			}
		}else if(requestCode == 2){
			if(resultCode == RESULT_OK){
				Bundle b = data.getBundleExtra("gallery_bundle");
				final AlbumObj ao = (AlbumObj) b.getSerializable("gallery");
				PicInfo picInfo = mPicInfos.get(mIndex);
				String albumId = ao.albumId;
				String[] pids = {picInfo.sid};
				GroupAlbumCopyGroupPicturesReq req = new GroupAlbumCopyGroupPicturesReq(ao.albumId, pids);
				req.execute(new HttpRequest.OnResponseListener() {
					
					@Override
					public void onGetResponse(HttpResponse resp) {
						// The screen closes when the copy response arrives, whether or not it
						// succeeded, and then the outcome toast shows.
						finish();
						if(resp!=null && resp.error ==0){
							 ToastUtils.show(R.string.group_album_save_to_cloud_album_sucess);
						}else{
							 ToastUtils.show(R.string.group_album_save_to_cloud_album_fail);
						}
					}
				});
			}else{
				return;
			}
		}else if(requestCode == REQUEST_LOGIN && resultCode == RESULT_OK){
			gotoUpload();
		}
	}
	
	public void addFavoriteNumber(String albumId){
	}
	
	/**
	 * Second half of a flip: it switches to the description layout, then rotates the whole layout
	 * from 90 to 180 degrees around its center at depth 310 for 500 ms.
	 */
	private final class SwapViews implements Runnable {
		public SwapViews() {
		}
		public void run() {
			final float centerX = mLayoutDetail.getWidth() / 2.0f;
			final float centerY = mLayoutDetail.getHeight() / 2.0f;
			Rotate3dAnimation rotation;
			initDescLayout();
				rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false);
				
			rotation.setDuration(500);
			rotation.setInterpolator(new DecelerateInterpolator());
			mLayoutDetail.startAnimation(rotation);
		}
	}

	/**
	 * When the first rotation ends, the screen switches to the description layout.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		
		public void onAnimationStart(Animation animation) {
		}
		
		public void onAnimationEnd(Animation animation) {
			initDescLayout();
		}
		
		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	/**
	 * Asks the main screen, if it exists, to reload the local album, at once or later depending on
	 * the flag.
	 */
	private void notifyReload(boolean isRightNow){
		WelcomActivity main = BaseMainActivity.getMainActivity();
		if(main!=null) main.forceReloadLocalAlbum(isRightNow);
	}

	@Override
	public void onImageFilesLoaded(int rst, ArrayList<PicInfo> list) {
		switch(rst){
		case FileControlHandler.SUCCESSED:
			if(list == null || list.size() <=0) return;
			if( mPicInfos != null && mPicInfos.size() > 0){
				String filePath = mPicInfos.get(0).localPath;
				if(!TextUtils.isEmpty(filePath)){
					mPicInfos.clear();
					mPicInfos.addAll(list);
					for(int i = 0, size = mPicInfos.size(); i < size; i ++){
						if(filePath.equals(mPicInfos.get(i).localPath)){
							mIndex = i;
							break;
						}
					}
					runOnUiThread(new Runnable() {
						public void run() {
							mPager.setCurrentItem(mIndex);;
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Uploads one file to the user's album with the device model, the album id and bduss.
	 * Completion is posted to the UI thread, which closes the dialog and maps codes 3, 4 and 6 to
	 * toasts; other codes show nothing.
	 */
	private void uploadToCg(final String filePath){
		final UploadUnit uploadUnit = new UploadUnit(filePath, Build.MODEL, 0,
				UserInfo.getAlbumId(PicDetailActivity.this), NetworkHolder.bduss,
				false, PicDetailActivity.this, null);
		
		uploadUnit
			.setOnCompleteListener(new UploadUnit.OnUploadCompletedListener() {
	
				@Override
				public void onCompleted(final int result, String picId) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							hideProgressDialog();
							switch (result) {
							case 3:
								ToastUtils.show(R.string.upload_cancel);
								break;
							case 4:
							        if (isFromExter) {
                                                                    if (fromExterType == FROM_EXTER_LOOK) {
                                                                        StatisticUtil.onEvent(PicDetailActivity.this, "查看系统调用", "上传成功");
                                                                    } else if (fromExterType == FROM_EXTER_SHARE) {
                                                                        StatisticUtil.onEvent(PicDetailActivity.this, "分享系统调用", "上传成功");
                                                                    }
                                                                    
                                                                }
								ToastUtils.show(R.string.upload_successed);
								
								break;
							case 6:
								ToastUtils.show(R.string.upload_fail);
								break;
							default:
								break;
							}
						}
					});
					
					
	
				}
			});
		mProgressDialog = ProgressDialog.show(this, null ,
				getString(R.string.uploading), true, true);
		// Canceling the dialog only asks for confirmation; the upload keeps running until the user
		// confirms.
		mProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						LogUtils.d(TAG,"mProgressDialog onCancel!");
						showCancleUploadDialog(uploadUnit);
					}
				});
		  
		// Back key down is consumed and back key up shows the confirm dialog, so back never
		// dismisses the progress dialog directly.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				LogUtils.d(TAG,"setOnKeyListener keyCode="+keyCode);
				if (keyCode == KeyEvent.KEYCODE_BACK) {
	                if (event.getAction() == KeyEvent.ACTION_DOWN) {
	                    return true;
	                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                          showCancleUploadDialog(uploadUnit);
                          return true;
	                }
	            }
	            return false;
			}
	
		});
		mProgressDialog.setCanceledOnTouchOutside(false);
		// upload() runs on its own thread so the UI thread stays free; its outcome returns through
		// the completion listener above.
		new Thread(new Runnable() {
			@Override
			public void run() {
				uploadUnit.upload();
			}
		}).start();
	}
	
	/**
	 * Only confirming stops the unit and closes the progress dialog.
	 */
	private void showCancleUploadDialog(final UploadUnit uploadUnit) {

		StopUploadAlertDialog builder = new StopUploadAlertDialog(
				PicDetailActivity.this,
				new StopUploadAlertDialog.onConfirmListener() {

					@Override
					public void onConfirmClick() {
						if (uploadUnit != null) {
							uploadUnit.stop();
							hideProgressDialog();
						}


					}
				});

		builder.create().show();
	}
	
	private void goImageDesc(){
		
		initDescLayout();
		StatisticUtil.onEvent(this, "描述", "修改描述点击的点击数");
		
	}
	
	/**
	 * Swaps to the description layout. It prefills an existing description with the cursor at the
	 * end when the edit field is visible, then focuses the field, opens the soft keyboard and
	 * shows the thumbnail.
	 */
	private void initDescLayout(){
		mLayoutDetailMain.setVisibility(View.GONE);
		mLayoutDetailDesc.setVisibility(View.VISIBLE);
		isMainLayout = false;
		String desc = mPicInfos.get(mIndex).getPictureDesc();
		if(!TextUtils.isEmpty(desc) && mEdtDetailAddDesc.getVisibility() == View.VISIBLE){
			mEdtDetailAddDesc.setText(desc);
			mEdtDetailAddDesc.setSelection(desc.length());
		}
		mEdtDetailAddDesc.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEdtDetailAddDesc, 0);
			
		showImage();
	
	}
	
	private void addRotateAnimation(){
		applyRotation(0, 180);
	}
	
	/**
	 * Rotates the pager child at position mIndex around the layout center for 15 seconds.
	 * setFillAfter keeps the final frame, and DisplayNextView switches layouts when it ends.
	 */
	private void applyRotation(float start, float end) {
		// Find the center of image
		final float centerX = mLayoutDetail.getWidth() / 2.0f;
		final float centerY = mLayoutDetail.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation =
			new Rotate3dAnimation(start, end, centerX, centerY, 0.0f, true);
		rotation.setDuration(15000);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());
		
		View view = mPager.getChildAt(mIndex);
		view.startAnimation(rotation);

	}
	
	/**
	 * Reverses initDescLayout: it closes the keyboard and shows the main layout again.
	 */
	protected void goDetailMainView(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdtDetailAddDesc.getWindowToken(), 0);
		mLayoutDetailMain.setVisibility(View.VISIBLE);
		mLayoutDetailDesc.setVisibility(View.GONE);
		
		isMainLayout = true;
	}
	
	//发送请求
	private void requestAddDesc(){
		if(mEdtDetailAddDesc==null) return;
		
		String imageDesc = mEdtDetailAddDesc.getText().toString();
		int leg = (Integer) mEdtDetailAddDesc.getTag();
		if(imageDesc == null || imageDesc.trim().length() == 0){
			ToastUtils.show(R.string.image_desc_content_null);
		}else if(leg > DESC_MAX){
			ToastUtils.show(R.string.image_desc_too_length);
		}else{
			
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			mProgressDialog = ProgressDialog.show(PicDetailActivity.this, null,
					getString(R.string.image_desc_request), true, true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			
			new AddImageDescReq(mPicInfos.get(mIndex).sid, imageDesc).execute(new HttpRequest.OnResponseListener() {
				
				public void onGetResponse(HttpResponse resp) {
					hideProgressDialog();
					
					if(resp != null){
						AddImageDescResponse response = (AddImageDescResponse) resp;
						// On success the screen returns to the main view, and the PicInfo and
						// label take the new text. Error 106 shows the disallowed-word toast, and
						// every other failure shows the generic error.
						if(response.error==0){
							goDetailMainView();
							
							//更新信息
							PicInfo picInfo = mPicInfos.get(mIndex);
							picInfo.setPictureDesc(imageDesc);
							
							mDetailDesc.setGravity(Gravity.LEFT);
							mDetailDesc.setText(imageDesc);
							
			                ToastUtils.show(R.string.image_desc_request_success);
			                
			                StatisticUtil.onEvent(PicDetailActivity.this, "描述", "修改成功的点击数");
			                
						}else if(response.error == 106){
							ToastUtils.show(R.string.image_desc_unlawfulness_word);
						}else if(response.error == -1){
							ToastUtils.show(R.string.image_desc_request_error);
						}else{
							ToastUtils.show(R.string.image_desc_request_error);
						}
					}else{
						ToastUtils.show(R.string.image_desc_request_error);
					}
				}
			});
		}
	}
	
	/**
	 * Recognized speech is filtered and appended on the UI thread, with the cursor moved to the
	 * end.
	 */
	private void voiceInput(){
		VoiceInputDialog dialog = new VoiceInputDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnVoiceResultSucListener(new VoiceInputDialog.OnVoiceResultSucListener() {
			@Override
			public void onVoiceResultSuc(final String  result) {
				runOnUiThread(new Runnable() {
					public void run() {
						if(mEdtDetailAddDesc != null){
							String s = new String(result);
							mEdtDetailAddDesc.append(filterChar(s));
							mEdtDetailAddDesc.setSelection(mEdtDetailAddDesc.getText().toString().length());
						}
					}
				});
			}
		});
		dialog.show();
		StatisticUtil.onEvent(this, "语音输入", "语音输入的点击数");
		
	}
	
	/**
	 * Null or blank input becomes "". Otherwise only the first punctuation kind found is replaced,
	 * in the order dot, comma, ?, !. Both dot and comma become the full-width stop, so "ok.fine,"
	 * gives "ok。fine," because the dot branch matches first.
	 */
	private static String filterChar(String s){
		if( s == null || "".equals(s.trim())){
			s = "";
		}
		else if(s.contains(".")){
			s = s.replace('.', '。');
		}else if(s.contains(",")){
			s = s.replace(',', '。');
		}else if(s.contains("?")){
			s = s.replace('?', '？');
		}else if(s.contains("!")){
			s = s.replace('!', '！');
		}
		return s;
	}
	private void showImage() {
		// The thumbnail shown in the description layout comes from the current picture's own
		// cached small bitmap.
		mIvDetailSmallImage.setImageBitmap(mPicInfos.get(mIndex).getThumbBitmap(this));
	}
	public boolean isLocal(){
	    return isLocal;
	}
	
}
