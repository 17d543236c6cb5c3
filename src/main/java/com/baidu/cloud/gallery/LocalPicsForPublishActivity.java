/*
 * Shows the pictures of one local bucket in a grid, lets the user pick up to 300 of them, and
 * publishes them as a post to a group album. The intent supplies the bucket, group and album. In
 * publish mode the bucket's pictures are loaded asynchronously, converted into ImageInfo items in
 * mList, and copied into mShowList, which backs the grid adapter. Selection lives in each item's
 * isSelected flag, and the action bar title is recounted after every change. Tapping upload opens
 * a title screen; its result sends a request that creates the post, hands the selected paths to
 * the publish manager and opens the upload manager screen.
 */
package com.baidu.cloud.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.baidu.cloud.gallery.data.ImageInfo;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.dataproxy.DataProxy;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.GroupAlbumAddPostReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumAddPostResponse;
import com.baidu.cloud.gallery.ui.dialog.PicsOfGallerySelectDialog;
import com.baidu.cloud.gallery.upload.GroupAlbumPublishManager;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.CheckSwitch;
import com.baidu.cloud.gallery.widget.SelectButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class LocalPicsForPublishActivity extends ImageActivity implements View.OnClickListener{

	private final String TAG = "LocolPicsActivity";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String SELECT_ALL = "select_all";
	public static final int FROM_LOCAL_GALLERY = 0;
	public static final int FROM_COMMON_LIST = 1;
	public static final int FROM_CLOUD_GALLERY = 2;
	public static final int FROM_GROUP_ALBUM_PUBLISH = 3;
	/**
	 * Cap on selected pictures, enforced by grid taps and by the dialog's select-all.
	 */
	public static final int MOST_SELECT = 300;
	
	private GridView mGridView;
	private TextView mEmptyPicsTextview;
	
	private List<ImageInfo> mList;
	
	private String mBucketId;
	private boolean selectAll;//判断是否是全选
	private int mFromWhat;//区别是从哪个页面进入这个页面
	private PicsOfGallerySelectDialog mLocalPicSelectDialog;
	
	private int mSelectedPics;//已选中的图片的数目
	private View mGuideLayout;
	private DataProxy mDataProxy;
	
	private boolean isLoading;
	//////////////actionbar////////
	private View mActionBarView;
	private View mActionBarUpload,mActionBarSelect;
	private TextView mTvSelectedPics;
	
	private String mCloudAlbumId = "";
	private AlbumObj mAlbumObj;
	private SelectButton mAllUpload;
	private SelectButton mUnUpload;
	private SelectButton mAlreadyUpload;
	private CheckSwitch mCompressSwitch;
	private Button mBtnSelectAlbum;
	private CheckSwitch mBtnPermissionCheck;
	private View mSelectAlbum;
	/**
	 * Backs the grid adapter, so grid click positions index into it; after loading it holds the
	 * same ImageInfo objects as mList, so a flag changed through either list is seen in both.
	 */
	private List<ImageInfo> mShowList = new ArrayList<ImageInfo>();
	private View mTopContainer;
	private View mBottomContainer;
	public static boolean sIsShowedToast = false;
	private boolean mGuided;
	private String mGroupId;
	private Handler mHandler = new Handler();
	private ProgressDialog mProgressDialog;
	protected boolean mIsPublic = false;
	private AlbumObj selectedOne = null;
	private String mPostId;
	/**
	 * Item ids matched in onOptionsItemSelected for select all and select none.
	 */
	private final int MENU_SELECT_ALL = 101;
	private final int MENU_SELECT_CANCEL = 102;
	private int mEnterMode = 0;
	/**
	 * 存储是否已经点击upload
	 */
	private boolean mUploadClicked = false;
	/**
	 * Kept as a field so the progress dialog's cancel listener can cancel the running request.
	 */
	GroupAlbumAddPostReq mReq;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_pics_for_publish);
		// The count is zero here because mSelectedPics still has its default value.
		Spanned title = Html.fromHtml(getString(R.string.group_album_selected_pictures, mSelectedPics));
		setActionBarTitle(title);
		findView();
		// Listeners need the views found by findView, and init needs mCompressSwitch, so these
		// calls must stay in this order.
		addListener();
		init();
		procActionBarCustomerView();
		// Registers this screen so other screens can look it up; finish removes the entry.
		ActivityHashMap.getInstance().put(this.getClass(), this);
	}

	@Override
	public void findView() {
		mGridView = (GridView) findViewById(R.id.local_pics_grid);
		mEmptyPicsTextview = (TextView) findViewById(R.id.empty_pics_textview);
		
		// Inflated without a parent here; it is attached as the action bar custom view in
		// onCreateOptionsMenu.
		mActionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_local_pics, null);
		mActionBarUpload = mActionBarView.findViewById(R.id.menu_bar_btn_upload);
		mActionBarSelect = mActionBarView.findViewById(R.id.menu_bar_btn_select);
		mBtnPermissionCheck = (CheckSwitch) findViewById(R.id.btn_permission_check);
		mBottomContainer = findViewById(R.id.bottom_bar);
		
		mCompressSwitch = (CheckSwitch) findViewById(R.id.publish_compress_switch);
	}

	@Override
	public void addListener() {
		mActionBarUpload.setOnClickListener(this);
		mActionBarSelect.setOnClickListener(this);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageInfo info = mShowList.get(position);
				// At the cap, only selecting a new picture is refused; deselecting always works,
				// e.g. with 300 selected, tapping a selected one leaves 299.
				if(getSelectedPics().size() >= MOST_SELECT && !info.isSelected)
				{
					ToastUtils.show(R.string.group_album_select_pics_at_most);
				}
				else
				{
					info.isSelected = !info.isSelected;
					if(mAdapter != null)
					{
						LogUtils.d(TAG, "isSelected:" + info.isSelected);
						mAdapter.notifyDataSetChanged();
					}
					setSelectedPicsText();
				}
			}
		});
		
		mCompressSwitch.setOnCheckChangedListener(new CheckSwitch.OnCheckChangedListener() {
			
			@Override
			public void onCheckChanged(boolean isChecked, boolean fromUser) {
			}
		});
		
	}

	private void setSelectedPicsText()
	{
		// Counts over mList rather than mShowList; both hold the same items once loading finishes.
		mSelectedPics = 0;
		for(ImageInfo info:mList)
		{
			if(info.isSelected)
			{
				mSelectedPics += 1;
			}
		}
		Spanned title = Html.fromHtml(getString(R.string.group_album_selected_pictures, mSelectedPics));
		setActionBarTitle(title);
	}
	
	private void init() {
		mBucketId = getIntent().getStringExtra("bucket_id");
		mGroupId = getIntent().getStringExtra("group_id");
        mFromWhat = getIntent().getIntExtra(EXTRA_TYPE, FROM_LOCAL_GALLERY);
        // The intent must carry a gallery_bundle extra, otherwise getSerializable is called on
        // null and throws NullPointerException.
        mAlbumObj = (AlbumObj) getIntent().getBundleExtra("gallery_bundle").getSerializable("gallery");
        mList = new ArrayList<ImageInfo>();
        // Only publish mode loads pictures; for any other type the grid gets no adapter.
        if(mFromWhat == FROM_GROUP_ALBUM_PUBLISH)
        {
        	getPics();
        }
        else if(mFromWhat == FROM_CLOUD_GALLERY)
        {
        }
        initSelectDialog();
        mCompressSwitch.setChecked(false);
	}

	private void clearAllSelectedPhoto() {
        // Locks on mList while clearing every flag.
        synchronized (mList) {
            // clear the state
        	Iterator<ImageInfo> it = mList.iterator();
        	while(it.hasNext())
        	{
        		ImageInfo info = it.next();
        		info.isSelected = false;
        	}
        }		
	}
	
	private void initSelectDialog(){
		mLocalPicSelectDialog = new PicsOfGallerySelectDialog(LocalPicsForPublishActivity.this, new PicsOfGallerySelectDialog.PicSelectDialogListener() {
			
			@Override
			public void onSelectCancel() {
				StatisticUtil.onEvent(LocalPicsForPublishActivity.this, "上传", "全不选");
				if(mShowList == null || mShowList.size() == 0)
				{
					return;
				}
				Iterator<ImageInfo> it = mShowList.iterator();
				while(it.hasNext())
				{
					ImageInfo pic = it.next();
					pic.isSelected = false;
				}
				if(mAdapter != null)
				{
					mAdapter.notifyDataSetChanged();
				}
				setSelectedPicsText();
			}
			
			@Override
			public void onSelectAll() {
				StatisticUtil.onEvent(LocalPicsForPublishActivity.this, "上传", "全选");
				/////设置每张照片选中标志并更新UI//////
				if(mShowList == null || mShowList.size() == 0)
				{
					return;
				}
				// When the whole list fits under the cap, every picture is selected.
				if(mShowList.size() <=  MOST_SELECT)
				{
					Iterator<ImageInfo> it = mShowList.iterator();
					while(it.hasNext())
					{
						ImageInfo pic = it.next();
						pic.isSelected = true;
					}
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					ArrayList<ImageInfo> selectedList = getSelectedPics();
					int beforeSelectedCount = selectedList.size();
					// Already at the cap: only a toast is shown and nothing changes.
					if(beforeSelectedCount == MOST_SELECT)
					{
						ToastUtils.show(R.string.group_album_select_pics_at_most);
					}
					else if(beforeSelectedCount == 0)
					{
						// Nothing selected yet: the first 300 pictures in list order are selected.
						for(int i = 0;i<MOST_SELECT;i++)
						{
							ImageInfo info = mShowList.get(i);
							info.isSelected = true;
						}
						mAdapter.notifyDataSetChanged();
					}
					else
					{
						// Some are already selected: unselected pictures are added in list order
						// until the total reaches 300, e.g. with 120 of 500 selected, the first
						// 180 unselected ones are added.
						int currentWillSelect = beforeSelectedCount;
						int size = mShowList.size();
						for(int i = 0;i<size;i++)
						{
							ImageInfo info = mShowList.get(i);
							if(currentWillSelect < MOST_SELECT && !info.isSelected)
							{
								currentWillSelect++;
								info.isSelected = true;
							}
						}
						mAdapter.notifyDataSetChanged();
					}
					
				}
				setSelectedPicsText();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are ignored while the select dialog reports isTouchOutside.
		if(mLocalPicSelectDialog.isTouchOutside())
		{
			//直接返回
			return;
		}
		if (v.getId() == R.id.menu_bar_btn_select) {
			int targetBottom = mActionBarSelect.getBottom();
			// Vertical offset passed to show: action bar height minus the button's bottom, e.g. 96
			// - 80 = 16.
			int offset = getSupportActionBar().getHeight() - targetBottom;
			mLocalPicSelectDialog.show(mActionBarSelect, 0, offset);
		}else if (v.getId() == R.id.menu_bar_btn_upload) {
			Intent i = new Intent(this,GroupAlbumFillTitleActivity.class);
			// Request code 100 is matched in onActivityResult, which reads post_title from the
			// result.
			startActivityForResult(i, 100);
		}
	}
	
	private void getPics() {
		List<String> albumList = new ArrayList<String>();
		// Only the single bucket from the intent is loaded.
		albumList.add(mBucketId);
		App.getInstance().getLocalImageManager()
				.getPicsForAlbumIds(albumList,
						new LocalImageManager.OnLoadPicsListener() {

							@Override
							public void onPicsLoaderFinish(final List<PicInfo> picList) {
								// Adapter and list changes touch views, so the result is handled
								// on the UI thread.
								LocalPicsForPublishActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// An empty bucket shows a toast and closes the screen before
									// any adapter is set.
									if(picList != null && picList.size() == 0)
									{
										ToastUtils
												.show(R.string.can_not_upload_local_pic_empty_error);
										LocalPicsForPublishActivity.this.finish();
										return;
									}
									// The cast requires the loader to deliver an ArrayList.
									ConvertCommonList((ArrayList<PicInfo>) picList);
									prepareAdapter();
								}
								});
							}
						});
	}
	
	private void ConvertCommonList(ArrayList<PicInfo> list)
	{
		int count = list.size();
		if(count == 0)
		{
			return;
		}
		LogUtils.d("CPF","ConvertCommonList-->"+count);
		for (int i = 0;i<count;i++)
        {
        	PicInfo pic = list.get(i);
        	ImageInfo info = new ImageInfo();
        	info.bucketId = pic.bucketId;
        	info.filePath = pic.localPath;
        	
        	mList.add(info);
        }
        // Empties the caller's list once its paths are copied.
        list.clear();
       
        // mShowList is rebuilt from the full mList.
        mShowList.clear();
        mShowList.addAll(mList);
	}

	private void prepareAdapter()
	{
		// Posted through mHandler, so the adapter is created after the current message finishes.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				
				mAdapter = new LocalPicsAdapter(LocalPicsForPublishActivity.this, mShowList);
				mGridView.setAdapter(mAdapter);
			}
		});
	}
	
	@Override
	public void finish() {
		// Unregisters before finishing so the map does not keep returning a closed screen.
		ActivityHashMap.getInstance().remove(this.getClass());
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
	
	private void procActionBarCustomerView()
	{
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Forces onCreateOptionsMenu to run, which attaches the custom action bar view.
				invalidateOptionsMenu();				
			}
		});
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared and gets no items; the action bar shows mActionBarView on the right
        // instead.
        menu.clear();
        ActionBar.LayoutParams param = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.RIGHT;
        getSupportActionBar().setCustomView(mActionBarView, param);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
		return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId() == MENU_SELECT_ALL)
		{
			//全选
			if(mList != null)
			{
				for(ImageInfo info:mShowList)
				{
					info.isSelected = true;
				}
				if(mAdapter != null)
				{
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		else if(item.getItemId() == MENU_SELECT_CANCEL)
		{
			//全不选
			if(mList != null)
			{
				Iterator<ImageInfo> it = mShowList.iterator();
				while(it.hasNext())
				{
					ImageInfo info = it.next();
					info.isSelected = false;
				}
				if(mAdapter != null)
				{
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		else if(item.getItemId() == android.R.id.home)
		{
			finish();
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 returns a chosen album in gallery_bundle, which is saved as the upload
		// target.
		if(requestCode == 1)
		{
			//修改自动上传至相册
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getBundleExtra("gallery_bundle");
				AlbumObj album = (AlbumObj) bundle
						.getSerializable("gallery");
				if (album != null) {
					selectedOne = album;
					mBtnSelectAlbum.setText(album.name);
					UserInfo.saveUploadTargetAlbumId(album.albumId, this);
				}
				StatisticUtil.onEvent(this, "上传", "修改默认上传至相册并确定");
			}
		}
		else if(requestCode == 100)
		{
			if(resultCode == RESULT_OK)
			{
				String title = data.getStringExtra("post_title");
				upload(title);
			}
		}
	}
	
	private void upload(final String title)
	{
		// Cleared again when the dialog is cancelled or when the response arrives.
		mUploadClicked = true;
		boolean hasSelected = false;
		
		// Checks only whether at least one picture is selected.
		for(ImageInfo info : mList){
			if(info.isSelected){
				hasSelected = true;
			}
		}
		if(!hasSelected){
			ToastUtils.show(R.string.at_least_choose_one);
			return;
		}
		
		//关闭列表页
		ActivityHashMap am = ActivityHashMap.getInstance();
		// Closes the album list and picture detail screens if they are registered.
		Activity localAlbum = am.get(LocalAlbumActivity.class);
		if(localAlbum != null)
		{
			localAlbum.finish();
		}
		//关闭图片详情页
		Activity picDetail = am.get(PicDetailActivity.class);
		if(picDetail != null)
		{
			picDetail.finish();
		}
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.preparing));
		// Cancelling the dialog cancels mReq as well.
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mUploadClicked = false;
				mReq.cancel();
			}
		});
		
		// Creates the post for the group; a successful response carries the post, group and batch
		// ids used below.
		mReq = new GroupAlbumAddPostReq(mGroupId);
		mReq.execute(new HttpRequest.OnResponseListener() {
			@Override
			public void onGetResponse(HttpResponse resp) {
				mUploadClicked = false;
				// Only a non-null response with error 0 is treated as success.
				if(resp != null && resp.error == 0)
				{
					GroupAlbumAddPostResponse response = (GroupAlbumAddPostResponse)resp;
					GroupAlbumPublishManager manager = GroupAlbumPublishManager.getInstance(getApplicationContext());
					ArrayList<String> pic = new ArrayList<String>();
					//筛选被选中的照片
					for(ImageInfo info : mList){
						if(info.isSelected){
							pic.add(info.filePath);
						}
					}
					String[] paths = pic.toArray(new String[0]);
					if(mCompressSwitch.isChecked())
					{
						StatisticUtil.onEvent(getApplicationContext(), "群相册上传照片质量", "原图上传次数");
					}
					else
					{
						StatisticUtil.onEvent(getApplicationContext(), "群相册上传照片质量", "压缩上传次数");
					}
					// A checked switch means original quality, so the compressed flag is its
					// negation, e.g. checked gives setCompressed(false).
					manager.setCompressed(!mCompressSwitch.isChecked());
					// The manager receives the selected file paths, the server ids, the album and
					// the title.
					manager.setUploader(paths, response.post_id, response.group_id, response.batch_id,mAlbumObj,title);
					mPostId = response.post_id;
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(mProgressDialog != null)
							{
								// Any exception thrown while dismissing is swallowed so the
								// navigation below still runs.
								try
								{
									mProgressDialog.dismiss();
								}
								catch(Exception e)
								{
									
								}
							}
							Intent i =  new Intent(LocalPicsForPublishActivity.this, UploadMgrActivity.class);
							i.putExtra("is_publish", true);
							i.putExtra("post_id", mPostId);
							Bundle b = new Bundle();
							b.putSerializable("gallery", mAlbumObj);
							i.putExtra("gallery_bundle", b);
							// This screen closes before the upload manager opens with is_publish,
							// post_id and the album.
							finish();//关闭相册页
							startActivity(i);
						}
					});
				}
				else
				{
					ToastUtils.showGroupAlbumError(resp);
					mProgressDialog.dismiss();
				}
			}
		});
		
	}

	/**
	 * Builds a new list of the selected items in mShowList on each call; it is empty when nothing
	 * is selected or the list is empty.
	 */
	public ArrayList<ImageInfo> getSelectedPics(){
		ArrayList<ImageInfo> pics = new ArrayList<ImageInfo>();
		if(mShowList != null && mShowList.size() > 0)
		{
			Iterator<ImageInfo> it = mShowList.iterator();
			while(it.hasNext())
			{
				ImageInfo pic = it.next();
				if(pic.isSelected)
				{
					pics.add(pic);
				}
			}
		}
		return pics;
	}
}
