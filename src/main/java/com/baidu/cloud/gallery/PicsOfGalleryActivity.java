/*
 * Shows the pictures of one album in a selectable grid and runs operations on the selected
 * pictures: delete, move, share, change permission, publish to a group, save, upload and near
 * share. The album can be a local folder, a cloud album paged from the server through DataProxy
 * with the cursor mStartTime, a ready list of face results, or a group album post loaded by
 * GroupAlbumPostPicHelper and delivered to onChange. Selection state is the isSelected flag of
 * each PicInfo in mPicList, which the adapter displays and getSelectedPics scans. Starting an
 * operation calls setBottomVisible and then setTitleCancelVisible to enter a selection mode tagged
 * with a button id. Success or cancel reverses both through the same pair, usually with a rebuild
 * of the action bar menu.
 */
package com.baidu.cloud.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloud.gallery.util.LanguageUtils;
import cn.garrilix.motu.share.SaveAndShareActivity;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.adapter.PicsOfGalleryAdapter;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.ui.BaseMainActivity;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.AlbumPostObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.baidu.cloud.gallery.dataproxy.DataCreator;
import com.baidu.cloud.gallery.dataproxy.DataListHelper;
import com.baidu.cloud.gallery.dataproxy.DataProxy;
import com.baidu.cloud.gallery.dataproxy.DataProxy.OnDataLoadedListener;
import com.baidu.cloud.gallery.dataproxy.GroupAlbumPostPicHelper;
import com.baidu.cloud.gallery.dataproxy.PicsDataCreator;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.nearshare.NearShareViewManager;
import com.baidu.cloud.gallery.nearshare.NearShareViewManagerPicsOfGallery;
import com.baidu.cloud.gallery.network.HttpRequest.OnResponseListener;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.ChangePermissionReq;
import com.baidu.cloud.gallery.network.resq.ChangePermissionResponse;
import com.baidu.cloud.gallery.network.resq.GetAlbumPicsResponse;
import com.baidu.cloud.gallery.network.resq.GroupAlbumCopyGroupPicturesReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumCopyPicturesToGroupReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumDeleteGroupPicturesReq;
import com.baidu.cloud.gallery.network.resq.MovePicsReq;
import com.baidu.cloud.gallery.settings.SettingBackupActivity;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.ui.dialog.AlertDialog.OnFinishListenr;
import com.baidu.cloud.gallery.ui.dialog.DeleteLocalPhotosDialog;
import com.baidu.cloud.gallery.ui.dialog.DeleteRemotePhotoDialog;
import com.baidu.cloud.gallery.ui.dialog.PicsOfGallerySelectDialog;
import com.baidu.cloud.gallery.ui.dialog.PicsOfGallerySelectDialog.PicSelectDialogListener;
import com.baidu.cloud.gallery.ui.dialog.PicsOperationDialog;
import com.baidu.cloud.gallery.ui.dialog.PicsUpdatePermissionDialog;
import com.baidu.cloud.gallery.ui.dialog.PicsOperationDialog.OperationListener;
import com.baidu.cloud.gallery.ui.dialog.SelectAlbumPopWindow;
import com.baidu.cloud.gallery.ui.dialog.TwoButtonWarningDialog;
import com.baidu.cloud.gallery.ui.dialog.WarningDialog;
import com.baidu.cloud.gallery.upload.UploadManager;
import com.baidu.cloud.gallery.util.BaiduPhoneHelper;
import com.baidu.cloud.gallery.util.BaiduPhoneHelper.ILoginSuccessListener;
import com.baidu.cloud.gallery.util.CounterDoubleClick;
import com.baidu.cloud.gallery.util.DirectParamsUtil;
import com.baidu.cloud.gallery.util.DisplayUtil;
import com.baidu.cloud.gallery.util.FileRenameUtil;
import com.baidu.cloud.gallery.util.LocalAlbumsUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.MoveFIleThread;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.AutoLoadListener;
import com.baidu.cloud.gallery.widget.AutoLoadListener.AutoLoadCallBack;
import com.baidu.cloud.gallery.widget.UploadView;
import com.baidu.sapi2.ui.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开的文件夹的相关图片界面
 *
 */
public class PicsOfGalleryActivity extends ImageActivity implements OnClickListener,
		AutoLoadCallBack, DataListHelper.DataChangedListener ,NearShareViewManager.GetPicInterface, SelectAlbumPopWindow.ImageGridOnAlbumSelectListner {
    private static final String TAG = "PicsOfGalleryActivity";
	/**
	 * Request codes for onActivityResult: 1 after choosing a move target album, 2 after choosing a
	 * cloud album to save group pictures into, 100 after the post title screen returns.
	 */
	public static final int REQ_SELECT_ALBUM = 1;
	public static final int REQUEST_FILL_TITLE = 100;
	public static final int REQ_SELECT_ALBUM_FOR_SAVE_GROUP_PICS = 2;

	public static final int sFrom_Normal = 0;// 来源自相册本身
	 public static final int sFrom_Face = 1;// 来源自人脸识别
	public static final int sFrom_PUBLISH = 2;// 来源自发布
	/**
	 * Channel for the pictures of a group album post; its data comes from GroupAlbumPostPicHelper
	 * instead of DataProxy, and many methods branch on it.
	 */
	public static final int sFrom_grop_album_post = 3;

	/**
	 * Page sizes for remote requests. FIRST_PAGE_NUM is used when no cursor is stored yet and
	 * PAGE_NUM for later pages, so the first request asks for 100 pictures and each scroll load
	 * after that asks for 60.
	 */
	private final int PAGE_NUM = 60;
	private final int FIRST_PAGE_NUM = 100;
	/**
	 * Cap on selected pictures in near-share (bump) mode, checked before MOST_SELECT in the grid
	 * click handler.
	 */
	private final int BUMP_PICS_MOST = 100;
	
	/**
	 * Backing list of the grid. Each PicInfo's isSelected flag is the selection, so
	 * getSelectedPics and clearSelectList scan this list rather than keeping a separate set.
	 * Remote loads replace the list object, local loads refill it in place.
	 */
	public ArrayList<PicInfo> mPicList; 
	private String mStartTime = null; //当请求到最后一页时mStartTime为空
	/**
	 * Set when the server returns a null cursor, when refreshData reads the text null, or for the
	 * face channel; it stops execute from paging. Nothing in this class sets it back to false.
	 */
	private boolean mLoadAll = false;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	/**
	 * Selection count at the last near-share panel update, so changeNearShare can tell a change
	 * from none to some, or from some to none.
	 */
	private int preSelectNumber = 0;
	private AlbumObj mAlbumObj;// 相册对象
	private ProgressBar mProgressBar;
	private Button mBtnOperation, mBtnCancel;//编辑 取消
	
	private ViewGroup mOperationBar;//底部操作栏容器
	private View mBottomBtnDel, mBottomBtnMove, mBottomBackup;//底部操作栏删除 移动 自动备份	
	
	private TextView mTitleText;
	private View mBtnBack;
	private boolean isOther;

	private PicsOperationDialog mOperationDialog;
	private OperationListener mOperationListener;
	private PicsOfGallerySelectDialog mPicsOfGallerySelectDialog;
	private PicSelectDialogListener mPicSelectDialogListener;
	private View mRlDirector;
	/**
	 * Guards getRemotePics so only one remote request runs at a time; the load callback clears it.
	 */
	private boolean isLoading;
	// 来源渠道
	private int mFromChannel = sFrom_Normal;
	private View mNearShareDirectLayout;
	private TextView mNearShareDirectTest;
	private View mImageNearSharDirect;
	private View mBottomShare;
	private View mBottomShake;
	private View mSelectButton;
	/**
	 * Created with the activity on the main thread, so work posted here runs on that thread: menu
	 * rebuilds, delayed reloads and opening the upload screen.
	 */
	private Handler mHandler = new Handler();
	private String[] mFilePath;
	private NearShareViewManager mNearShareViewManager;
	private boolean mIsNearShare;//是否是附近分享入口
	public static final int NEAR_SHARE_ANIMATION_TIME = 250;
	/**
	 * Selection cap. onCreate raises it to 300 for the publish channel, and the toasts in the
	 * click and select-all handlers compare against exactly 100 and 300.
	 */
	public int MOST_SELECT = 100;
	private View mLineLeftOfUpload;
	private View mBtnUpload;
    /**
     * Remote picture loader; it stays null for the group post channel, which uses
     * mGroupAlbumPostPicHelper instead.
     */
    private DataProxy mDataProxy;
    /**
     * Custom action bar layout inflated in findView. The action bar buttons below are looked up in
     * it, not in the content view.
     */
    private View actionMenuView;
    private final int MENU_ITEM_CANCEL = 101;
    private final int MENU_SELECT_ALL = 102;
    private final int MENU_SELECT_CANCEL = 103;
    private View mActionBarCancel;
    private View mActionBarSelect;
    private View mActionBarMore;
    private UploadView mUploadView;
    /**
     * True when the screen shows an album received through near share, either from the intent or
     * after refreshData. It skips intent parsing in onCreate and changes where back presses and
     * empty results lead.
     */
    private boolean mIsAfterNearShare;
    private AlbumPostObj mPostObj;
    private GroupAlbumPostPicHelper mGroupAlbumPostPicHelper;
    private View mBottomNextStep;

    private View mBottomPanel;
    private View mBottomMove;
    private CounterDoubleClick dbc = new CounterDoubleClick();
    private Button mPermissionLeft;
    private Button mPermissionRight;

    /**
     * A null cursor means the last page was reached, so it also marks the album as fully loaded.
     */
    public void setStartTime(String startTime) {
        mStartTime = startTime;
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

	/**
	 * Requires mAlbumObj to be set, which getIntentData or refreshData does.
	 */
	public String getAlbumId() {
		return mAlbumObj.albumId;
	}

	/**
	 * Group to publish into, read from the intent and passed to GroupAlbumCopyPicturesToGroupReq.
	 */
	private String mGroupId;
	private  View mBottomBtnPublish;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_list_act);
		// Views must be bound first, because getIntentData and the init helpers change their
		// visibility.
		findView();
		isOther = getIntent().getBooleanExtra("is_other",false);
		initOther();
		// A received near-share album arrives as a JSON string instead of album extras. Intent
		// parsing and title setup are skipped here, and refreshData fills the screen further down.
		mIsAfterNearShare = getIntent().getBooleanExtra("IsAfterNearShare",false);
        if(!mIsAfterNearShare) {
			getIntentData();
			// getIntentData finishes the activity when a normal-channel intent has no album.
			// Returning here keeps setTitleText and the loaders from reading the missing album.
			if (isFinishing()) {
				return;
			}
			setTitleText();
			setActionBarIcon();
        }
		addListener();
		// The publish channel allows up to 300 selected pictures instead of the
		// default 100.
		if(mFromChannel == sFrom_PUBLISH){
			MOST_SELECT = 300;
		}
		// Needs mPostObj from getIntentData, so it must follow it. This channel registers for
		// onChange instead of creating a DataProxy.
		if(mFromChannel == sFrom_grop_album_post){
			initForGroupAlbumPostPics();
            mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
		}else {
			mDataProxy = new DataProxy(this, DataProxy.ACTION_GET_PIC_DATA, false, null);
		}
		if (mIsAfterNearShare) {
			String NearShareString = getIntent().getStringExtra("NearShareString");
			refreshData(NearShareString);
		} else {
			
            // mDataProxy already exists at this point, which the remote path of getPicsData needs.
            // The operation and selection listeners, near-share state and local upload button are
            // set up after the first load has started.
            getPicsData();
            initOperationAndSelectListener();
            initBump();
            initLocalAlbum();
			procDirect();
		}
		// Registers this screen so other screens can reach it; finish and onDestroy remove the
		// entry again.
		ActivityHashMap.getInstance().put(this.getClass(), this);
	}

  @Override
    public void onResume() {
        super.onResume();
        // Hides the backup prompt bar once automatic backup is on, for example after returning
        // from the backup settings screen.
        SharedPreferences sb = getSharedPreferences("backup_info", MODE_PRIVATE);

        boolean isBackup = sb.getBoolean("auto_backup", false);
        if (isBackup && mBottomBackup.getVisibility() == View.VISIBLE) {
            setBottomVisible(false, -1);
        }
        if(mIsNearShare && mNearShareViewManager!=null){
            mNearShareViewManager.onResume();
        }
        // The face channel keeps a near-share manager and creates it here if procCancel dropped
        // it.
        if (mFromChannel == sFrom_Face) {
        	if(mNearShareViewManager == null){
        		mNearShareViewManager = new NearShareViewManagerPicsOfGallery(this, this);
        	}
        	mNearShareViewManager.onResume();
        }
        String bduss = UserInfo.getBduss(this);
        // With a stored login ticket but an invalid token, the application's login setup runs
        // again.
        if(!TextUtils.isEmpty(bduss) && !NetworkHolder.token_valid) {
            ((App)getApplicationContext()).initLogin();
        }
        StatisticUtil.onResume(this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Stops group post data callbacks from reaching a destroyed screen; finish does the same.
        if(mGroupAlbumPostPicHelper!=null){
            mGroupAlbumPostPicHelper.removeDataObserverListener(getTagString());
        }
		ActivityHashMap.getInstance().remove(PicsOfGalleryActivity.class);
		LogUtils.d(TAG, "onDestroy");
        // Frees the operation popup and drops the reference.
        if (mOperationDialog != null) {
            mOperationDialog.free();
            mOperationDialog = null;
        }
	}

    /**
     * Clears the first-visit guide flag only for cloud albums, so a first visit to a local album
     * leaves the flag set.
     */
    private void procDirect() {
        if(!DirectParamsUtil.isFirstComeToPics(this)){
            return;
        }

        if (mAlbumObj != null) {
            if (!isLocalAlbum()) {
                DirectParamsUtil.disableFirstPics(this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mIsNearShare && mNearShareViewManager!=null){
            mNearShareViewManager.onPause();
        }
        if (mFromChannel == sFrom_Face) {
        	if(mNearShareViewManager != null){
                mNearShareViewManager.onPause();
        	}
        }
        StatisticUtil.onPause(this);
    }

	@Override
	public void finish() {
		// The helper exists only for this channel, so the channel check guards the call.
		if (mFromChannel == sFrom_grop_album_post) {
			mGroupAlbumPostPicHelper.removeDataObserverListener(
                    getTagString());
		}

		ActivityHashMap ah = ActivityHashMap.getInstance();
		ah.remove(getClass());
		// After deletes, moves or permission changes, tells the cloud album list to refresh and
		// saves the current list and cursor through mDataProxy. The group post channel has no
		// DataProxy, hence the check.
		if (mNeedRefreshAlbum && (mFromChannel != sFrom_grop_album_post)) {
            CloudAlbumListHelper datahelper = CloudAlbumListHelper.getSingleton();
            datahelper.notifyDataChanged();
			mDataProxy.writePicsData(mPicList,mStartTime);
		}
		super.finish();
	}

    private void setUploadPublic(boolean isPublic){
        // Draws the public/private toggle from mUploadPublic: the left button is selected for
        // public, the right one for private.
        if(mUploadPublic){
            mPermissionLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.upload_permission_left_selected));
            mPermissionRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.upload_permission_right_unselected));
        }else{
            mPermissionLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.upload_permission_left_unseleted));
            mPermissionRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.upload_permission_right_selected));
        }
    }

    private void setDefaultAccess(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored default_permission is 0 for private and any other value for public; onClick
        // writes 1 or 0 when the user flips the toggle.
        int default_permission = preferences.getInt("default_permission", 0);
        if(default_permission == 0){
            mUploadPublic = false;
        }else{
            mUploadPublic = true;
        }
        setUploadPublic(mUploadPublic);
    }

	@Override
	public void onSelectAlbum(String albumName, String albumId, int permission) {
		// Called by the album popup. The name is shown on the button and the id becomes the upload
		// target used by upload().
		mUploadSelectAlbum.setText(albumName);
		mAlbumId = albumId;
	}

	private void upload() {
		// Collects the local paths of the selected pictures as the files to upload into mAlbumId.
		ArrayList<PicInfo> pics = getSelectedPics();
		List<String> pic = new ArrayList<String>();
		for (PicInfo info : pics) {
			pic.add(info.localPath);
		}
		mFilePath = pic.toArray(new String[]{});
		// With nothing selected, only a toast is shown.
		if (mFilePath.length == 0)
			ToastUtils.show(R.string.at_least_choose_one);
		else {
			// Upload setup runs on a worker thread. Opening the upload manager screen is posted
			// back to the main thread through mHandler once manager.upload() has been called.
			new Thread(new Runnable() {

				@Override
				public void run() {
					UploadManager manager = UploadManager
							.getInstance(getApplicationContext());
					manager.setUploader(mFilePath, mAlbumId, null, 1);
					manager.upload();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(PicsOfGalleryActivity.this, UploadMgrActivity.class);
							startActivity(intent);
						}
					});
				}
			}).start();
		}
	}

    private void procUpload(){
        // The first press enters selection mode with the upload bar, the select-all button and the
        // stored default permission. A press while already selecting uploads the selection.
        PicsOfGalleryAdapter picAdapter = (PicsOfGalleryAdapter) mAdapter;
        if(picAdapter.isOperationMode()){
            upload();
        }else{
            picAdapter.setOperationMode(true);
            mUploadBar.setVisibility(View.VISIBLE);
            mActionBarMore.setVisibility(View.GONE);
            mActionBarSelectAll.setVisibility(View.VISIBLE);
            // When the album popup already exists, its current choice becomes the upload target
            // again.
            if(mSelectAlbumPopWindow != null){
                onSelectAlbum(mSelectAlbumPopWindow.getSelectedAlbum().name, mSelectAlbumPopWindow.getSelectedAlbum().albumId, mSelectAlbumPopWindow.getSelectedAlbum().permission);
            }
            setDefaultAccess();
        }
    }

    private void onUploadBtnClick(){
        StatisticUtil.onEvent(getApplicationContext(), "上传点击", "相册内上传按钮点击次数");
        // Needs a valid token. Otherwise either a device-specific login page runs procUpload after
        // a successful login, or the standard login screen opens and the user has to press again.
        if (NetworkHolder.token_valid) {
            procUpload();
        } else if (BaiduPhoneHelper.isBaiduPhone(getApplicationContext())){
            BaiduPhoneHelper.gotoLoginPage(this, new ILoginSuccessListener() {
                @Override
                public void onLoginSuccess() {
                    procUpload();
                }
            });
        } else {
            Intent intent = new Intent(PicsOfGalleryActivity.this,LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void findView() {
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.grid_pics);
		// Pull refresh starts disabled; loaders enable it once pictures are present.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		mGridView = mPullRefreshGridView.getRefreshableView();

        // The grid gets the thumbnail spacing as padding on all four sides.
        int padding =getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        mGridView.setPadding(padding,padding,padding,padding);
        
		mBtnOperation = (Button) findViewById(R.id.btn_operation);
		mOperationBar = (ViewGroup) findViewById(R.id.rl_operation_bar);
		mBottomBtnPublish = findViewById(R.id.btn_bottom_publish);
		mBottomBtnDel = findViewById(R.id.btn_bottom_del);
		mBottomBtnMove = findViewById(R.id.btn_bottom_move);
		mBottomBackup = findViewById(R.id.btn_bottom_backup);
		mBottomBtnShare = findViewById(R.id.btn_bottom_share);
		mProgressBar = (ProgressBar) findViewById(R.id.loadMorePb);
		mTitleText = (TextView) findViewById(R.id.tv_title_text);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mRlDirector = findViewById(R.id.rl_direct);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mNearShareDirectTest = (TextView) findViewById(R.id.near_share_direct_text);
		mNearShareDirectLayout = findViewById(R.id.near_share_direct);
		mImageNearSharDirect = findViewById(R.id.im_near_share_direct);
		mBtnUpload = findViewById(R.id.btn_local_upload);
		mLineLeftOfUpload = findViewById(R.id.line_local_upload);
		mBottomNextStep = findViewById(R.id.btn_bottom_next_step);
		mBottomPanel = findViewById(R.id.bottom_panel);
		mBottomShare = findViewById(R.id.bottom_share);
		mBottomShake = findViewById(R.id.bottom_shake);
		mBottomMove = findViewById(R.id.bottom_move);
		mSelectButton = findViewById(R.id.btn_title_select);
		mBottomBtnSave = findViewById(R.id.btn_bottom_save);
		mBottomBtnDelete = findViewById(R.id.btn_bottom_delete);

        // This inflated layout becomes the whole custom action bar content further down, and all
        // action bar buttons live in it.
        actionMenuView = LayoutInflater.from(this).inflate(R.layout.menu_bar_actionbar_piclist, null);
        mUploadView = (UploadView)actionMenuView.findViewById(R.id.menu_bar_btn_upload);
        mActionBarMore = actionMenuView.findViewById(R.id.menu_bar_btn_more);
        mActionBarSelect = actionMenuView.findViewById(R.id.menu_bar_btn_select);
        mActionBarCancel = actionMenuView.findViewById(R.id.menu_bar_btn_cancel);
        mUploadBar = findViewById(R.id.upload_top_bar);
        mUploadSelectAlbum = (Button)findViewById(R.id.btn_select_cloud_album);
        mUploadSelectAlbumContainer = findViewById(R.id.rl_select_cloud_album);
        mActionBarSelectAll = actionMenuView.findViewById(R.id.menu_bar_btn_select_all);
        mActionBarLeftIcon = (ImageView) actionMenuView.findViewById(R.id.action_bar_left_icon);
        mActionBarTitle = (TextView) actionMenuView.findViewById(R.id.action_bar_title);
        mPermissionLeft = (Button)findViewById(R.id.btn_permission_left);
        mPermissionRight = (Button)findViewById(R.id.btn_permission_right);

        ActionBar.LayoutParams param = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(actionMenuView, param);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    /**
     * The menu holds no items of its own. It sets which custom action bar views are shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared on every rebuild, and visibility of the custom action bar views is
        // then chosen from the adapter mode and album state.
        menu.clear();
        // In near-share mode the action bar views are left as they are.
        if(mIsNearShare){
            return true;
        }else {
            LogUtils.d(TAG, "1111111 onCreateOptionsMenu");
            // Any adapter mode other than Normal is a selection mode and shows the selection
            // dropdown button.
            if(mGridView != null && mAdapter != null){
                int mode = ((PicsOfGalleryAdapter)mAdapter).getCurrentMode();
                if(mode != PicsOfGalleryAdapter.Normal){
                    mActionBarSelect.setVisibility(View.VISIBLE);
                }else{
                    mActionBarSelect.setVisibility(View.GONE);
                }
            }
            // Face results never show the more menu or the upload view; the cancel button appears
            // only while selecting.
            if(mFromChannel == sFrom_Face){
            	if(mAdapter != null){
            		int mode = ((PicsOfGalleryAdapter)mAdapter).getCurrentMode();

            		if(mode != PicsOfGalleryAdapter.Normal){
                        mActionBarCancel.setVisibility(View.VISIBLE);
                        mActionBarMore.setVisibility(View.GONE);
                        mUploadView.setVisibility(View.GONE);
                    }else{
                        mActionBarCancel.setVisibility(View.GONE);
                        mActionBarMore.setVisibility(View.GONE);
                        mUploadView.setVisibility(View.GONE);
                    }
            	}
            }else if(!isOther){
                if(mAdapter != null){ 
                    // An empty album hides more and cancel, and hides upload when it is the album
                    // of pictures received through near share.
                    if(mAdapter.getCount() != 0){
                        int mode = ((PicsOfGalleryAdapter)mAdapter).getCurrentMode();
                        if(mode == PicsOfGalleryAdapter.Normal){
                            setNormalStateMenu(menu);
                        }else{
                            mActionBarCancel.setVisibility(View.VISIBLE);
                            mUploadView.setVisibility(View.GONE);
                            mActionBarMore.setVisibility(View.GONE);
                        }
                    }else{
                        mActionBarMore.setVisibility(View.GONE);
                        mActionBarCancel.setVisibility(View.GONE);
                        if(!isLocalAlbum() && mAlbumObj != null && mAlbumObj.albumId.equals(UserInfo.getReceiveAlbumId(this))){
                            mUploadView.setVisibility(View.GONE);
                        }

                        return super.onCreateOptionsMenu(menu);
                    }
                }else{
                setNormalStateMenu(menu);
                }
            }
            return super.onCreateOptionsMenu(menu);
        }

    }

    private void setNormalStateMenu(Menu menu) {
		// Normal, non-selecting state. Group posts hide cancel and select; other albums show the
		// more menu and hide upload for the received-pictures album.
		if(mFromChannel == sFrom_grop_album_post){
			mActionBarCancel.setVisibility(View.GONE);
            mActionBarSelect.setVisibility(View.GONE);
        }else{
            mActionBarMore.setVisibility(View.VISIBLE);
            mActionBarCancel.setVisibility(View.GONE);
            if(!isLocalAlbum() && mAlbumObj != null && mAlbumObj.albumId.equals(UserInfo.getReceiveAlbumId(this))){
                mUploadView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delete, move, share and modify items go to the same OperationListener that the
        // operation popup uses.
        switch (item.getItemId()) {
            case MENU_ITEM_CANCEL:
                procCancel();
                break;
            case MENU_SELECT_ALL:
                if(mPicSelectDialogListener != null){
                    mPicSelectDialogListener.onSelectAll();
                }
                break;
            case MENU_SELECT_CANCEL:
                if(mPicSelectDialogListener != null){
                    mPicSelectDialogListener.onSelectCancel();
                }
                break;
            case android.R.id.home:
                finish();
                break;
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

    private void gotoUpload(){
        // Counts upload presses in UserInfo before opening a screen.
        int count = UserInfo.getUploadClickTimes(this);
        count++;
        UserInfo.saveUploadClickTimes(this, count);
        // A local album opens the local picture list at this bucket, starting at mCurPicIndex, the
        // first visible grid position tracked by the scroll listener. A cloud album opens the
        // local album chooser with this album preset as the target.
        if(isLocalAlbum()) {
            //本地相册跳到本地相册部分
            Intent i = new Intent(this, LocalPicsActivity.class);
            i.putExtra("extra_type", LocalPicsActivity.FROM_LOCAL_GALLERY);
            i.putExtra("bucket_id", mAlbumObj.mAlbumLocationUnit.localbucketId);
            i.putExtra("pic_index", mCurPicIndex);
            startActivity(i);
        } else {
            Intent intent = new Intent(PicsOfGalleryActivity.this,LocalAlbumActivity.class);
            intent.putExtra("extra_type", 2);
            intent.putExtra("default_album_id", mAlbumObj.albumId);
            startActivity(intent);
        }
    }

    private void procUploadFromActionBar(){
        if(isLocalAlbum()){
            StatisticUtil.onEvent(this, "本地照片列表页上传点击", "本地照片列表页上传点击");
        }else{
            StatisticUtil.onEvent(this,"云相册照片列表页上传点击", "云相册照片列表页上传点击");
        }
        // Same login gate as onUploadBtnClick, but after login it goes to gotoUpload.
        if (NetworkHolder.token_valid) {
            gotoUpload();
        } else if (BaiduPhoneHelper.isBaiduPhone(getApplicationContext())){
            BaiduPhoneHelper.gotoLoginPage(this, new ILoginSuccessListener() {
                @Override
                public void onLoginSuccess() {
                    gotoUpload();
                }
            });
        } else {
            Intent intent = new Intent(PicsOfGalleryActivity.this,LoginActivity.class);
            startActivity(intent);
        }
    }

    private void showBackInfo() {
        SharedPreferences sb = getSharedPreferences("backup_info", MODE_PRIVATE);

        boolean isBackup = sb.getBoolean("auto_backup", false);
        // The backup prompt appears only for a local album in the normal channel while automatic
        // backup is off. The backup id keeps the grid in normal mode inside setBottomVisible.
        if (mFromChannel == sFrom_Normal && !isBackup && isLocalAlbum()) {
            setBottomVisible(true,R.id.btn_bottom_backup);
        }
    }

	/**
	 * 获取相关数据（相册 相片列表）
	 */
	private void getIntentData() {
		// A missing extra means the normal channel.
		mFromChannel = getIntent().getIntExtra("from_channel", sFrom_Normal);
		if (mFromChannel == sFrom_grop_album_post) {
			// Group posts pass the post and album directly; other channels wrap the album in the
			// gallery_bundle bundle.
			mPostObj = (AlbumPostObj) getIntent().getSerializableExtra("post_info");
			mAlbumObj = (AlbumObj) getIntent().getSerializableExtra("gallery");
			LogUtils.d(TAG, "1111 the post is " + mPostObj.postTitle);
		}else{
			mGroupId = getIntent().getStringExtra("group_id");
			Bundle bundle = getIntent().getBundleExtra("gallery_bundle");
			mAlbumObj = (AlbumObj) bundle.getSerializable("gallery");
			// Only the normal channel finishes on a missing album; onCreate then returns early.
			if(mAlbumObj == null && mFromChannel == sFrom_Normal){
				finish();
			} else if (mFromChannel == sFrom_Face) {
				mBottomPanel.setVisibility(View.VISIBLE);
				if (!LanguageUtils.isSimleChinese()) {
					mBottomShake.setVisibility(View.GONE);
				}
				mBtnOperation.setVisibility(View.GONE);
				findViewById(R.id.button_line).setVisibility(View.GONE);
				mLoadAll = true;
				mPullRefreshGridView.setMode(Mode.DISABLED);
			} else {
				mBottomPanel.setVisibility(View.GONE);
			}
		}
	}

    private void setTitleText(){
        switch (mFromChannel){
            case sFrom_Normal:
                setActionBarTitle(mAlbumObj.name);
                break;
            case sFrom_PUBLISH:
                setActionBarTitle(mAlbumObj.name);
                break;
            case sFrom_Face:
                setActionBarTitle(mAlbumObj.name);
                break;
            case sFrom_grop_album_post:
                	// A blank title, or one that is the literal text null, falls back to the
                	// default group album name.
                	if((mPostObj.postTitle != null) &&  !"".equals(mPostObj.postTitle.trim())
                            && !("null").equals(mPostObj.postTitle.trim())){
                        getSupportActionBar().setTitle(mPostObj.postTitle);
                    }else{
                        getSupportActionBar().setTitle(getString(R.string.group_album_default_name));
                    }

                break;
            default:
                break;
        }
    }
	/**
	 * 获取图片列表
	 */
	public void getPicsData() {
		// Each call starts from a fresh list. The face channel then replaces it with the list from
		// the intent.
		mPicList = new ArrayList<PicInfo>();
		if (mFromChannel == sFrom_Face) {
			mPicList = (ArrayList<PicInfo>) getIntent().getSerializableExtra("piclist");
		} else {
			if (isLocalAlbum()) {
				getLocalPicsData(mAlbumObj.mAlbumLocationUnit.localbucketId);
			} else {
		        // Remote loads show a cancellable dialog. Cancelling stops the request and sets
		        // isCancel for one second, so a network error from the stopped request shows no
		        // toast, and then closes the screen.
		        mProgressDialog = new ProgressDialog(this);
		        mProgressDialog.setMessage(getString(R.string.loading));
		        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(mFromChannel == sFrom_grop_album_post) {
							mGroupAlbumPostPicHelper.GroupAlbumPostPicClearRequest();
                            isCancel = true;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isCancel = false;
                                }
                            }, 1000);
                            finish();
						} else if (mDataProxy != null) {
							mDataProxy.cancelRequest();
                            isCancel = true;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isCancel = false;
                                }
                            }, 1000);
                            finish();
						}
					}
				});
		        mProgressDialog.show();

				// Group posts load through the post helper; other cloud albums load the next page
				// from the stored cursor.
				if(mFromChannel == sFrom_grop_album_post){
					getPostPics();
				}else{
					getRemotePics(mAlbumObj.albumId,false);
				}
			}
    	}

		// For remote albums the list is still empty here, so descEffect only disables pull; the
		// load callback creates the adapter.
		descEffect();
	}

	/**
	 * 获取本地图片列表
	 * @param bucketId
	 */
	private void getLocalPicsData(String bucketId) {
		// Refills mPicList in place, so an adapter built on it shows the new content after
		// notifyDataSetChanged. An empty bucket id leaves the list untouched.
		if (!TextUtils.isEmpty(bucketId)) {
			ArrayList<PicInfo> list = LocalAlbumsUtil.getPicsFromBucketId(this, bucketId, mAlbumObj.mAlbumLocationUnit.localpath);
			mPicList.clear();
			mPicList.addAll(list);
            if(mPicList.size() > 0) {
                mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
            }else {
                mPullRefreshGridView.setMode(Mode.DISABLED);
            }
		}
	}

	/**
	 * 从大图切换到小图中获取下一页图片
	 * @param listener
	 */
	public void getNextPicsFromPicDetail(OnDataLoadedListener listener){
		// Lets the picture detail screen page through the same DataProxy with its own listener,
		// once an album is set.
		if(mAlbumObj!=null){
			String albumId = mAlbumObj.albumId;
            mDataProxy.getData(listener, false);
		}
	}
	
	/**
	 * 从网络获取相册内照片
	 * @param albumId
     * @param isToRefresh
	 */
    private void getRemotePics(final String albumId , final boolean isToRefresh) {
    	// Drops the call while a request is running, so scroll loads and pull refreshes do not
    	// overlap.
    	if (isLoading) {
			return;
		}
    	isLoading = true;
        mDataProxy.getData(new OnDataLoadedListener() {
            @Override
            public void onDataLoaded(List<? extends Image> list, int resultcode,
                String errormsg) {
                isLoading = false;
                // Result codes up to OFFLINE count as success. On success the third argument
                // carries the next-page cursor, not an error, and null there means the last page.
                if (resultcode <= DataCreator.OFFLINE) {
					mStartTime = errormsg;
					if (list != null) {
						// The loaded list becomes mPicList. A non-empty list hides both
						// empty-state guides and enables pull refresh unless the operation bar is
						// open.
						mPicList = (ArrayList<PicInfo>) list;
						if(mPicList.size()>0){
                            mImageNearSharDirect.setVisibility(View.GONE);
                            mRlDirector.setVisibility(View.GONE);
                            if(mOperationBar == null || mOperationBar.getVisibility() != View.VISIBLE) {
                                mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
                            }
                        }else{
                            showDirectWhenNothing();
						}
						if (mAdapter == null) {
							// This adapter subclass refreshes the title after every data change,
							// so while selecting the title follows the selected count.
							mAdapter = new PicsOfGalleryAdapter(
                                    mPicList,
									PicsOfGalleryActivity.this, mGridView){
                                @Override
                                public void notifyDataSetChanged() {
                                    super.notifyDataSetChanged();
                                    changeTitle();
                                }
                            };
                            mGridView.setAdapter(mAdapter);
                            if(mPicList.size() == 0){
                                showDirectWhenNothing();
                            }
						} else {
							mAdapter.notifyDataSetChanged();
								}

                        // Menu state depends on the picture count and the adapter mode, so it is
                        // rebuilt after each load.
                        postInvalidateOptionsMenu();

                        mPullRefreshGridView.onRefreshComplete();
                        //从附近分享入口进来
                        if(mIsNearShare){
                            ((PicsOfGalleryAdapter)mAdapter).setCurrentMode(R.id.btn_bump);
                            ((PicsOfGalleryAdapter)mAdapter).setOperationMode(true);
                            mAdapter.notifyDataSetChanged();
                            showNearShare();
                        }
                        // The publish channel enters publish selection straight after loading.
                        if(mFromChannel == sFrom_PUBLISH){
                            mOperationListener.onPublish();
                        }
                    }
					if (errormsg == null) {
						mLoadAll = true;
					}
				} else if(resultcode == DataCreator.NET_ERROR || resultcode == DataCreator.OFF_LINE_ERROR) {
                    if(!TextUtils.isEmpty(errormsg) && !isCancel) {
                        ToastUtils.show(errormsg);
                    }
                }

                // Runs for every result code: it hides the footer spinner, ends any pull refresh,
                // scrolls to the top and dismisses the loading dialog.
                mProgressBar.setVisibility(ProgressBar.GONE);// 不显示进度条
                mPullRefreshGridView.onRefreshComplete();
				mGridView.scrollTo(0, 0);
				if (mProgressDialog != null &&
                    mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void getRequestParams(DataCreator dataCreator) {
                // A refresh clears the request cursor to fetch the first page again; otherwise the
                // stored cursor continues paging.
                PicsDataCreator pc = (PicsDataCreator)dataCreator;
                pc.albumId = albumId;
                if(isToRefresh){
                    pc.startTime = null;
                }else{
                    pc.startTime = mStartTime;
                }
                // Page size depends on the stored cursor: no cursor gives FIRST_PAGE_NUM (100 on
                // the first load), and a stored cursor gives PAGE_NUM (60).
                pc.count = TextUtils.isEmpty(mStartTime) ? FIRST_PAGE_NUM : PAGE_NUM;
            }
        },isToRefresh);
    }
	
	@SuppressWarnings("unchecked")
	public void descEffect() {
        // Builds a new adapter over the current list, or only disables pull when the list is
        // empty.
        if(mPicList.size() == 0){
            mPullRefreshGridView.setMode(Mode.DISABLED);
        }else {
            mAdapter = new PicsOfGalleryAdapter(mPicList, this, mGridView);
            mGridView.setAdapter(mAdapter);
			if(mFromChannel != sFrom_Face){
				mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
			}
			if(mFromChannel == sFrom_PUBLISH){
				mOperationListener.onPublish();
			}
			// Local albums jump to the last picture of the list.
			if(isLocalAlbum()){
        		mGridView.setSelection(mPicList.size() - 1);
			}
        }
	}

	private void changeTitle(){
		// While selecting, the title reads select photos with nothing chosen, or the selected
		// string formatted with the count, for example 3. Outside selection it shows the album
		// name.
		if(((PicsOfGalleryAdapter) mAdapter).isOperationMode()){
			int size = getSelectedPics().size();
			if(size == 0){
				setActionBarTitle(getResources().getString(R.string.select_photos));
			} else if(size > 0){
				setActionBarTitle(getResources().getString(R.string.selected, size));
			}
		} else {
			setActionBarTitle(mAlbumObj.name);
		}
	}

	@Override
    public void addListener() {
        mPullRefreshGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
            	// A local refresh rereads the bucket synchronously and ends the refresh at once.
            	if(isLocalAlbum()){
            		getLocalPicsData(mAlbumObj.mAlbumLocationUnit.localbucketId);
                    mPullRefreshGridView.onRefreshComplete();
                    if(mAdapter != null) {
						mAdapter.notifyDataSetChanged();
            		}
            	} else {
					// Remote refreshes pass isToRefresh true, so paging restarts from the first
					// page; group posts reload through the helper.
					if(mFromChannel == sFrom_grop_album_post){
						getPostPics();
					}else{
						getRemotePics(mAlbumObj.albumId,true);
					}
            	}
                
            }
        });

        mGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// Taps are ignored while either popup reports a touch outside itself.
			if (isDropDialogShowing()) {
				return;
			}
            	// In selection mode a tap toggles the picture. The caps apply only when adding, so
            	// deselecting always works: with a cap of 100 and 100 chosen, an unchosen picture
            	// gives a toast and a chosen one is released.
            	if (((PicsOfGalleryAdapter) mAdapter).isOperationMode()) {
                    PicInfo pic = mPicList.get(pos);
            		if(((PicsOfGalleryAdapter) mAdapter).getCurrentMode() == R.id.btn_bump &&
                            getSelectedPics().size() >= BUMP_PICS_MOST&&
                            !pic.isSelected){
                        ToastUtils.show(R.string.near_share_pic_limit);
                    }else if(getSelectedPics().size() >= MOST_SELECT && !pic.isSelected){
                    	if(MOST_SELECT == 100) {
                            ToastUtils.show(R.string.choose_most);
                    	} else if (MOST_SELECT == 300) {
                    		ToastUtils.show(R.string.group_album_select_pics_at_most);
                    	}
                    }else{
                        pic.isSelected = !pic.isSelected;
                        mAdapter.notifyDataSetChanged();

						// In bump mode the near-share panel is updated for the new count.
						if(((PicsOfGalleryAdapter) mAdapter).getCurrentMode() == R.id.btn_bump){
							changeNearShare();
						}
						// Enables the current mode's action button only when at least one picture
						// is chosen.
						setBottomButtonUseful(((PicsOfGalleryAdapter) mAdapter).getCurrentMode());
                    }
				} else if(mFromChannel == sFrom_grop_album_post) { //小组相册帖子中图片进入详情页
					Intent i = new Intent(PicsOfGalleryActivity.this, GroupAlbumPicDetailActivity.class);
					i.putExtra("index", pos);
					i.putExtra("from_other", false);
					i.putExtra("is_user", true);
					i.putExtra("from_group_album_pic_gallery", true);
					i.putExtra("gallery", mAlbumObj);
					startActivity(i);
				}
                else {
				Intent i = new Intent(PicsOfGalleryActivity.this,
					PicDetailActivity.class);
				i.putExtra("index", pos);
				i.putExtra("from_other", isOther);
				i.putExtra("is_user", true);
                    if(mAlbumObj!=null){
                        i.putExtra("album_name", mAlbumObj.name);
                    }
				startActivity(i);
			}
		}
        });
        mBtnOperation.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBottomBtnDel.setOnClickListener(this);
        mBottomBtnMove.setOnClickListener(this);
        mBottomBackup.setOnClickListener(this);
        mBottomBtnShare.setOnClickListener(this);
        findViewById(R.id.btn_bottom_update_permission).setOnClickListener(this);
        // Local albums record the first visible position for gotoUpload. Remote albums page on
        // scroll through AutoLoadListener, which calls execute on this activity.
        if(isLocalAlbum()){
        	mGridView.setOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					mCurPicIndex = firstVisibleItem;
				}
			});
        }else{
            mGridView.setOnScrollListener(new AutoLoadListener(this));
        }
        mBtnUpload.setOnClickListener(this);
        mBottomNextStep.setOnClickListener(this);
        mBottomMove.setOnClickListener(this);
        mBottomShare.setOnClickListener(this);
        mBottomShake.setOnClickListener(this);
        mSelectButton.setOnClickListener(this);
        mUploadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onUploadBtnClick();
            }
        });
        mActionBarCancel.setOnClickListener(this);
        mActionBarMore.setOnClickListener(this);
        mActionBarSelect.setOnClickListener(this);
		mBottomBtnPublish.setOnClickListener(this);
        mBottomBtnSave.setOnClickListener(this);
        mBottomBtnDelete.setOnClickListener(this);
        // The upload view starts hidden; the menu rebuild decides later.
        mUploadView.setVisibility(View.GONE);
    }

	@Override
	public void onClick(View v) {
		if(isDropDialogShowing()){
		    return;
		}
		if (v.getId() == R.id.btn_back) {
		    finishActivity();
		}
		if (v.getId() == R.id.menu_bar_btn_more) {
			if(mAdapter != null){
				// For a local album with no pictures, the more menu is not opened.
				if(isLocalAlbum() && mPicList.size() == 0){
					ToastUtils.show(R.string.nothing_to_delete_in_album);
				} else {
					showOperationDialog(v);
				}
			}
		} else if(v.getId() == R.id.menu_bar_btn_cancel){
            procCancel();
        } else if(v.getId() == R.id.btn_bottom_del){
            procDelete();
        } else if(v.getId() == R.id.btn_bottom_move) {
            procMove();
        }  else if (v.getId() == R.id.btn_bottom_share) {
            procBottomShare();
        }  else if (v.getId() == R.id.btn_bottom_update_permission) {
            // The chosen permission goes to onSelectClick, which sends the change for the selected
            // pictures.
            new PicsUpdatePermissionDialog(this, new PicsUpdatePermissionDialog.OnPermissionSelect() {
                @Override
                public void onSelectClick(int permission) {
                    PicsOfGalleryActivity.this.onSelectClick(permission);
                }
            }).show();
        }  else if (v.getId() == R.id.btn_bottom_publish) {
            // Publishing first asks for a post title; the result comes back to onActivityResult as
            // REQUEST_FILL_TITLE.
            Intent i = new Intent(this,GroupAlbumFillTitleActivity.class);
            startActivityForResult(i, REQUEST_FILL_TITLE);
        }
        else if (v.getId() == R.id.btn_bottom_backup) {
            procBackupSetting();
        } else if (v.getId() == R.id.btn_bump) {
        	// Pull refresh is switched off while near share is active.
        	mPullRefreshGridView.setMode(Mode.DISABLED);
            nearShare();
        } else if (v.getId() == R.id.bottom_move) {
        	mOperationListener.onMove();
        } else if (v.getId() == R.id.bottom_shake) {
        	mPullRefreshGridView.setMode(Mode.DISABLED);
        	nearShare();
        } else if (v.getId() == R.id.bottom_share) {
			mOperationListener.onShare();
        } else if(v.getId() == R.id.menu_bar_btn_select){
            mPicsOfGallerySelectDialog.show(mActionBarSelect, 0, DisplayUtil.dip2px(getApplicationContext(), -4.5f));
        } else if(v.getId() == R.id.menu_bar_group_album_save){
            procSaveClicked();
        } else if(v.getId() == R.id.menu_bar_group_album_delete){
            procDeleteClicked();
        } else if (v.getId() == R.id.btn_bottom_save) {
            procBottomSave();
        } else if (v.getId() == R.id.btn_bottom_delete) {
            procBottomDelete();
        } else if (v.getId() == R.id.btn_select_cloud_album) {
            showAlbumList();
        } else if(v.getId() == R.id.menu_bar_btn_select_all){
			// The select-all button toggles. A second press clears every choice; a first press
			// goes through onSelectAll and so respects MOST_SELECT.
			if(mIsSelectAll) {
				for(PicInfo pic : mPicList) {
					pic.isSelected = false;
				}
				mIsSelectAll = false;
    			mAdapter.notifyDataSetChanged();
			} else {
				mPicSelectDialogListener.onSelectAll();
				mIsSelectAll = true;
			}

		} else if (v.getId() == R.id.btn_permission_left){
            // Switches to public only when not already public and stores default_permission 1; the
            // right button stores 0 for private.
            if(!mUploadPublic) {
                mUploadPublic = true;
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                preferences.edit().putInt("default_permission", 1).apply();
                setUploadPublic(mUploadPublic);
            }
        } else if (v.getId() == R.id.btn_permission_right){
            if(mUploadPublic) {
                mUploadPublic = false;
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                preferences.edit().putInt("default_permission", 0).apply();
                setUploadPublic(mUploadPublic);
            }
        }
	}

	private void showAlbumList(){
        // The popup is created once and reused, so its chosen album persists between openings.
        if(mSelectAlbumPopWindow == null) {
            mSelectAlbumPopWindow = new SelectAlbumPopWindow(this, mUploadSelectAlbumContainer, this);
        }
        mSelectAlbumPopWindow.show(0, 0);
	}

	/* 开启或关闭附近分享模式 */
	private void nearShare() {
		mImageNearSharDirect.setVisibility(View.GONE);
        if(mNearShareViewManager == null){
            mNearShareViewManager = new NearShareViewManagerPicsOfGallery(this, this);
        }
        // Marks the manager as being in bump mode before deciding which way the toggle goes.
        mNearShareViewManager.mIsBumpMode = true;
        boolean isShowWelcome = false;
        // When SettingUtil.getNearShareClosed() is false and bump is not open, bump selection
        // starts and the welcome is shown. Otherwise the bump state is toggled and the grid
        // follows it below.
        if(!SettingUtil.getNearShareClosed() && !mNearShareViewManager.mIsBumpOpen){
            setTitleCancelVisible(true,R.id.btn_bump);
            if (mAdapter != null) {
                ((PicsOfGalleryAdapter)mAdapter).setCurrentMode(R.id.btn_bump);
                ((PicsOfGalleryAdapter)mAdapter).setOperationMode(true);
                mAdapter.notifyDataSetChanged();
                showNearShare();
            }
            mNearShareViewManager.showWelcome();
            isShowWelcome = true;
        }else {
            mNearShareViewManager.changeBumpState();
            setTitleCancelVisible(true,R.id.btn_bump);
        }
        // After a toggle, an open bump enters bump selection mode and a closed one hides the panel
        // and returns the grid to normal mode.
        if(!isShowWelcome){
            if (mNearShareViewManager.mIsBumpOpen) {
                if (mAdapter != null) {
                    ((PicsOfGalleryAdapter)mAdapter).setCurrentMode(R.id.btn_bump);
                    ((PicsOfGalleryAdapter)mAdapter).setOperationMode(true);
                    mAdapter.notifyDataSetChanged();
                    showNearShare();
                }
            } else {
                if (mAdapter != null) {
                    hideNearShare();
                    ((PicsOfGalleryAdapter)mAdapter).setCurrentMode(PicsOfGalleryAdapter.Normal);
                    ((PicsOfGalleryAdapter)mAdapter).setOperationMode(false);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
	}

    private void finishActivity(){
        // Face results and near-share albums go back to the main screen with CLEAR_TOP, which
        // removes the screens above it; face results also pass face_search.
        if(mFromChannel == sFrom_Face){
            Intent i = new Intent(PicsOfGalleryActivity.this,WelcomActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("face_search",true);
            startActivity(i);
        }
        if(mFromChannel == sFrom_Normal && mIsAfterNearShare){
            Intent i = new Intent(PicsOfGalleryActivity.this,WelcomActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        finish();
    }
	
	private void setBottomButtonUseful(int id){
		// Enables the bottom button named by id when the selection is non-empty and disables it
		// otherwise. Ids not listed here, such as the bump or permission ids, change nothing.
		ArrayList<PicInfo> pics = getSelectedPics();
		int selectCount = pics.size();
		switch(id){
		case R.id.btn_bottom_move:
			if(selectCount > 0){
				mBottomBtnMove.setEnabled(true);
			} else {
				mBottomBtnMove.setEnabled(false);
			}
			break;
		case R.id.btn_bottom_del:
			if(selectCount > 0){
				mBottomBtnDel.setEnabled(true);
			} else {
				mBottomBtnDel.setEnabled(false);
			}
			break;
		case R.id.btn_bottom_share:
			if(selectCount > 0){
				mBottomBtnShare.setEnabled(true);
			} else {
				mBottomBtnShare.setEnabled(false);
			}
			break;
        case R.id.btn_bottom_next_step:
            if(selectCount > 0){
                mBottomNextStep.setEnabled(true);
            } else {
                mBottomNextStep.setEnabled(false);
            }
            break;
		case R.id.btn_bottom_publish:
			if(selectCount > 0){
				mBottomBtnPublish.setEnabled(true);
			} else {
				mBottomBtnPublish.setEnabled(false);
			}
			break;
         case R.id.btn_bottom_save:
             if(selectCount > 0){
                 mBottomBtnSave.setEnabled(true);
             } else {
                 mBottomBtnSave.setEnabled(false);
             }
             break;
         case R.id.btn_bottom_delete:
             if(selectCount > 0){
                 mBottomBtnDelete.setEnabled(true);
             } else {
                 mBottomBtnDelete.setEnabled(false);
             }
             break;
		}
		
	}

	private void setTitleCancelVisible(boolean isCancel, int id){
		// When true, cancel replaces back, upload and the bottom panel hide, the title names the
		// operation for id, and pull refresh is disabled. When false, the normal title bar
		// returns, and the face channel gets its bottom panel back instead of the operation
		// button.
		if (isCancel) {
            mBtnBack.setVisibility(View.GONE);
            mSelectButton.setVisibility(View.VISIBLE);
			mBtnOperation.setVisibility(View.GONE);
			mBtnCancel.setVisibility(View.VISIBLE);
			mBottomPanel.setVisibility(View.GONE);
			findViewById(R.id.button_line).setVisibility(View.VISIBLE);
            mBtnUpload.setVisibility(View.GONE);
            mLineLeftOfUpload.setVisibility(View.GONE);
            switch (id) {
                case R.id.btn_bottom_move:
                    mTitleText.setText(R.string.title_pic_op_move);
                    break;
                case R.id.btn_bottom_del:
                    mTitleText.setText(R.string.title_pic_op_del);
                    break;
                case R.id.btn_bottom_share:
                    mTitleText.setText(R.string.title_pic_op_share);
                    break;
                case R.id.btn_bottom_next_step:
                    mTitleText.setText(R.string.select_to_upload);
                    break;
				case R.id.btn_bottom_publish:
					mTitleText.setText(R.string.group_album_publish);
					break;
				case R.id.btn_bottom_save:
                    mTitleText.setText(R.string.group_album_save_to_cloud_album);
                    break;
                case R.id.btn_bottom_delete:
                    mTitleText.setText(R.string.group_album_delete);
                    break;
                case R.id.btn_bottom_update_permission:
                    mTitleText.setText(R.string.title_pic_op_update);
                    break;
                default:
                    break;
            }
			mPullRefreshGridView.setMode(Mode.DISABLED);
		} else {
            mBtnBack.setVisibility(View.VISIBLE);
            mSelectButton.setVisibility(View.GONE);
			if (mFromChannel == sFrom_Face) {
				mBottomPanel.setVisibility(View.VISIBLE);
				findViewById(R.id.button_line).setVisibility(View.GONE);
			} else {
				mBtnOperation.setVisibility(View.VISIBLE);
			}
			mBtnCancel.setVisibility(View.GONE);
				setTitleText();
			if(isLocalAlbum()){
				mBtnUpload.setVisibility(View.VISIBLE);
				mLineLeftOfUpload.setVisibility(View.VISIBLE);
			}
			if(mFromChannel != sFrom_Face){
				mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
			}

		}
        // Both branches end with a posted menu rebuild.
        postInvalidateOptionsMenu();
	}
	
	/**
	 * 设置底部操作栏是否可见
	 * @param value,true则可见
	 * @param id 可见的操作按钮
	 */
	private void setBottomVisible(boolean value, int id) {
		// Every bottom button is hidden first, so at most one, the one named by id, ends up shown.
		mBottomBackup.setVisibility(View.INVISIBLE);
		mBottomBtnDel.setVisibility(View.INVISIBLE);
		mBottomBtnMove.setVisibility(View.INVISIBLE);
		mBottomBtnShare.setVisibility(View.INVISIBLE);
		mBottomNextStep.setVisibility(View.INVISIBLE);
		mBottomPanel.setVisibility(View.GONE);
		mBottomBtnPublish.setVisibility(View.INVISIBLE);
		mBottomBtnSave.setVisibility(View.INVISIBLE);
		mBottomBtnDelete.setVisibility(View.INVISIBLE);

    	// While the bar shows, the last grid row and the footer spinner are lifted by the bar
    	// height minus 16dp. For example a 150 px bar at density 2 gives 150 − 32 = 118 px.
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mProgressBar.getLayoutParams();
        if (value) {
        	mOperationBar.setVisibility(View.VISIBLE);
        	findViewById(id).setVisibility(View.VISIBLE);
			mPullRefreshGridView.setMode(Mode.DISABLED);
            if(mAdapter != null){
                ((PicsOfGalleryAdapter)mAdapter).setLastCellBottomHolderHeight(mOperationBar.getHeight() -
                        DisplayUtil.dip2px(getApplicationContext(), 16));
                params.bottomMargin = mOperationBar.getHeight() -
                        DisplayUtil.dip2px(getApplicationContext(), 16);
            }
			// Any id but backup enters selection mode tagged with that id; the backup prompt keeps
			// the grid in normal mode.
			if(id != R.id.btn_bottom_backup ){
				if(mAdapter != null){
					((PicsOfGalleryAdapter)mAdapter).setCurrentMode(id);
					((PicsOfGalleryAdapter)mAdapter).setOperationMode(true);
					mAdapter.notifyDataSetChanged();
				}
        	} else {
                if(mAdapter != null) {
					((PicsOfGalleryAdapter) mAdapter).setCurrentMode(PicsOfGalleryAdapter.Normal);
					((PicsOfGalleryAdapter) mAdapter).setOperationMode(false);
					mAdapter.notifyDataSetChanged();
				}
        	}
            setBottomButtonUseful(id);
        } else {
        	// Hiding resets the margin and the last-cell spacer (-1), returns the grid to normal
        	// mode and restores the face channel's bottom panel.
        	mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
            mOperationBar.setVisibility(View.INVISIBLE);
            if(mFromChannel == sFrom_Face){
            	mBottomPanel.setVisibility(View.VISIBLE);
            }
            if (mAdapter != null) {
                params.bottomMargin = 0;
                ((PicsOfGalleryAdapter) mAdapter).setLastCellBottomHolderHeight(-1);
                ((PicsOfGalleryAdapter)mAdapter).setCurrentMode(PicsOfGalleryAdapter.Normal);
                ((PicsOfGalleryAdapter) mAdapter).setOperationMode(false);
                mAdapter.notifyDataSetChanged();
            }
        }
        mProgressBar.setLayoutParams(params);
    }
	
	private void initOther() {
        // Other people's albums get no operation button.
        if (isOther) {
            mBtnOperation.setVisibility(View.GONE);
			findViewById(R.id.button_line).setVisibility(View.GONE);
        }
    }

	private void initForGroupAlbumPostPics(){
		// Registers this screen as observer so onChange receives the data, clears earlier post
		// data and sets the post to load. getPostPics then starts the request.
		mGroupAlbumPostPicHelper = GroupAlbumPostPicHelper.getInstance(this);
        mGroupAlbumPostPicHelper.addDataObserverListener(this);
        mGroupAlbumPostPicHelper.resetPostData();
        mGroupAlbumPostPicHelper.setParams(mPostObj.postId);
	}

	private void initOperationAndSelectListener(){
		// Each operation refuses with a toast on an empty album. Otherwise it shows that
		// operation's bottom button first, which sets the adapter mode, and then the cancel title
		// bar.
		mOperationListener = new OperationListener() {

            @Override
            public void onShare() {
                if(mPicList.size() == 0){
                    ToastUtils.show(R.string.nothing_to_share_in_album);
                } else {
                    setBottomVisible(true, R.id.btn_bottom_share);
                    setTitleCancelVisible(true,R.id.btn_bottom_share);
                }
            }

            @Override
            public void onMove() {
                LogUtils.d("POGA", "onDel");
                if(mPicList.size() == 0){
                    ToastUtils.show(R.string.nothing_to_move_in_album);
                } else {
                    setBottomVisible(true, R.id.btn_bottom_move);
                    setTitleCancelVisible(true, R.id.btn_bottom_move);
                }
            }

            @Override
            public void onDel() {
                LogUtils.d("POGA", "onDel");
                if(mPicList.size() == 0){
                    ToastUtils.show(R.string.nothing_to_delete_in_album);
                } else {
                    setBottomVisible(true, R.id.btn_bottom_del);
                    setTitleCancelVisible(true, R.id.btn_bottom_del);
                }
            }
           @Override
           public void onUpdatePermission() {
               if (mPicList.size() == 0){
                   ToastUtils.show(R.string.group_album_no_pic_to_publish);
               } else {
                   StatisticUtil.onEvent(PicsOfGalleryActivity.this, "选择修改权限", "选择修改权限");
                   setBottomVisible(true, R.id.btn_bottom_update_permission);
                   setTitleCancelVisible(true, R.id.btn_bottom_update_permission);
               }
           }

			@Override
			public void onPublish() {
				if (mPicList.size() == 0) {
					ToastUtils.show(R.string.group_album_no_pic);
				} else {
					setBottomVisible(true, R.id.btn_bottom_publish);
					setTitleCancelVisible(true, R.id.btn_bottom_publish);
				}
			}
    	};
        // The popup takes isLocalAlbum at construction, so it reflects the album known at this
        // moment; refreshData rebuilds it after replacing the album.
        mOperationDialog = new PicsOperationDialog(this, mActionBarMore, isLocalAlbum(), mOperationListener);
    	mPicSelectDialogListener = new PicSelectDialogListener() {
			
			@Override
			public void onSelectCancel() {
				// Clears every choice, then disables the mode's action button and updates the
				// near-share panel in bump mode.
				if(mPicList == null || mPicList.size() == 0){
					return;
				}
				
				ArrayList<PicInfo> list = getSelectedPics();
				int num = list.size();
				if(num > 0){
					for(PicInfo pic : list){
						pic.isSelected = false;
					}
				}
				mAdapter.notifyDataSetChanged();
				if(mAdapter!=null){
        			setBottomButtonUseful(((PicsOfGalleryAdapter)mAdapter).getCurrentMode());
        		}
				if(((PicsOfGalleryAdapter) mAdapter).getCurrentMode() == R.id.btn_bump){
					changeNearShare();
				}
				countAllOrNotAllEvent(false);
			}
			
			@Override
			public void onSelectAll() {
                StatisticUtil.onEvent(PicsOfGalleryActivity.this, "全选", "全选");
				if(mPicList == null || mPicList.size() == 0){
					return;
				}
				
				// If the whole album fits under the cap, every picture is chosen; otherwise the
				// cases below apply.
				if(mPicList.size() <= MOST_SELECT){
					for(PicInfo pic : mPicList){
						pic.isSelected = true;
					}
					mAdapter.notifyDataSetChanged();
				} else{
					ArrayList<PicInfo> list = getSelectedPics();
					int num = list.size();
					// Already at the cap: only a toast.
					if(num == MOST_SELECT){
						if(MOST_SELECT == 100) {
	     					ToastUtils.show(R.string.select_pics_at_most);
	     				} else if (MOST_SELECT == 300) {
	     					ToastUtils.show(R.string.group_album_select_pics_at_most);
	     				}
					} else if(num == 0){
						// Nothing chosen: the first MOST_SELECT pictures are chosen.
						for(int i = 0; i < MOST_SELECT; i++){
							mPicList.get(i).isSelected = true;
						}
						mAdapter.notifyDataSetChanged();
					} else{ 
						// Some chosen: unchosen pictures are added from the top until the cap. For
						// example 30 of 250 chosen with a cap of 100 adds the first 70 unchosen.
						for(int i = 0; i < mPicList.size() && num < MOST_SELECT; i++){
							PicInfo pic = mPicList.get(i);
							if(!pic.isSelected){
								pic.isSelected = true;
								num++;
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				}
				if(mAdapter!=null){
        			setBottomButtonUseful(((PicsOfGalleryAdapter)mAdapter).getCurrentMode());
        		}
				if(((PicsOfGalleryAdapter) mAdapter).getCurrentMode() == R.id.btn_bump){
					changeNearShare();
				}
				countAllOrNotAllEvent(true);
			}
		};
    	mPicsOfGallerySelectDialog = new PicsOfGallerySelectDialog(this, mPicSelectDialogListener);
	}

	private void showOperationDialog(View v){
		// Face results hide the delete and permission items after the popup is shown.
		mOperationDialog.show(0, DisplayUtil.dip2px(getApplicationContext(), -4.5f));
        if(mFromChannel == sFrom_Face){
        	mOperationDialog.changeMenuBtn(PicsOperationDialog.DEL, View.GONE);
        	mOperationDialog.changeMenuBtn(PicsOperationDialog.PERMISSION, View.GONE);
        }
	}
	
	/**
	 * Set when a local move targets a whitelisted album so notifyReload picks the narrower reload;
	 * notifyReload clears it.
	 */
	private boolean mInvolveWhiteList;
    private String mAlbumId;
    /**
     * Subtracted in onSelectClick when the album's public count is adjusted.
     */
    private int mSelectPublicNum = 0;
    private Button mUploadSelectAlbum;
    private View mBottomBtnShare;
    private View mUploadBar;
    /**
     * Holds the local or remote delete dialog, whichever procDelete built last.
     */
    private WarningDialog mDeleteLocalPhotosDialog;
    private SelectAlbumPopWindow mSelectAlbumPopWindow;
    private View mUploadSelectAlbumContainer;
    private View mBottomBtnSave;
    private View mBottomBtnDelete;
    /**
     * Loading dialog of remote lists. mProgressDialog2 is the separate wait dialog used by
     * showProgressDialog and the file move thread.
     */
    private ProgressDialog mProgressDialog;
    private ProgressDialog mProgressDialog2;
    /**
     * Set by any change to the album's pictures; finish then saves the list and refreshes the
     * cloud album list.
     */
    private boolean mNeedRefreshAlbum;
    private int mCurPicIndex = 0;
    /**
     * True for one second after the loading dialog is cancelled, to silence error toasts from the
     * stopped request.
     */
    private boolean isCancel;
    private boolean mIsSelectAll = false;
    private View mActionBarSelectAll;
    /**
     * Callbacks from MoveFIleThread: onFileOperateFinished gives success, fail and total counts
     * with the failed pictures, and onFileStopMove gives the failures so far when moving stops
     * early.
     */
    public static interface FileOperateListener {
		public void onFileOperateFinished(int success, int fail, int total, ArrayList<PicInfo> list_fail);
		public void onFileStopMove(int fail, ArrayList<PicInfo> list_fail);
	}
	
	private void initBump(){
        // NearShareEntry opens the screen directly in near share. Pull refresh and upload are off,
        // a manager is created, and bump listening starts at once when near share is closed in
        // settings, or the welcome shows first.
        mIsNearShare = getIntent().getBooleanExtra("NearShareEntry",false);
        mNearShareDirectLayout.setVisibility(View.GONE);
        if(mIsNearShare){
        	mPullRefreshGridView.setMode(Mode.DISABLED);
            mNearShareDirectLayout.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.GONE);
            mLineLeftOfUpload.setVisibility(View.GONE);
            mBtnOperation.setVisibility(View.GONE);
            findViewById(R.id.button_line).setVisibility(View.VISIBLE);
            mNearShareViewManager = new NearShareViewManagerPicsOfGallery(this, this);
            if(SettingUtil.getNearShareClosed()){
                mNearShareViewManager.startListenBump();
            }else {
                mNearShareViewManager.showWelcome();
            }
            mSelectButton.setVisibility(View.VISIBLE);
            if(mPicSelectDialogListener == null){
            	initOperationAndSelectListener();
            }
        }
        // Face results get a manager whether or not the near-share entry was used.
        if(mFromChannel == sFrom_Face){
        	mNearShareViewManager = new NearShareViewManagerPicsOfGallery(this, this);
        }
	}
	
	private void initLocalAlbum(){
		if(isLocalAlbum()){
			mBtnUpload.setVisibility(View.VISIBLE);
			mLineLeftOfUpload.setVisibility(View.VISIBLE);
		}
	}

    private boolean isDropDialogShowing() {
        // True while either popup reports a touch outside itself.
        return mOperationDialog != null && mOperationDialog.isTouchOutside()
				|| mPicsOfGallerySelectDialog != null && mPicsOfGallerySelectDialog.isTouchOutside();
    }

    private void procCancel(){
        // Leaves selection mode: clears the choices, hides the bottom bar and restores the title
        // bar.
        clearSelectList();
        setBottomVisible(false,-1);
        setTitleCancelVisible(false, -1);
		// The publish channel does not stay in normal mode; it re-enters publish selection at
		// once.
		if(mFromChannel == sFrom_PUBLISH){
			mOperationListener.onPublish();
		}
        // Outside group posts, near share is torn down completely. The manager is dropped and
        // created again on next use.
        if (mFromChannel != sFrom_grop_album_post) {
            hideNearShare();
            if(mNearShareViewManager != null){
                mNearShareViewManager.stopListenBump();
                mNearShareViewManager.mIsBumpMode = false;
                mNearShareViewManager = null;
            }
            // An empty received-pictures album shows its near-share guide again.
            if(mPicList != null && (isBumpGallary()&&mPicList.size() == 0)){
                mImageNearSharDirect.setVisibility(View.VISIBLE);
            }
        }
    }

	private void procMove(){
		ArrayList<PicInfo> pics = getSelectedPics();
    	int selectCount = pics.size();
    	if(selectCount == 0){
    		ToastUtils.show(R.string.at_least_choose_one);
    	} else {
    		// Opens the album chooser in move mode, with channel 1 for local and 2 for cloud and
    		// the source bucket or album id. The choice comes back as REQ_SELECT_ALBUM.
    		Intent intent = new Intent(this, SelectAlbumActivity.class);
    		intent.putExtra("justselect", true);
    		intent.putExtra("move", true);
    		intent.putExtra("channel", isLocalAlbum() ? 1 : 2);
    		if(isLocalAlbum()){
    			intent.putExtra("bucketId", mAlbumObj.mAlbumLocationUnit.localbucketId);
    		} else {
    			intent.putExtra("albumId", mAlbumObj.albumId);
    		}
    		startActivityForResult(intent, REQ_SELECT_ALBUM);
    	}
	}
	
	private void procDelete(){
		final ArrayList<PicInfo> pics = getSelectedPics();
		int size = pics.size();
		if(size == 0){
			ToastUtils.show(R.string.at_least_choose_one);
		} else{
			// Parallel arrays for the dialog: local paths or large URLs, each with its sid at the
			// same index.
			String[] fileUris = new String[size];
			String[] sids = new String[size];

			if (isLocalAlbum()) {
				int i = 0;
				for(PicInfo pic : pics){
					fileUris[i] = pic.localPath;
					sids[i] = pic.sid;
					i++;
				}
				mDeleteLocalPhotosDialog = new DeleteLocalPhotosDialog(this,
						fileUris, new OnFinishListenr() {

							@Override
							public void onFinished(int err, String errMsg,
									Object obj) {
								// Only err 0 changes anything. The pictures leave the list,
								// selection mode ends, the empty guide shows if nothing is left,
								// and the main screen reloads its local albums.
								if (err == 0) {
									mPicList.removeAll(pics);
									if (mAdapter != null) {
										mAdapter.notifyDataSetChanged();
									}
									mDeleteLocalPhotosDialog.dismiss();
                                    mNeedRefreshAlbum = true;
                                    ToastUtils.show(R.string.delete_success);
                                    setBottomVisible(false,-1);
                                    setTitleCancelVisible(false,-1);
									if(mPicList.size() == 0){
										showDirectWhenNothing();
									}
									notifyReload();
								}
							}
						}, sids);
			} else {
				int i = 0;
				for (PicInfo pic : pics) {
					fileUris[i] = pic.url_large;
					sids[i] = pic.sid;
					i++;
				}
				mDeleteLocalPhotosDialog = new DeleteRemotePhotoDialog(this,
						fileUris, sids, new OnFinishListenr() {

							@Override
							public void onFinished(int err, String errMsg,
									Object obj) {
								// Remote success also lowers the album's picture count by the
								// number deleted.
								if (err == 0) {
									mPicList.removeAll(pics);
									if (mAlbumObj != null) {
										mAlbumObj.num = mAlbumObj.num - pics.size();
									}
                                    if(mPicList.size()==0){
                                        // A normal cloud album left empty shows the loading
                                        // dialog, disables pull and fetches again with the stored
                                        // cursor after one second. Other cases show the empty
                                        // guide instead.
                                        if(mFromChannel != sFrom_Normal || mIsAfterNearShare || isLocalAlbum()){
                                            showDirectWhenNothing();
                                        }else {
                                            // The answer may come after the user has left this screen.
                                            if (mProgressDialog != null && !isFinishing()) {
                                                if (!mProgressDialog.isShowing()) {
                                                    mProgressDialog.show();
                                                }
                                            }
                                            mHandler.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    getRemotePics(mAlbumObj.albumId,false);
                                                }
                                            },1000);
                                            mPullRefreshGridView.setMode(Mode.DISABLED);
                                        }
                                    }
									if (mAdapter != null) {
										mAdapter.notifyDataSetChanged();
									}
									mDeleteLocalPhotosDialog.dismiss();
									ToastUtils.show(R.string.delete_success);
									mNeedRefreshAlbum = true;
                                    setBottomVisible(false,-1);
									setTitleCancelVisible(false, -1);
									notifyCloudAlbumRefresh();
								} else {
									ToastUtils.show(R.string.network_error);
								}
							}
						});
			}
			// The dialog is shown only if it is not already showing.
			if(!mDeleteLocalPhotosDialog.isShowing()){
				mDeleteLocalPhotosDialog.show();
			}
		}
	}
	
	private boolean mUploadPublic;

    private void onSelectClick(final int scope) {
        showProgressDialog(R.string.wait);
        final ArrayList<PicInfo> selectpics = getSelectedPics();
        String[] ids = new String[selectpics.size()];
        for(int i=0;i<selectpics.size();i++){
            PicInfo pic = selectpics.get(i);
            ids[i] = pic.sid;
        }
        ChangePermissionReq req = new ChangePermissionReq(scope, ids);
        req.execute(new OnResponseListener() {

            @Override
            public void onGetResponse(HttpResponse resp) {
                hideProgressDialog();
                if (resp != null && (resp.error == 0)) {
                    int nowPublicNum;
                    // The album's public count moves by the new public count minus
                    // mSelectPublicNum. Scope 0 counts 0 and any other scope counts the selection
                    // size, so 5 pictures made public with mSelectPublicNum 0 add 5.
                    if (scope == 0) {
                        nowPublicNum = 0;
                    } else {
                        nowPublicNum = selectpics.size();
                    }
                    mAlbumObj.public_num = mAlbumObj.public_num + (nowPublicNum - mSelectPublicNum);

                    // The response lists the updated pictures; each selected picture copies the
                    // fields of the response entry with the same sid.
                    ArrayList<PicInfo> list = (ArrayList<PicInfo>) ((ChangePermissionResponse) resp).picList;
                    for(PicInfo pic : selectpics){
                        for (int i = 0; i < list.size(); i++) {
                            if (list != null && list.size() != 0) {
                                PicInfo p = list.get(i);
                                if (p.sid.equals(pic.sid)) {
                                    pic.albumId = p.albumId;
                                    pic.isInCloud = p.isInCloud;
                                    pic.isLocal = p.isLocal;
                                    pic.scope = p.scope;
                                    pic.originalUrl = p.originalUrl;
                                    String oldurlsmall = pic.url_small;
                                    String oldUrllarge = pic.url_large;
                                    String oldCurLoad = pic.mCurrentLoadUrl;

                                    pic.url_large = p.url_large;
                                    pic.url_mid = p.url_mid;
                                    pic.url_small = p.url_small;
                                    pic.shareUrl = p.shareUrl;

                                    pic.mCurrentLoadUrl = p.mCurrentLoadUrl;

                                    pic.width = p.width;
                                    pic.height = p.height;
                                    pic.picScale = p.picScale;
                                    pic.uid = p.uid;

                                    LogUtils.d(TAG, "old small " + oldurlsmall + "new samll " + pic.url_small);
                                    LogUtils.d(TAG, "old mCurrentLoadUrl " + oldCurLoad + "new current " + pic.mCurrentLoadUrl);
                                    // Picture URLs change with the scope, so the cached large and
                                    // small files are renamed from the old URL to the new one.
                                    FileRenameUtil.rename(oldUrllarge, pic.url_large, FileRenameUtil.Large);
                                    FileRenameUtil.rename(oldurlsmall, pic.url_small, FileRenameUtil.Small);

                                    break;
                                }
                            } else {
                                pic.scope = scope;
                            }
                        }
                    }
                    ToastUtils.show(R.string.update_scope_success);
                    mNeedRefreshAlbum = true;
                    clearSelectList();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    setBottomVisible(false, -1);
                    setTitleCancelVisible(false, -1);

                }else{
                    ToastUtils.show(R.string.update_scope_fail);
                }
            }
        });
    }

	private void procBottomShare() {
		ArrayList<PicInfo> list = getSelectedPics();
    	Intent i = new Intent(this, SaveAndShareActivity.class);
    	i.putExtra("single", false);
        i.putExtra("gallery", mAlbumObj.name);
        i.putExtra("number", list.size());
        boolean isPrivate = false;
        String[] ids = new String[list.size()];
        for(int j = 0; j < list.size(); j++){
            PicInfo info = list.get(j);
            // A single private picture (scope 0) marks the whole share as private.
            if(info.scope == 0){
                isPrivate = true;
            }
            ids[j] = info.sid;
        }
        i.putExtra("private", isPrivate);
        i.putExtra("local", false);
        i.putExtra("ids", ids);
    	// The first selected picture's cached file is passed as the intent data. The share screen
    	// opens only when that picture has a current load URL; the file check only logs.
    	PicInfo info = list.get(0);
    	if (!TextUtils.isEmpty(info.mCurrentLoadUrl)) {
    		Uri uri =Uri.parse("file://" + Directories.getCachedFilePath(info.mCurrentLoadUrl));
    		File f = new File(Directories.getCachedFilePath(info.mCurrentLoadUrl));
    		if (f.exists()) {
    			LogUtils.d(TAG, "111file " + f.getName() + "url " + info.mCurrentLoadUrl + " cache exsit");
    		} else {
    			LogUtils.d(TAG, "111file " + f.getName() + "url " + info.mCurrentLoadUrl + " cache not exsit");
    		}
    	i.setData(uri);
    	startActivity(i);
    	}
	}

	private void procBottomPublish(String post_title) {
		ArrayList<PicInfo> list = getSelectedPics();
		String[] ids = new String[list.size()];
		for(int j = 0; j < list.size(); j++){
            PicInfo info = list.get(j);
            ids[j] = info.sid;
        }
		GroupAlbumCopyPicturesToGroupReq req = new GroupAlbumCopyPicturesToGroupReq(mGroupId, ids, post_title);
		req.execute(new OnResponseListener() {

            @Override
            public void onGetResponse(HttpResponse resp) {
				mBottomBtnPublish.setClickable(true);
                if ((resp != null) && (resp.error == 0)) {
					// The UI work goes through runOnUiThread whatever thread delivers the answer.
					// The group album screen is told to refresh, then this screen and the cloud
					// album screen close.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityHashMap am = ActivityHashMap.getInstance();
							Activity cloudAlbum = am.get(CloudAlbumActivity.class);
							if(am.get(GroupAlbumActivity.class) != null) {
                                ((GroupAlbumActivity) am.get(GroupAlbumActivity.class)).setRefreshNeeded(true);
                            }
							finish();
							if (cloudAlbum != null) {
								cloudAlbum.finish();
							}
							ToastUtils.show(R.string.group_album_publish_success);
						}
					});
				} else {
                    ToastUtils.show(R.string.group_album_publish_fail);
                    if (resp != null) {
                        LogUtils.v("publish from cloud", resp.errorMsg);
                    }
                }
            }
        });
	}

    private void procSaveClicked() {
        // Group post save starts save selection, or shows a toast on an empty post.
        if(mPicList.size() == 0){
            ToastUtils.show(R.string.group_album_no_pic);
        } else {
            setBottomVisible(true, R.id.btn_bottom_save);
            setTitleCancelVisible(true, R.id.btn_bottom_save);
        }
    }

    private void procDeleteClicked() {
        // Group post delete starts delete selection, or shows a toast on an empty post.
        if(mPicList.size() == 0){
            ToastUtils.show("nothing to Delete");
        } else {
            setBottomVisible(true, R.id.btn_bottom_delete);
            setTitleCancelVisible(true, R.id.btn_bottom_delete);
        }
    }

    private void procBottomSave(){
        // Chooses a cloud album (channel 2, no permission step); the copy runs in onActivityResult
        // as REQ_SELECT_ALBUM_FOR_SAVE_GROUP_PICS.
        Intent intent = new Intent(PicsOfGalleryActivity.this,SelectAlbumActivity.class);
        intent.putExtra("justselect", true);
        intent.putExtra("channel", 2);
        intent.putExtra("need_permission", false);
        intent.putExtra("publishSelect", true);
        startActivityForResult(intent, REQ_SELECT_ALBUM_FOR_SAVE_GROUP_PICS);
    }

    private void procBottomDelete(){
        // Sends the selected sids for deletion from the group; only a toast reports the result.
        ArrayList<PicInfo> list = getSelectedPics();
        String[] ids = new String[list.size()];
        for(int j = 0; j < list.size(); j++){
            PicInfo info = list.get(j);
            ids[j] = info.sid;
        }
        GroupAlbumDeleteGroupPicturesReq req = new GroupAlbumDeleteGroupPicturesReq(ids);
        req.execute(new OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                if ((resp != null) && (resp.error == 0)) {
                    ToastUtils.show(R.string.group_album_delete_sucess);
                } else {
                    ToastUtils.show(R.string.group_album_delete_fail);
                    if (resp != null) {
                        LogUtils.v("publish from cloud", resp.errorMsg);
                    }
                }
            }
        });
	}

	private void procBackupSetting() {
         Intent intent = new Intent(this, SettingBackupActivity.class);
        startActivity(intent);
        StatisticUtil.onEvent(this, "本地自动备份引导点击", "本地自动备份引导点击");
    }
	

	/**
	 * 获取已经被勾选的图片列表
	 * @return
	 */
	public ArrayList<PicInfo> getSelectedPics(){
		// Keeps mPicList order and returns a new list each call, but the PicInfo objects are
		// shared with the grid.
		ArrayList<PicInfo> pics = new ArrayList<>();
		if(mPicList != null && mPicList.size() > 0){
			for (PicInfo pic : mPicList) {
				if (pic.isSelected) {
					pics.add(pic);
				}
			}
		}
		return pics;
	}
	
	/**
	 * 清空选择列表
	 */
	public void clearSelectList() {
		if(mPicList != null && mPicList.size() > 0){
			for (PicInfo pic : mPicList) {
				pic.isSelected = false;
			}
		}
	}


    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        PicsOfGalleryAdapter picAdapter = (PicsOfGalleryAdapter)mAdapter;
        // In near share the menu key is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if(mIsNearShare){
            	return true;
            }
        }
		// Back reacts on key down only. Near share stops listening and finishes, and the publish
		// channel finishes. Other cases first leave selection mode, and only a back press in
		// normal mode leaves the screen through finishActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if(mIsNearShare){
				if(mNearShareViewManager != null ){
					mNearShareViewManager.stopListenBump();
					finish();
				}
			} else if(sFrom_PUBLISH == mFromChannel){
				finish();
			}else {
				if (picAdapter != null && picAdapter.isOperationMode()) {
                    procCancel();
					return true;
				}

                if (mOperationDialog != null && mOperationDialog.isShowing()) {
                    mOperationDialog.dismiss();
                }
                if (mPicsOfGallerySelectDialog != null && mPicsOfGallerySelectDialog.isShowing()) {
                    mPicsOfGallerySelectDialog.dismiss();
                }
                if (mAdapter != null && ((PicsOfGalleryAdapter) mAdapter).isOperationMode()) {
					mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
					hideNearShare();
					clearSelectList();
					setBottomVisible(false, -1);
					setTitleCancelVisible(false,-1);
					if (mNearShareViewManager != null) {
						mNearShareViewManager.stopListenBump();
						mNearShareViewManager.mIsBumpMode = false;
					}
					return true;
				}
				finishActivity();
            }
        }else if (keyCode == KeyEvent.KEYCODE_MENU && mBtnCancel.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	public ArrayList<PicInfo> getPicList() {
		return mPicList;
	}

    @Override
    public void execute() {
        // Scroll-load callback, skipped for local albums, group posts and fully loaded albums. It
        // scrolls 50dp to reveal the footer spinner and requests the next page when a cursor is
        // stored.
        if (isLocalAlbum() || mFromChannel == sFrom_grop_album_post || mLoadAll) {
            return;
        }
        mGridView.scrollBy(0, DisplayUtil.dip2px(this, 50));
            mProgressBar.setVisibility(ProgressBar.VISIBLE);
            if(!TextUtils.isEmpty(mStartTime)){
                getRemotePics(mAlbumObj.albumId,false);
            }
    }
	@Override
	public ArrayList<String> getPics() {
		// Returns the sids of the selected pictures for the near-share manager.
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<PicInfo> picList = getSelectedPics();
		for(PicInfo picInfo:picList){
			ids.add(picInfo.sid);
		}
		return ids;
	}

    private void moveLocalPics(final String rstPath, final ArrayList<PicInfo> picList) {
    	// Needs external storage present and not full; otherwise only a toast.
    	if(PhoneBasicUtil.isSdcardExist() && !PhoneBasicUtil.isSdcardFull()){
    		showProgressDialog(R.string.wait_for_moving);
    		// The thread reports through this listener. Failed pictures are taken out of picList
    		// before it is removed from mPicList, so only moved pictures leave the grid: 10
    		// selected with 2 failures removes 8.
    		new MoveFIleThread(rstPath, picList, new FileOperateListener() {

    			@Override
    			public void onFileOperateFinished(int success, int fail, int total, ArrayList<PicInfo> fail_list) {

                            hideProgressDialog();
                    if(fail>0){

                        ToastUtils.show(getString(R.string.move_file_fail, fail));
                        for(PicInfo pic:fail_list){
                            picList.remove(pic);
                        }
                        fail_list.clear();
                        mPicList.removeAll(picList);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }

                    }else{
                        mPicList.removeAll(picList);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        ToastUtils.show(R.string.action_success);
                    }

                          setBottomVisible(false, -1);
                          setTitleCancelVisible(false, -1);
                    if(mPicList.size() == 0){
                        showDirectWhenNothing();
                    }else {
                        mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
                    }
                              notifyReload();
                }

                @Override
                public void onFileStopMove(int fail, ArrayList<PicInfo> list_fail) {
                    // When fail is above 0, the same subtraction removes only the pictures moved
                    // before the stop. With fail 0 the grid is left unchanged.
                    if(fail > 0){
                        ToastUtils.show(R.string.stop_move_file);
                        for(PicInfo pic:list_fail){
                            picList.remove(pic);
                        }
                        list_fail.clear();
                        mPicList.removeAll(picList);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    if(mPicList.size() == 0){
                        mPullRefreshGridView.setMode(Mode.DISABLED);
                    }else {
                        mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
                    }
                    notifyReload();
                }
			},
			PicsOfGalleryActivity.this,
			mHandler, mProgressDialog2).start();
			
    	} else {
    		ToastUtils.show(R.string.sdcard_error);
    	}
	}
    
    private void doMove(String id, String[] pids, final List<PicInfo> pics) {
    	MovePicsReq req = new MovePicsReq(id, pids);
    	req.execute(new OnResponseListener() {

    		@Override
    		public void onGetResponse(HttpResponse resp) {
    			if(resp != null && resp.error == 0){
    				ToastUtils.show(R.string.move_success);
    				// Face results keep the pictures and only clear their selection. Other
    				// channels remove them, lower the album count and mark the album for refresh.
    				if(mFromChannel == sFrom_Face) {
    					for(PicInfo pic : pics) {
    						pic.isSelected = false;
    					}
    					pics.clear();
    				} else {
                        mPicList.removeAll(pics);
                    if (mAlbumObj != null) {
    					mAlbumObj.num = mAlbumObj.num - pics.size();
    				}
    					mNeedRefreshAlbum = true;
    				}
                      setBottomVisible(false, -1);
    				setTitleCancelVisible(false, -1);
                if (mPicList.size() == 0) {
                    // An empty normal cloud album reloads after one second as in procDelete; other
                    // cases show the empty guide.
                    if(mFromChannel != sFrom_Normal|| mIsAfterNearShare || isLocalAlbum()){
                        showDirectWhenNothing();
                    }else{
                        // The answer may come after the user has left this screen.
                        if (mProgressDialog != null && !isFinishing()) {
                            if (!mProgressDialog.isShowing()) {
                                mProgressDialog.show();
                            }
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getRemotePics(mAlbumObj.albumId, false);
                            }
                        }, 1000);
                        mPullRefreshGridView.setMode(Mode.DISABLED);
                    }
                } else {
                    mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
                }
                    notifyCloudAlbumRefresh();
    			} else {
    				ToastUtils.show(R.string.move_fail);
    			}
    		}
    	});
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQ_SELECT_ALBUM){
			if(resultCode == Activity.RESULT_OK){
				Bundle bundle = data.getBundleExtra("gallery_bundle");
				AlbumObj ao = (AlbumObj) bundle.getSerializable("gallery");
				final ArrayList<PicInfo> pics = getSelectedPics();
				if(isLocalAlbum()){
					// A local move records whether the target album is whitelisted, for
					// notifyReload.
					mInvolveWhiteList = ao.mAlbumLocationUnit.isWhiteListAlbum;
					moveLocalPics(ao.mAlbumLocationUnit.localpath, pics);
				} else{
					final String id = ao.albumId;
					final String[] pids = new String[pics.size()];
					for(int i = 0; i < pics.size(); i++){
						pids[i] = pics.get(i).sid;
					}
					// Moving from a private to an open album asks for confirmation first.
					// Cancelling leaves the selection as it is.
					if (this.mAlbumObj.permission == AlbumObj.PERMISSION_PRIVATE 
							&& ao.permission == AlbumObj.PERMISSION_OPEN) {
						new TwoButtonWarningDialog(this)
								.setTitleText(R.string.move_to_public_warning)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												doMove(id, pids, pics);

											}
										})
								.setNegativeButton(R.string.cancel, null)
								.show();
					} else {
						doMove(id, pids, pics);
					}
				}
			}
		} else if (requestCode == REQ_SELECT_ALBUM_FOR_SAVE_GROUP_PICS) {
			if(resultCode == Activity.RESULT_OK){
				Bundle bundle = data.getBundleExtra("gallery_bundle");
				AlbumObj ao = (AlbumObj) bundle.getSerializable("gallery");
				ArrayList<PicInfo> pics = getSelectedPics();
				final String id = ao.albumId;
				final String[] pids = new String[pics.size()];
				for(int i = 0; i < pics.size(); i++){
					pids[i] = pics.get(i).sid;
				}
				// Copies the selected group pictures into the chosen cloud album; success clears
				// the selection and leaves selection mode.
				GroupAlbumCopyGroupPicturesReq req = new GroupAlbumCopyGroupPicturesReq(ao.albumId, pids);
				req.execute(new OnResponseListener() {
					@Override
					public void onGetResponse(HttpResponse resp) {
						if ((resp != null) && (resp.error == 0)) {
							ArrayList<PicInfo> list = getSelectedPics();
							int num = list.size();
							if(num > 0){
								for(PicInfo pic : list){
									pic.isSelected = false;
								}
							}
							mAdapter.notifyDataSetChanged();
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
							setBottomVisible(false, -1);
							setTitleCancelVisible(false, -1);
							ToastUtils.show(R.string.group_album_save_to_cloud_album_sucess);
						} else {
							ToastUtils.show(R.string.group_album_save_to_cloud_album_fail);
						}
					}
				});
			}

        } else if (requestCode == REQUEST_FILL_TITLE) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned title becomes the post title for publishing.
                String title = data.getStringExtra("post_title");
                procBottomPublish(title);
            }
        }
	}
	
	protected void notifyCloudAlbumRefresh(){
		// Asks the main activity to reload its cloud album list when it exists.
		WelcomActivity main = BaseMainActivity.getMainActivity();
		if(main != null){
			main.forceReloadCloudAlbum(false);
		}
	}
    private void showNearShare() {
    	// Slides the near-share panel in from its full width. With nothing selected,
    	// showHalfNearShare stops it half way.
    	if(mPicList.size() != 0){
	        mNearShareDirectLayout.setVisibility(View.VISIBLE);
	        preSelectNumber = getSelectedPics().size();
	        if(((PicsOfGalleryAdapter) mAdapter).getCurrentMode() == R.id.btn_bump){
	            String str = getResources().getString(R.string.near_share_notice_left);
	            str = String.format(str, getSelectedPics().size());
	            mNearShareDirectTest.setText(str);
	            if(getSelectedPics().size() == 0){
	                showHalfNearShare();
	            }else {
	                Animation am = new TranslateAnimation(getResources().getDimension(R.dimen.near_share_width), 0, 0, 0);
	                am.setDuration(NEAR_SHARE_ANIMATION_TIME);
	                am.setFillAfter(true);
	                mNearShareDirectLayout.setAnimation(am);
	            }
	        }
    	}
    }

    private void showHalfNearShare(){
        // The end offset is half the width with no selection and 0 (fully in) otherwise.
        int endPosition = 0;
        if(getSelectedPics().size() == 0)
        {
            endPosition = (int) getResources().getDimension(R.dimen.near_share_width_half);
        }
        mNearShareDirectLayout.setVisibility(View.VISIBLE);
        Animation am = new TranslateAnimation(getResources().getDimension(R.dimen.near_share_width),endPosition, 0, 0);
        am.setDuration(NEAR_SHARE_ANIMATION_TIME);
        am.setFillAfter(true);
        mNearShareDirectLayout.setAnimation(am);
    }

    private void hideNearShare(){
        // Animates only while bump is open, from the current offset (half with no selection, else
        // 0) out to the full width.
        if(mNearShareViewManager != null && mNearShareViewManager.mIsBumpOpen){
            int startPosition = 0;
            if(getSelectedPics().size() == 0)
            {
                startPosition = (int) getResources().getDimension(R.dimen.near_share_width_half);
            }
            Animation am = new TranslateAnimation(startPosition,getResources().getDimension(R.dimen.near_share_width), 0, 0);
            am.setDuration(NEAR_SHARE_ANIMATION_TIME);
            am.setFillAfter(true);
            mNearShareDirectLayout.setAnimation(am);
        }
    }

	private void changeNearShare() {
		// Refreshes the count text and animates by the change. Going from 0 to 1 selected slides
		// from half width to 0, and 1 to 0 slides from 0 to half. Other changes animate 0 to 0.
		String str = getResources().getString(R.string.near_share_notice_left);
		str = String.format(str, getSelectedPics().size());
		mNearShareDirectTest.setText(str);
		int startPosition = 0;
		int endPosition = 0;
		if(preSelectNumber == 0 && getSelectedPics().size() > 0)
		{
			startPosition = (int) getResources().getDimension(R.dimen.near_share_width_half);
		}else if (preSelectNumber > 0 && getSelectedPics().size() == 0) {
			endPosition = (int) getResources().getDimension(R.dimen.near_share_width_half);
		}
		Animation am = new TranslateAnimation(startPosition, endPosition, 0, 0);
		am.setDuration(NEAR_SHARE_ANIMATION_TIME);
        am.setFillAfter(true);
		mNearShareDirectLayout.setAnimation(am);
		preSelectNumber = getSelectedPics().size();
	}

    public void refreshData(String nearShareString) {
        // Turns the screen into the normal view of a cloud album received through near share,
        // ending near-share mode and its manager.
        int startPosition = 0;
        if(getSelectedPics().size() == 0)
        {
            startPosition = (int) getResources().getDimension(R.dimen.near_share_width_half);
        }
        Animation am = new TranslateAnimation(startPosition,getResources().getDimension(R.dimen.near_share_width), 0, 0);
        am.setDuration(NEAR_SHARE_ANIMATION_TIME);
        am.setFillAfter(true);
        mNearShareDirectLayout.setAnimation(am);
        mNearShareDirectLayout.setVisibility(View.GONE);
        mRlDirector.setVisibility(View.GONE);
        mImageNearSharDirect.setVisibility(View.GONE);
        mBottomPanel.setVisibility(View.GONE);
        mBtnOperation.setVisibility(View.VISIBLE);
        findViewById(R.id.button_line).setVisibility(View.VISIBLE);
        mFromChannel = sFrom_Normal;
        mIsNearShare = false;
        mIsAfterNearShare = true;
        if(mNearShareViewManager != null){
            mNearShareViewManager.mIsBumpMode = false;
            mNearShareViewManager.mIsReceivedGallery = true;
            mNearShareViewManager.stoptLocate();
            mNearShareViewManager.stopListenBump();
        }
        mNearShareViewManager = null;
        // A new album object replaces whatever album was set; it is a cloud album, not local.
        mAlbumObj = new AlbumObj();
        mAlbumObj.isLocal = false;
        mAlbumObj.isSystem = true;
        mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
        try {
            // Reads album_name, album_id, stream_next as the paging cursor and picture_list.
            JSONObject mJSONObject = new JSONObject(nearShareString);
            mAlbumObj.name = mJSONObject.getString("album_name");
            mAlbumObj.albumId = mJSONObject.getString("album_id");
            String nextTime = mJSONObject.getString("stream_next");
            mStartTime = nextTime;
            JSONArray jarr = mJSONObject.getJSONArray("picture_list");
            ArrayList<PicInfo> picList = GetAlbumPicsResponse.parsePicList(jarr);
            if (mPicList == null) {
                mPicList = new ArrayList<PicInfo>();
            }
            mPicList.clear();
            if(picList != null){
                mPicList.addAll(picList);
                if (mAdapter == null) {
                    mAdapter = new PicsOfGalleryAdapter(mPicList, this, mGridView);
                    mGridView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
            // org.json returns a JSON null as the text null, which marks the last page.
            if ("null".equals(nextTime)) {
                mLoadAll = true;
            }
            setTitleText();
            mProgressBar.setVisibility(ProgressBar.GONE);// 不显示进度条
            mGridView.scrollTo(0, 0);
            if(mPicList.size() == 0){
                mPullRefreshGridView.setMode(Mode.DISABLED);
            }else {
                mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
            }
        } catch (JSONException e) {
            // A parse failure is only logged; the steps below still run.
            e.printStackTrace();
        }
        // Listeners are rebuilt so the operation popup knows the new album.
        initOperationAndSelectListener();
        showBackInfo();
        procDirect();
        if (mAdapter != null) {
            ((PicsOfGalleryAdapter)mAdapter).setCurrentMode(PicsOfGalleryAdapter.Normal);
            ((PicsOfGalleryAdapter)mAdapter).setOperationMode(false);
            mAdapter.notifyDataSetChanged();
            hideNearShare();
        }
        // Closes an open album chooser screen.
        if(ActivityHashMap.getInstance().get(SelectAlbumActivity.class)!=null){
            ActivityHashMap.getInstance().get(SelectAlbumActivity.class).finish();
        }
        if(ActivityHashMap.getInstance().get(WelcomActivity.class)!=null){
        }
        // procCancel re-enables pull through setTitleCancelVisible, so pull is disabled again as
        // the last step.
        procCancel();
        mPullRefreshGridView.setMode(Mode.DISABLED);
    }
    
    public void addPublicNumValue(int value) {
    	// Adds value to the album's public count when an album is set.
    	if(mAlbumObj != null){
    		mAlbumObj.public_num += value;
    	}
    }

    public void deleteAllFromOthers() {
    	// Shows the empty-state guide when an album is set.
    	if(mAlbumObj != null){
    	showDirectWhenNothing();
        }
    }

    public boolean isBumpGallary(){
        // True only when both ids are non-null and equal.
        return mAlbumObj.albumId == null || UserInfo.getReceiveAlbumId(this) == null ? false : mAlbumObj.albumId.equals(UserInfo.getReceiveAlbumId(this));
    }
    
    private void showDirectWhenNothing(){
    	// Disables pull, then shows the near-share guide for the received-pictures album or the
    	// general guide for others.
    	mPullRefreshGridView.setMode(Mode.DISABLED);
        if(isBumpGallary()){
            mImageNearSharDirect.setVisibility(View.VISIBLE);
            mRlDirector.setVisibility(View.GONE);
        }else {
            mRlDirector.setVisibility(View.VISIBLE);
            mImageNearSharDirect.setVisibility(View.GONE);
        }
    }
    
    private boolean isLocalAlbum(){
    	// Only the normal channel can be local, so face, publish and group post lists never take
    	// the local paths.
    	return mFromChannel == sFrom_Normal && mAlbumObj != null && mAlbumObj.isLocal;
    }

	private void showProgressDialog(int resId) {
        // Reuses a dialog that is already showing, so repeated calls keep a single dialog.
        if (mProgressDialog2 == null || !mProgressDialog2.isShowing()) {
            mProgressDialog2 = ProgressDialog.show(this, null, getString(resId));
            mProgressDialog2.setCancelable(true);
        }
    }
    
	private void hideProgressDialog(){
		if(mProgressDialog2 != null){
			mProgressDialog2.dismiss();
		}
	}

    private void postInvalidateOptionsMenu(){
        // Posting defers the menu rebuild until the current main-thread work, such as a mode
        // change, has finished.
        mHandler.post(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                invalidateOptionsMenu();
            }
        });
    }

    private void countAllOrNotAllEvent(boolean isAll) {
    	if(mAdapter == null){
    		return;
    	}
    }
    
	public boolean isInWhiteList() {
		// Needs mAlbumObj to be local and its location unit to carry the whitelist flag.
		return mAlbumObj != null && mAlbumObj.isLocal && mAlbumObj.mAlbumLocationUnit.isWhiteListAlbum;
	}
	
	private void notifyReload(){
		WelcomActivity welcom = WelcomActivity.class.cast(ActivityHashMap.getInstance().get(WelcomActivity.class));
		// A move involving a whitelisted album, as source or target, reloads only local albums on
		// the main screen. Other cases reload all local data.
		if(isInWhiteList() || mInvolveWhiteList){
			welcom.forceReloadLocalAlbum(false);
			mInvolveWhiteList = false;
			
		} else {
			welcom.forceReloadLocalAlbumAll();
		}
	}

	public void getPostPics() {
		// Starts a post picture refresh tied to the grid; the results arrive in onChange.
		mGroupAlbumPostPicHelper.refreshNetPostPicData(true,mPullRefreshGridView);
	}

    @Override
    public void onChange() {
		// Called by the post helper after each load; the loading dialog from getPicsData is
		// dismissed first.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
        // With no pictures and no list from the helper there is nothing to show, so the screen
        // closes after two seconds.
        if(mPicList.size() == 0 && mGroupAlbumPostPicHelper.getPostGroupAlbumList() == null) {
			LogUtils.d(TAG, "00000 onchange no post");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        }else {
            // A failed refresh leaves no list, so the pictures already shown stay.
            List<PicInfo> postPics = mGroupAlbumPostPicHelper.getPostGroupAlbumList();
            if (postPics != null) {
                mPicList.clear();
                mPicList.addAll(postPics);
            }
			if(mPicList.size() == 0) {
				showDirectWhenNothing();
			}else {
				if (mAdapter == null) {
					mAdapter = new PicsOfGalleryAdapter(mPicList, this, mGridView);
					mGridView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
            mPullRefreshGridView.onRefreshComplete();
            // Pull refresh is enabled after each post load.
            mPullRefreshGridView.setMode(Mode.PULL_FROM_START);
        }
    }

    @Override
    public String getTagString() {
        // Tag the post helper uses to key this observer; removal in finish and onDestroy uses the
        // same string.
        return "PicsOfGalleryActivity";
    }
}
