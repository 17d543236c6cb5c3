/*
 * Shows one group album found by a search and lets the user apply to join it with an invitation
 * code. onCreate builds the views and listeners, then initData reads the album from the
 * "extra_search_result" intent extra, fills the text views and queues a cover load whose bitmap is
 * posted back through mHandler. The finish button in the custom action bar view calls
 * addGroupAlbum, which sends an ApplyJoinGroupAlbumReq for groupId and the typed code and turns
 * the response's error number into a toast. On success and on several error codes, the activity
 * sets GO_TO_SEARCH_RESULT and finishes one second later through handler.
 */
package com.baidu.cloud.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.lib.ImageLoader;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.ApplyJoinGroupAlbumReq;
import com.baidu.cloud.gallery.network.resq.ApplyJoinGroupAlbumResponse;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

public class GroupAlbumSearchResultActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "GroupAlbumSearchResultActivity";

	/**
	 * Cap on invitation-code characters that LengthFilter2 enforces while typing.
	 */
	private static final int MAX_TEXT_NUM = 20;

	private ImageView mCoverIv;
	private TextView mAlbumNameTv;
	private TextView mIDTv;
	private TextView mUserNumTv;
	private EditText mInvitationCode;
	private TextView mFinishTv;
	private ImageLoader mImageLoader;

	private AlbumObj albumObj = null;
	private View actionMenuView;
	private String groupId;
	/**
	 * Both handlers are built with the activity on the main thread, so runnables posted to them
	 * run on that thread; handler drives the delayed finish and mHandler the cover update.
	 */
	private Handler handler = new Handler();
	private Handler mHandler = new Handler();

	/**
	 * When both layoutY and layoutX are -1, showMsg uses the plain toast; any other value centers
	 * the toast at that offset.
	 */
	private int layoutY = -1;
	private int layoutX = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_album_search_result);
		setActionBarTitle(R.string.group_album_search_result);
		findView();
		addListener();

		initData();

		// findView must run first, because it inflates actionMenuView; the params pin that view to
		// the right edge of the action bar.
		ActionBar.LayoutParams param = new ActionBar.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.RIGHT;

		getSupportActionBar().setCustomView(actionMenuView, param);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// Sets the button's label at runtime, overriding whatever text the layout gave it.
		mFinishTv.setText(R.string.apply_join);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initData() {
		Intent intent = getIntent();
		// If the extra is missing, albumObj stays null, the text views keep their layout text, and
		// groupId stays null for the later request.
		if (intent != null) {
			albumObj = (AlbumObj) intent
					.getSerializableExtra("extra_search_result");
		}

		if (albumObj != null) {
			mAlbumNameTv.setText(albumObj.name);
			mIDTv.setText(albumObj.albumId);
			mUserNumTv.setText(albumObj.usersNum);
			groupId = albumObj.albumId;
		}

		mImageLoader = new ImageLoader(this);
		// The work item is queued even when albumObj is null.
		ImageLoader.WorkItem item = new ImageLoader.WorkItem(albumObj, 0, new ImageLoader.Callback() {

			@Override
			public void onFinished(final Bitmap bm) {
				// Posting moves the view change onto the thread that built the activity; a null
				// bitmap leaves the current image in place.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bm != null) {
							mCoverIv.setImageBitmap(bm);
						}
					}
				});
			}
		});
		mImageLoader.enQueue(item);
	}

	@Override
	public void findView() {
		mCoverIv = (ImageView) findViewById(R.id.group_album_search_result_iv);
		mAlbumNameTv = (TextView) findViewById(R.id.group_album_search_result_album_name);
		mIDTv = (TextView) findViewById(R.id.group_album_search_result_id);
		mUserNumTv = (TextView) findViewById(R.id.group_album_search_result_user_num);
		mInvitationCode = (EditText) findViewById(R.id.group_album_search_result_invitation_code);
		actionMenuView = LayoutInflater.from(this).inflate(
				R.layout.menu_bar_group_ablum_create, null);
		mFinishTv = (TextView) actionMenuView
				.findViewById(R.id.menu_bar_btn_finish);
	}

	@Override
	public void addListener() {
		mFinishTv.setOnClickListener(this);
		// Each listener below returns false, so the keyboard and key events keep their default
		// handling; Enter on key-down adds nothing.
		mInvitationCode.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
		mInvitationCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});
		mInvitationCode.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
				}
				return false;
			}
		});
		// Replaces any filters set in the layout with the single length filter capped at
		// MAX_TEXT_NUM.
		mInvitationCode.setFilters(new InputFilter[] { new LengthFilter2(
				MAX_TEXT_NUM) });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the action bar's finish button starts the join request.
		case R.id.menu_bar_btn_finish:
			addGroupAlbum();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private void addGroupAlbum() {
		// 添加群相册的接口
		if (mInvitationCode != null) {
			String data = mInvitationCode.getText().toString();
			// The statistic event is recorded on every tap, before the code is checked.
			StatisticUtil.onEvent(getApplicationContext(), "群相册申请入群",
					"申请加入点击次数");
			if (data != null) {
				// Codes longer than 25 characters get a local error toast and no request is sent.
				if (data.length() > 25) {
					showMsg(this,
							getString(R.string.group_album_search_result_edit_error),
							"");
				} else {
					// The request pairs the album id taken in initData with the typed code, and
					// the listener below handles the reply.
					new ApplyJoinGroupAlbumReq(groupId, data)
							.execute(new HttpRequest.OnResponseListener() {

								@Override
								public void onGetResponse(HttpResponse resp) {
									// A null reply, or one of another type, falls through to the
									// network-error toast at the end.
									if (resp != null
											&& resp instanceof ApplyJoinGroupAlbumResponse) {
										// Error 0 means the application was accepted.
										if (resp.error == 0) {
											if (handler != null) {
												ToastUtils
														.show(R.string.ps_succ_apply_join_group_album);

												// 1秒钟后再退出
												handler.postDelayed(
														new Runnable() {
															@Override
															public void run() {
																// The result code must be set before finish() for the
																// caller to receive it.
																setResult(GroupAlbumSearchActivity.GO_TO_SEARCH_RESULT);
																finish();
															}
														}, 1000);
											}
										} else {

											// Error 1000 is shown with the network-error title,
											// and the screen stays open.
											if (1000 == resp.error) {
												LogUtils.d(TAG, "error="
														+ resp.error
														+ ",errorMsg="
														+ resp.errorMsg);
												showMsg(
														GroupAlbumSearchResultActivity.this,
														getString(R.string.network_error_title),
														"");
											} else {
												LogUtils.d(TAG, "error="
														+ resp.error
														+ ",errorMsg="
														+ resp.errorMsg);
												// Codes 908, 901, 914, 921, 920 and 922 show a
												// message and then close the screen after one
												// second; 903 and 913 only show a message, so the
												// user can edit the code and tap again.
												if (resp.error == 908) {
													showMsg(
															GroupAlbumSearchResultActivity.this,
															getString(R.string.group_album_no_rightful_title),
															"");
													if (handler != null) {
														handler.postDelayed(
																new Runnable() {
																	@Override
																	public void run() {
																		setResult(GroupAlbumSearchActivity.GO_TO_SEARCH_RESULT);
																		finish();
																	}
																}, 1000);
													}

												} else if (resp.error == 901) {
													showMsg(
															GroupAlbumSearchResultActivity.this,
															getString(R.string.group_album_no_exist_title),
															"");
													if (handler != null) {
														handler.postDelayed(
																new Runnable() {
																	@Override
																	public void run() {
																		setResult(GroupAlbumSearchActivity.GO_TO_SEARCH_RESULT);
																		finish();
																	}
																}, 1000);
													}
												} else if (resp.error == 903) {
													// 903 keeps the screen open so a corrected code can
													// be retried.
													showMsg(
															GroupAlbumSearchResultActivity.this,
															getString(R.string.group_album_code_error),
															"");
												} else if (resp.error == 914) {
													showMsg(
															GroupAlbumSearchResultActivity.this,
															getString(R.string.group_album_mem_full),
															"");
													if (handler != null) {
														handler.postDelayed(
																new Runnable() {
																	@Override
																	public void run() {
																		setResult(GroupAlbumSearchActivity.GO_TO_SEARCH_RESULT);
																		finish();
																	}
																}, 1000);
													}
												} else if (resp.error == 913) {
													// 913 also leaves the screen open with no delayed
													// finish.
													showMsg(
															GroupAlbumSearchResultActivity.this,
															getString(R.string.group_album_added_error),
															"");
												} else if (resp.error == 921) {
													showMsg(
															GroupAlbumSearchResultActivity.this,
															getString(R.string.group_album_had_apply),
															"");
													if (handler != null) {
														handler.postDelayed(
																new Runnable() {
																	@Override
																	public void run() {
																		setResult(GroupAlbumSearchActivity.GO_TO_SEARCH_RESULT);
																		finish();
																	}
																}, 1000);
													}
												} else if (resp.error == 920) {
													showMsg(
															GroupAlbumSearchResultActivity.this,
															getString(R.string.group_album_max_apply),
															"");
													if (handler != null) {
														handler.postDelayed(
																new Runnable() {
																	@Override
																	public void run() {
																		setResult(GroupAlbumSearchActivity.GO_TO_SEARCH_RESULT);
																		finish();
																	}
																}, 1000);
													}
												} else if (resp.error == 922) {
													showMsg(
															GroupAlbumSearchResultActivity.this,
															getString(R.string.group_album_member),
															"");
													if (handler != null) {
														handler.postDelayed(
																new Runnable() {
																	@Override
																	public void run() {
																		setResult(GroupAlbumSearchActivity.GO_TO_SEARCH_RESULT);
																		finish();
																	}
																}, 1000);
													}
												} else if (resp.error == 908) {
													showMsg(
															GroupAlbumSearchResultActivity.this,
															getString(R.string.group_album_closed),
															"");
													if (handler != null) {
														handler.postDelayed(
																new Runnable() {
																	@Override
																	public void run() {
																		setResult(GroupAlbumSearchActivity.GO_TO_SEARCH_RESULT);
																		finish();
																	}
																}, 1000);
													}
												} else {
													// Any error number not matched above goes to the
													// shared group-album error toast, which receives the
													// whole response.
													ToastUtils
															.showGroupAlbumError(resp);
												}
											}
										}
									} else {
										// Only the title reaches the toast, because showMsg passes
										// nothing else on.
										showMsg(
												GroupAlbumSearchResultActivity.this,
												getString(R.string.network_error_title),
												getString(R.string.network_error));
									}
								}
							});
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loader is cleared before it is terminated, and the check skips both calls if
		// onCreate never reached initData.
		if (mImageLoader != null) {
			mImageLoader.clear(0, 0);
			mImageLoader.ternimate();
		}
	}

	/**
	 * 
	 * 长度过滤器,超出字数限制时给出提示
	 * 
	 */
	class LengthFilter2 extends InputFilter.LengthFilter {
		/**
		 * Keeps its own copy of the limit so filter can decide when to warn.
		 */
		private int max;

		public LengthFilter2(int max) {
			super(max);
			this.max = max;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			// The resulting length is the current text minus the replaced range (dend - dstart)
			// plus the inserted text (end - start). For example, with 19 characters and 2 typed at
			// the end: 2 + 19 - 19 + 19 = 21, which is over 20, so the toast shows.
			if (end - start + dstart - dend + dest.toString().length() > max) {
				ToastUtils
						.show(R.string.group_album_search_apply_content_max_num);
			}

			// The parent filter does the actual trimming; in the example above it keeps 1 of the 2
			// new characters, so the warning never blocks input by itself.
			return super.filter(source, start, end, dest, dstart, dend);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Statistic resume and pause calls are paired across the activity's foreground lifetime.
		StatisticUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticUtil.onPause(this);
	}

	private void showMsg(Context context, String title, String desc) {
		// The -1 pair is the initial value of both fields, and this method chooses between the
		// default toast and the centered one.
		if (layoutY == -1 && layoutX == -1) {
			ToastUtils.show(title);
		} else {
			ToastUtils.show(title, Gravity.CENTER, layoutX, layoutY);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
}
