/*
 * Lets the user pick a target album for an upload, a move, or a near-share browse. onCreate reads
 * the intent extras and builds mShowList only when a WelcomActivity is registered in
 * ActivityHashMap: cloud albums for channel 2, local albums loaded asynchronously for channel 1,
 * or the helper's list as is for any other channel. A "create album" placeholder is put at
 * position 0 except in near-share mode or channel 1. Grid taps keep selectedOne, mAlbumId and the
 * static lastSelctedId in step. The action bar button then either returns the selection as a
 * result or starts the upload on a worker thread before opening UploadMgrActivity.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.ui.dialog.CreateAlbumDialog;
import com.baidu.cloud.gallery.ui.dialog.InputDialog;
import com.baidu.cloud.gallery.upload.UploadManager;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.CheckSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择上传或移动的目标相册
 */
@SuppressLint("NewApi")
public class SelectAlbumActivity extends ImageActivity implements
		InputDialog.OnFinishListenr, View.OnClickListener {

	private View accessView;
	private CheckSwitch mBtnPermissionCheck;

	private GridView mGrdiView;

	private List<AlbumObj> mShowList = new ArrayList<AlbumObj>();
	private String mAlbumId;

	/**
	 * Remembered choice that outlives this instance because it is static; null makes onCreate fall
	 * back to the saved upload target, and it is cleared before each upload.
	 */
	public static String lastSelctedId = null;
	public static boolean mIsNearShare = false;
	public static boolean mIsFromOthers = false;
	/**
	 * The one album whose isSelected flag this screen has set; every path that changes the
	 * selection clears the old flag first, and finish() clears it too.
	 */
	private AlbumObj selectedOne;
	protected boolean mIsPublic = false;
	private boolean mIsJustSelect = false;

	int channel; // 用户选择的上传目录来源

	private Button mCommonActionBar;
	private final String TAG = "SelectAlbumActivity";
	public static final String NEAR_SHARE_ENTRY = "NearShareEntry";

	/**
	 * Set only for channel 1; onClickConfirm uses it to refuse a move into the same local bucket,
	 * and the empty default turns that check off.
	 */
	public String mLocalBucketId = "";
	/**
	 * Set only when moving on channel 2; an empty value skips the same-album check in
	 * onClickConfirm.
	 */
	public String mOriginalAlbumId = "";

	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_albums);

		ActivityHashMap.getInstance().put(this.getClass(), this);
		mCloudAlbumListHelper = CloudAlbumListHelper.getSingleton();

		mFilePath = getIntent().getStringArrayExtra("paths");
		isMove = getIntent().getBooleanExtra("move", false);
		isNeedPermission = getIntent().getBooleanExtra("need_permission", false);
		mIsNearShare = getIntent().getBooleanExtra(NEAR_SHARE_ENTRY, false);
		mIsFromOthers = getIntent().getBooleanExtra("from_others", false);
		mIsJustSelect = getIntent().getBooleanExtra("justselect", false);
		channel = getIntent().getIntExtra("channel", 2);

		// Only one of the two origin ids is read, depending on channel and move mode.
		if (channel == 1) {
			mLocalBucketId = getIntent().getStringExtra("bucketId");
		} else if (isMove && channel == 2) {
			mOriginalAlbumId = getIntent().getStringExtra("albumId");
		}

		findView();
		addListener();
		// Must follow findView(), because it sets the switch that findView looks up.
		setDefaultAccess();
        //设置默认选项
		WelcomActivity activity = (WelcomActivity) ActivityHashMap
				.getInstance().get(WelcomActivity.class);
		if (activity != null) {
			List<AlbumObj> list = mCloudAlbumListHelper.getNetAlbumList();

			if (channel == 2) {

				String uploadTargetId = UserInfo
						.getUploadTargetAlbumId(getApplicationContext()); //上次选择的目录
				// With no saved upload target, the mobile album id is used as the default.
				if (uploadTargetId == null) {
					uploadTargetId = NetworkHolder.mobileAlbumId;
				}
				
				// Clears any isSelected flag already set on these albums, so that at most one is
				// marked by the loop below.
				for(AlbumObj item : list) {
					if(item.isSelected) {
						LogUtils.d(TAG, "now  : " + item.name + " is selected");
						item.isSelected = false;
					}

				}
				
				for (AlbumObj item : list) {
					
					// Local albums and the receive album are never offered as targets.
					if (item.isLocal
							|| item.albumId.equals(UserInfo
									.getReceiveAlbumId(getApplicationContext()))) {
						continue;
					}
					mShowList.add(item);

					// With no remembered id, the saved upload target becomes the default. A
					// near-share visit does not record it. Move and near-share modes mark nothing,
					// so the user must pick an album.
					if (lastSelctedId == null) {
						if (item.albumId.equalsIgnoreCase(uploadTargetId)) {
							LogUtils.d(TAG, "default id:" + item.albumId);
							mAlbumId = item.albumId;
                            if(!mIsNearShare) {
                                lastSelctedId = mAlbumId;
                            }

							if (!isMove && !mIsNearShare) {
								item.isSelected = true;
								selectedOne = item;
							}
						}

					} else {
						// A remembered id wins over the saved target, except in near-share mode.
						if (!mIsNearShare
								&& item.albumId.equalsIgnoreCase(lastSelctedId)
								) {
							LogUtils.d(TAG, "default id:" + item.albumId);
							mAlbumId = item.albumId;
							if (!isMove) {
								item.isSelected = true;
								selectedOne = item;
							}
						}
					}
				}
				// Nothing matched, for example because the saved album was deleted. The first
				// shown album becomes the default. In move mode the match above never sets
				// selectedOne, so this branch also runs there. The placeholder is not in the list
				// yet, so index 0 is a real album.
				if(selectedOne == null && !mIsNearShare && !mShowList.isEmpty()) {

					AlbumObj defaultAlbum = mShowList.get(0);
					mAlbumId = defaultAlbum.albumId;
					lastSelctedId = mAlbumId;
					defaultAlbum.isSelected = true;
					selectedOne = defaultAlbum;

					LogUtils.d(TAG, " last selected album has been deleted, now use first as default : " + selectedOne.name );

				}
			} else if (channel == 1) {
				// 加载本地相册
				LocalImageManager lm = App.getInstance()
						.getLocalImageManager();
				// Loading is asynchronous. The results are appended when the load finishes, and
				// the adapter is only notified if it already exists.
				lm.getLocalAlbumsData(new LocalImageManager.OnAlbumLoaderListener() {

					@Override
					public void onDataLoadedPart(List<? extends Image> list) {
					}

					@Override
					public void onDataLoadedFinish(List<? extends Image> list) {
						// Unchecked cast; it assumes the loader hands back AlbumObj items.
						mShowList.addAll((List<? extends AlbumObj>) list);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onDataLoadedError(int errCode) {

					}
				});

			} else {
				// The list returned by getNetAlbumList is used directly, so the placeholder added
				// below goes into that same list object.
				mShowList = list;
			}

			// The placeholder sits at position 0, which the item click listener treats as "create
			// album".
			if (!mIsNearShare && channel != 1) {
				AlbumObj obj = new AlbumObj();
				obj.special_action = AlbumObj.Create;
				mShowList.add(0, obj);
			}

			mAdapter = new AlbumListAdapter(this, mShowList);
			((AlbumListAdapter) mAdapter).setShowCount(false);
			((AlbumListAdapter) mAdapter).setSelectMode(true);
			mGrdiView.setAdapter(mAdapter);
		}
		// Rebuilds the options menu so that onCreateOptionsMenu installs the custom action bar
		// button.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// In near-share mode there is no custom button.
		menu.clear();
		if (mIsNearShare) {
			return super.onCreateOptionsMenu(menu);
		}

		// The custom view is inflated once. Later calls reuse it and only rebind the click
		// listener.
		if (mCommonActionBar == null) {
			View v = getLayoutInflater().inflate(
					R.layout.btn_actionbar_custom, null, false);
			ActionBar.LayoutParams param = new ActionBar.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.RIGHT;
			getSupportActionBar().setCustomView(v, param);
			mCommonActionBar = (Button) v
					.findViewById(R.id.btn_common_blue);
			mCommonActionBar.setText(mIsJustSelect ? R.string.confirm
					: R.string.upload);

			mActionBarLeftIcon = (ImageView) v
					.findViewById(R.id.action_bar_left_icon);

			mActionBarTitle = (TextView) v
					.findViewById(R.id.action_bar_title);

			if (mIsNearShare) {
				setActionBarTitle(R.string.select_from_album);
			} else {
				if (mIsJustSelect) {
					setActionBarTitle(R.string.select_album);
				} else {
					setActionBarTitle(R.string.choose_album_to_upload);
				}
			}
			setActionBarIcon();
		}

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// In justselect mode the button returns the selection. Otherwise it clears lastSelctedId,
		// so the next visit defaults from the saved upload target, and then uploads.
		mCommonActionBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsJustSelect) {
					onClickConfirm();
				} else {
					lastSelctedId = null;
					upload();
				}
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	private final int MENU_ITEM_UPLOAD = 100;
	private final int MENU_ITEM_CONFIRM = 101;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_UPLOAD:
			lastSelctedId = null;
			upload();
			break;
		case MENU_ITEM_CONFIRM:
			onClickConfirm();
			break;
		// The home icon closes the screen without returning a result.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The checks run in order: no selection, then the same local bucket, then the same cloud album
	 * when moving on channel 2. For example, moving from bucket "b1" into an album whose
	 * localbucketId is "b1" only shows a toast. On success, the AlbumObj is serialized under
	 * "gallery" inside the "gallery_bundle" extra.
	 */
	private void onClickConfirm() {
		if (selectedOne == null) {
			ToastUtils.show(R.string.select_a_album);
		} else if (!TextUtils.isEmpty(mLocalBucketId)
				&& selectedOne.mAlbumLocationUnit.localbucketId
						.equals(mLocalBucketId)) {
			ToastUtils.show(R.string.can_not_move_to_self);

		} else if (!TextUtils.isEmpty(mOriginalAlbumId)
				&& channel == 2
				&& mOriginalAlbumId.equals(selectedOne.albumId)) {
			ToastUtils.show(R.string.can_not_move_to_self);
		} else {
			Intent data = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("gallery",
					selectedOne);
			data.putExtra("gallery_bundle", b);

			// The permission extra (1 public, 0 private) is only added when the caller asked for
			// it.
			if (isNeedPermission) {
				data.putExtra("permission",
						mIsPublic ? 1
								: 0);
			}

			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void findView() {
		mGrdiView = (GridView) findViewById(R.id.album_grid);
		mBtnPermissionCheck = (CheckSwitch) findViewById(R.id.btn_permission_check);
		mBtnPermissionCheck
				.setOnCheckChangedListener(new CheckSwitch.OnCheckChangedListener() {

					@Override
					public void onCheckChanged(boolean isChecked,
							boolean isManually) {
						// Only changes flagged as manual update mIsPublic and the stored
						// default_permission preference.
						if (isManually) {
							mIsPublic = isChecked;

							int permission = isChecked ? 1
									: 0;
							PreferenceManager
									.getDefaultSharedPreferences(
											SelectAlbumActivity.this)
									.edit()
									.putInt("default_permission",
											permission).commit();
							StatisticUtil.onEvent(SelectAlbumActivity.this,
									"修改权限", "单张上传修改权限");
						}
					}
				});
		accessView = findViewById(R.id.access_rg);
		// The public or private choice is hidden when only selecting an album.
		if (mIsJustSelect) {
			accessView.setVisibility(View.GONE);
		}
	}

	/**
	 * 恢复默认授权信息
	 */
	private void setDefaultAccess() {

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		// A missing value reads as 0 (private), and any nonzero value means public.
		int default_permission = sp.getInt(
				"default_permission", 0);

		if (default_permission == 0) {
			mIsPublic = false;
		} else {
			mIsPublic = true;
		}

		mBtnPermissionCheck.setChecked(mIsPublic);

	}

	@Override
	public void addListener() {

		mGrdiView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (!mIsNearShare) {

					// Position 0 is the create placeholder except on channel 1, which has none.
					// Negative positions are ignored. The dialog reports a new album back through
					// onFinished.
					if (position <= 0 && channel != 1) {

						if (position == 0) {
							CreateAlbumDialog dialog = new CreateAlbumDialog(
									SelectAlbumActivity.this,
									SelectAlbumActivity.this);
							dialog.show();
						}

					} else {
						// Single selection: the previous album's flag is cleared before the tapped
						// one is marked.
						if (selectedOne != null) {
							selectedOne.isSelected = false;
						}
						mShowList.get(position).isSelected = true;
						mAlbumId = mShowList.get(position).albumId;
						lastSelctedId = mAlbumId;
						selectedOne = mShowList.get(position);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// 附近
					AlbumObj obj = mShowList.get(position);
					// In near-share mode there is no placeholder, so the position maps straight to
					// an album. Tapping opens that album's pictures instead of selecting it.
					Intent intent = new Intent(SelectAlbumActivity.this,
							PicsOfGalleryActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("gallery",
							obj);
					intent.putExtra("gallery_bundle", b);
					intent.putExtra(NEAR_SHARE_ENTRY, true);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Needs a selection. Closes the local picture, local album and picture detail screens if they
	 * are registered, then blocks input with a non-cancelable dialog while the uploader is set up
	 * off the main thread.
	 */
	private void upload() {

		if (selectedOne == null) {
			ToastUtils.show(R.string.select_a_album);
			return;
		}
		ActivityHashMap am = ActivityHashMap.getInstance();
		Activity localPics = am.get(LocalPicsActivity.class);

		if (localPics != null) {
			localPics.finish();
		}
		Activity localAlbum = am.get(LocalAlbumActivity.class);
		if (localAlbum != null) {
			localAlbum.finish();
		}

		Activity picDetail = am.get(PicDetailActivity.class);
		if (picDetail != null) {
			picDetail.finish();
		}

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.preparing));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				UploadManager manager = UploadManager
						.getInstance(getApplicationContext());

				// The files go to mAlbumId, with 1 for public and 0 for private.
				manager.setUploader(mFilePath, mAlbumId, null,
					mIsPublic ? 1
								: 0);

				// Goes back to the main thread through mHandler, because the dialog and the
				// activity start must run there.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (mProgressDialog != null) {
							try {
								mProgressDialog.dismiss();
							} catch (Exception e) {
							}
						}
						
						Intent intent = new Intent(
								SelectAlbumActivity.this,
								UploadMgrActivity.class);
						intent.putExtra("from_others", mIsFromOthers);
						startActivity(intent);
						SelectAlbumActivity.this.finish();
					}
				});
			}
		}).start();

	}

	/**
	 * Created during construction, so it posts to the thread that built the activity.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void finish() {
		super.finish();

		// Unregisters this screen and drops the selection flag set here, so the album object does
		// not stay marked after leaving.
		ActivityHashMap.getInstance().remove(this.getClass());
		if (selectedOne != null) {
			selectedOne.isSelected = false;
		}
	}

	private boolean isMove;
	private String[] mFilePath;
	private boolean isNeedPermission = false;
	private CloudAlbumListHelper mCloudAlbumListHelper;

	@Override
	public void onFinished(int errCode, String errMsg, Object obj) {
		if (errCode != 0) {
			ToastUtils.show(errMsg);
		} else {
			AlbumObj item = (AlbumObj) obj;
			item.isSelected = true;
			if (selectedOne != null) {
				selectedOne.isSelected = false;
			}
			selectedOne = item;
			if (mShowList != null) {
				mShowList.add(1, item);
				mAdapter.notifyDataSetChanged();
			}
			mAlbumId = item.albumId;
			lastSelctedId = mAlbumId;
			// For example, a list holding the placeholder and one album has size 3 after the
			// insert, so the album is also added to the helper at index 2.
			if (mShowList != null && mShowList.size() > 2) {
				mCloudAlbumListHelper.add(2, item);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with StatisticUtil.onPause so the statistics see each visible period.
		StatisticUtil.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticUtil.onPause(this);
	}

	@Override
	public void onClick(View v) {

	}

}
