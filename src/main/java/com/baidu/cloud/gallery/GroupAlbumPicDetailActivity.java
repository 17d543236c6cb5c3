/*
 * Shows a swipeable, full-screen pager of pictures and lets the user act on the current one:
 * download, copy to a chosen album, delete, comment, edit its description or set it as wallpaper.
 * onCreate reads intent extras to pick where the picture list comes from: another screen
 * registered in ActivityHashMap, a group-album post, or a single file handed over by an external
 * VIEW or SEND intent. It then runs initViews, initListeners, bindViews and builds the
 * PicDetailAdapter, in that order, because later steps read views and listeners set up by earlier
 * ones. mIndex is the shared cursor that onPageSelected updates and every action reads. In the
 * post modes, pulling past either end moves mCurPostPosition to the neighbouring post and reloads
 * through GroupAlbumPostPicHelper. Its onChange callback swaps in the new list, and the reset
 * flags tell it which page to land on.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.adapter.PicDetailAdapter;
import com.baidu.cloud.gallery.animation.Rotate3dAnimation;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.AlbumPostObj;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.baidu.cloud.gallery.dataproxy.DataListHelper;
import com.baidu.cloud.gallery.dataproxy.GroupAlbumHelper;
import com.baidu.cloud.gallery.dataproxy.GroupAlbumPostPicHelper;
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
import com.baidu.cloud.gallery.network.resq.GroupAlbumCopyGroupPicturesReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumDeleteGroupPicturesReq;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.ui.dialog.AlertDialog;
import com.baidu.cloud.gallery.ui.dialog.GroupAlbumCommonWarningDialog;
import com.baidu.cloud.gallery.ui.dialog.StopUploadAlertDialog;
import com.baidu.cloud.gallery.ui.dialog.VoiceInputDialog;
import com.baidu.cloud.gallery.upload.UploadManager;
import com.baidu.cloud.gallery.upload.UploadUnit;
import com.baidu.cloud.gallery.util.BaiduPhoneHelper;
import com.baidu.cloud.gallery.util.FileControlHandler;
import com.baidu.cloud.gallery.util.FileRenameUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.SetWallpaperUtil;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.PhotoViewPager;
import com.baidu.cloud.gallery.widget.ViewPager;
import com.baidu.sapi2.ui.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GroupAlbumPicDetailActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, PhotoViewAttacher.OnViewTapListener, DataListHelper.DataChangedListener,
		FileControlHandler.OnImageFilesLoadedListener
{

	/**
	 * Request code for the comment screen; onActivityResult reads "reply_num" back under this code
	 * and relabels the comment button.
	 */
	private static final int REQUEST_FOR_REPLY = 100;
	/**
	 * Intent extra naming the starting page. It is ignored for external VIEW/SEND launches, which
	 * always start at 0.
	 */
	public static final String EXTRA_INDEX = "index";
	/**
	 * Longest description accepted by requestAddDesc, measured from the length stored in the edit
	 * box's tag, so 50 characters pass and 51 are rejected.
	 */
	private static final int DESC_MAX = 50;
	/**
	 * fromExterType values. They only choose which statistics labels are sent for wallpaper and
	 * upload events.
	 */
	public static final int FROM_EXTER_LOOK = 1;
	public static final int FROM_EXTER_SHARE = 2;
	public static final String EXTRA_PIC = "pics";
	/**
	 * Also the key passed to removeDataObserverListener in finish and the value returned by
	 * getTagString.
	 */
	public static final String TAG = "PicDetail";

	/**
	 * Position of the shown page in mPicInfos. Set from the intent, then by onPageSelected,
	 * deletion, onImageFilesLoaded and onChange; every action reads mPicInfos.get(mIndex).
	 */
	private int mIndex;

	private PicDetailAdapter mAdapter;
	private String mAlbumName;

	private View mBtnDownloadOfGroupAlbum;
	private View mBtnSaveOfGroupAlbum;
	private View mBtnDeleteOfGroupAlbum;

	private View mBtnShare;
	private View mBtnDel;
	private View mBtnSave;
	private PhotoViewPager mPager;
	private PullToRefreshViewPager mRefreshPager;
	/**
	 * Callbacks for OriginalImageController results: the first only reports a download, the second
	 * sets the saved file as wallpaper on success.
	 */
	private OriginalImageController.OnLoadingListener mOnLoadingListener, mOnSetwallpaperListener;
	private boolean mIsScrolling;
	private View mTopBar;
	private View mBottomBar;
	private View mBottomOfGroupAlbum;
	private View mRelativeLayoutBottom;
	private View mRelativeLayoutTitle;

	private TextView mBtnCommentPic;
	private ViewGroup mLayoutDetail;
	private View mLayoutDetailMain;
	private View mLayoutDetailDesc;
	/**
	 * Pictures backing the pager; filled from the launching screen, the external file loader or
	 * the post helpers depending on the launch mode.
	 */
	private List<PicInfo> mPicInfos;
	private ProgressDialog mProgressDialog;
	private ProgressDialog mLoadingDialog;
	private ProgressBar mDownloadPbar;
	private View mBtnWallpaper;
	private View mBtnWallpaperMore;
	private View mViewDetailDesc;
	private View mBtnDetailGoDesc;
	private View mBtnDetailDescBack;
	private View mBtnDetailDescComfirm;
	private View mBtnDetailVoiceInput;
	private EditText mEdtDetailAddDesc;
	private ImageView mIvDetailSmallImage;
	private TextView mBtnPrivance;
	private TextView mDescContentNum;
	private TextView mTextCount;
	private View mBtnBack, mBtnMore, mBtnFavorite;
	private View mBtnUpload;
	private View mBtnAuthor;
	/**
	 * Created lazily on the first group-album download and reused afterwards; finish clears its
	 * listener and drops it.
	 */
	private OriginalImageController mOriginalImageController;
	/**
	 * Click debounce flag: any accepted click sets it and a handler post clears it one second
	 * later, so a double tap runs only once.
	 */
	private boolean oneClicked = false;
	private boolean isLocal;
	/**
	 * Created in a field initializer, so it posts to the thread that constructs the activity; used
	 * for the debounce reset and the delayed finish in onChange.
	 */
	private Handler mHandler = new Handler();
	public GroupAlbumHelper mGroupAlbumHelper;
	public GroupAlbumPostPicHelper mGroupAlbumPostPicHelper;
	private boolean mNeedRefresh = false;

	/**
	 * Size selectors for ifCurrentImageLoaded: SIZE_SMALL picks url_small, SIZE_LARGE picks
	 * url_large.
	 */
	private final int SIZE_SMALL = 110;
	private final int SIZE_LARGE = 800;

	/**
	 * Starts in dp and is converted to pixels at the end of onCreate, e.g. 110 at density 2.0
	 * becomes 220.
	 */
	private int DESC_SIZE_SMALL = 110;
	private boolean isOther = false;
	private boolean isUser = false;
	private ArrayList<String> favoritedList = new ArrayList<String>();
	private boolean isFavorite = false;
	private boolean isInWhiteList = false;
	/**
	 * True only when opened by an external VIEW or SEND intent; forces index 0, enables the async
	 * sibling-file load and skips notifyReload.
	 */
	private boolean isFromExter = false;
	/**
	 * Launch-mode flags read from intent extras; onCreate tests them in a fixed order, so the
	 * first true one decides the list source.
	 */
	private boolean isFromGroupAlbum = false;
	private boolean isFromGroupAlbumPicGallery = false;
	private boolean isFromGroupAlbumTabhost = false;
	private boolean postInited = false;
	/**
	 * Which external action opened the screen; only chooses statistics labels.
	 */
	private int fromExterType = FROM_EXTER_LOOK;
	private FileControlHandler mFileControlHandler;

	private int mLastPageIndex;
	private boolean isMainLayout = true;
	private GroupAlbumActivity mGroupAlbumActivity = null;
	/**
	 * Album passed in the "gallery" extra; any nonzero identity sets canDelete.
	 */
	private AlbumObj mGroupAlbum = null;
	/**
	 * Index into mGroupAlbumHelper.getPostGroupAlbumList() of the post whose pictures are shown.
	 * Pull-to-refresh moves it by one and cancellation or an empty load moves it back.
	 */
	private int mCurPostPosition;
	private AlbumPostObj mCurPostInfo;
	/**
	 * Set just before loading the next or previous post. onChange then lands on the first page
	 * (moving forward) or the last page (moving back) and clears the flag.
	 */
	private boolean mPagerResetToFirstPage = false;
	private boolean mPagerResetToLastPage = false;
	private View mBtnBeautify;
	/**
	 * When true, bindViews enables the delete button for every picture, not only the user's own
	 * uploads.
	 */
	private boolean canDelete = false;
	private int picPosition;

	/**
	 * Builds the screen for whichever launch mode the intent extras select. If the source list
	 * cannot be reached it finishes and returns before any view setup.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogUtils.d("PicDetail", "onCreate");
		// Set before setContentView so the first layout already covers the whole screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.group_album_pic_detail_activity);
		getSupportActionBar().hide();

		// Unless the user enabled automatic orientation in settings, the screen is locked to
		// portrait.
		if (!SettingUtil.isAutoOrientation())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Intent intent = getIntent();

		isOther = getIntent().getBooleanExtra("from_other", false);
		isUser = getIntent().getBooleanExtra("is_user", false);
		isFromGroupAlbum = getIntent().getBooleanExtra("from_group_album", false);
		isFromGroupAlbumPicGallery = getIntent().getBooleanExtra("from_group_album_pic_gallery", false);
		isFromGroupAlbumTabhost = getIntent().getBooleanExtra("from_group_album_tab_post", false);
		mGroupAlbum = (AlbumObj) getIntent().getSerializableExtra("gallery");
		// Without a "gallery" extra canDelete stays false, and only the picture's uploader can
		// delete it.
		if (null != mGroupAlbum)
		{
			if (mGroupAlbum.identity == 0)
				canDelete = false;
			else
				canDelete = true;
		}

		picPosition = getIntent().getIntExtra("index", 0);

		mGroupAlbumHelper = GroupAlbumHelper.getInstance(this);
		mGroupAlbumPostPicHelper = GroupAlbumPostPicHelper.getInstance(this);

		// Each branch reaches into another activity through ActivityHashMap. If that activity is
		// not registered, Class.cast returns null and the following call throws
		// NullPointerException. A bad post position throws IndexOutOfBoundsException. Both are
		// caught below and end the screen.
		try
		{

			// Checked first: a square view that is not the user's own takes the list from
			// PhotoSquareActivity, whatever the other flags say.
			if (isOther && (!isUser))
			{

				mPicInfos = PhotoSquareActivity.class.cast(ActivityHashMap.getInstance()
						.get(PhotoSquareActivity.class)).getPicList();
			}
			else
				if (isFromGroupAlbum)
				{
					GroupAlbumActivity gallery = GroupAlbumActivity.class.cast(ActivityHashMap.getInstance().get(
							GroupAlbumActivity.class));
					mPicInfos = gallery.getPicList();
					// Registers for helper callbacks so onChange can merge further pages loaded by
					// getNextPostPics.
					mGroupAlbumHelper.addDataObserverListener(this);
				}
				else
					if (isFromGroupAlbumPicGallery)
					{
						PicsOfGalleryActivity gallery = PicsOfGalleryActivity.class.cast(ActivityHashMap.getInstance()
								.get(PicsOfGalleryActivity.class));
						mPicInfos = gallery.getPicList();
						// Reads the current post from the shared helper, points the post helper at
						// its id and listens for its onChange, while the first list still comes
						// from PicsOfGalleryActivity.
						mCurPostPosition = mGroupAlbumHelper.getmPostCurPostion();
						mCurPostInfo = mGroupAlbumHelper.getPostGroupAlbumList().get(mCurPostPosition);
						mGroupAlbumPostPicHelper.resetPostData();
						mGroupAlbumPostPicHelper.setParams(mCurPostInfo.postId);
						mGroupAlbumPostPicHelper.addDataObserverListener(this);

					}
					else
						if (isFromGroupAlbumTabhost)
						{
							// Tab-post mode borrows no list. mPicInfos stays null here, is
							// replaced by an empty list after initViews, and is filled by onChange
							// once the network load started here reports.
							mCurPostPosition = mGroupAlbumHelper.getmPostCurPostion();
							mCurPostInfo = mGroupAlbumHelper.getPostGroupAlbumList().get(mCurPostPosition);
							mGroupAlbumPostPicHelper.addDataObserverListener(this);
							mGroupAlbumPostPicHelper.resetPostData();
							mGroupAlbumPostPicHelper.setParams(mCurPostInfo.postId);
							mGroupAlbumPostPicHelper.refreshNetPostPicData(true, mRefreshPager);
						}
						else
						{
							// from_fragment marks the list as whitelisted, which notifyReload uses
							// to choose the lighter reload.
							if (getIntent().getBooleanExtra("from_fragment", false))
							{
								WelcomActivity welcom = WelcomActivity.class.cast(ActivityHashMap.getInstance().get(
										WelcomActivity.class));
								isInWhiteList = true;
								if (mPicInfos.size() == 0)
								{
									finish();
								}
							}
							else
								if (Intent.ACTION_VIEW.equals(intent.getAction())
										|| Intent.ACTION_SEND.equals(intent.getAction()))
								{
									// External launch: show the opened file alone at once, then
									// ask FileControlHandler for the other images beside it.
									// onImageFilesLoaded replaces the list when they arrive.
									if (mFileControlHandler == null)
									{
										mFileControlHandler = new FileControlHandler(this);
									}
									if (Intent.ACTION_VIEW.equals(intent.getAction()))
									{
										fromExterType = FROM_EXTER_LOOK;
										StatisticUtil.onEvent(this, "查看系统调用", "系统查看");
									}
									else
									{
										fromExterType = FROM_EXTER_SHARE;
										StatisticUtil.onEvent(this, "分享系统调用", "系统分享");
									}
									String imagePath = mFileControlHandler.getPathForIntent();
									mPicInfos = new ArrayList<PicInfo>();
									PicInfo picInfo = new PicInfo();
									picInfo.isLocal = true;
									picInfo.localPath = imagePath;

									LogUtils.d("PicDetail", "picInfo.localPath=" + picInfo.localPath
											+ ",intent.getPath=" + imagePath);
									mPicInfos.add(picInfo);
									isFromExter = true;
									mFileControlHandler.getImagePathsForFilePath(imagePath, this);
								}
								else
								{
									PicsOfGalleryActivity gallery = PicsOfGalleryActivity.class.cast(ActivityHashMap
											.getInstance().get(PicsOfGalleryActivity.class));
									mPicInfos = gallery.getPicList();
									isInWhiteList = gallery.isInWhiteList();
								}
							// finish does not return from onCreate, so the size guard below is
							// still needed before reading the first item.
							if (mPicInfos.size() == 0)
							{
								finish();
							}

							if (mPicInfos.size() > 0)
							{
								PicInfo info = mPicInfos.get(0);
								// Only the first picture's isLocal flag is kept for the whole
								// list.
								isLocal = info.isLocal;
							}
						}

		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			finish();
			return;
		}
		catch (IndexOutOfBoundsException e)
		{
			e.printStackTrace();
			finish();
			return;
		}

		// An external launch starts with a one-item list, so 0 is the only valid page until
		// onImageFilesLoaded moves mIndex to the opened file.
		if (isFromExter)
		{
			mIndex = 0;
		}
		else
		{
			mIndex = Integer.valueOf(getIntent().getIntExtra(EXTRA_INDEX, 0));
		}
		mAlbumName = getIntent().getStringExtra("album_name");
		initViews();
		initListeners();
		// Registers this activity so other screens and finish can reach it through
		// ActivityHashMap.
		ActivityHashMap.getInstance().put(getClass(), this);
		// Tab-post mode reaches here with no list. An empty one lets bindViews and the adapter run
		// until onChange fills it.
		if (mPicInfos == null)
		{
			mPicInfos = new ArrayList<PicInfo>();
		}
		bindViews();
		mAdapter = new PicDetailAdapter(this, mPicInfos);
		mAdapter.setOnViewTapListener(this);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(mIndex);
		// 80-pixel gap between neighbouring pictures while swiping.
		mPager.setPageMargin(80);
		// Started in landscape, the bottom bar is hidden at once; changeUi and
		// onConfigurationChanged keep it hidden while landscape.
		if (ScreenOrient() == 0)
		{
			mBottomBar.setVisibility(View.GONE);
		}

		if (isOther)
		{
			if (isUser)
			{
				mBtnAuthor.setVisibility(View.GONE);
			}

		}

		// Converts DESC_SIZE_SMALL from dp to pixels with the display density.
		DisplayMetrics mm = getResources().getDisplayMetrics();
		final float density = mm.density;
		DESC_SIZE_SMALL = (int) (DESC_SIZE_SMALL * density);
	}

	/**
	 * Home closes the screen. Returning true for every item marks all menu selections as handled
	 * here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
			finish();

		return true;
	}

	/**
	 * Theme hook from BaseActivity, applied by the base class.
	 */
	@Override
	protected void setViewTheme()
	{
		setTheme(R.style.OverlaySherlockStyle);
	}

	/**
	 * Looks up views. The pager is the inner view of the pull-to-refresh wrapper, and the
	 * group-album buttons are only looked up in the three group modes. mBottomBar and
	 * mBottomOfGroupAlbum use the same view id.
	 */
	private void initViews()
	{
		mBtnCommentPic = (TextView) findViewById(R.id.btn_comment_pic);
		mLayoutDetail = (ViewGroup) findViewById(R.id.layout_detail);
		mTextCount = (TextView) findViewById(R.id.count);
		mBtnBack = findViewById(R.id.btn_back);

		mRefreshPager = (PullToRefreshViewPager) findViewById(R.id.pager);
		mPager = mRefreshPager.getRefreshableView();

		mTopBar = findViewById(R.id.top_bar);
		mBottomBar = findViewById(R.id.bottom_bar_of_group_album);
		mLayoutDetailMain = findViewById(R.id.layout_detail_main);
		mLayoutDetailDesc = findViewById(R.id.layout_detail_desc);
		mEdtDetailAddDesc = (EditText) findViewById(R.id.edt_detail_add_desc);
		mBtnDetailVoiceInput = findViewById(R.id.btn_detail_voice_input);
		mIvDetailSmallImage = (ImageView) findViewById(R.id.detail_small_image);

		if (isFromGroupAlbum || isFromGroupAlbumPicGallery || isFromGroupAlbumTabhost)
		{
			mBottomOfGroupAlbum = findViewById(R.id.bottom_bar_of_group_album);
			mBtnDownloadOfGroupAlbum = findViewById(R.id.btn_download_of_group_album);
			mBtnSaveOfGroupAlbum = findViewById(R.id.btn_save_of_group_album);
			mBtnDeleteOfGroupAlbum = findViewById(R.id.btn_del_of_group_album);

			mBottomOfGroupAlbum.setVisibility(View.VISIBLE);
		}
		mLoadingDialog = new ProgressDialog(this);

		// Cancelling the loading dialog stops the helper's request and undoes the one-step post
		// move made by getNextPostPics or getPrevPostPics. For example, moving forward from post 3
		// sets position 4, and cancelling returns it to 3.
		mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (isFromGroupAlbum)
				{
					mGroupAlbumHelper.cancelGetPicData();
				}
				else
					if (isFromGroupAlbumPicGallery || isFromGroupAlbumTabhost)
					{
						mGroupAlbumPostPicHelper.cancel();
					}
				if (mPagerResetToFirstPage)
				{
					mPagerResetToFirstPage = false;
					mCurPostPosition--;
				}
				else
					if (mPagerResetToLastPage)
					{
						mPagerResetToLastPage = false;
						mCurPostPosition++;
					}
				mRefreshPager.onRefreshComplete();
			}
		});

	}

	/**
	 * When a stored bduss exists but NetworkHolder says the token is not valid, logs in again and
	 * refreshes the cloud album list before recording statistics.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		String bduss = UserInfo.getBduss(this);
		if (!TextUtils.isEmpty(bduss) && !NetworkHolder.token_valid)
		{
			((App) getApplicationContext()).initLogin();
			CloudAlbumListHelper.getSingleton().refresh(this, null);
		}

		StatisticUtil.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatisticUtil.onPause(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Re-prepares the adapter on every start; it is null only if onCreate finished before creating
	 * it.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		if (mAdapter != null)
		{
			mAdapter.prepare();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Runs also when onCreate bails out early, so every step is null-guarded. It unregisters both
	 * helper observers by TAG, removes this activity from ActivityHashMap, detaches the download
	 * listener and cleans the adapter.
	 */
	@Override
	public void finish()
	{
		if (mGroupAlbumHelper != null)
		{
			mGroupAlbumHelper.removeDataObserverListener(TAG);
		}

		if (mGroupAlbumPostPicHelper != null)
		{
			mGroupAlbumPostPicHelper.removeDataObserverListener(TAG);
		}

		ActivityHashMap.getInstance().remove(getClass());
		if (mOriginalImageController != null)
		{
			mOriginalImageController.clearListener();
			mOriginalImageController = null;
		}
		if (mAdapter != null)
		{
			mAdapter.clean();
		}
		ActivityHashMap.getInstance().remove(getClass());

		super.finish();
	}

	/**
	 * Wires clicks, page changes, download callbacks and pull-to-refresh. It must run after
	 * initViews, because it dereferences the views found there.
	 */
	private void initListeners()
	{
		mBtnCommentPic.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		findViewById(R.id.btn_detail_go_desc).setOnClickListener(this);
		findViewById(R.id.btn_detail_desc_ok).setOnClickListener(this);
		mBtnDetailVoiceInput.setOnClickListener(this);
		mPager.setOnPageChangeListener(this);

		// Maps each OriginalImageController result code to a toast. Only success shows the saved
		// path, passes the file to ImageFile.fileScan and logs a statistics event.
		mOnLoadingListener = new OriginalImageController.OnLoadingListener()
		{

			@Override
			public void onLoaded(int rst, String filename)
			{
				if (rst == OriginalImageController.Result_OK)
				{
					ToastUtils.show(getString(R.string.saved_at) + filename);
					ImageFile.fileScan(GroupAlbumPicDetailActivity.this, filename);
					StatisticUtil.onEvent(GroupAlbumPicDetailActivity.this, "单张页", "成功下载点击");
				}
				else
					if (rst == OriginalImageController.Result_Fail_Existed)
					{
						ToastUtils.show(getString(R.string.alreay_saved));
					}
					else
						if (rst == OriginalImageController.Result_Fail_Get)
						{
							ToastUtils.show(getString(R.string.get_imageinfo_fail));
						}
						else
							if (rst == OriginalImageController.Result_Fail_Download)
							{
								ToastUtils.show(getString(R.string.image_load_fail));
							}
							else
								if (rst == OriginalImageController.Result_NOT_IMAGE)
								{
									ToastUtils.show(getString(R.string.image_damage_loadfail));
								}
			}
		};
		// Same result mapping as the download listener, except that success sets the saved file as
		// the wallpaper instead of showing its path.
		mOnSetwallpaperListener = new OriginalImageController.OnLoadingListener()
		{

			@Override
			public void onLoaded(int rst, String filename)
			{
				if (rst == OriginalImageController.Result_OK)
				{
					ImageFile.fileScan(GroupAlbumPicDetailActivity.this, filename);
					SetWallpaperUtil.setWallpaper(GroupAlbumPicDetailActivity.this, filename);
				}
				else
					if (rst == OriginalImageController.Result_Fail_Existed)
					{
						ToastUtils.show(getString(R.string.alreay_saved));
					}
					else
						if (rst == OriginalImageController.Result_Fail_Get)
						{
							ToastUtils.show(getString(R.string.get_imageinfo_fail));
						}
						else
							if (rst == OriginalImageController.Result_Fail_Download)
							{
								ToastUtils.show(getString(R.string.image_load_fail));
							}
							else
								if (rst == OriginalImageController.Result_NOT_IMAGE)
								{
									ToastUtils.show(getString(R.string.image_damage_loadfail));
								}
			}
		};
		// These buttons were looked up only in group modes, so their listeners are attached under
		// the same condition.
		if (isFromGroupAlbum || isFromGroupAlbumPicGallery || isFromGroupAlbumTabhost)
		{
			mBtnDownloadOfGroupAlbum.setOnClickListener(this);
			mBtnSaveOfGroupAlbum.setOnClickListener(this);
			mBtnDeleteOfGroupAlbum.setOnClickListener(this);
		}

		// Pulls work at both ends: down at the first page loads the previous post, up at the last
		// page loads the next one. Each shows the shared loading dialog until onChange or
		// cancellation closes it.
		mRefreshPager.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshPager.setPullLabel(getString(R.string.group_album_loading_prev_pic),
				PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mRefreshPager.setPullLabel(getString(R.string.group_album_loading_next_pic),
				PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mRefreshPager.setRefreshingLabel(getString(R.string.group_album_loading_prev_pic),
				PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mRefreshPager.setRefreshingLabel(getString(R.string.group_album_loading_next_pic),
				PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mRefreshPager.setReleaseLabel(getString(R.string.group_album_loading_prev_pic),
				PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mRefreshPager.setReleaseLabel(getString(R.string.group_album_loading_next_pic),
				PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mRefreshPager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<PhotoViewPager>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView)
			{
				mLoadingDialog.setMessage(getString(R.string.group_album_loading_prev_pic_center));
				mLoadingDialog.show();

				getPrevPostPics();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView)
			{
				mLoadingDialog.setMessage(getString(R.string.group_album_loading_next_pic_center));
				mLoadingDialog.show();
				getNextPostPics();
			}
		});

	}

	/**
	 * Updates the page counter and the delete button for mIndex. The counter is 1-based, so mIndex
	 * 2 of five pictures reads "3/5". In group modes with an empty list nothing is updated,
	 * because onChange may still fill it.
	 */
	private void bindViews()
	{
		// group album pages without pictures have nothing to show yet
		if (!(isFromGroupAlbum || isFromGroupAlbumPicGallery || isFromGroupAlbumTabhost)
				|| (mPicInfos != null && mPicInfos.size() != 0))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(mIndex + 1);
			sb.append("/");
			sb.append(mPicInfos.size());
			mTextCount.setText(sb.toString());
			setActionBarTitle(sb.toString());

			if (mPicInfos != null && mPicInfos.size() != 0)
			{
				// mIndex can reach the list size after a deletion; in that case the button state
				// and reply count are left as they were.
				if (mIndex < mPicInfos.size())
				{
					PicInfo info = mPicInfos.get(mIndex);
					// The encrypted uid is cached in NetworkHolder after the first read from
					// UserInfo, so later page changes skip the lookup.
					String userId = NetworkHolder.crypedUid;
					if (TextUtils.isEmpty(userId))
					{
						userId = UserInfo.getCrypedUid(this);
						NetworkHolder.crypedUid = userId;
					}
					LogUtils.d(TAG, "NetworkHolder.user_sid= " + userId + ",obj.userId = " + info.uid);
					// Deleting is allowed for the picture's own uploader, matched by encrypted
					// uid, or for anyone when canDelete is set. Otherwise the button is greyed and
					// made unclickable.
					if ((!TextUtils.isEmpty(userId) && userId.equals(info.uid)) || canDelete)
					{
						{
							((TextView) mBtnDeleteOfGroupAlbum)
									.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
											R.drawable.pic_detail_delete_btnbg), null, null);
							mBtnDeleteOfGroupAlbum.setClickable(true);
						}
					}
					else
					{
						{
							((TextView) mBtnDeleteOfGroupAlbum).setCompoundDrawablesWithIntrinsicBounds(null,
									getResources().getDrawable(R.drawable.group_album_delete_disabled), null, null);
							((TextView) mBtnDeleteOfGroupAlbum).setTextColor(getResources().getColor(
									R.color.delete_disable));
							mBtnDeleteOfGroupAlbum.setClickable(false);
						}
					}
					setReplyNum(mPicInfos.get(mIndex).reply_num);
				}
			}
			else
			{
				// Reached only outside group modes with an empty list.
				finish();
			}
		}

	}

	/**
	 * Tap handler: fades both bars in or out over 400 ms, using the bottom bar's visibility as the
	 * current state. In landscape only the top bar is animated and the bottom bar is left alone.
	 */
	private void changeUi()
	{
		AlphaAnimation aniShow = new AlphaAnimation(0.0f, 1.0f);
		aniShow.setDuration(400);
		AlphaAnimation aniDisappear = new AlphaAnimation(1.0f, 0.0f);
		aniDisappear.setDuration(400);
		aniDisappear.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
			}
		});

		int t = mBottomBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
		if (t == View.GONE)
		{
			mTopBar.startAnimation(aniDisappear);
			if (ScreenOrient() != 0)
			{
				mBottomBar.startAnimation(aniDisappear);
				mBottomBar.setVisibility(t);
			}
			mTopBar.setVisibility(t);
		}
		else
		{
			mTopBar.startAnimation(aniShow);
			mTopBar.setVisibility(t);
			if (ScreenOrient() != 0)
			{
				mBottomBar.startAnimation(aniShow);
				mBottomBar.setVisibility(t);
			}
		}
	}

	/**
	 * One-way version of changeUi: hides the bars when the bottom bar is visible and does nothing
	 * otherwise.
	 */
	private void fullDisplay()
	{
		AlphaAnimation aniShow = new AlphaAnimation(0.0f, 1.0f);
		aniShow.setDuration(400);
		AlphaAnimation aniDisappear = new AlphaAnimation(1.0f, 0.0f);
		aniDisappear.setDuration(400);
		aniDisappear.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
			}
		});
		int t = mBottomBar.getVisibility();
		if (t == View.VISIBLE)
		{
			LogUtils.d(TAG, "fullDisplay");
			mTopBar.startAnimation(aniDisappear);
			if (ScreenOrient() != 0)
			{
				mBottomBar.startAnimation(aniDisappear);
				mBottomBar.setVisibility(View.GONE);
			}
			mTopBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Dispatches every button. Clicks are ignored when mIndex is past the list end or within one
	 * second of the previous accepted click.
	 */
	@Override
	public void onClick(View v)
	{
		if (mIndex >= mPicInfos.size())
		{
			return;
		}

		if (oneClicked)
		{
			return;
		}

		oneClicked = true;
		mHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				oneClicked = false;
			}
		}, 1000);

		if (v.getId() == R.id.btn_detail_go_desc)
		{
			goImageDesc();
		}
		else if (v.getId() == R.id.btn_detail_desc_ok)
		{
			mEdtDetailAddDesc.setTag(mEdtDetailAddDesc.length()); // the length requestAddDesc checks
			requestAddDesc();
		}
		else if (v.getId() == R.id.btn_detail_voice_input)
		{
			voiceInput();
		}
		else if (v.getId() == R.id.btn_back)
		{
			finish();
		}
		else
			if (v.getId() == R.id.btn_upload)
			{
				// Uploading is refused while UploadManager already has a task running, so one
				// upload runs at a time.
				UploadManager um = UploadManager.getInstance(getApplicationContext());
				if (!um.isUploading())
				{
					Intent intent = new Intent(this, SelectAlbumActivity.class);
					PicInfo info = mPicInfos.get(mIndex);
					String[] paths = new String[] { info.localPath };
					intent.putExtra("paths", paths);
					startActivity(intent);
					ActivityHashMap.getInstance().put(getClass(), this);
				}
				else
				{
					ToastUtils.show(getString(R.string.tip_upload_task_pendding));
				}
			}
			else
				if (v.getId() == R.id.btn_wallpaper)
				{
					if (isFromExter)
					{
						if (fromExterType == FROM_EXTER_LOOK)
						{
							StatisticUtil.onEvent(this, "查看系统调用", "设为壁纸");
						}
						else
							if (fromExterType == FROM_EXTER_SHARE)
							{
								StatisticUtil.onEvent(this, "分享系统调用", "设为壁纸");
							}
					}
					// set wallpaper
					LogUtils.d(TAG, "set wallpaper");
					PicInfo info = mPicInfos.get(mIndex);
					SetWallpaperUtil.setWallpaper(this, info.localPath);
				}
				else
					if (v.getId() == R.id.btn_wallpaper_more)
					{
						LogUtils.d(TAG, "set network wallpaper");
						PicInfo picinfo = mPicInfos.get(mIndex);
						// A fresh controller per wallpaper request, so wallpaper results never
						// reach the download listener.
						OriginalImageController controller = new OriginalImageController(mOnSetwallpaperListener);
						controller.SaveCurrentPhoto(this, picinfo);
					}
					else
						if (v.getId() == R.id.btn_author)
						{
							// nothing to do for the author button
						}
						else
							if (v.getId() == mBtnDownloadOfGroupAlbum.getId())
							{
								// A picture needs either an original or a large URL to be
								// downloaded; with neither, only a toast is shown.
								PicInfo picinfo = mPicInfos.get(mIndex);
								if (picinfo.originalUrl == null && picinfo.url_large == null)
								{
									ToastUtils.show(R.string.group_album_pic_not_exist);
								}
								else
								{
									if (mOriginalImageController == null)
									{
										mOriginalImageController = new OriginalImageController(mOnLoadingListener);
									}
									mOriginalImageController.SaveCurrentPhoto(this, picinfo);
								}
							}
							else
								if (v.getId() == mBtnDeleteOfGroupAlbum.getId())
								{
									// mIndex is read when the user confirms, not when the dialog
									// opens, so the picture on screen at confirmation is deleted.
									GroupAlbumCommonWarningDialog dialog = new GroupAlbumCommonWarningDialog(this,
											R.string.group_album_confirm_delete_the_pic, new AlertDialog.OnFinishListenr()
											{

												@Override
												public void onFinished(int errCode, String errMsg, Object result)
												{
													PicInfo picInfo = mPicInfos.get(mIndex);
													deleteGroupAlbumPic(picInfo);
												}
											});
									dialog.show();
								}
								else
									if (v.getId() == mBtnSaveOfGroupAlbum.getId())
									{
										saveGroupAlbumPic();
									}
									else
										if (v.getId() == R.id.btn_comment_pic)
										{
											Intent i = new Intent();
											// The comment screen gets the current picture and
											// returns the new reply count through
											// REQUEST_FOR_REPLY.
											if (mIndex < mPicInfos.size())
											{
												i.setClass(this, GroupAlbumPicCommentActivity.class);
												i.putExtra("picture_info", mPicInfos.get(mIndex));
												startActivityForResult(i, REQUEST_FOR_REPLY);
											}

										}

	}

	/**
	 * Stops an in-progress download started by the group-album download button, if one exists.
	 */
	public void stopDownLoadImage()
	{
		if (mOriginalImageController != null)
		{
			mOriginalImageController.stopDownload();
		}
	}

	/**
	 * Opens the album picker in select-only mode with request code 2; onActivityResult copies the
	 * current picture into the chosen album.
	 */
	private void saveGroupAlbumPic()
	{
		Intent intent = new Intent(GroupAlbumPicDetailActivity.this, SelectAlbumActivity.class);
		intent.putExtra("justselect", true);
		intent.putExtra("channel", 2);
		intent.putExtra("need_permission", false);
		startActivityForResult(intent, 2);
	}

	/**
	 * Asks the server to delete one picture by sid. Only after a success with error 0 does it drop
	 * the picture locally, flag GroupAlbumActivity for refresh and rebind. Any other response only
	 * shows the failure toast.
	 */
	private void deleteGroupAlbumPic(PicInfo info)
	{
		final String[] ids = { info.sid };
		GroupAlbumDeleteGroupPicturesReq req = new GroupAlbumDeleteGroupPicturesReq(ids);
		req.execute(new HttpRequest.OnResponseListener()
		{
			@Override
			public void onGetResponse(HttpResponse resp)
			{
				if (null != resp && resp.error == 0)
				{

					if (isFromGroupAlbum || isFromGroupAlbumPicGallery || isFromGroupAlbumTabhost)
					{
						mPicInfos.remove(mIndex);

						ActivityHashMap ah = ActivityHashMap.getInstance();
						if (null != ah.get(GroupAlbumActivity.class))
						{
							GroupAlbumActivity.class.cast(ah.get(GroupAlbumActivity.class)).setRefreshNeeded(true);
						}
						if (mPicInfos.size() == 0)
						{
							finish();
						}
						// Keeps mIndex in range when the last picture was removed. With four
						// pictures, deleting index 3 leaves three, and mIndex becomes 2.
						if (mIndex == mPicInfos.size())
							mIndex--;
						bindViews();
						mAdapter.notifyDataSetChanged();
					}
					ToastUtils.show(R.string.group_album_delete_sucess);
				}
				else
				{
					ToastUtils.show(R.string.group_album_delete_fail);
				}
			}
		});

	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	/**
	 * Keeps mIndex in step with the pager and refreshes the counter, delete button and reply count
	 * for the new page.
	 */
	@Override
	public void onPageSelected(int position)
	{
		mPager.resetNeighbors();

		mIndex = position;
		mLastPageIndex = mIndex;
		bindViews();

		LogUtils.d(TAG, "1111 Select" + String.valueOf(position));
	}

	/**
	 * Only requests a garbage collection; it frees nothing itself.
	 */
	public void recycleUnusedPics()
	{
		System.gc();
	}

	/**
	 * Group-album mode asks the album helper for its next page of pictures, and onChange later
	 * merges them. Post modes step to the next post, unless the current one is already the last.
	 * In both cases the end of the data closes the loading UI with a toast.
	 */
	public void getNextPostPics()
	{
		if (isFromGroupAlbum)
		{
			if (mGroupAlbumHelper.hasNextPicsPage())
			{
				mGroupAlbumHelper.getNetPicsData(false);
			}
			else
			{
				mRefreshPager.onRefreshComplete();
				mLoadingDialog.dismiss();
				ToastUtils.show("已经是最后一张");
			}

		}
		else
		{
			if (mCurPostPosition >= mGroupAlbumHelper.getPostGroupAlbumList().size() - 1)
			{
				mRefreshPager.onRefreshComplete();
				mLoadingDialog.dismiss();
				ToastUtils.show("已经是最后一张");
			}
			else
			{
				// The flag is set before loading so onChange shows the new post from its first
				// picture, and cancellation knows to step back.
				mPagerResetToFirstPage = true;
				mGroupAlbumPostPicHelper.resetPostData();
				mCurPostPosition++;
				mGroupAlbumHelper.setmPostCurPostion(mCurPostPosition);

				mCurPostInfo = mGroupAlbumHelper.getPostGroupAlbumList().get(mCurPostPosition);
				mGroupAlbumPostPicHelper.setParams(mCurPostInfo.postId);
				mGroupAlbumPostPicHelper.refreshNetPostPicData(true, mRefreshPager);
			}
		}
	}

	/**
	 * Group-album mode has no previous page, so it always hits the else branch. In post modes from
	 * position 1 upward, the previous post is loaded and onChange lands on its last picture.
	 */
	public void getPrevPostPics()
	{
		if (mCurPostPosition >= 1 && !isFromGroupAlbum)
		{
			mPagerResetToLastPage = true;
			mGroupAlbumPostPicHelper.resetPostData();
			mCurPostPosition--;
			mGroupAlbumHelper.setmPostCurPostion(mCurPostPosition);

			mCurPostInfo = mGroupAlbumHelper.getPostGroupAlbumList().get(mCurPostPosition);
			mGroupAlbumPostPicHelper.setParams(mCurPostInfo.postId);
			mGroupAlbumPostPicHelper.refreshNetPostPicData(true, mRefreshPager);
		}
		else
		{
			mLoadingDialog.dismiss();
			ToastUtils.show(R.string.group_album_reach_the_first_page);
			mRefreshPager.onRefreshComplete();
		}
	}

	/**
	 * Hides both bars at once, without animation.
	 */
	public void hideUi()
	{
		mTopBar.setVisibility(View.GONE);
		mBottomBar.setVisibility(View.GONE);
	}

	/**
	 * Compares the current display size; a square display counts as landscape (0), e.g. 1080x1920
	 * gives 1 and 1920x1080 gives 0.
	 */
	public int ScreenOrient()
	{
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		// 1 for portrait, 0 for landscape
		return height > width ? 1 : 0;
	}

	/**
	 * Entering landscape fades out a visible bottom bar. In portrait the bar keeps its current
	 * visibility until the next tap toggles it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen
		if (ScreenOrient() == 0)
		{
			AlphaAnimation aniShow = new AlphaAnimation(0.0f, 1.0f);
			aniShow.setDuration(400);
			AlphaAnimation aniDisappear = new AlphaAnimation(1.0f, 0.0f);
			aniDisappear.setDuration(400);
			int t = mBottomBar.getVisibility();
			if (t == View.VISIBLE)
			{
				mBottomBar.startAnimation(aniDisappear);
				mBottomBar.setVisibility(View.GONE);
			}
		}
		else
		{
			int t = mBottomBar.getVisibility();
			if (t == View.VISIBLE)
			{
				mBottomBar.setVisibility(t);
			}
		}

	}

	/**
	 * Shows a determinate-style progress dialog that the user may cancel.
	 */
	private void showProgressDialog(String text)
	{
		mProgressDialog = ProgressDialog.show(this, null, text, false, true);
	}

	/**
	 * Any exception thrown while dismissing is printed and ignored.
	 */
	private void hideProgressDialog()
	{
		try
		{
			if (mProgressDialog != null)
			{
				mProgressDialog.dismiss();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reports whether the current picture can be shown at the given size. Local pictures always
	 * count. Remote ones count only if the cached file at Directories.getCachedFilePath(url)
	 * exists and decodes, and the bitmap is recycled at once. Any other size leaves the path
	 * empty, so the result is false and a toast is shown.
	 */
	private boolean ifCurrentImageLoaded(int size)
	{
		boolean result = false;// whether current image is loaded.
		String path = "";
		PicInfo pic = mPicInfos.get(mIndex);
		String url;
		if (size == SIZE_SMALL)
			url = pic.url_small;
		else
			url = pic.url_large;
		if (pic.isLocal)
			result = true;
		else
		{
			if (size == SIZE_SMALL)
			{
				path = Directories.getCachedFilePath(url);
			}
			else
				if (size == SIZE_LARGE)
				{
					path = Directories.getCachedFilePath(url);
					LogUtils.d("picdetail",
							"large is " + path + "url  + " + url + " path " + Directories.getCachedFilePath(url));
				}

			File f = new File(path);
			if (f.exists())
			{
				try
				{
					Bitmap bm = BitmapFactory.decodeFile(path);
					if (bm != null)
					{
						result = true;
						bm.recycle();
					}
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
					System.gc();
				}
			}

			if (!result)
			{
				ToastUtils.show(getString(R.string.image_load_not_complete));
			}
		}
		return result;
	}

	/**
	 * Flips the current picture between scope 0 and 1 on the server: abs(scope - 1) turns 0 into 1
	 * and 1 into 0. On success the button and the gallery's public count follow.
	 */
	private void onIvPrivateClick()
	{
		StatisticUtil.onEvent(this, "单张页修改权限", "单张页修改权限");
		final PicInfo picinfo = mPicInfos.get(mIndex);
		final int permission = picinfo.scope;
		final int newPermission = Math.abs(permission - 1);
		ChangePermissionReq req = new ChangePermissionReq(newPermission, new String[] { picinfo.sid });
		req.execute(new HttpRequest.OnResponseListener()
		{

			@Override
			public void onGetResponse(HttpResponse resp)
			{
				if (resp.error == 0)
				{
					changePermissionButoonState(newPermission, true);

					// When the server returns a fresh picture record, it replaces the local one
					// but keeps the old description. The cached large and small files are renamed
					// from the old URLs to the new ones so they are reused.
					ArrayList<PicInfo> list = (ArrayList<PicInfo>) ChangePermissionResponse.class.cast(resp).picList;
					if (list != null && list.size() != 0)
					{
						PicInfo picold = mPicInfos.get(mIndex);
						PicInfo picnew = list.get(0);
						picnew.setPictureDesc(picold.getPictureDesc());
						mPicInfos.set(mIndex, picnew);
						FileRenameUtil.rename(picold.url_large, picnew.url_large, FileRenameUtil.Large);
						FileRenameUtil.rename(picold.url_small, picnew.url_small, FileRenameUtil.Small);
					}
					else
					{
						picinfo.scope = newPermission;
					}

					Activity pa = ActivityHashMap.getInstance().get(PicsOfGalleryActivity.class);
					if (pa != null)
					{
						// A picture turned public adds one to PicsOfGalleryActivity's public
						// count; one turned private removes one.
						if (newPermission != 0)
						{
							((PicsOfGalleryActivity) pa).addPublicNumValue(1);
						}
						else
						{
							((PicsOfGalleryActivity) pa).addPublicNumValue(-1);
						}
					}
				}
				else
				{
					ToastUtils.show(getString(R.string.action_fail));
				}
			}
		});
	}

	/**
	 * Sets the scope of the current picture locally and updates the button, without any server
	 * call.
	 */
	public void changePermission(int scope, boolean showToast)
	{
		mPicInfos.get(mIndex).scope = scope;
		changePermissionButoonState(scope, showToast);
	}

	/**
	 * Scope 0 shows the private label and any other value the public label. The scope is kept in
	 * the button's tag.
	 */
	private void changePermissionButoonState(int newPermission, boolean showToast)
	{
		if (newPermission == 0)
		{
			Drawable d;
			d = getResources().getDrawable(R.drawable.ic_launcher);
			mBtnPrivance.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			mBtnPrivance.setText(getString(R.string.permission_private));
			if (showToast)
			{
				ToastUtils.show(getString(R.string.update_to_privance));
			}
		}
		else
		{
			Drawable d;
			d = getResources().getDrawable(R.drawable.ic_launcher);
			mBtnPrivance.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			mBtnPrivance.setText(getString(R.string.permission_public));
			if (showToast)
			{
				ToastUtils.show(getString(R.string.update_to_all));
			}
		}
		mBtnPrivance.setTag(newPermission);
	}

	// ///////////////////tap/////////////////////
	@Override
	public void onViewTap(View view, float x, float y)
	{
		changeUi();
	}

	// ///////////////////upload/////////////////////
	private void uploadThisPic()
	{
		if (NetworkHolder.token_valid)
		{
			gotoUpload();// upload pic to cloud gallery
		}
		else
		{
			if (BaiduPhoneHelper.isBaiduPhone(getApplicationContext()))
			{
				// this is Baidu Phone
				BaiduPhoneHelper.gotoLoginPage(GroupAlbumPicDetailActivity.this,

				new BaiduPhoneHelper.ILoginSuccessListener()
				{

					@Override
					public void onLoginSuccess()
					{
						gotoUpload();
					}

				});
			}
			else
			{
				// this is Not Baidu Phone
				Intent intent = new Intent(GroupAlbumPicDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Uploads the current file directly to the user's album, with the same login fallback as
	 * uploadThisPic. An out-of-range mIndex ends in the upload-failure toast.
	 */
	private void uploadPicFormExter()
	{
		if (mIndex >= 0 && mIndex < mPicInfos.size())
		{
			PicInfo picinfo = mPicInfos.get(mIndex);
			final String filePath = picinfo.localPath;

			if (NetworkHolder.token_valid)
			{
				uploadToCg(filePath);// upload pic to cloud gallery
			}
			else
			{
				if (BaiduPhoneHelper.isBaiduPhone(getApplicationContext()))
				{
					// this is Baidu Phone
					BaiduPhoneHelper.gotoLoginPage(GroupAlbumPicDetailActivity.this,
							new BaiduPhoneHelper.ILoginSuccessListener()
							{
								@Override
								public void onLoginSuccess()
								{
									uploadToCg(filePath);
								}
							});
				}
				else
				{
					// this is Not Baidu Phone
					Intent intent = new Intent(GroupAlbumPicDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		}
		else
		{
			ToastUtils.show(R.string.upload_fail);
		}
	}

	/**
	 * Opens the album picker with the current picture's local path, unless UploadManager reports
	 * an upload already running.
	 */
	private void gotoUpload()
	{
		UploadManager uploadManager = UploadManager.getInstance(this);
		boolean isUploading = uploadManager.isUploading();
		if (isUploading)
		{
			ToastUtils.show(getString(R.string.tip_upload_task_pendding));
		}
		else
		{
			PicInfo picinfo = mPicInfos.get(mIndex);
			String[] paths = new String[] { picinfo.localPath };
			Intent intent = new Intent(GroupAlbumPicDetailActivity.this, SelectAlbumActivity.class);
			intent.putExtra("from_others", true);
			intent.putExtra("paths", paths);
			startActivity(intent);
		}

	}

	public int getSelectIndex()
	{
		return mIndex;
	}

	/**
	 * Throws if mIndex is out of range, e.g. on an empty list.
	 */
	public PicInfo getSelectPic()
	{
		return mPicInfos.get(mIndex);
	}

	/**
	 * Request code 2 copies the current picture into the album picked in saveGroupAlbumPic.
	 * REQUEST_FOR_REPLY updates the comment label with the returned count, defaulting to 0.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 2)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				Bundle bundle = data.getBundleExtra("gallery_bundle");
				AlbumObj ao = (AlbumObj) bundle.getSerializable("gallery");

				PicInfo picInfo = mPicInfos.get(mIndex);
				final String albumId = ao.albumId;
				final String[] pids = { picInfo.sid };
				GroupAlbumCopyGroupPicturesReq req = new GroupAlbumCopyGroupPicturesReq(ao.albumId, pids);
				req.execute(new HttpRequest.OnResponseListener()
				{
					@Override
					public void onGetResponse(HttpResponse resp)
					{
						if (null != resp && resp.error == 0)
						{
							ToastUtils.show(R.string.group_album_save_to_cloud_album_sucess);
						}
						else
						{
							ToastUtils.show(R.string.group_album_save_to_cloud_album_fail);
						}
					}
				});
			}
		}
		else
			if (requestCode == REQUEST_FOR_REPLY)
			{
				if (resultCode == RESULT_OK)
				{
					int replyNum = data.getIntExtra("reply_num", 0);
					setReplyNum(replyNum);
				}
			}
	}

	public void addFavoriteNumber(String albumId)
	{
	}

	/**
	 * Not used for external launches. Whitelisted lists ask WelcomActivity for the lighter local
	 * reload; all others reload every local album.
	 */
	private void notifyReload()
	{
		if (!isFromExter)
		{
			WelcomActivity welcom = WelcomActivity.class.cast(ActivityHashMap.getInstance().get(WelcomActivity.class));
			if (isInWhiteList)
				welcom.forceReloadLocalAlbum(false);
			else
				welcom.forceReloadLocalAlbumAll();
		}
	}

	/**
	 * Callback for the sibling-file lookup started in onCreate. On success it replaces the
	 * one-item list with the full list and moves mIndex to the file that was opened. If no path
	 * matches, mIndex keeps its old value.
	 */
	@Override
	public void onImageFilesLoaded(int rst, ArrayList<PicInfo> list)
	{
		switch (rst)
		{
		case FileControlHandler.SUCCESSED:
		{
			if (list != null && list.size() > 0)
			{
				if (mPicInfos != null && mPicInfos.size() > 0)
				{
					String filePath = mPicInfos.get(0).localPath;
					if (!TextUtils.isEmpty(filePath))
					{
						mPicInfos.clear();
						mPicInfos.addAll(list);
						int size = mPicInfos.size();
						for (int i = 0; i < size; i++)
						{
							String path = mPicInfos.get(i).localPath;
							if (filePath.equals(path))
							{
								mIndex = i;
								break;
							}
						}
						// The pager update goes through runOnUiThread so it runs on the main
						// thread, whichever thread delivers this callback.
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								mPager.setCurrentItem(mIndex);
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				}

			}
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Uploads one file to the user's default album on a new thread behind a cancelable progress
	 * dialog. The completion callback is moved to the UI thread to close the dialog and show the
	 * outcome toast.
	 */
	private void uploadToCg(String filePath)
	{
		final UploadUnit uploadUnit = new UploadUnit(filePath, Build.MODEL, 0, UserInfo.getAlbumId(this),
				NetworkHolder.bduss, false, this, null);
		uploadUnit.setOnCompleteListener(new UploadUnit.OnUploadCompletedListener()
		{
			@Override
			public void onCompleted(final int result, String picId)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						hideProgressDialog();
						switch (result)
						{
						case 6:
							// upload fail
							ToastUtils.show(R.string.upload_fail);
							break;
						case 4:
							// upload successed
							if (isFromExter)
							{
								if (fromExterType == FROM_EXTER_LOOK)
								{
									StatisticUtil.onEvent(GroupAlbumPicDetailActivity.this, "查看系统调用", "上传成功");
								}
								else
									if (fromExterType == FROM_EXTER_SHARE)
									{
										StatisticUtil.onEvent(GroupAlbumPicDetailActivity.this, "分享系统调用", "上传成功");
									}
							}
							ToastUtils.show(R.string.upload_successed);
							break;
						case 3:
							// cancel upload
							ToastUtils.show(R.string.upload_cancel);
							break;
						default:
							break;
						}
					}
				});
			}
		});

		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.uploading), true, true);

		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				LogUtils.d(TAG, "mProgressDialog onCancel!");
				showCancleUploadDialog(uploadUnit);
			}
		});
		// Back is handled by the dialog itself: key-down is swallowed and key-up asks for
		// confirmation, so one press never dismisses the dialog without stopping the upload.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				LogUtils.d(TAG, "setOnKeyListener keyCode=" + keyCode);
				if (KeyEvent.KEYCODE_BACK == keyCode)
				{
					if (event.getAction() == KeyEvent.ACTION_DOWN)
					{
						return true;
					}
					else
						if (event.getAction() == KeyEvent.ACTION_UP)
						{
							showCancleUploadDialog(uploadUnit);
							return true;
						}
				}
				return false;
			}
		});
		mProgressDialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				uploadUnit.upload();
			}
		}).start();
	}

	/**
	 * The upload is stopped only when the user confirms; declining leaves it running.
	 */
	private void showCancleUploadDialog(final UploadUnit uploadUnit)
	{
		StopUploadAlertDialog dialog = new StopUploadAlertDialog(this,

		new StopUploadAlertDialog.onConfirmListener()
		{

			@Override
			public void onConfirmClick()
			{
				if (uploadUnit != null)
				{
					uploadUnit.stop();
					hideProgressDialog();
				}
			}
		});
		dialog.create().show();
	}

	/**
	 * Opens the description editor for the current picture and logs the click.
	 */
	private void goImageDesc()
	{
		initDescLayout();
		StatisticUtil.onEvent(this, "描述", "修改描述点击的点击数");
	}

	/**
	 * Hides the main layout behind the description editor and pre-fills it with any existing
	 * description, placing the cursor at its end. It then focuses the editor, opens the soft
	 * keyboard and shows the picture's thumbnail.
	 */
	private void initDescLayout()
	{
		mLayoutDetailMain.setVisibility(View.GONE);
		mLayoutDetailDesc.setVisibility(View.VISIBLE);
		isMainLayout = false;
		String desc = mPicInfos.get(mIndex).getPictureDesc();
		if (!TextUtils.isEmpty(desc) && mEdtDetailAddDesc.getVisibility() == View.VISIBLE)
		{
			mEdtDetailAddDesc.setText(desc);
			mEdtDetailAddDesc.setSelection(desc.length());
		}
		mEdtDetailAddDesc.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEdtDetailAddDesc, 0);
		showImage();
	}

	/**
	 * Starts a half-turn flip that opens the description editor when it ends.
	 */
	private void addRotateAnimation()
	{
		applyRotation(0, 180);
	}

	/**
	 * Rotates the pager child at mIndex around the centre of mLayoutDetail for 15 seconds.
	 * fillAfter keeps the final angle, and DisplayNextView switches to the editor when the
	 * rotation ends.
	 */
	private void applyRotation(float start, float end)
	{
		// Find the center of the container
		final float centerX = mLayoutDetail.getWidth() / 2.0f;
		final float centerY = mLayoutDetail.getHeight() / 2.0f;

		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 0.0f, true);
		rotation.setDuration(15000);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());

		View view = mPager.getChildAt(mIndex);
		view.startAnimation(rotation);
	}

	/**
	 * Listener that opens the description editor once the flip animation ends.
	 */
	private final class DisplayNextView implements Animation.AnimationListener
	{
		@Override
		public void onAnimationStart(Animation animation)
		{
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{

			initDescLayout();
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}
	}

	/**
	 * Second half of a flip: switches to the editor, then turns mLayoutDetail from 90 to 180
	 * degrees over 500 ms at depth 310.
	 */
	private final class SwapViews implements Runnable
	{
		public SwapViews()
		{
		}

		@Override
		public void run()
		{
			final float centerX = mLayoutDetail.getWidth() / 2.0f;
			final float centerY = mLayoutDetail.getHeight() / 2.0f;

			initDescLayout();

			final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false);
			rotation.setDuration(500);
			rotation.setInterpolator(new DecelerateInterpolator());
			mLayoutDetail.startAnimation(rotation);
		}
	}

	/**
	 * Closes the soft keyboard first, while the editor still has a window token, then shows the
	 * main layout again.
	 */
	protected void goDetailMainView()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdtDetailAddDesc.getWindowToken(), 0);

		mLayoutDetailMain.setVisibility(View.VISIBLE);
		mLayoutDetailDesc.setVisibility(View.GONE);
		isMainLayout = true;
	}

	/**
	 * Validates and sends the description. Blank or all-space text is rejected, and so is a length
	 * over DESC_MAX as stored in the tag by onClick; 51 characters shows the too-long toast. Only
	 * error 0 saves the text locally and returns to the main layout. Error 106 has its own toast,
	 * and every other result shows the generic error.
	 */
	private void requestAddDesc()
	{
		if (mEdtDetailAddDesc != null)
		{
			final String imageDesc = mEdtDetailAddDesc.getText().toString();
			int descLength = (Integer) mEdtDetailAddDesc.getTag();
			if (imageDesc != null && imageDesc.trim().length() != 0)
			{
				if (descLength > DESC_MAX)
				{
					ToastUtils.show(R.string.image_desc_too_length);
					return;
				}
				else
				{
					// Closes any dialog still showing so only one progress dialog is open at a
					// time.
					if (mProgressDialog != null && mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
					}

					mProgressDialog = ProgressDialog.show(this, null, getString(R.string.image_desc_request), true,
							true);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.show();
					String sid = mPicInfos.get(mIndex).sid;
					AddImageDescReq req = new AddImageDescReq(sid, imageDesc);
					req.execute(new HttpRequest.OnResponseListener()
					{
						@Override
						public void onGetResponse(HttpResponse resp)
						{
							hideProgressDialog();
							if (resp != null)
							{
								AddImageDescResponse response = (AddImageDescResponse) resp;
								if (response.error == 0)
								{
									goDetailMainView();
									mPicInfos.get(mIndex).setPictureDesc(imageDesc);
									ToastUtils.show(R.string.image_desc_request_success);
									StatisticUtil.onEvent(GroupAlbumPicDetailActivity.this, "描述", "修改成功的点击数");
								}
								else
									if (response.error == 106)
									{
										ToastUtils.show(R.string.image_desc_unlawfulness_word);
									}
									else
										if (response.error == -1)
										{
											ToastUtils.show(R.string.image_desc_request_error);
										}
										else
										{
											ToastUtils.show(R.string.image_desc_request_error);
										}
							}
							else
							{
								ToastUtils.show(R.string.image_desc_request_error);
							}
						}
					});
				}
			}
			else
			{
				ToastUtils.show(R.string.image_desc_content_null);
			}
		}
	}

	/**
	 * Opens voice input. Recognised text is passed through filterChar and appended on the UI
	 * thread, with the cursor moved to the end.
	 */
	private void voiceInput()
	{
		VoiceInputDialog dialog = new VoiceInputDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnVoiceResultSucListener(new VoiceInputDialog.OnVoiceResultSucListener()
		{
			@Override
			public void onVoiceResultSuc(final String result)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (mEdtDetailAddDesc != null)
						{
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
	 * Swaps only the first kind of punctuation found, tested in order '.', ',', '?', '!', for its
	 * full-width form; both '.' and ',' become '。'. For example "a.b,c" becomes "a。b,c". Null or
	 * blank input returns "".
	 */
	private static String filterChar(String s)
	{
		if (s != null && !"".equals(s.trim()))
		{
			if (s.contains("."))
			{
				s = s.replace('.', '。');
			}
			else
				if (s.contains(","))
				{
					s = s.replace(',', '。');
				}
				else
					if (s.contains("?"))
					{
						s = s.replace('?', '？');
					}
					else
						if (s.contains("!"))
						{
							s = s.replace('!', '！');
						}
		}
		else
		{
			s = "";
		}
		return s;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the current picture's thumbnail in the description editor.
	 */
	private void showImage()
	{
		mIvDetailSmallImage.setImageBitmap(mPicInfos.get(mIndex).getThumbBitmap(this));
	}

	@Override
	public String getTagString()
	{
		return TAG;
	}

	/**
	 * Data-changed callback from the registered helpers, with three cases. An empty list with no
	 * post data finishes after two seconds. Post data that is still missing undoes the pending
	 * one-step post move and closes the loading UI. Otherwise the list is refilled on the UI
	 * thread.
	 */
	@Override
	public void onChange()
	{
		if (mPicInfos.size() == 0 && mGroupAlbumPostPicHelper.getPostGroupAlbumList() == null)
		{
			LogUtils.d(TAG, "00000 onchange no post");
			mHandler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					finish();
				}
			}, 2000);

		}
		else
			if (mGroupAlbumPostPicHelper.getPostGroupAlbumList() == null)
			{

				// Reverses the step taken by getNextPostPics or getPrevPostPics, so
				// mCurPostPosition again names the post still shown.
				if (mPagerResetToFirstPage)
				{
					mPagerResetToFirstPage = false;
					mCurPostPosition--;
				}
				else
					if (mPagerResetToLastPage)
					{
						mPagerResetToLastPage = false;
						mCurPostPosition++;
					}

				mLoadingDialog.dismiss();
				mRefreshPager.onRefreshComplete();
				return;
			}
			else
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mLoadingDialog.dismiss();
						if (isFromGroupAlbum)
						{
							mRefreshPager.onRefreshComplete();
							mPicInfos.clear();
							mPicInfos.addAll(mGroupAlbumHelper.getPicsGroupAlbumList());
							if (mAdapter != null)
							{
								mAdapter.prepare();
							}
							// Group-album mode replaces the list with the helper's full list and
							// advances one page past the previous position.
							mIndex++;
							mPager.setCurrentItem(mIndex);
							bindViews();

						}
						else
						{
							// After moving to the next post the old adapter is cleaned and a new
							// one is built over the refilled list, starting at page 0.
							if (mPagerResetToFirstPage)
							{
								if (mAdapter != null)
								{
									mAdapter.clean();
								}

								if (mPicInfos == null)
								{
									mPicInfos = new ArrayList<PicInfo>();
								}

								if (isFromGroupAlbum)
								{
									mPicInfos.clear();
									mPicInfos.addAll(mGroupAlbumHelper.getPicsGroupAlbumList());
								}
								else
									if (isFromGroupAlbumPicGallery)
									{
										mPicInfos.clear();
										mPicInfos.addAll(mGroupAlbumPostPicHelper.getPostGroupAlbumList());
									}
									else
										if (isFromGroupAlbumTabhost)
										{
											mPicInfos.clear();
											mPicInfos.addAll(mGroupAlbumPostPicHelper.getPostGroupAlbumList());
											LogUtils.d(TAG, "66666 onchange ");
										}
								mAdapter = new PicDetailAdapter(GroupAlbumPicDetailActivity.this, mPicInfos);
								mAdapter.setOnViewTapListener(GroupAlbumPicDetailActivity.this);
								mPager.setAdapter(mAdapter);

								mIndex = 0;
								LogUtils.d(TAG, "33333 onchange now item is " + mIndex);

								mPager.setCurrentItem(mIndex);
								mPagerResetToFirstPage = false;
							}
							else
								if (mPagerResetToLastPage)
								{
									if (mAdapter != null)
									{
										mAdapter.clean();
									}

									if (mPicInfos == null)
									{
										mPicInfos = new ArrayList<PicInfo>();
									}
									if (isFromGroupAlbum)
									{
										mPicInfos.clear();
										mPicInfos.addAll(mGroupAlbumHelper.getPicsGroupAlbumList());
									}
									else
										if (isFromGroupAlbumPicGallery)
										{
											mPicInfos.clear();
											mPicInfos.addAll(mGroupAlbumPostPicHelper.getPostGroupAlbumList());
										}
										else
											if (isFromGroupAlbumTabhost)
											{
												mPicInfos.clear();
												mPicInfos.addAll(mGroupAlbumPostPicHelper.getPostGroupAlbumList());
												LogUtils.d(TAG, "66666 onchange ");
											}
									mAdapter = new PicDetailAdapter(GroupAlbumPicDetailActivity.this, mPicInfos);
									mAdapter.setOnViewTapListener(GroupAlbumPicDetailActivity.this);
									mPager.setAdapter(mAdapter);

									mIndex = mPicInfos.size() - 1;
									mPager.setCurrentItem(mIndex);
									mPagerResetToLastPage = false;
									LogUtils.d(TAG, "4444 onchange now item is " + mIndex);
								}
								else
									if (mAdapter != null)
									{
										if (mPicInfos == null)
										{
											mPicInfos = new ArrayList<PicInfo>();
										}
										if (isFromGroupAlbum)
										{
											mPicInfos.clear();
											mPicInfos.addAll(mGroupAlbumHelper.getPicsGroupAlbumList());
										}
										else
											if (isFromGroupAlbumPicGallery)
											{
												mPicInfos.clear();
												mPicInfos.addAll(mGroupAlbumPostPicHelper.getPostGroupAlbumList());
											}
											else
												if (isFromGroupAlbumTabhost)
												{
													mPicInfos.clear();
													mPicInfos.addAll(mGroupAlbumPostPicHelper.getPostGroupAlbumList());
													LogUtils.d(TAG, "66666 onchange ");
												}

										mAdapter.notifyDataSetChanged();
										mPager.setCurrentItem(mIndex);
										LogUtils.d("picdetail", "on change");
									}
							mRefreshPager.onRefreshComplete();
							bindViews();
						}
					}
				});
			}
	}

	/**
	 * A positive count is appended to the comment label, e.g. 3 gives the label followed by "3".
	 * Zero or less shows the bare label.
	 */
	private void setReplyNum(int replyNum)
	{
		if (replyNum > 0)
		{
			mBtnCommentPic.setText(getString(R.string.group_album_comment) + replyNum);
		}
		else
		{
			mBtnCommentPic.setText(getString(R.string.group_album_comment));
		}
	}

}
