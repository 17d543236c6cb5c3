/*
 * Lets the user start a face search either by taking a photo or by picking one from the albums, in
 * one of two modes read from the "mode" extra: plain face recognition or the star-face variant.
 * Only in star mode, a banner request runs; its small image is downloaded on a worker thread and
 * shown through the handler, and clicking it opens the response's large image or web URL. A camera
 * result is turned into a Uri, handed to FaceRecognitionSearchingActivity, and the camera reopens
 * when that search returns OK. The capture path is kept in instance state so it survives
 * recreation, and the activity registers itself in ActivityHashMap from onCreate until finish.
 */
package com.baidu.cloud.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.lib.ImageFile;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.ActivityResponse;
import com.baidu.cloud.gallery.network.resq.GetAdReq;
import com.baidu.cloud.gallery.util.BitmapUtils;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;

import java.io.File;
import java.util.Locale;

/**
 * 人脸识别入口Activity
 *
 */
public class FaceRecognitionEntryActivity extends BaseActivity implements View.OnClickListener
{
    public static final String version = "1";
    public static final String PHONE_GALLERY_ID = "PhoneGalleryId";
    private String TAG = "FaceRecognitionEntryActivity";

	 public static final String EXTRA_TARGET = "target_type";
	 /**
	  * Values of the "mode" extra, also forwarded as EXTRA_TARGET to the album and searching
	  * screens.
	  */
	 public static int FACE_RECO = 0;
	 public static int FACE_STAR = 1;

	 /**
	  * Request codes for startActivityForResult, matched in onActivityResult.
	  */
	 private static final int PICK_FROM_CAMERA = 1;
	 private static final int REQ_SELECT_ALBUM = 2;
	 private static final int REQ_SEARCHING = 3;
	 private int mMode = 0;
	 private ImageView mTitleBannerBar;

	 /**
	  * Sent unchanged as the first and third arguments of the GetAdReq banner request.
	  */
	 private int mSysType = 2;
	 private int mAppType = 1;

	 /**
	  * Path given to the camera as EXTRA_OUTPUT and read back when the camera returns no data;
	  * mBackUpCaptureName mirrors it and is the copy written to instance state.
	  */
	 private String mCaptureName;
	 private String mBackUpCaptureName;

	 /**
	  * Created on the thread that builds the activity, so runnables posted from getImage's worker
	  * thread update views there.
	  */
	 private Handler mHandler = new Handler();

	 /**
	  * Null until the banner callback runs; onClick checks it before reading URLs.
	  */
	 private ActivityResponse mActivityResponse;

    @Override
	 public void onCreate(Bundle savedInstanceState)
	 {

	     super.onCreate(savedInstanceState);
		  setContentView(R.layout.face_recognition_entry);
		  // Defaults to FACE_RECO when the extra is absent.
		  mMode = getIntent().getIntExtra("mode", FACE_RECO);

		  // findView must run first because addListener sets a listener on mTitleBannerBar.
		  findView();
		  addListener();

		  if (mMode == FACE_RECO) {
			  findViewById(R.id.title_banner_bar).setVisibility(View.GONE);
			  mTitleBannerBar.setVisibility(View.GONE);
			  setActionBarTitle(R.string.face_recognition_title);

		  }
		  if (mMode == FACE_STAR) {
			  getSupportActionBar().setTitle(R.string.star_face);
			  findViewById(R.id.face_reco_logo).setVisibility(View.INVISIBLE);

			  TextView txt_sub_title = (TextView)findViewById(R.id.txt_sub_title);
			  String text = txt_sub_title.getText().toString();
			  if (!TextUtils.isEmpty(text)) {
				  try {
					  // Keeps only the first line of the subtitle; with no newline, indexOf gives
					  // -1, substring throws, the exception is caught and the text stays
					  // unchanged.
					  txt_sub_title.setText(text.substring(0, text.indexOf("\n")));
				  }catch (Exception e){}
			  }

			  getBannerActivity();
		  }

		  ActivityHashMap.getInstance().put(getClass(), this);

	 }

	@Override
	public void findView() {
		// The banner image is looked up inside the title_banner_bar container.
		mTitleBannerBar = (ImageView)findViewById(R.id.title_banner_bar).findViewById(R.id.title_banner_content);
	}

	@Override
	public void addListener() {
		findViewById(R.id.face_reco_camera).setOnClickListener(this);
		findViewById(R.id.face_reco_pick).setOnClickListener(this);
		mTitleBannerBar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case android.R.id.home:
				finish();
				break;
			case R.id.title_banner_content:
				// The large image URL wins and opens FaceStarAdActivity; otherwise a web URL is
				// opened with ACTION_VIEW; with neither, the click does nothing.
				if (mActivityResponse != null && !TextUtils.isEmpty(mActivityResponse.mLargeImgUrl)) {
					Intent intent = new Intent(this, FaceStarAdActivity.class);
					intent.putExtra("url", mActivityResponse.mLargeImgUrl);
					startActivity(intent);
					StatisticUtil.onEvent(this, "明星脸", "明星脸banner点击");
				} else if (mActivityResponse != null && !TextUtils.isEmpty(mActivityResponse.mWapUrl)) {
					Uri uri = Uri.parse(mActivityResponse.mWapUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// If no app handles the URL, startActivity throws and the exception is
					// swallowed.
					try {
						startActivity(intent);
					}catch (Exception e) {}
				}
				break;
        	case R.id.face_reco_camera:
				gotoCamera();
        		break;
        	case R.id.face_reco_pick:
				gotoCallery();
        		break;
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

	private void gotoCamera() {
		Intent snapIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A fresh path is taken on each launch and stored in both fields before the camera starts.
		mCaptureName = Directories.getExternalPhotoPath();
		File f = new File(mCaptureName);
		mBackUpCaptureName = mCaptureName;
		// 指定保存的路径
		snapIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(snapIntent, PICK_FROM_CAMERA);

		if (mMode == FACE_STAR) StatisticUtil.onEvent(this, "明星脸", "明星脸拍照点击");

	}

	private void gotoCallery() {

		// Started without a result request, so the album flow never reports back here.
		Intent intent = new Intent(this, SelectTwoTypeAlbumsActivity.class);
		intent.putExtra(EXTRA_TARGET, mMode);
		startActivity(intent);


		if (mMode == FACE_STAR) StatisticUtil.onEvent(this, "明星脸", "明星脸选择照片点击");
	}

	@Override
      protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK) {
        	Uri uri = null;
        	// Uri resolution order: data returned by the camera, then mCaptureName, then a probe
        	// of the photo directory; only the first two are passed to ImageFile.fileScan.
        	if (intent != null) {
        		uri = intent.getData();
        		if (uri != null) {
        			ImageFile.fileScan(this, uri.getPath());
        		}
        	}
	        if (uri == null && !TextUtils.isEmpty(mCaptureName)) {
	        	uri = Uri.fromFile(new File(mCaptureName));
	        	ImageFile.fileScan(this, uri.getPath());
	        } else if (uri == null) {
				// Reached only when mCaptureName is empty, for example after state was lost.
				File f = getLastCameraFilePath();
				if (f != null && f.exists()) {
					uri = Uri.fromFile(f);
				}
			}


	        // If no file was found, nothing is launched.
	        if (uri != null) {
		        Intent newIntent = new Intent(FaceRecognitionEntryActivity.this,
				        FaceRecognitionSearchingActivity.class);
				 newIntent.putExtra(EXTRA_TARGET, mMode);
				 newIntent.putExtra("from_camera", true);
		        newIntent.setData(uri);
				 newIntent.putExtra("face_searching_type", FaceRecognitionSearchingActivity.FROM_LOCAL);
		        startActivityForResult(newIntent, REQ_SEARCHING);
	        }

        } else if (requestCode == REQ_SEARCHING && resultCode == RESULT_OK) {
			gotoCamera();
		}
	}


	/**
	  *
	   * 查找最近一次拍照保存的文件
	   */
	  private File  getLastCameraFilePath() {
		  String dayname = Directories.getNewImageFileName();
		  String parentPath = Directories.getExternalBaiduPhotoDir();
		  File f = new File(parentPath, dayname + ".jpg");
		  // Suffix counter; 0 stands for the unsuffixed name.
		  int i = 0;
		  while (f.exists()) {
			  i++;
			  String newName = dayname + "_" + String.valueOf(i) + ".jpg";
			  f = new File(parentPath, newName);
		   }
			// The loop stops at the first free name, so stepping back one gives the last used
			// suffix, as Directories.getExternalPhotoPath names them. For example, if dayname.jpg
			// and dayname_1.jpg exist but dayname_2.jpg does not, i ends at 2 and dayname_1.jpg
			// is returned. If only dayname.jpg exists, i drops to 0 and dayname.jpg is returned.
			i--;
			if (i == 0) {
				return new File(parentPath, dayname + ".jpg");
			}
		   return new File(parentPath, dayname + "_" + String.valueOf(i) + ".jpg");

	  }
	/**
	 * 获取明星脸活动banner
	 * */
	private void getBannerActivity() {
		Locale local = Locale.getDefault();

		// Builds a tag such as "en-US" from the default locale.
		String language = String.format("%s-%s", local.getLanguage(), local.getCountry());
		GetAdReq request = new GetAdReq(mSysType, language, mAppType);
		request.execute(new HttpRequest.OnResponseListener() {
			@Override
			public void onGetResponse(HttpResponse resp) {
				// Assigned before the checks, so a response with a nonzero error still stays in
				// the field onClick reads.
				mActivityResponse = (ActivityResponse) resp;

				if (mActivityResponse == null || mActivityResponse.error != 0)
					return ;

				// Only the small image is fetched for the banner; the large one is used on click.
				String url =  mActivityResponse.mSmallImgUrl;
				if (url != null)
					getImage(mActivityResponse.mSmallImgUrl);
			}
		});

	}

	private void getImage(final String url) {
		// The download runs off the UI thread; both outcomes are posted back through mHandler.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				final Bitmap bm = BitmapUtils.getRemoteBitmap(url);
				// A loaded bitmap makes the banner visible, center-cropped; a failed download
				// hides it.
				if (bm != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							getWindowManager().getDefaultDisplay().getWidth();
							mTitleBannerBar.setVisibility(View.VISIBLE);
							mTitleBannerBar.setScaleType(ImageView.ScaleType.CENTER_CROP);

							mTitleBannerBar.setImageBitmap(bm);
						}
					});

				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mTitleBannerBar.setVisibility(View.GONE);
						}
					});

				}
			}
		});

		thread.start();

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written only once a capture has started.
		if (!TextUtils.isEmpty(mBackUpCaptureName)) {
			outState.putString("backUpCaptureName", mBackUpCaptureName);
		}
        LogUtils.d(TAG, "onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Both fields are restored so a camera result delivered after recreation can still fall
		// back to mCaptureName.
		if (savedInstanceState.containsKey("backUpCaptureName")) {
			mBackUpCaptureName = savedInstanceState.getString("backUpCaptureName");
			mCaptureName = mBackUpCaptureName;
		}
        LogUtils.d(TAG, "onRestoreInstanceState");
	}

	@Override
	public void finish() {
		ActivityHashMap ah = ActivityHashMap.getInstance();
		// Removes the entry put in onCreate before the activity finishes.
		ah.remove(getClass());
		super.finish();
	}
}
