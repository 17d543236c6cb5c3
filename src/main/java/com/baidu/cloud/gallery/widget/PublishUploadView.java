/*
 * Shows either a publish button or a status strip for group album publishing, and keeps the two in
 * step with GroupAlbumPublishManager and with the failed-upload count in DBHelper. onResume picks
 * one of four states: a pending task, failed units stored in the database, a failure seen in this
 * session, or the normal button. Only while a task is pending does the view register itself as the
 * manager's listener. Its progress and completion callbacks make their UI changes through
 * mHandler, and onPublishResult re-runs onResume. Tapping the strip opens UploadMgrActivity, with
 * an extra flag when the strip reports failures, and onDestroy unregisters from the shared
 * manager.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.UploadMgrActivity;
import com.baidu.cloud.gallery.database.DBHelper;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.upload.GroupAlbumPublishManager;
import com.baidu.cloud.gallery.upload.UploadManager;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.ToastUtils;

public class PublishUploadView extends RelativeLayout implements GroupAlbumPublishManager.OnPublishUploadListener {

	private View mBtnUpload;
	private RelativeLayout mUploadProgress;
	private TextView mTvUploadStatus, mTvLeftNum;
	/**
	 * Created with the view, so posted work runs on the constructing thread's looper; every
	 * manager callback goes through it before touching child views.
	 */
	private Handler mHandler = new Handler();
	private GroupAlbumPublishManager mPublishManager;
	private View.OnClickListener mOnClickListener;
	/**
	 * Set when the last round reported failures and kept across onResume calls, so the strip stays
	 * up even with no failed units in the database. It is cleared by onComplete with zero
	 * failures, by setNormal, or by a successful publish.
	 */
	private boolean mCurrentUploadFailFlag;
	private String TAG = "PublishUploadView";

	public PublishUploadView(Context context) {
		super(context);
		initView();
	}

	public PublishUploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PublishUploadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.publish_upload_layout, this);
		mBtnUpload = findViewById(R.id.tv_publish_upload);
		mUploadProgress = (RelativeLayout) findViewById(R.id.rl_upload_status);

		mTvUploadStatus = (TextView) findViewById(R.id.tv_publish_upload_status);

		addListeners();
	}

	private void addListeners() {

		// Forwards inner button clicks to the listener stored by setOnClickListener, passing this
		// whole view rather than the button; with no stored listener the click does nothing.
		mBtnUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickListener != null) {
					mOnClickListener.onClick(PublishUploadView.this);
				}
			}
		});
	}

	public void onResume() {
		LogUtils.d(TAG, "onresume");
		// Fetched on each resume, so the field is only set once onResume or onDestroy has run.
		mPublishManager = GroupAlbumPublishManager.getInstance(getContext());
		DBHelper dbhelper = DBHelper.getInstance(getContext());
		// The order of checks sets priority: a pending task wins over stored failures, which win
		// over the session flag. For example, 3 failed units in the database with no task running
		// show the fail text with (3).
		if (mPublishManager.hasPendingTask()) {
			LogUtils.d(TAG, "上传进行中");

			mUploadProgress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startUploadManagerPageDirectly(false);
				}
			});

			// Only this branch registers for callbacks; the other branches leave the manager's
			// current listener as it is.
			mPublishManager.setOnPublishUploadListener(this);
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			mBtnUpload.setVisibility(View.INVISIBLE);
			mUploadProgress.setVisibility(View.VISIBLE);
			mTvUploadStatus.setText(getContext().getString(R.string.group_album_publishing));

		} else {
			int failedPic = dbhelper.getFailedGroupAlbumUploadUnitsNum(getContext());
			if (failedPic > 0) {
				mBtnUpload.setVisibility(View.INVISIBLE);
				mUploadProgress.setVisibility(View.VISIBLE);
				mTvUploadStatus.setText(getContext().getString(R.string.group_album_publish_fail) + "(" + failedPic + ")");
				mUploadProgress.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startUploadManagerPageFail();
					}
				});
			} else {
				// No failures are stored but the last round failed in this session, so the plain
				// publish text shows and a tap leads to the failure page.
				if (mCurrentUploadFailFlag) {
					LogUtils.d(TAG, "当前失败");

					mBtnUpload.setVisibility(View.INVISIBLE);
					mUploadProgress.setVisibility(View.VISIBLE);
					mTvUploadStatus.setText(R.string.group_album_publish);
					mUploadProgress.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startUploadManagerPageFail();
						}
					});
				} else {
					// 常规状态
					LogUtils.d(TAG, "常规");
					mBtnUpload.setVisibility(View.VISIBLE);
					mUploadProgress.setVisibility(View.GONE);
				}
			}

		}

	}

	/**
	 * Clears the flag at once but posts the visibility change, so callers off the UI thread never
	 * touch views directly.
	 */
	public void setNormal() {
		mCurrentUploadFailFlag = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mBtnUpload.setVisibility(View.VISIBLE);
				mUploadProgress.setVisibility(View.GONE);
			}
		});
	}

	public void restore() {
		LogUtils.d("sohu", "restore");
		DBHelper dbhelper = DBHelper.getInstance(getContext());
		// The button returns only when UploadManager has no pending task, no failure is flagged,
		// and the database holds no group album units (a null list counts as empty); otherwise the
		// current strip stays.
		if (!UploadManager.getInstance(getContext()).hasPendingTask()
				&& !mCurrentUploadFailFlag
				&& (dbhelper.getGroupAlbumUploadUnits(getContext()) == null || dbhelper.getGroupAlbumUploadUnits(
						getContext()).size() <= 0)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mBtnUpload.setVisibility(View.VISIBLE);
					mUploadProgress.setVisibility(View.GONE);
				}
			});

		}
	}

	@Override
	public void onUpdateProgress(long transferred, long total) {
	}

	/**
	 * Called when a round ends with completed and failed counts. For example, fail 2 shows the
	 * fail text with (2) and sets the flag, so a later onResume keeps the strip.
	 */
	@Override
	public void onComplete(int completed, final int fail) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LogUtils.d(TAG, fail + ":fail");
				if (fail == 0) {
					mUploadProgress.setVisibility(View.GONE);
					mBtnUpload.setVisibility(View.VISIBLE);
					setCurrentUploadFailFlag(false);
				} else {
					mUploadProgress.setVisibility(View.VISIBLE);
					mTvUploadStatus.setText(R.string.group_album_publish);
					mTvUploadStatus.setText(getContext().getString(R.string.group_album_publish_fail) + "(" + fail + ")");
					setCurrentUploadFailFlag(true);
					mUploadProgress.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startUploadManagerPageFail();
						}
					});
				}
			}
		});
	}

	/**
	 * The strip count is capped, so left 150 shows (99+) and left 7 shows (7). Once left reaches
	 * zero or below, restore decides whether the normal button can come back.
	 */
	@Override
	public void onPicUploaded(int completed, final int left, final boolean stop) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				LogUtils.d(TAG, String.valueOf(left) + "onpicupload");

				mUploadProgress.setVisibility(View.VISIBLE);
				if (left > 99)
					mTvUploadStatus.setText(getContext().getString(R.string.group_album_publishing) + "(99+)");
				else
					mTvUploadStatus.setText(getContext().getString(R.string.group_album_publishing) + "(" + left + ")");
				mBtnUpload.setVisibility(View.INVISIBLE);
				if (left <= 0)
					restore();
			}
		});
	}

	public void setCurrentUploadFailFlag(boolean value) {
		mCurrentUploadFailFlag = value;
	}

	public boolean getCurrentUploadFailFlag() {
		return mCurrentUploadFailFlag;
	}

	/**
	 * Re-fetches the manager so the unregistering works even if onResume never ran, then clears
	 * both listeners on the shared instance.
	 */
	public void onDestroy() {
		mPublishManager = GroupAlbumPublishManager.getInstance(getContext());
		mPublishManager.setOnPublishUploadListener(null);
		mPublishManager.setPublishPostListener(null);

	}

	/**
	 * Opens the upload manager in publish mode without the failure extra.
	 */
	public void startUploadManagerPageDirectly(boolean isAgain) {
		Intent i = new Intent(getContext(), UploadMgrActivity.class);
		i.putExtra("is_publish", true);
		getContext().startActivity(i);
	}

	/**
	 * Adds is_publish_fail to the same intent; every strip state that reports a failure uses this
	 * as its click target.
	 */
	public void startUploadManagerPageFail() {
		Intent i = new Intent(getContext(), UploadMgrActivity.class);
		i.putExtra("is_publish", true);
		i.putExtra("is_publish_fail", true);
		getContext().startActivity(i);
	}

	/**
	 * Replaces View.setOnClickListener without calling super, so the listener is only stored and
	 * fires through the inner button's click.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		mOnClickListener = listener;
	}

	/**
	 * Records the outcome in the failure flag before calling onResume, because onResume reads that
	 * flag to choose the strip or the button; then shows a success or failure toast.
	 */
	@Override
	public void onPublishResult(boolean result, HttpResponse httpResponse) {
		setCurrentUploadFailFlag(!result);
		onResume();
		if (result) {
			ToastUtils.show(R.string.group_album_publish_success);
		} else {
			ToastUtils.show(R.string.group_album_publish_fail);

		}

	}

}
