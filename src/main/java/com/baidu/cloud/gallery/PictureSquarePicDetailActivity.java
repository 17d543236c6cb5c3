/*
 * Shows the pictures of the picture-square fragment's current tab in a full-screen pager, with top
 * and bottom bars that toggle on tap and buttons to save, share, like and show the author.
 * onCreate gets the list from the PictureSquareFragment held by the WelcomActivity registered in
 * ActivityHashMap. It closes the activity when that lookup fails. mIndex tracks the selected page,
 * and every button acts on the picture at that position. When scrolling settles on the last page,
 * the fragment is asked for more pictures and the adapter refreshes once it reports them loaded.
 * finish unregisters the activity and releases the adapter and the download controller.
 */
package com.baidu.cloud.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.garrilix.motu.share.SaveAndShareActivity;

import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.adapter.PicDetailAdapter;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.ui.BaseMainActivity;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.baidu.cloud.gallery.fragments.PictureSquareFragment;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.lib.ImageFile;
import com.baidu.cloud.gallery.lib.OriginalImageController;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.PicSquareAddLikeReq;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.ui.dialog.PicSquareAuthorDialog;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.PhotoViewPager;
import com.baidu.cloud.gallery.widget.ViewPager;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureSquarePicDetailActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, PhotoViewAttacher.OnViewTapListener {

	public static final String TAG = "PictureSquarePicDetailActivity";

	private ProgressDialog mProgressDialog;
	private PicDetailAdapter mAdapter;
	private TextView mTextCount;
	private View mBtnBack;
	private View mBtnShare;
	private TextView mBtnLike;
	private View mBtnDownloadOfGroupAlbum;
	private View mContainerLikePlus;
	private View mTvLikePlus;
	
	private TextView mBtnAuthor;

	private PhotoViewPager mPager;
	private List<PicInfo> mPicInfos;
	private PictureSquareFragment mPictureSquareFragment;

	/**
	 * Click debounce flag: onClick sets it and posts a reset 1000 ms later on mHandler, so every
	 * click within that second is ignored.
	 */
	private boolean oneClicked = false;

	private View mTopBar;
	private View mBottomBar;
	private View mBottomOfGroupAlbum;
	private Handler mHandler = new Handler();

	private boolean mIsLoadingData = false;

	/**
	 * Position of the selected picture in mPicInfos, seeded from the EXTRA_INDEX intent extra and
	 * updated in onPageSelected.
	 */
	private int mIndex;
	private int mLastPageIndex;
	
	private PicSquareAuthorDialog mPicSquareAuthorDialog;
	
	/**
	 * Only compared for equality in ifCurrentImageLoaded to choose url_small or url_large; they
	 * are not used as pixel sizes there.
	 */
	private final int SIZE_SMALL = 110;
	private final int SIZE_LARGE = 800;

	public static final String EXTRA_INDEX = "index";
	public static final String EXTRA_PIC = "pics";

	/**
	 * Created on the first download click and dropped in finish, so a later download builds a new
	 * one.
	 */
	private OriginalImageController mOriginalImageController;
	private OriginalImageController.OnLoadingListener mOnLoadingListener;
	
	private OriginalImageController.OnLoadingListener mOnSetwallpaperListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d(TAG, "onCreate");
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.picture_square_pic_detail_activity);
		// Locks portrait unless the auto-orientation setting is on.
		if(!SettingUtil.isAutoOrientation()){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// A NullPointerException or IndexOutOfBoundsException during the list lookup closes the
		// activity instead of crashing it.
		try{
		getPicList();
		}catch(NullPointerException e){
			e.printStackTrace();
			finish();
			return;
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
			finish();
			return;
		}
		// getPicList has already called finish in this case; returning skips view setup that would
		// dereference the null list.
		if (mPicInfos == null) {
			return;
		}
		// getIntExtra falls back to 0, so a missing extra opens the first picture.
		mIndex = Integer.valueOf(getIntent().getIntExtra(EXTRA_INDEX, 0));
		initViews();
		initListeners();
		// Registered so other code can find this activity; finish removes the entry.
		ActivityHashMap.getInstance().put(PictureSquarePicDetailActivity.this.getClass(), this);
		mAdapter = new PicDetailAdapter(this, mPicInfos);
		mAdapter.setOnViewTapListener(this);
		mPager.setAdapter(mAdapter);
		// The adapter must be set before setCurrentItem, otherwise the pager has no pages to move
		// to.
		mPager.setCurrentItem(mIndex);
		mPager.setPageMargin(80);
		bindViews();

		// ScreenOrient returns 0 when height <= width, so the bottom bar starts hidden in
		// landscape.
		if (ScreenOrient() == 0) {
			mBottomBar.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Every item is reported as handled, but only the home item closes the activity.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId()==android.R.id.home){
			finish();
		}
		return true;
	}

	private void initViews() {
		mTextCount = (TextView) findViewById(R.id.count);
		mBtnBack = findViewById(R.id.btn_back);
		mPager = (PhotoViewPager) findViewById(R.id.pager);
		mTopBar = findViewById(R.id.top_bar);
		// mBottomBar and mBottomOfGroupAlbum resolve to the same view id, so showing one here also
		// decides the other's state.
		mBottomBar = findViewById(R.id.bottom_bar_of_group_album);
		mBottomOfGroupAlbum = findViewById(R.id.bottom_bar_of_group_album);
		mBtnDownloadOfGroupAlbum = findViewById(R.id.btn_download_of_group_album);
		mBtnShare = findViewById(R.id.btn_share);
		mBtnLike = (TextView) findViewById(R.id.btn_like);

		mBottomOfGroupAlbum.setVisibility(View.VISIBLE);
		
		mContainerLikePlus = findViewById(R.id.btn_like_plus_layout);
		mTvLikePlus = findViewById(R.id.tv_like_plus);
		
		mBtnAuthor = (TextView)findViewById(R.id.btn_author);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String bduss = UserInfo.getBduss(this);
		// When a bduss value is stored but NetworkHolder marks the token invalid, login is re-run
		// and the cloud album list refreshed.
		if (!TextUtils.isEmpty(bduss) && !NetworkHolder.token_valid) {
			((App) getApplicationContext()).initLogin();
			CloudAlbumListHelper.getSingleton().refresh(this, null);
		}
		
		StatisticUtil.onResume(this);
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
	    
	    // mAdapter is still null when onCreate returned early after a failed list lookup.
	    if (mAdapter != null) {
        	mAdapter.prepare();
        }
	    
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mPicSquareAuthorDialog!=null){
			mPicSquareAuthorDialog.free();
			mPicSquareAuthorDialog = null;
		}
	}

	@Override
	public void finish() {
	    // Null-checked because finish can run from getPicList before the adapter exists.
	    if (mAdapter != null) {
	    	mAdapter.clean();
	    }
		ActivityHashMap.getInstance().remove(PictureSquarePicDetailActivity.this.getClass());
		if (mOriginalImageController != null) {
			// Clears the controller's listener so a download still running cannot toast into a
			// finished activity.
			mOriginalImageController.clearListener();
			mOriginalImageController = null;
		}
		
		ActivityHashMap.getInstance().remove(PictureSquarePicDetailActivity.this.getClass());
		super.finish();
	}

	/**
	 * Does nothing until the first download click has created the controller.
	 */
	public void stopDownLoadImage() {
		if (mOriginalImageController != null) {
			mOriginalImageController.stopDownload();
		}
	}

	private void initListeners() {
		mBtnBack.setOnClickListener(this);
		mTextCount.setOnClickListener(this);
		mPager.setOnPageChangeListener(this);
		mBtnDownloadOfGroupAlbum.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		mBtnLike.setOnClickListener(this);
		mBtnAuthor.setOnClickListener(this);

		mOnLoadingListener = new OriginalImageController.OnLoadingListener() {

			@Override
			public void onLoaded(int rst, String filename) {
				// On success the saved file is media-scanned and a non-immediate reload of the
				// local album is requested; every other known result only shows its toast.
				if (rst == OriginalImageController.Result_OK) {
					ToastUtils.show(getString(R.string.saved_at) + filename);
					ImageFile.fileScan(PictureSquarePicDetailActivity.this, filename);
					notifyReload(false);
				} else if (rst == OriginalImageController.Result_Fail_Existed) {
					ToastUtils.show(getString(R.string.alreay_saved));
				} else if (rst == OriginalImageController.Result_Fail_Get) {
					ToastUtils.show(getString(R.string.get_imageinfo_fail));
				} else if (rst == OriginalImageController.Result_Fail_Download) {
					ToastUtils.show(getString(R.string.image_load_fail));
				} else if (rst == OriginalImageController.Result_NOT_IMAGE) {
					ToastUtils.show(getString(R.string.image_damage_loadfail));
				}

			}

		};
	}

	/**
	 * No reload happens when there is no main activity.
	 */
	private void notifyReload(boolean isRightNow) {
		WelcomActivity main =  BaseMainActivity.getMainActivity();
		if (main != null) {
			main.forceReloadLocalAlbum(isRightNow);
		}
	}

	private void bindViews() {
		StringBuilder sb = new StringBuilder();
		// The title and like count are only set when the fragment and its current tab exist; an
		// empty list closes the activity.
		if(mPictureSquareFragment!=null && mPictureSquareFragment.getCurTabBean()!=null){
		sb.append(mPictureSquareFragment.getCurTabBean().getTitle());
		mTextCount.setText(sb.toString());
		if (mPicInfos != null && mPicInfos.size() != 0) {
			mBtnLike.setText(getString(R.string.pic_square_like) + mPicInfos.get(mIndex).like_count);
		} else {
			finish();
		}
		}
	}

	private void changeUi() {
		AlphaAnimation aniShow = new AlphaAnimation(0.0f, 1.0f);

		aniShow.setDuration(400);
		AlphaAnimation aniDisappear = new AlphaAnimation(1.0f, 0.0f);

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

			}
		});
		// The bottom bar's visibility picks the direction: GONE means show both bars, anything
		// else means hide them.
		int c = mBottomBar.getVisibility() == View.GONE ? View.VISIBLE
				: View.GONE;

		if (c == View.GONE) {
			mTopBar.startAnimation(aniDisappear);
			// In landscape only the top bar changes, because the bottom bar stays hidden there.
			if (ScreenOrient() != 0) {
				mBottomBar.startAnimation(aniDisappear);
				mBottomBar.setVisibility(c);

			}
			mTopBar.setVisibility(c);
		} else {
			mTopBar.startAnimation(aniShow);
			mTopBar.setVisibility(c);

			if (ScreenOrient() != 0) {
				mBottomBar.startAnimation(aniShow);
				mBottomBar.setVisibility(c);

			}

		}
	}
	
	private void addLike(){
		final String picture_id = mPicInfos.get(mIndex).sid;
		// A picture can be liked once per PicInfo; later clicks only show a toast.
		if(mPicInfos.get(mIndex).hasLiked){
			ToastUtils.show(R.string.already_like_it);
		}else{
			// The local state is updated before the request: flag, count, button label, the
			// fragment's view and the animation, and the server response leaves them as they are.
			mPicInfos.get(mIndex).hasLiked= true;
			mPicInfos.get(mIndex).like_count++;
			mBtnLike.setText(getString(R.string.pic_square_like)+mPicInfos.get(mIndex).like_count);
			mPictureSquareFragment.refreshView();
			StatisticUtil.onEvent(getApplicationContext(), "图片广场单张页", "加心点击数");
			
			showLickePlusAnimation();
			
			PicSquareAddLikeReq req = new PicSquareAddLikeReq(picture_id);
			req.execute(new HttpRequest.OnResponseListener(){

				@Override
				public void onGetResponse(HttpResponse resp) {
					if(resp!=null&&resp.error == 0){
						
					}
				}
				
			});
		}
	}
	
	private void showLickePlusAnimation(){
		mContainerLikePlus.setVisibility(View.VISIBLE);
		// Moves 40 px up, fades from opaque to transparent and grows to 1.2x, all over 1000 ms
		// with one shared interpolator.
		TranslateAnimation tAnimation = new TranslateAnimation(0, 0, 0, -40);
		AlphaAnimation aAnimation = new AlphaAnimation(1, 0);
		ScaleAnimation sAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,0.5f,0.5f);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(tAnimation);
		animationSet.addAnimation(aAnimation);
		animationSet.addAnimation(sAnimation);
		animationSet.setFillBefore(false);
		// fillAfter keeps the text at its faded end state, and the container is left VISIBLE.
		animationSet.setFillAfter(true);
		animationSet.setDuration(1000);
		mTvLikePlus.startAnimation(animationSet);
	}

	@Override
	public void onClick(View v) {
		
		// Guards against a list that is shorter than the stored index.
		if(mIndex>=mPicInfos.size()){
			return;
		}
		
		if(!oneClicked){
			this.oneClicked = true;
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					oneClicked = false;
				}
			}, 1000);
			// Both the back button and the title text close the activity.
			if (v.getId() == R.id.btn_back || v.getId() == R.id.count) {
				
				finish();
				
			} else if (v.getId() == mBtnDownloadOfGroupAlbum.getId()) {
				StatisticUtil.onEvent(getApplicationContext(), "图片广场单张页", "下载点击数");
				PicInfo picinfo = mPicInfos.get(mIndex);
				// Saving needs either an original or a large URL; with both null only a toast is
				// shown.
				if (picinfo.originalUrl == null && picinfo.url_large==null) {
					ToastUtils.show(R.string.group_album_pic_not_exist);

				} else {
					if (mOriginalImageController == null) {
						mOriginalImageController = new OriginalImageController(mOnLoadingListener);
					}
					mOriginalImageController.SaveCurrentPhoto(this, picinfo);

				}

			} else if(v.getId() == mBtnLike.getId()) {
				addLike();
			}
			else if (v.getId() == mBtnShare.getId()) {
				StatisticUtil.onEvent(getApplicationContext(), "图片广场单张页", "分享点击数");
				if (PhoneBasicUtil.isSdcardExist()) {
					// Sharing needs the SD card and a large image that is already cached and
					// decodable; ifCurrentImageLoaded shows its own toast otherwise.
					if(ifCurrentImageLoaded(SIZE_LARGE)){
						gotoShare();
					}
				} else {
					ToastUtils.show(getString(R.string.sdcard_error));
				}
				
			} else if(v.getId() == mBtnAuthor.getId()){
				//显示作者popwindow
				
				showAuthor(mPicInfos.get(mIndex).userName);
			}
		}

	}

	private void showAuthor(String authorName){
		if(mPicSquareAuthorDialog==null){
			mPicSquareAuthorDialog = new PicSquareAuthorDialog(this,mBtnAuthor,null);
		}
		mBtnAuthor.getBottom();
		
		mPicSquareAuthorDialog.setTvAuthor(authorName);
		mPicSquareAuthorDialog.show(0, 0);
	}
	
	
	/**
	 * Hands the cached file of url_large to SaveAndShareActivity as a file URI, with the picture's
	 * sid as a one-element ids array and the author name as picture_name.
	 */
	private void gotoShare() {
		Intent i = new Intent(this, SaveAndShareActivity.class);
		
		Uri uri = Uri.parse("file://"+Directories.getCachedFilePath(mPicInfos.get(mIndex).url_large));
		i.putExtra("ids", new String[] {mPicInfos.get(mIndex).sid});
		i.putExtra("picture_name", mPicInfos.get(mIndex).userName);
		i.putExtra("share_from_picture_square", true);
		i.setData(uri);

		startActivity(i);

	}

	/**
	 * Any scroll activity hides the bars. The idle state on the last page asks the fragment for
	 * more pictures.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		hideUi();

		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:

			if ((mIndex == mPicInfos.size() - 1)) {
				LogUtils.d(TAG, "load more pics !!!!!!!!");
				getNextPics();

			}
			break;
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// mIndex and the like label are updated before any scroll-idle check runs for the new
		// page.
		mPager.resetNeighbors();
		mIndex = position;
		mLastPageIndex = mIndex;
		bindViews();

	}

	public void getNextPics() {

		// A new load-more callback is registered on each call, and it only notifies the adapter of
		// the new items.
		if ((mIndex == mPicInfos.size() - 1)) {
			mPictureSquareFragment.setOnPicDetailLoadMore(new PictureSquareFragment.OnPicDetailLoadMore() {
				
				@Override
				public void onLoaded() {
					
					if(mAdapter!=null){
						mAdapter.notifyDataSetChanged();
					}
				}
			});
			mPictureSquareFragment.loadMore();
		}
	}

	public void hideUi() {
		mTopBar.setVisibility(View.GONE);

		mBottomBar.setVisibility(View.GONE);

	}

	/**
	 * Returns 0 when height <= width (landscape or square), 1 otherwise; for example 1280x720
	 * gives 0.
	 */
	public int ScreenOrient() {
		int orient;
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		if (height <= width) {
			orient = 0;
		} else {
			orient = 1;
		}
		return orient;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Entering landscape fades out a visible bottom bar, which matches the rule in onCreate
		// and changeUi.
		if (ScreenOrient() == 0) {
			AlphaAnimation aniShow = new AlphaAnimation(0.0f, 1.0f);

			aniShow.setDuration(400);
			AlphaAnimation aniDisappear = new AlphaAnimation(1.0f, 0.0f);

			aniDisappear.setDuration(400);
			int c = mBottomBar.getVisibility();
			if (c == View.VISIBLE) {
				mBottomBar.startAnimation(aniDisappear);
				mBottomBar.setVisibility(View.GONE);

			}

		} else {
			int c = mBottomBar.getVisibility();
			if (c == View.VISIBLE) {
				mBottomBar.setVisibility(c);

			}
		}
	}

	private void showProgressDialog(String mMessage) {
		mProgressDialog = ProgressDialog.show(this, null, mMessage, false, true);
	}

	private void hideProgressDialog() {
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		changeUi();
	}

	public int getSelectIndex() {
		return mIndex;
	}

	/**
	 * Throws IndexOutOfBoundsException when mIndex is outside the list.
	 */
	public PicInfo getSelectPic() {
		return mPicInfos.get(mIndex);
	}

	private void getPicList() {
		// The picture square is fragment index 2 of WelcomActivity; if that activity is not
		// registered, the list stays null and the activity finishes.
		Activity activity = ActivityHashMap.getInstance().get(WelcomActivity.class);
		WelcomActivity welActivity = (WelcomActivity) activity;
		if (welActivity != null) {
			mPictureSquareFragment = (PictureSquareFragment) welActivity.getFragment(2);
		}
		
		if(mPictureSquareFragment!=null){
		mPicInfos = mPictureSquareFragment.getCurTabBeanPicList();
		}
		
	
		if (mPicInfos == null) {
			finish();
		}
	
	}

	private boolean ifCurrentImageLoaded(int targetWidth) {
		boolean isLoaded = false;
		String pathString = "";
		//根据展示宽度的不同，来确定展示哪个filepath
		PicInfo picinfo = mPicInfos.get(mIndex);
		String url= "";
		// Any width other than SIZE_SMALL takes url_large.
		if(targetWidth == SIZE_SMALL){
			url = picinfo.url_small;
		}else{
			url = picinfo.url_large;
		}
		
		// Local pictures count as loaded without checking any file.
		if(picinfo.isLocal){
			//本地图片
			
			isLoaded = true;
		}else{
			//网络图片
			if(targetWidth==SIZE_SMALL){
				pathString = Directories.getCachedFilePath(url);
			}else if(targetWidth==SIZE_LARGE){
				// The large path is rebuilt from the URL's hashCode plus a .jpg or .png suffix
				// found anywhere in the lower-cased URL; for example a URL ending in ".PNG" gives
				// hashCode + ".png" inside the cache directory.
				Directories.getCachedFilePath(url);
				String suffix = "";
				if( url.toLowerCase().contains(".jpg")) {
					suffix = ".jpg";
				} else if( url.toLowerCase().contains(".png") ) {
					suffix = ".png";
				}
				
				final String id = String.valueOf( url.hashCode() ) + suffix;
				pathString=Directories.getCacheDir()+"/"+id;
				LogUtils.d("picdetail", "large is "+pathString+"url  + "+url+" path "+Directories.getCachedFilePath(url));
			
			}
			
			// If targetWidth matches neither size, pathString stays empty and the picture counts
			// as not loaded.
			File f = new File(pathString);
			if(f.exists()){
				//图片存在
				Bitmap bm = null;
				try {
					// Counts as loaded only if the file decodes to a bitmap, which is recycled at
					// once; an OutOfMemoryError leaves it not loaded.
					bm = BitmapFactory.decodeFile(pathString);
					if(bm!=null){
						isLoaded = true;
						bm.recycle();
					}
					
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
				}
				
				
			
			}
			
		}
		if(isLoaded == false){
			ToastUtils.show(getString(R.string.image_load_not_complete));
		}
		return isLoaded;
	}

}
