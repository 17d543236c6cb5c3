/*
 * Lets the user pick a target album. The choice either starts an upload of the file paths passed
 * in, or, when only selecting or moving, goes back to the caller as a result. onCreate reads the
 * mode from intent extras and fills mShowList according to channel: from the cached cloud album
 * list, a fresh network fetch, or local albums. prepareAdapter then marks the default selection.
 * Grid taps update selectedOne, mAlbumId and the static lastSelctedId together, and tapping the
 * leading placeholder opens a create-album dialog whose result arrives in onFinished. The action
 * bar button runs the upload on a worker thread and finishes the activity back on the main thread.
 */
package com.baidu.cloud.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.adapter.AlbumListAdapter;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.LocalImageManager;
import com.baidu.cloud.gallery.base.LocalImageManager.OnAlbumLoaderListener;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.baidu.cloud.gallery.dataproxy.DataCreator;
import com.baidu.cloud.gallery.dataproxy.DataProxy;
import com.baidu.cloud.gallery.dataproxy.DataProxy.OnDataLoadedListener;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.ui.dialog.CreateAlbumDialog;
import com.baidu.cloud.gallery.ui.dialog.InputDialog.OnFinishListenr;
import com.baidu.cloud.gallery.upload.UploadManager;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SelectAlbumForUploadActivity extends ImageActivity implements OnFinishListenr,OnClickListener{

    private GridView mGrdiView;
    private AlbumListAdapter mAdapter;
    
    /**
     * Static, so the last chosen album id outlives this screen while the process lives;
     * prepareAdapter prefers it over the saved upload target, and the upload menu item clears it.
     */
    public static String lastSelctedId = null;

    
    /**
     * Backs the grid; in most modes index 0 holds a placeholder AlbumObj that opens the
     * create-album dialog instead of being a real album.
     */
    private List<AlbumObj> mShowList = new ArrayList<AlbumObj>();
    private AlbumObj selectedOne;
    private TextView mUploadSelectAlbum;
    private String mAlbumId;
    private String[] mFilePath;
    private boolean isMove;
    private TextView mTextPermission;
    /**
     * Stays -1 until onSelectAlbum stores the chosen album's permission; onClickConfirm adds it to
     * the result only when need_permission was requested.
     */
    private int permission = -1;
	public static final String NEAR_SHARE_ENTRY = "NearShareEntry";
	/**
	 * Static and overwritten from the intent on each onCreate, so they reflect the most recently
	 * created instance of this screen.
	 */
	public static boolean mIsNearShare = false;
	public static boolean mIsFromOthers = false;
	private boolean mIsJustSelect= false;
	private final String TAG = "SelectAlbumActivity";
	public String mLocalBucketId = "";
	public String mOriginalAlbumId = "";
	/**
	 * 1 lists local albums, 2 (the default when the extra is absent) lists cloud albums; other
	 * values reuse the cached cloud list as it is.
	 */
	int channel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.select_albums_for_upload);
		// Top gravity with full width and wrapped height shows the screen as a panel along the top
		// rather than a full-screen page.
		getWindow().setGravity(Gravity.TOP);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                 WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		LayoutParams p = getWindow().getAttributes();
        p.width = LayoutParams.MATCH_PARENT;
        p.height = LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
		// Registered so other code can look this screen up by class; finish removes the entry
		// again.
		ActivityHashMap.getInstance().put(SelectAlbumForUploadActivity.this.getClass(), this);
		mCloudAlbumListHelper = CloudAlbumListHelper.getSingleton();
		isMove = getIntent().getBooleanExtra("move", false);
		
        isNeedPermission = getIntent().getBooleanExtra("need_permission",false);
        mIsNearShare = getIntent().getBooleanExtra(NEAR_SHARE_ENTRY, false);
        mIsFromOthers = getIntent().getBooleanExtra("from_others", false);
        mIsJustSelect = getIntent().getBooleanExtra("justselect", false);
        mFilePath = getIntent().getStringArrayExtra("paths");
		channel = getIntent().getIntExtra("channel",2);
		// These ids are kept only so onClickConfirm can refuse a move into the album the items
		// already belong to.
		if(channel == 1){
			mLocalBucketId = getIntent().getStringExtra("bucketId");
		}else if(isMove && channel==2 ){
		    mOriginalAlbumId = getIntent().getStringExtra("albumId");
		}

        
	    findView();
	    
	    addListener();
		// The grid is only filled while WelcomActivity is registered in ActivityHashMap; otherwise
		// no adapter is set.
		WelcomActivity mActivity =  (WelcomActivity) ActivityHashMap.getInstance().get(WelcomActivity.class);
        if(mActivity!= null){
        	List<AlbumObj> list = mCloudAlbumListHelper.getNetAlbumList();
        	if(channel == 2){
        		// An empty cache starts a network fetch whose callback runs prepareAdapter; a
        		// filled cache goes to prepareAdapter directly. Both return early because
        		// prepareAdapter builds its own adapter and placeholder.
        		if(list.size()==0){
        			String uid = UserInfo.getUserSid(this);
        			mDataProxy = new DataProxy(this, DataProxy.ACTION_GET_ALBUM_DATA, false, uid);
        			getCloudAlbums();
        			return;
        		}else{
        			prepareAdapter(list);
        			return;
        		}
        	}else if(channel == 1 ){
        		
        		LocalImageManager manager = App.getInstance().getLocalImageManager();
        		manager.getLocalAlbumsData(new OnAlbumLoaderListener() {
        			
        			@Override
        			public void onDataLoadedPart(List<? extends Image> list) {
        				
        			}
        			
        			@Override
        			public void onDataLoadedFinish(List<? extends Image> list) {
        				// Local albums arrive asynchronously and are appended; a refresh is only
        				// needed if the adapter below already exists, otherwise the adapter is
        				// built over the already filled list.
        				mShowList.addAll((List<AlbumObj>)list);
        				if(mAdapter != null)
        					mAdapter.notifyDataSetChanged();
        			}
        			
        			@Override
        			public void onDataLoadedError(int resultcode) {
        				
        			}
        		} );
        	}else{
        		// mShowList now refers to the helper's cached list itself, so the placeholder
        		// inserted next lands in that list too.
        		mShowList = list;
        	}
    		// Channel 1 gets no placeholder, which is why the click listener treats position 0 as
    		// a real album for that channel.
    		if(!mIsNearShare && channel!=1){
    			AlbumObj b = new AlbumObj();
    			mShowList.add(0,b);
    		}
        	mAdapter = new AlbumListAdapter( this, mShowList);
        	mAdapter.setSelectMode(true);
            mGrdiView.setAdapter(mAdapter);
        }
        // Forces onCreateOptionsMenu to run again now that the mode flags from the intent are
        // known.
        invalidateOptionsMenu();
    }
    
    
    
    private final int MENU_ITEM_UPLOAD = 100;
    private final int MENU_ITEM_CONFIRM = 101;
    private ImageView mCommonActionBar;
	boolean isNeedPermission=false;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		if(mIsNearShare){
			return super.onCreateOptionsMenu(menu);
		}else{
			// The custom bar is inflated once; later calls reuse it and only attach the click
			// listener again.
			if(mCommonActionBar == null){
				View customView = getLayoutInflater().inflate(R.layout.menu_bar_select_album_upload, null, false);
				ActionBar.LayoutParams param = new ActionBar.LayoutParams(
						ActionBar.LayoutParams.FILL_PARENT,
						ActionBar.LayoutParams.FILL_PARENT);
				getSupportActionBar().setCustomView(customView, param);
				mActionBarLeftIcon = (ImageView) customView.findViewById(R.id.action_bar_left_icon);
				mActionBarTitle = (TextView) customView.findViewById(R.id.action_bar_title);
				
				if(mIsNearShare)
					setActionBarTitle(R.string.select_from_album);
				else if(mIsJustSelect)
					setActionBarTitle(R.string.select_album);
				else
					setActionBarTitle(R.string.choose_album_to_upload);
				setActionBarIcon();
				mCommonActionBar = (ImageView) customView.findViewById(R.id.menu_bar_upload_iv);
			}
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			mCommonActionBar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					upload();
					
				}
			});
			return super.onCreateOptionsMenu(menu);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_UPLOAD:{
			// Clearing the remembered id makes the next prepareAdapter fall back to the saved
			// upload target rather than this session's pick.
			lastSelctedId = null;
			upload();
			break;
		}
        case MENU_ITEM_CONFIRM:{
        	onClickConfirm();
            break;
        }
		case android.R.id.home:{
			finish();
		}
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	private void onClickConfirm() {
		
		if(selectedOne == null){
    		ToastUtils.show(R.string.select_a_album);
    	}else{
    		// Refuses a move onto itself: in local mode the chosen album's bucket id is compared
    		// with the bucketId extra, and in a cloud move its album id with the albumId extra.
    		// Choosing the album named by albumId shows a toast and keeps the screen open.
    		if(!TextUtils.isEmpty(mLocalBucketId) && selectedOne.mAlbumLocationUnit.localbucketId.equals(mLocalBucketId)){
    			ToastUtils.show(R.string.can_not_move_to_self); 
    		}else if(!TextUtils.isEmpty(mOriginalAlbumId) && channel == 2 && mOriginalAlbumId.equals(selectedOne.albumId)){
    		    ToastUtils.show(R.string.can_not_move_to_self);
    		}else{
    			Intent intent = new Intent();
    			Bundle bundle = new Bundle();
    			// The chosen album travels serialized in a bundle under "gallery_bundle", returned
    			// with RESULT_OK before the screen closes.
    			bundle.putSerializable("gallery",selectedOne);
    			intent.putExtra("gallery_bundle", bundle);
    			if(isNeedPermission){
    				intent.putExtra("permission", permission);
    			}
    			setResult(Activity.RESULT_OK, intent);
    			finish();
    		}
    	}
		
	}
    private DataProxy mDataProxy;
    private CloudAlbumListHelper mCloudAlbumListHelper;
    private ProgressDialog mProgressDialog;
    
	@Override
	public void findView() {
		 mGrdiView = (GridView) findViewById(R.id.album_grid);
		 mUploadSelectAlbum =  (TextView) findViewById(R.id.btn_select_cloud_album);
		 mTextPermission = (TextView)findViewById(R.id.album_text_permission);

	}

	 /**
	  * Keeps id and permission in fields so upload and onClickConfirm use the latest choice; any
	  * permission other than PERMISSION_OPEN is labelled private.
	  */
	 public void onSelectAlbum(String albumName, String id, int permission) {
	        String text = null;
	        if (permission == AlbumObj.PERMISSION_OPEN) {
	            text = getResources().getString(R.string.album_permission_open);
	        } else {
	            text = getResources().getString(R.string.album_permission_private);
	        }
	        mUploadSelectAlbum.setText(albumName);
	        mTextPermission.setText(text);

	        mAlbumId = id;
	        this.permission = permission;

	    }
	
	private boolean mUploadPublic;
	
	@Override
	public void addListener() {
		 mGrdiView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(!mIsNearShare){
						// Position 0 is the create placeholder except in channel 1, where every
						// position is a real album.
						if(position>0 || channel ==1)	{
							// Only one album carries isSelected at a time: the previous flag is
							// cleared before the tapped one is set.
							if(selectedOne !=null)
								selectedOne.isSelected = false;
							mShowList.get(position).isSelected = true;
							mAlbumId = mShowList.get(position).albumId;
							lastSelctedId = mAlbumId;
							selectedOne = mShowList.get(position);
							if(mAdapter!=null)
								mAdapter.notifyDataSetChanged();
							// Saved so that a later prepareAdapter with no remembered id
							// preselects this album again.
							UserInfo.saveUploadTargetAlbumId(selectedOne.albumId, SelectAlbumForUploadActivity.this);
							onSelectAlbum(selectedOne.name,selectedOne.albumId,selectedOne.permission);
							StatisticUtil.onEvent(getApplicationContext(), "上传页面操作","上传目标相册选择次数");
						}else{
							if(position ==0){
								// Passing this activity as the listener routes the newly created
								// album to onFinished.
								CreateAlbumDialog dialog = new CreateAlbumDialog(SelectAlbumForUploadActivity.this,SelectAlbumForUploadActivity.this);
								dialog.show();
							}
						}
					}else{
						// In near-share mode a tap browses the album's pictures instead of
						// selecting it.
						Intent i = new Intent(SelectAlbumForUploadActivity.this,PicsOfGalleryActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("gallery", mShowList.get(position));
						i.putExtra("gallery_bundle", bundle);
	            		i.putExtra(NEAR_SHARE_ENTRY,true);
						startActivity(i);
					}
					
				}
			});
	}
	 
	 
	 /**
	  * Built during construction on the main thread, so runnables posted from upload's worker
	  * thread can touch views and call finish.
	  */
	 private Handler mHandler = new Handler();
	private void upload() {
		if (selectedOne == null) {
			ToastUtils.show(R.string.select_a_album);
		} else {
			// Uploader setup and the upload call run off the main thread; the activity only
			// finishes once manager.upload() has returned. mFilePath, mAlbumId and permission are
			// read as they are when the thread runs.
			new Thread(new Runnable() {

				@Override
				public void run() {
					UploadManager manager = UploadManager
							.getInstance(getApplicationContext());
					manager.setUploader(mFilePath, mAlbumId, null, permission);
					manager.upload();
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (mProgressDialog!=null) {
								try {
									// A failing dismiss is swallowed so the toast and finish still
									// happen.
									mProgressDialog.dismiss();
								} catch (Exception e) {
								}
							}
							ToastUtils.show(R.string.start_upload);
							finish();
						}
					});
				}
			}).start();

		}

	}
	
	@Override
	public void finish() {
		super.finish();
		ActivityHashMap.getInstance().remove( SelectAlbumForUploadActivity.this.getClass());
		// Album objects can be the ones cached in CloudAlbumListHelper, so the flag is reset to
		// keep them from appearing selected when that list is shown again.
		if(selectedOne != null)
			selectedOne.isSelected = false;

	}


	@Override
	public void onFinished(int status, String err, Object obj) {
		// A non-zero status means the album could not be created; err is shown and the selection
		// is left unchanged.
		if (status != 0) {
			ToastUtils.show(err);
		}else{
			
			AlbumObj album = (AlbumObj) obj;
			album.isSelected=true;
			if(selectedOne != null)
				selectedOne.isSelected=false;
			selectedOne = album;
			if(mShowList!=null){
				// Index 1 places the new album right after the create placeholder at index 0.
				mShowList.add(1, album);
				mAdapter.notifyDataSetChanged();
			}
			onSelectAlbum(album.name,album.albumId, album.permission);
			
			mAlbumId = album.albumId;
			lastSelctedId = mAlbumId;
			// The cache receives the album at index 2 only when the shown list holds more than two
			// entries.
			if(mShowList != null && mShowList.size()>2){
				mCloudAlbumListHelper.add(2, album);
			}
		}
		
	}

	
	public void onResume() {
		super.onResume();
		StatisticUtil.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		StatisticUtil.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_permission_left){
            // Each button writes default_permission only on an actual change (1 public, 0
            // private), so every change is counted once and repeated taps do nothing.
            if (!mUploadPublic) {
            	StatisticUtil.onEvent(getApplicationContext(), "上传页面操作","权限变更次数");
                mUploadPublic = true;
              SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(this);
              pref.edit().putInt("default_permission", 1).commit();
             
            }
        }else if(v.getId() == R.id.btn_permission_right){
        	 if (mUploadPublic) {
        		StatisticUtil.onEvent(getApplicationContext(), "上传页面操作","权限变更次数");
                mUploadPublic = false;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("default_permission", 0).commit();
            }
        }
		
	}
	
	private void prepareAdapter(List<AlbumObj> list){
		
		// With no saved target, NetworkHolder.mobileAlbumId becomes the album to preselect.
		String uploadTargetAlbumId = UserInfo.getUploadTargetAlbumId(getApplicationContext());
		if(uploadTargetAlbumId == null){
		  uploadTargetAlbumId = NetworkHolder.mobileAlbumId;
		}
		// clear previous selection flags
		for(AlbumObj item : list) {
			if(item.isSelected){
				item.isSelected=false;
				LogUtils.d(TAG, "now  : "+item.name + " is selected");
			}
		}
		// fill the list with cloud albums and mark the selected one
		for(AlbumObj item : list) {
			// Only cloud albums other than the receive album are shown. Example: [A local, B
			// receive, C, D] with lastSelctedId null and target equal to D's id gives mShowList
			// [C, D] with D selected and remembered; the match is case-insensitive.
			if(!item.isLocal)
            	if(!item.albumId.equals(UserInfo.getReceiveAlbumId(getApplicationContext()))){
            		mShowList.add(item);
            		if (lastSelctedId == null) {
	        			if (item.albumId.equalsIgnoreCase(uploadTargetAlbumId)) {
	                 		LogUtils.d(TAG,"default id:" + item.albumId);
	                 		mAlbumId = item.albumId;
	                 		lastSelctedId = mAlbumId;
	                 		item.isSelected=true;
	                 		selectedOne = item;
							LogUtils.d(TAG," last selected is null : " + item.name);
	                     }
            		}
	        		else{
	        			LogUtils.d(TAG,"00000 last selected is not null : "+item.name);
	        			if (item.albumId.equalsIgnoreCase(lastSelctedId)) {
	                 		LogUtils.d(TAG,"default id:" + item.albumId);
	                 		mAlbumId = item.albumId;
	                 		item.isSelected=true;
	                 		selectedOne = item;
	                 		LogUtils.d(TAG," last selected is not null : " + item.name);
	                 	 }
	        		}
        	}
        }
		
		// If nothing matched, for example because the remembered album no longer exists, the first
		// real album becomes the selection.
		if(selectedOne == null && !mShowList.isEmpty()){
			AlbumObj defaultAlbum = mShowList.get(0);
			if(defaultAlbum !=null){
				mAlbumId = defaultAlbum.albumId;
             	lastSelctedId = mAlbumId;
             	defaultAlbum.isSelected = true;
             	selectedOne = defaultAlbum;
			}
			LogUtils.d(TAG," last selected album has been deleted, now use first as default : " + selectedOne.name);
		}
        
        
        // The placeholder is inserted only after the fallback, so index 0 still pointed at a real
        // album when the default was chosen; it is tagged with the Create special action.
        if(!mIsNearShare){
        AlbumObj b = new AlbumObj();
		b.special_action = AlbumObj.Create;
		mShowList.add(0,b);
        }
		
        mAdapter = new AlbumListAdapter( this, mShowList);
        mAdapter.setShowCount(false);
        mAdapter.setSelectMode(true);
        mGrdiView.setAdapter(mAdapter);
        if(selectedOne != null)
        	onSelectAlbum(selectedOne.name,selectedOne.albumId, selectedOne.permission);

	}
	
	private void getCloudAlbums(){
	        mDataProxy.getData(new OnDataLoadedListener() {

	            @Override
	            public void getRequestParams(DataCreator creator) {
	            }

	            @Override
	            public void onDataLoaded(List<? extends Image> newItems, int resultcode,
	                    String errormsg) {
	                // Codes up to OFFLINE count as usable: the cache is replaced even when
	                // newItems is null, after a retry tip.
	                if (resultcode <= DataCreator.OFFLINE) {
	                    if (newItems == null) {
	                        ToastUtils.show(getApplicationContext().getString(
	                                R.string.pic_load_retry_tip));
	                    }
	                    LogUtils.d(TAG, "on replace list");
	                    {
	                        mCloudAlbumListHelper.setmNetAlbumList((List<AlbumObj>) newItems);
	                        // This Handler binds to the looper of the thread delivering the
	                        // callback, so prepareAdapter runs after onDataLoaded returns rather
	                        // than inside it.
	                        Handler handler = new Handler();
	                        handler.post(new Runnable() {						
								@Override
								public void run() {
									prepareAdapter(mCloudAlbumListHelper.getNetAlbumList());
								}
							});
	                        
	                    }
	                } else if (resultcode != DataCreator.NOT_LOGIN && !TextUtils.isEmpty(errormsg) && resultcode != DataCreator.OFF_LINE_ERROR) {
	                    ToastUtils.show(errormsg);
	                }

	            }
	        }, true);

	    }

}
