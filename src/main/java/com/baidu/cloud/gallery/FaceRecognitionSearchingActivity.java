/*
 * Runs a face search on one picture. In FROM_LOCAL mode it decodes the picture from the intent Uri
 * and uploads it. In FROM_NET_GALLERY mode it downloads the thumbnail of a cloud PicInfo. Either
 * way it then starts a FaceManager: face detection for FACE_DECTOR, star comparison for FACE_STAR.
 * Worker threads share mMainBitmap, mPicId, mFaceStarUrl and mUploadUnit with the UI thread and
 * report only through mHandler messages, so mPicId is always written before the message that leads
 * to startSearch. A scanning animation runs while work is pending, and the result is shown either
 * as a gallery or compare screen or as a FaceRecDialog error. The flags i_am_over and mIsStop stop
 * late messages from acting after finish() or back().
 */
package com.baidu.cloud.gallery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.FaceStarCompare;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.ui.dialog.AddUserSpaceDialog;
import com.baidu.cloud.gallery.ui.dialog.FaceRecDialog;
import com.baidu.cloud.gallery.upload.FaceStarUploadUnit;
import com.baidu.cloud.gallery.upload.UploadUnit;
import com.baidu.cloud.gallery.util.BitmapUtils;
import com.baidu.cloud.gallery.util.GuideUtil;
import com.baidu.cloud.gallery.util.LocalAlbumsUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;
import com.baidu.cloud.gallery.util.StatisticUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The click handler only reacts to R.id.btn_back; the hardware back key reaches back() through
 * onKeyDown instead.
 */
public class FaceRecognitionSearchingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Values of the TARGET_TYPE extra; the target defaults to FACE_DECTOR when the extra is
	 * absent.
	 */
	public static final int FACE_DECTOR = 0;
	public static final int FACE_STAR = 1;
	public static final String TARGET_TYPE = "target_type";
	
	/**
	 * Selects the upload thread, the FaceManager subclass, the title, and the type that
	 * MATCH_FINISH's obj is cast to.
	 */
	public int mTarget;
	
	public static final String FACE_SEARCHING_TYPE = "face_searching_type";
	// 进入模式
	public int mEnterMode;
	
	// from local
	public static final int FROM_LOCAL = 0;

	// from net gallary
	public static final int FROM_NET_GALLERY = 1;

	private ImageView mImageGrid;
	private ImageView mImageLine;
	private RelativeLayout effectLayout;
	/**
	 * Current top padding of effectLayout, which moves the grid and line band; it runs from
	 * -mEfffectBitampHeight up to mScreenHeight and then wraps.
	 */
	private int mCurEfffectBitampHeight;
	/**
	 * True while no MoveThread is running; startAnimation only starts a thread when this is true,
	 * so repeated calls never stack threads.
	 */
	private boolean mIsMoveStop = true;
	/**
	 * Direction of the grid alpha fade: true while fading toward 128, false while rising back to
	 * 255.
	 */
	private boolean mIsDown;
	private int mEfffectBitampHeight;
	private int mScreenHeight;
	private ProgressDialog mProgressDialog;
	private ImageView mMainImageView;
	private ImageView mMainShadow;
	private PicInfo mPicInfo;
	private Bitmap mMainBitmap = null;
	private String mPicId;
	private String mFaceStarUrl;
	private String mPhoneGallaryId;
	/**
	 * Set by back(); once true, mHandler drops every message, including animation steps.
	 */
	private boolean mIsStop = false;
	/**
	 * Grid alpha, kept between 128 and 255 by moveControl.
	 */
	private int mCurAlpha;
	/**
	 * Written by an upload worker thread and read by finish() on the UI thread.
	 */
	private UploadUnit mUploadUnit;

	private Uri mUri;

	// 成功上传
	public static final int RETURN_FROM_UPLOAD_SUCEESS = 0;
	// 上传失败
	public static final int RETURN_FROM_UPLOAD_FAIL = 1;
	// 成功获得缩略图
	public static final int RETURN_FROM_DOWNLOAD_SUCCESS = 2;
	// 获得缩略图失败
	public static final int RETURN_FROM_DOWNLOAD_FAIL = 3;
	
	/**
	 * Codes handed to FaceRecDialog to pick which error it shows.
	 */
	public static final int DOWNLOAD_ERROR = 2;
	public static final int UPLOAD_ERROR = 1;
	public static final int FIND_ZERO = 3;
	public static final int FIND_ERROR = 4;
	public static final int OTHER_ERROR = 5;
	public static final int CAN_NOT_FIND_LOCAL_PIC = 6;
	public static final int SDCARD_FULL = 6;
	public static final int FIND_FACE_STAR_MATCH_FAIL = 7;
	public static final int SPACE_FULL = 8;
	
	public static final int WAIT_TIME = 3000;
	
	/**
	 * Used both as the request code and as the result code that restarts the face-detect upload in
	 * onActivityResult.
	 */
	private static final int FACE_DETECT_AREA_REQUESTCODE = 1000;

	/**
	 * Request code for FaceStarCompareResultActivity; its result makes this activity finish.
	 */
	private final int REQ_COMPARE=0x65;
	
	private boolean mIsFromCamera = false;
	
	private FaceRecDialog mFaceRecDialog;
	
	private FaceManager mFaceManager;
	
	/**
	 * Set in finish(); suppresses error dialogs, the star result screen and late upload-success
	 * messages once the activity is closing.
	 */
	private boolean i_am_over = false;

	/**
	 * These values, together with RETURN_FROM_* (0–3), OTHER_ERROR (5) and SPACE_FULL (8), form
	 * the distinct cases of mHandler's switch.
	 */
	public static final int MOVE_THREAD=4;
	public static final int MATCH_FINISH=6;
	public static final int MATCH_ERROR=7;
	
	/**
	 * Created during activity construction, so it is bound to the main looper; worker threads post
	 * here so that all view and dialog work runs on the UI thread.
	 */
	public Handler mHandler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			if(mIsStop) return;
			switch (msg.what) {
			case RETURN_FROM_UPLOAD_SUCEESS:
				if(!i_am_over)
					onCGBitmapLoaded();
				break;
			case RETURN_FROM_UPLOAD_FAIL:
				uploadFail();
				break;
			case RETURN_FROM_DOWNLOAD_SUCCESS:
				onCGBitmapLoaded();
				break;
			case RETURN_FROM_DOWNLOAD_FAIL:
				downloadFail();
				break;
			case MOVE_THREAD:
				moveControl();
				break;
			case OTHER_ERROR:
				otherError();
				break;
			case MATCH_FINISH:
				// MATCH_FINISH carries a FaceRecResult for face detection and a FaceStarCompare
				// for the star target, so mTarget must not change while a search runs.
				if(mTarget == FACE_DECTOR){
					afterMatchFinish((FaceRecResult) msg.obj);
				}else{
					afterGetStarInfo((FaceStarCompare)msg.obj);
				}
				break;
			case MATCH_ERROR:
				findPicsError();
				break;
			case SPACE_FULL:
				fullSpace();
				break;
			}
		};
	};
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置布局
		setContentView(R.layout.face_recognition_searching);
		// 初始化view
		findView();
		// 添加相应监听
		addListener();
		
		// 获取传递文件路径数据
		mUri = getIntent().getData();
		mTarget = getIntent().getIntExtra(TARGET_TYPE, FACE_DECTOR);
		// 获取进入模式
		mEnterMode = getIntent().getIntExtra(FACE_SEARCHING_TYPE, FROM_LOCAL);
		// 是否来自相机
		mIsFromCamera = getIntent().getBooleanExtra("from_camera", false);

		//获取屏幕的高度
		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Height of the scanning band, scaled from a 480-px-wide design where it is 180 px; for
		// example, a 720-px-wide screen gives 720 / 480 × 180 = 270.
		mEfffectBitampHeight = (int) (getWindowManager().getDefaultDisplay().getWidth() / 480.0f * 180);


		// Scale that stretches the grid bitmap to screen width, for example 720 / 480 = 1.5; if
		// the drawable is not a BitmapDrawable the exception is caught and the scale stays 1.
		float scale = 1f;
		try{
			BitmapDrawable bd = (BitmapDrawable) mImageGrid.getDrawable();
			int bitmapWidth = bd.getBitmap().getWidth();
			scale = (float) getWindowManager().getDefaultDisplay().getWidth() / (float) bitmapWidth;
		}catch (Exception e) {
			e.printStackTrace();
		}
		// 设置网格图片的尺寸
		mImageGrid.setLayoutParams(new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),mEfffectBitampHeight));
		// 设置扫描线的尺寸
		mImageLine.setLayoutParams(new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),mEfffectBitampHeight));
		// 设定效果图的缩放矩阵
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// 设定网格图片的缩放矩阵
		mImageGrid.setImageMatrix(matrix);
		// 设定扫描线的缩放矩阵
		mImageLine.setImageMatrix(matrix);
		// 业务逻辑
		initialLogic();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home finishes the activity; every item is reported as handled.
		if (item.getItemId() == android.R.id.home) {

			finish();

		}
		return true;
	}

	public void initialLogic() {

		if(mTarget == FACE_STAR){
			// 设定标题
			getSupportActionBar().setTitle(
					R.string.face_star_recoging);
		}else {
			// 设定标题
			getSupportActionBar().setTitle(
					R.string.recoging);
			}
		// Decode failures are caught and leave mMainBitmap null; the upload still starts, and the
		// worker then fails on the null bitmap and posts OTHER_ERROR.
		if (mEnterMode == FROM_LOCAL) {
			try{
				// 加载上传的图片
				if(mMainBitmap != null){
					mMainBitmap.recycle();
					mMainBitmap = null;
				}
				mMainBitmap = BitmapUtils.openImage(this, mUri, 800, 800, true);
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (mMainBitmap != null) {
				mMainImageView.setImageBitmap(mMainBitmap);
			}
			if(mTarget == FACE_DECTOR){
				// Face detection uploads into the user's album id; the star upload passes no album
				// id.
				mPhoneGallaryId = UserInfo.getAlbumId(this);
			}else if(mTarget == FACE_STAR){
				//upload 默认null类型Id
				mPhoneGallaryId = null;
			}
			uploadImage();
		} else if (mEnterMode == FROM_NET_GALLERY) {
			// The spinner is not cancelable and stays up until onCGBitmapLoaded or downloadFail
			// closes it.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
			mProgressDialog.setCancelable(false);

			mPicInfo = (PicInfo) getIntent().getBundleExtra("picinfo").getSerializable("pic");
			// Must run before url_large is read for the star target.
			mPicInfo.setLargeUrl();

			// A cloud picture already has a server id, so no upload is needed; this id seeds the
			// FaceManager.
			mPicId = mPicInfo.sid;
			if(mTarget == FACE_STAR){
				mFaceStarUrl = mPicInfo.url_large;
			}
			// 下载CG
			downloadImgae();
		}
	}

	@Override
	public void finish() {
		// super.finish() runs first and i_am_over is set right after, so handler messages that are
		// already queued see the flag and skip their dialogs and navigation.
		super.finish();
		i_am_over = true;
		// 停止动画效果
		stopAnimation();
		
		if (mUploadUnit != null){
			LogUtils.d("sohu", "upload stop");
			// Only a FaceStarUploadUnit has its completion listener cleared and is stopped here.
			if(mUploadUnit instanceof FaceStarUploadUnit){
				((FaceStarUploadUnit)mUploadUnit).setOnCompleteListenerForFaceStar(null);
				mUploadUnit.stop();
			}
		}
		if(mMainImageView != null)
			mMainImageView.setImageBitmap(null);
		if(mMainBitmap != null)
			mMainBitmap.recycle();
	}

	public void findView() {
		mMainImageView = (ImageView) findViewById(R.id.face_rec_main_img);
		mMainShadow = (ImageView) findViewById(R.id.face_rec_main_shadow);
		mImageGrid = (ImageView) findViewById(R.id.face_rec_grid);
		mImageLine = (ImageView) findViewById(R.id.face_rec_line);
		effectLayout = (RelativeLayout) findViewById(R.id.face_rec_effect_layout);
	}

	public void addListener() {

	}
	
	public void onResume(){
		super.onResume();
		StatisticUtil.onResume(this);
	}
	
	public void onPause(){
		super.onPause();
		StatisticUtil.onPause(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_COMPARE:
			if (resultCode == RESULT_OK) {
				// After the compare screen, RESULT_OK is passed upward only when it reports
				// is_camera; in every case this activity then finishes.
				if (data.getBooleanExtra("is_camera", false)) {
					setResult(RESULT_OK);
				}
			}
			finish();
			break;
		case FACE_DETECT_AREA_REQUESTCODE:
			// Only a result code equal to the request code restarts the animation and the
			// face-detect upload; any other result closes the activity.
			if(resultCode == FACE_DETECT_AREA_REQUESTCODE){
				startAnimation();
				new UpLoadFaceDetectorPicThread().start();
			}else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		default:
			break;
		}
	}

	/**
	 * mIsStop makes the handler ignore pending results before the manager is stopped. Local mode
	 * always returns RESULT_OK.
	 */
	public void back() {
		stopAnimation();
		mIsStop = true;
		if(mFaceManager != null){
			mFaceManager.stop();
		}
		if (mEnterMode == FROM_LOCAL) {
			setResult(RESULT_OK);
			finish();
		} else {
			finish();
		}
	}
	
	
	/**
	 * Posts one MOVE_THREAD step about every 3 ms until mIsMoveStop is set. With a 1280-px screen
	 * and a 270-px band, one sweep is 1550 steps, roughly 4.7 s.
	 */
	class MoveThread extends Thread{
		public void run() {
			while(!mIsMoveStop){
				mHandler.sendEmptyMessage(MOVE_THREAD);
				try {
					sleep(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void uploadImage() {

		// A full SD card stops the upload before any animation starts, because the picture has to
		// be written to disk first.
		if (PhoneBasicUtil.isSdcardFull())
			// 存储空间不足
			findSDcardFull();
		else if(mTarget == FACE_DECTOR){
			startAnimation();
			new UpLoadFaceDetectorPicThread().start();
		}else{
			startAnimation();
			new UpLocalPicThread().start();
		}
	}
	
	public void downloadImgae() {
		new GetCGThread().start();
	}
	
	/**
	 * The manager is created once with the current mPicId and reused on later calls, so mPicId
	 * must already be set on the first call.
	 */
	public void startDetect() {
		if(mFaceManager == null){
			mFaceManager = new FaceRecManeger(mPicId, this);
		}
		mFaceManager.start();
	}
	
	public void startGetStarInfo(){
		if(mFaceManager == null){
			mFaceManager = new FaceStarManager(mPicId, this,mFaceStarUrl);
		}
		mFaceManager.start();
	}
	
	/**
	 * The band starts fully above the view, at padding -mEfffectBitampHeight, with the alpha at
	 * 255 and fading down.
	 */
	public void startAnimation(){
		if(mIsMoveStop){
			mCurEfffectBitampHeight = -mEfffectBitampHeight;
			mCurAlpha = 255;
			mIsDown = true;
			mMainShadow.setVisibility(View.VISIBLE);
			mImageGrid.setVisibility(View.VISIBLE);
			mImageLine.setVisibility(View.VISIBLE);
			mIsMoveStop = false;
			effectLayout.setPadding(0, mCurEfffectBitampHeight, 0, 0);
			new MoveThread().start();
		}
	}
	
	/**
	 * The MoveThread exits at its next loop check; steps already queued still run moveControl.
	 */
	public void stopAnimation(){
		mMainShadow.setVisibility(View.GONE);
		mImageGrid.setVisibility(View.GONE);
		mImageLine.setVisibility(View.GONE);
		mIsMoveStop = true;
	}
	
	public void otherError(){
		stopAnimation();
		mFaceRecDialog = new FaceRecDialog(FaceRecognitionSearchingActivity.this,OTHER_ERROR,this);
		if(!i_am_over)
			mFaceRecDialog.show();
	}
	
	/**
	 * The add-space dialog appears only when GuideUtil.getUserExtendType returns 1; otherwise only
	 * the animation stops.
	 */
	public void fullSpace(){
		stopAnimation();
		if(!i_am_over && GuideUtil.getUserExtendType(this) == 1)
		{
			GuideUtil.setAddUserNetSpaceGuide(this, true);
			new AddUserSpaceDialog(this).show();
		}
	}
	
	/**
	 * Fetches the thumbnail off the UI thread; both an exception and a null bitmap lead to
	 * RETURN_FROM_DOWNLOAD_FAIL.
	 */
	class GetCGThread extends Thread {

		public void run() {
			try {
				mMainBitmap = mPicInfo.getThumbBitmap(FaceRecognitionSearchingActivity.this);
			} catch (Exception e) {
				mHandler.sendEmptyMessage(RETURN_FROM_DOWNLOAD_FAIL);
				return;
			}
			if (mMainBitmap == null) {
				// 下载CG图失败
				mHandler.sendEmptyMessage(RETURN_FROM_DOWNLOAD_FAIL);
			} else
				// 下载CG成功
				mHandler.sendEmptyMessage(RETURN_FROM_DOWNLOAD_SUCCESS);

		}
	}
	
	/************** 移动动画用到的函数 **************/
	private void onCGBitmapLoaded() {
		// Shared by upload success and download success; only the download path has a spinner to
		// close.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}

		if (mMainBitmap != null) {
			mMainImageView.setImageBitmap(mMainBitmap);
		}
		
		startSearch();
	}

	/**
	 * One step moves the band down 1 px and wraps it back above the top after passing the screen
	 * height. The alpha bounces between 128 and 255: it falls from 255 to 128, flips, rises back
	 * to 255, is clamped and flips again, so each half-cycle takes 127 steps.
	 */
	private void moveControl() {
		if (mCurEfffectBitampHeight < mScreenHeight)
			mCurEfffectBitampHeight++;
		else
			mCurEfffectBitampHeight = -mEfffectBitampHeight;

		if (mIsDown) {
			mCurAlpha--;
		} else {
			mCurAlpha++;
		}

		if (mCurAlpha <= 128)
			mIsDown = !mIsDown;

		if (mCurAlpha >= 255) {
			mIsDown = !mIsDown;
			mCurAlpha = 255;
		}

		mImageGrid.setAlpha(mCurAlpha);

		effectLayout.setPadding(0, mCurEfffectBitampHeight, 0, 0);

	}
	/************** 移动动画用到的函数 **************/
	
	/**************        匹配函数       **************/
	
	public void startSearch(){
		// This is a no-op if the upload path has already started the animation.
		startAnimation();
		if(mTarget == FACE_DECTOR){
			startDetect();
		}else{
			startGetStarInfo();
		}
	}
	
	
	public void afterMatchFinish(FaceRecResult faceRecResult){ 
		// The match result is a JSON array string. An empty array, a null result, or any missing
		// key or parse error ends in the no-result dialog rather than the error dialog.
		if(faceRecResult == null || faceRecResult.mPics == null){
			findNoPics();
		}else {
			try {
					JSONArray ja = new JSONArray(faceRecResult.mPics);
					if(ja.length()== 0){
						findNoPics();
					}else{
						ArrayList<PicInfo> pics = new ArrayList<PicInfo>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject json = ja.getJSONObject(i);
							PicInfo pic = new PicInfo();
							pic.albumId = json.getString("album_id");
							pic.isInCloud = true;
							pic.isLocal = false;
							pic.sid = json.getString("picture_id");
							pic.scope = json
									.getInt("permission");
							pic.originalUrl = json
									.getString("picture_raw_url");

							JSONObject url = json
									.getJSONObject("picture_url");

							pic.url_large = url.getString("big");
							pic.url_mid = url.getString("middle");
							pic.url_small = url.getString("small");
							pic.shareUrl = json
									.getString("picture_share_url");
							// The gallery first loads the small image.
							pic.mCurrentLoadUrl = pic.url_small;

							// Stored as a width:height string, for example "1024:768".
							pic.picScale = json
									.getInt("picture_width")
									+ ":"
									+ json.getInt("picture_height");
							pics.add(pic);
						}
						
						// 停止动画效果
						stopAnimation();
							
						Intent intent = new Intent(this,PicsOfGalleryActivity.class);
						
						intent.putExtra("piclist", pics);
						
						intent.putExtra("from_channel", PicsOfGalleryActivity.sFrom_Face);
						
						Bundle b = new Bundle();
						
						AlbumObj album = new AlbumObj();
						// The album title carries the hit count, for example the result label
						// followed by "(3)".
						album.name = getString(R.string.face_rec_searching_result)
								+ "(" + pics.size() + ")";
						b.putSerializable("gallery",album);
						
						intent.putExtra("gallery_bundle", b);
						
						startActivity(intent);
						// The search screen closes once the gallery has been opened.
						finish();
					}

			} catch (Exception e) {
				e.printStackTrace();
				findNoPics();
			}
		}
	}
	
	public void afterGetStarInfo(FaceStarCompare faceStarCompare) {
		//匹配失败或者匹配错误
		if(faceStarCompare == null || faceStarCompare.getFaceErrorNum() == 1){
			findFaceStarMatchFail();
		}
		else{
			// Only the success branch checks i_am_over; the failure dialog does its own check.
			if(i_am_over)
				return;
			//匹配成功
			stopAnimation();
			Intent intent = new Intent(this,FaceStarCompareResultActivity.class);
			intent.putExtra("compare", faceStarCompare);
			intent.putExtra("from_camera", mIsFromCamera);
			// The activity stays open until the compare screen returns, and onActivityResult then
			// finishes it.
			startActivityForResult(intent, REQ_COMPARE);
		}
	}
	
	/**
	 * Each error helper below stops the animation, builds a FaceRecDialog with its code, and shows
	 * it only if the activity is not finishing.
	 */
	private void uploadFail() {
		// 停止动画效果
		stopAnimation();
		mFaceRecDialog = new FaceRecDialog(FaceRecognitionSearchingActivity.this,UPLOAD_ERROR,this);
		if(!i_am_over)
			mFaceRecDialog.show();
	}

	/**
	 * The animation is not stopped here because in net mode it only starts after a successful
	 * download.
	 */
	private void downloadFail() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mFaceRecDialog = new FaceRecDialog(FaceRecognitionSearchingActivity.this,DOWNLOAD_ERROR,this);
		if(!i_am_over)
			mFaceRecDialog.show();
	}

	private void findNoPics() {
		// 停止动画效果
		stopAnimation();
		mFaceRecDialog = new FaceRecDialog(FaceRecognitionSearchingActivity.this,FIND_ZERO,this);
		if(!i_am_over)
			mFaceRecDialog.show();
	}
	
	private void findFaceStarMatchFail() {
		// 停止动画效果
		stopAnimation();
		mFaceRecDialog = new FaceRecDialog(FaceRecognitionSearchingActivity.this,FIND_FACE_STAR_MATCH_FAIL,this);
		if(!i_am_over)
			mFaceRecDialog.show();
	}
	 
	public void findPicsError() {
		// 停止动画效果
		stopAnimation();
		mFaceRecDialog = new FaceRecDialog(FaceRecognitionSearchingActivity.this,FIND_ERROR,this);
		if(!i_am_over)
			mFaceRecDialog.show();
	}

	public void canNotFindLocalPic() {
		stopAnimation();
		mFaceRecDialog = new FaceRecDialog(FaceRecognitionSearchingActivity.this,CAN_NOT_FIND_LOCAL_PIC,this);
		if(!i_am_over)
			mFaceRecDialog.show();
	}
	
	public void findSDcardFull(){
		stopAnimation();
		// CAN_NOT_FIND_LOCAL_PIC has the same value 6 as SDCARD_FULL, so the dialog receives 6.
		mFaceRecDialog = new FaceRecDialog(FaceRecognitionSearchingActivity.this,CAN_NOT_FIND_LOCAL_PIC,this);
		if(!i_am_over)
			mFaceRecDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routing the back key through back() sets mIsStop and stops the manager instead of
		// relying on the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**************匹配函数 END**************/
	
	class UpLoadFaceDetectorPicThread extends Thread implements UploadUnit.OnUploadCompletedListener{
			/**
			 * Creates the upload unit, waits 2 s, writes mMainBitmap to IMAGE_DIR_FACE_REC as
			 * JPEG, and only then uploads; the result comes back through onCompleted.
			 */
			@Override
			public void run() {
				try {
					UploadUnit uploadUnit = new UploadUnit(LocalAlbumsUtil.IMAGE_DIR_FACE_REC, null, 0, mPhoneGallaryId, NetworkHolder.token, false, FaceRecognitionSearchingActivity.this,null);
					// The unit is stored and its listener registered before the upload begins, so
					// no completion can be missed.
					mUploadUnit = uploadUnit;
					uploadUnit.setOnCompleteListener(this);
					// An interrupted wait is only logged, and the thread goes on to write the
					// file.
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				FileOutputStream fos = null;
				try {
					File file = new File(LocalAlbumsUtil.IMAGE_DIR);
					if(!file.exists()){
						file.mkdirs();
					}
					file = new File(LocalAlbumsUtil.IMAGE_DIR_FACE_REC);
					if(!file.exists()){
						file.createNewFile();
					}
					fos = new FileOutputStream(LocalAlbumsUtil.IMAGE_DIR_FACE_REC);
					// A null mMainBitmap throws here and is caught, so the thread posts
					// OTHER_ERROR and never uploads.
					mMainBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					if (fos != null) {
						try { fos.close(); } catch (Exception e2) { e2.printStackTrace(); }
					}
					mHandler.sendEmptyMessage(OTHER_ERROR);
					return;
				}
				// Reached only after the file was written and closed without error.
				mUploadUnit.uploadByFaceRec();
			}

			@Override
			public void onCompleted(int uploadResult, String sid) {
				// 4: 上传成功, 1009: 空间已满
				if (uploadResult == 4){
					Message msg;
					mPicId = sid;
					msg = new Message();
					msg.what = RETURN_FROM_UPLOAD_SUCEESS;
					mHandler.sendMessageDelayed(msg, 1000);
				}else if(uploadResult == FaceManager.SPACE_NOT_ENOUGH){
					Message msg = new Message();
					msg.what = SPACE_FULL;
					mHandler.sendMessageDelayed(msg, 1000);
				}
				else{
					Message msg = new Message();
					msg.what = RETURN_FROM_UPLOAD_FAIL;
					mHandler.sendMessageDelayed(msg, 1000);
				}
			}
			
		}
	
	/**
	 * Same flow as the face-detect thread, but for a FaceStarUploadUnit writing to
	 * IMAGE_DIR_FACE_STAR, with upload() instead of uploadByFaceRec().
	 */
	class UpLocalPicThread extends Thread implements FaceStarUploadUnit.OnUploadCompletedListenerForFaceStar{
		@Override
		public void run() {
			try {
				UploadUnit uploadUnit = new FaceStarUploadUnit(LocalAlbumsUtil.IMAGE_DIR_FACE_STAR,FaceRecognitionSearchingActivity.this);
				((FaceStarUploadUnit)uploadUnit).setOnCompleteListenerForFaceStar(this);
				mUploadUnit = uploadUnit;
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			FileOutputStream fos = null;
			try {
				File file = new File(LocalAlbumsUtil.IMAGE_DIR);
				if(!file.exists()){
					file.mkdirs();
				}
				file = new File(LocalAlbumsUtil.IMAGE_DIR_FACE_STAR);
				if(!file.exists()){
					file.createNewFile();
				}
				fos = new FileOutputStream(LocalAlbumsUtil.IMAGE_DIR_FACE_STAR);
				LogUtils.d("FaceStarCompare", String.format("width:%d,height:%d", mMainBitmap.getWidth(),mMainBitmap.getHeight()));
				mMainBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
				fos.close();
			} catch (Exception e) {
					e.printStackTrace();
					if (fos != null) {
						try { fos.close(); } catch (Exception e2) { e2.printStackTrace(); }
					}
					mHandler.sendEmptyMessage(OTHER_ERROR);
					return;
			}
			mUploadUnit.upload();
		}
		
		@Override
		public void onCompleted(final int uploadResult, String sid,String url) {
			// 4: 上传成功
			if(uploadResult == 4) {
				mPicId = sid;
				mFaceStarUrl = url;
				// 延时发送消息
				Thread t = new Thread(){

					@Override
					public void run() {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Only the success post checks i_am_over; a failure post is still filtered
						// by mIsStop and by the dialog's own check.
						if(!i_am_over)
							mHandler.sendEmptyMessage(RETURN_FROM_UPLOAD_SUCEESS);
					}
					
				};
				t.start();
			}else {
				// 延时发送消息
				Thread t = new Thread(){

					@Override
					public void run() {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(RETURN_FROM_UPLOAD_FAIL);
					}
					
				};
				t.start();
			}
		}
		
	}
}
