/*
 * Shows the comment thread of one group-album picture or post and lets the user add replies,
 * answer another reply's author and delete replies the server marks as deletable. The mode comes
 * from the intent: picture info, post info, or only a post id, in which case the post is fetched
 * first. initListeners picks one ReplyAction (picture requests or post requests), and every load,
 * send and delete goes through it. Load results return through two onReplyDataLoadedListener
 * instances that update mPicCommentListData, mTotalNum and mCurPage. onCreate's order matters
 * because findView reads the intent data and initData needs mReplyAction from addListener.
 */
package com.baidu.cloud.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.motu.share.PhotowonderTextWatcher;

import com.baidu.cloud.gallery.adapter.GroupAlbumAdapter;
import com.baidu.cloud.gallery.adapter.GroupAlbumPicCommentListAdapter;
import com.baidu.cloud.gallery.data.AlbumPostObj;
import com.baidu.cloud.gallery.data.BigPic;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.Reply;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.GetGroupAlbumPostInfoReq;
import com.baidu.cloud.gallery.network.resq.GetGroupAlbumPostInfoResponse;
import com.baidu.cloud.gallery.network.resq.GroupAlbumAddPicReplyReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumAddPostReplyReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumDelPicReplyReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumDelPostReplyReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumGetPicRepliesReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumGetPicRepliesResponse;
import com.baidu.cloud.gallery.network.resq.GroupAlbumGetPostRepliesReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumGetPostRepliesResponse;
import com.baidu.cloud.gallery.ui.dialog.AlertDialog;
import com.baidu.cloud.gallery.ui.dialog.GroupAlbumCommonWarningDialog;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.AutoLoadListener;
import com.baidu.cloud.gallery.widget.CustomListView;
import com.baidu.cloud.gallery.widget.KeyboardLinearLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;

public class GroupAlbumPicCommentActivity extends BaseActivity implements
		View.OnClickListener, AutoLoadListener.AutoLoadCallBack {

	private final static String TAG = "GroupAlbumPicCommentActivity";

	/**
	 * Replies requested per page. sendReply also uses it to decide whether to reload the current
	 * page or only update the count.
	 */
	private final static int PAGE_SIZE = 60;
	/**
	 * Character limit given to the text watcher; the count it reports is stored in
	 * mReplyEditTextLeft, and a negative value blocks sending.
	 */
	private final static int MAX = 150;

	private KeyboardLinearLayout activityRootView;
	private CustomListView mPicCommentListView;
	private PullToRefreshListView mPicCommentRefreshList;
	private EditText mPicCommentEdit;
	private Button mSendReplyBtn;
	private GroupAlbumPicCommentListAdapter mPicCommentListAdapter;
	/**
	 * Backs the reply adapter. The list view has one header at position 0, so list position p maps
	 * to index p - 1 here.
	 */
	private ArrayList<Reply> mPicCommentListData;

	private int mScreenWidth;

	private PicInfo mPicInfo;
	private BigPic mBigPic;

	private AlbumPostObj mPostInfo;

	private View mHeaderView;
	private View mHeaderContainer;

	private View mPicCommentEditContainer;
	/**
	 * Height of the scaled picture. While it is larger than the list view, one half-height scroll
	 * is done, and the value is then set to 0 so the scroll happens once.
	 */
	private int mImageHeight;

	private TextView mCommentTagText;
	private TextView mCommentLoadMore;
	private View mCommentLoadMoreContainer;

	/**
	 * Reply total from the server, changed locally on send and delete, and returned to the caller
	 * in finish.
	 */
	private int mTotalNum;
	/**
	 * Zero-based index of the last requested page. It is pre-incremented before a load and stepped
	 * back on failure.
	 */
	private int mCurPage;

	private String mUserId;

	private boolean mAutoLoad;

	/**
	 * Picture sid or post id; every reply request is made against it.
	 */
	private String mSourceId;

	/**
	 * Index into mPicCommentListData of the reply being answered, or -1 when the text is a plain
	 * comment.
	 */
	private int mReplyTargetUser;

	/**
	 * Data index chosen by a long press; the confirm dialog and the delete callback both read it.
	 */
	private int mReplyToDeletePostion;

	private GroupAlbumCommonWarningDialog mDialog;

	private Handler mHandler;

	private String mPicUri;
	private Bitmap mOverviewBitmap;

	private ImageView mPicContent;

	/**
	 * Bottom of the last tapped row, used to scroll that row into view once the keyboard shows.
	 */
	private int mListViewItemDistance;

	/**
	 * Reply ids already added by mLoadNextReplyListener.
	 */
	private HashSet<String> mShownReplyIds;

	/**
	 * Remaining character count reported by the text watcher.
	 */
	private int mReplyEditTextLeft;

	private FrameLayout mPostViewContainer;

	private GroupAlbumAdapter mPostAdapter;

	private ArrayList<AlbumPostObj> mPostList;

	/**
	 * Built once in initListeners for picture or post mode; all network work goes through it.
	 */
	private ReplyAction mReplyAction;

	private AdapterView.OnItemClickListener mListOnItemClickListener;

	/**
	 * Used by the load-more button, which requests replies in descending order.
	 */
	private onReplyDataLoadedListener mLoadPrevReplyListener;

	/**
	 * Used by the first load, by scroll auto-load and by the reload after a send.
	 */
	private onReplyDataLoadedListener mLoadNextReplyListener;
	private String mPostId;

	/**
	 * Callbacks for ReplyAction.getReplyList; refresh and scroll_to_last are the caller's
	 * arguments passed back unchanged.
	 */
	public static interface onReplyDataLoadedListener {
		public void onDataLoadedOk(int cur_page, int total_num,
				ArrayList<Reply> repliesList, boolean refresh,
				boolean scroll_to_last);

		public void onDataLoadedFail();
	}

	/**
	 * Network operations for replies, with one implementation for pictures and one for posts.
	 */
	public static interface ReplyAction {
		public void sendReply(String id, String content, String replyTarget);

		public void getReplyList(onReplyDataLoadedListener listener,
				String picture_id, String order, int page, int page_size,
				boolean refresh, boolean scroll_to_last);

		public void deleteReply(String replyId);
	}

	/**
	 * getIntentData must run before findView, which picks the header layout from mPicInfo, and
	 * addListener before initData, which uses mReplyAction.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_album_pic_comment);
		getIntentData();
		findView();
		addListener();
		initData();
	}

	/**
	 * Any of the three extras may be absent; initData uses the first of picture info, then post
	 * info, then the post id.
	 */
	private void getIntentData() {

		mPicInfo = (PicInfo) getIntent().getSerializableExtra("picture_info");
		mPostInfo = (AlbumPostObj) getIntent().getSerializableExtra("post_info");
		mPostId = getIntent().getStringExtra("post_id");

	}

	private void initData() {

		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();

		// No reply target at the start.
		mReplyTargetUser = -1;

		mAutoLoad = true;
		mCurPage = 0;

		// Bound to the main looper so network callbacks can post view work to it.
		mHandler = new Handler(getMainLooper());
		mShownReplyIds = new HashSet<String>();

		if (mPicInfo != null) {
			mSourceId = mPicInfo.sid;
			mUserId = mPicInfo.uid;
			mPicUri = mPicInfo.url_large;

			loadHeaderView();

			// Picture mode: first page in ascending order, replacing the list and then selecting
			// the last reply.
			mReplyAction.getReplyList(mLoadNextReplyListener, mSourceId,
					"create_time_asc", mCurPage, PAGE_SIZE, true, true);
		} else if (mPostInfo != null) {

			// The post is shown by a one-item GroupAlbumAdapter whose row 0 view becomes the
			// header content.
			if (mPostAdapter == null) {
				mPostList = new ArrayList<AlbumPostObj>();
				mPostList.add(mPostInfo);
				mPostAdapter = new GroupAlbumAdapter(GroupAlbumPicCommentActivity.this, mPostList, null);
			}
			View convertView = mPostAdapter.getPostView(0, null, null);
			mPostViewContainer.addView(convertView);

			mSourceId = mPostInfo.postId;
			mUserId = mPostInfo.userId;

			mReplyAction.getReplyList(mLoadNextReplyListener, mSourceId,
					"create_time_asc", mCurPage, PAGE_SIZE, true, false);
		} else {
			// Only the post id is known, so the post is fetched first; header setup and the first
			// reply load then run on the main thread.
			GetGroupAlbumPostInfoReq req = new GetGroupAlbumPostInfoReq(mPostId, "low");
			req.execute(new HttpRequest.OnResponseListener() {

				@Override
				public void onGetResponse(HttpResponse resp) {
					// On failure the error is shown and the activity is finished, which also
					// returns the current reply count.
					if (resp != null && resp.error == 0) {
						GetGroupAlbumPostInfoResponse r = (GetGroupAlbumPostInfoResponse) resp;
						mPostInfo = r.albumPostObj;

						mHandler.post(new Runnable() {

							@Override
							public void run() {

								if (mPostAdapter == null) {
									mPostList = new ArrayList<AlbumPostObj>();
									mPostList.add(mPostInfo);
									mPostAdapter = new GroupAlbumAdapter(GroupAlbumPicCommentActivity.this,
											mPostList, null);
								}
								View convertView = mPostAdapter.getPostView(0, null, null);
								mPostViewContainer.addView(convertView);

								mSourceId = mPostInfo.postId;
								mUserId = mPostInfo.userId;

								mReplyAction.getReplyList(mLoadNextReplyListener, mSourceId,
										"create_time_asc", mCurPage, PAGE_SIZE, true, false);
								
							}
						});
					} else {
						ToastUtils.showGroupAlbumError(resp);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								finish();
							}
						});
					}
				}
			});
		}

		// In the fetch case the request is asynchronous, so mSourceId has not been set yet when
		// this runs.
		LogUtils.v(TAG, " source id is " + mSourceId);
		getSupportActionBar().setTitle(R.string.group_album_reply_title);

		// The same list instance is kept for the whole life of the activity; callbacks clear or
		// add to it but never replace it.
		mPicCommentListData = new ArrayList<Reply>();
		mPicCommentListAdapter = new GroupAlbumPicCommentListAdapter(this,
				mPicCommentListData);
		mPicCommentListView.setAdapter(mPicCommentListAdapter);

	}

	@Override
	public void findView() {

		activityRootView = (KeyboardLinearLayout) findViewById(R.id.comment_root);
		mPicCommentListView = (CustomListView) findViewById(R.id.pic_comment_refresh_list);

		mPicCommentEdit = (EditText) findViewById(R.id.pic_comment_edit_text);
		mPicCommentEditContainer = findViewById(R.id.pic_comment_bottom_container);
		mSendReplyBtn = (Button) findViewById(R.id.pic_comment_submit_btn);

		if (mPicInfo != null) {
			mHeaderView = getLayoutInflater().inflate(
					R.layout.group_album_pic_comment_header,
					mPicCommentListView, false);
			mPicContent = (ImageView) mHeaderView.findViewById(R.id.pic_content);
			mHeaderContainer = mHeaderView.findViewById(R.id.image_container);
			// Added as a non-selectable header, which gives the position - 1 offset used by the
			// item listeners.
			mPicCommentListView.addHeaderView(mHeaderView, null, false);

			mCommentTagText = (TextView) mHeaderView
					.findViewById(R.id.pic_comment_tag_text);
			mCommentLoadMore = (TextView) mHeaderView
					.findViewById(R.id.pic_comment_load_more);
			mCommentLoadMoreContainer = mHeaderView
					.findViewById(R.id.pic_comment_load_more_container);
		} else {
			mHeaderView = getLayoutInflater().inflate(
					R.layout.group_album_post_comment_header,
					mPicCommentListView, false);
			mPostViewContainer = (FrameLayout) mHeaderView.findViewById(R.id.post_view_container);
			mPicCommentListView.addHeaderView(mHeaderView, null, false);

			mCommentTagText = (TextView) mHeaderView
					.findViewById(R.id.pic_comment_tag_text);
			mCommentLoadMore = (TextView) mHeaderView
					.findViewById(R.id.pic_comment_load_more);
			mCommentLoadMoreContainer = mHeaderView
					.findViewById(R.id.pic_comment_load_more_container);
		}

	}

	@Override
	public void addListener() {
		
		initListeners();
		
		mPicCommentListView
				.setHideKeyboardListener(new CustomListView.HideKeyboardListener() {

					@Override
					public void onHideKeyboard() {
						hideSoftKeyboard();
					}
				});

		mPicCommentListView.setOnItemClickListener(mListOnItemClickListener);

		activityRootView
				.setOnKeyBoardChangeListener(new KeyboardLinearLayout.OnKeyBoardChangeListener() {
					@Override
					public void onKeyBoardStateChange(int state) {
						// Hiding the keyboard also drops any reply target and clears the text.
						switch (state) {
						case KeyboardLinearLayout.KEYBOARD_STATE_INIT:
							Log.d(TAG, "KEYBOARD_STATE_INIT");
							mPicCommentListView.setKeyboardState(false);
							break;
						case KeyboardLinearLayout.KEYBOARD_STATE_HIDE:
							mPicCommentListView.setKeyboardState(false);
							Log.d(TAG, "KEYBOARD_STATE_HIDE");
							resetReplyEditText();
							break;
						case KeyboardLinearLayout.KEYBOARD_STATE_SHOW:
							Log.d(TAG, "KEYBOARD_STATE_SHOW");
							mPicCommentListView.setKeyboardState(true);
							// Posted so it runs in a later message. The scroll distance is the
							// list bottom minus the tapped row's bottom: with the list bottom at
							// 800 after the keyboard shows and the row bottom at 1000, distance is
							// -200, so the list scrolls by 200 and the row moves above the input.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									if (mReplyTargetUser >= 0) {
										int distance = mPicCommentListView
												.getBottom()
												- mListViewItemDistance;
										LogUtils.d(TAG,
												" listview bottom "
														+ mPicCommentListView
																.getBottom()
														+ "mListViewItemDistance "
														+ mListViewItemDistance);
										mPicCommentListView.smoothScrollBy(
												-distance, 500);
									}
								}
							});

							break;
						}
					}
				});

		// The auto-load listener calls back into execute() for the next page.
		mPicCommentListView.setOnScrollListener(new AutoLoadListener(this));
		mCommentLoadMore.setOnClickListener(this);
		mSendReplyBtn.setOnClickListener(this);

		mPicCommentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the list position to a data index to skip the header.
				mReplyToDeletePostion = position - 1;
				LogUtils.v(TAG, "onItemLongClick " + mReplyToDeletePostion);
				// Returning false lets the long press go on to open the context menu.
				return false;
			}
		});

		mPicCommentListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						// The same header offset applies. Only replies with allow_delete == 1 get
						// a menu: item 1 deletes and item 2 cancels.
						AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
						Reply reply = mPicCommentListData
								.get(info.position - 1);
						if (reply.allow_delete == 1) {
							menu.setHeaderTitle(GroupAlbumPicCommentActivity.this
									.getString(R.string.options));
							menu.add(0, 1, 0,
									R.string.group_album_delete_the_reply);
							menu.add(0, 2, 0, R.string.cancel);
						}
					}
				});

		// Confirming deletes the reply at mReplyToDeletePostion; the list changes only after the
		// server agrees.
		mDialog = new GroupAlbumCommonWarningDialog(this,
				R.string.group_album_delete_the_reply,
				new AlertDialog.OnFinishListenr() {

					@Override
					public void onFinished(int err, String errMsg, Object obj) {
						Reply item = mPicCommentListData.get(mReplyToDeletePostion);
						mReplyAction.deleteReply(item.reply_id);
					}
				});

		PhotowonderTextWatcher textWatcher = new PhotowonderTextWatcher(mPicCommentEdit, MAX);
		mPicCommentEdit.addTextChangedListener(textWatcher);
		textWatcher.setOnTextChangeListener(new PhotowonderTextWatcher.OnTextChangeListener() {

			@Override
			public void onTextCountChanged(int count) {
				mReplyEditTextLeft = count;
			}

			@Override
			public void onTextChanged(String str) {
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (item.getItemId() == 1) {
			mDialog.show();
		} else {
			mDialog.dismiss();
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_comment_submit_btn:
			if (mPicCommentEdit.getText().toString().trim().length() > 0) {
				if (mReplyEditTextLeft < 0) {
					ToastUtils.show(R.string.exceed_character_limit);
				} else {
					LogUtils.d(TAG, "11111 onclick reply to user " + mReplyTargetUser);
					if (mReplyTargetUser >= 0) {
						// Passes the target's user_id; sendReply reads the name from the same
						// index before clearing mReplyTargetUser.
						sendReply(mPicCommentListData.get(mReplyTargetUser).user_id);
						if (mPicInfo != null) {
							StatisticUtil.onEvent(getApplicationContext(),
									"群相册评论", "照片评论页回复点击次数");
						} else {
							StatisticUtil.onEvent(getApplicationContext(),
									"群相册评论", "帖子评论页回复点击次数");
						}

					} else {
						sendReply(null);
						if (mPicInfo != null) {
							StatisticUtil.onEvent(getApplicationContext(),
									"群相册评论", "照片评论按钮点击次数");
						} else {
							StatisticUtil.onEvent(getApplicationContext(),
									"群相册评论", "帖子评论按钮点击次数");
						}

					}
				}

			} else {
				ToastUtils.show(R.string.group_album_reply_empty);
			}
			break;
		case R.id.pic_comment_load_more:
			loadMoreReply();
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
	protected void onDestroy() {
		super.onDestroy();

		if (mPostAdapter != null) {
			mPostAdapter.free();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticUtil.onPause(this);
	}

	/**
	 * Decodes the thumbnail on a worker thread, then sizes the image view to the screen width
	 * while keeping the aspect ratio. For example, a 600x900 bitmap on a 1080-wide screen gives h
	 * = 900 * 1080 / 600 = 1620 and a scroll distance of 810.
	 */
	private void loadHeaderView() {

		if (mPicUri != null) {
			mBigPic = new BigPic();
			mBigPic.isLocal = false;
			mBigPic.url_large = mPicInfo.url_large;
			mBigPic.mCurrentLoadUrl = mPicInfo.url_large;

			new Thread(new Runnable() {

				@Override
				public void run() {

					mOverviewBitmap = mBigPic
							.getThumbBitmap(getApplicationContext());
					if (mOverviewBitmap != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								int w = mScreenWidth;
								int h = mOverviewBitmap.getHeight() * w
										/ mOverviewBitmap.getWidth();
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
								mPicContent.setLayoutParams(lp);
								mPicContent.setImageBitmap(mOverviewBitmap);

								mImageHeight = h;
								final int distance = h / 2;
								LogUtils.d(TAG, "iv width "
										+ mPicContent.getWidth()
										+ "image width "
										+ mOverviewBitmap.getWidth()
										+ "lp width " + w + "lp height " + h);
								LogUtils.d(TAG, "header bottom "
										+ mHeaderContainer.getBottom()
										+ " list view height "
										+ mPicCommentListView.getHeight()
										+ "distance " + distance);
								// When the picture is taller than the list, it scrolls down by
								// half its height in a later message and clears mImageHeight so
								// mLoadNextReplyListener does not repeat the scroll.
								if (h > mPicCommentListView.getHeight()) {
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											LogUtils.d(TAG,
													"2222 header bottom "
															+ mHeaderContainer
																	.getBottom()
															+ " list view height "
															+ mPicCommentListView
																	.getHeight()
															+ "distance "
															+ distance);

											mPicCommentListView.smoothScrollBy(
													distance, 50);
											mImageHeight = 0;
										}
									});
								}
							}
						});
					}

				}
			}).start();
		}
	}

	/**
	 * Shares mCurPage with auto-load, pre-incrementing it. mLoadPrevReplyListener steps it back on
	 * failure.
	 */
	private void loadMoreReply() {
		mReplyAction.getReplyList(mLoadPrevReplyListener, mSourceId,
				"create_time_desc", ++mCurPage, PAGE_SIZE, false, false);
	}

	private void sendReply(String replyTarget) {

		String content;
		if (replyTarget != null) {
			String replyContentStart = getString(R.string.group_album_reply)
					+ mPicCommentListData.get(mReplyTargetUser).user_name + ":";
			mReplyTargetUser = -1;

			content = replyContentStart
					+ mPicCommentEdit.getEditableText().toString();
		} else {
			content = mPicCommentEdit.getEditableText().toString();
		}

		mReplyAction.sendReply(mSourceId, content, replyTarget);
		mPicCommentEdit.clearFocus();
		mPicCommentEdit.setText("");
		mPicCommentEdit.setHint(R.string.group_album_reply_edit_hint);
		hideSoftKeyboard();

	}

	/**
	 * Leaves reply mode so the next send is a plain comment.
	 */
	private void resetReplyEditText() {
		mReplyTargetUser = -1;
		mPicCommentEdit.clearFocus();
		mPicCommentEdit.setText("");
		mPicCommentEdit.setHint(R.string.group_album_reply_edit_hint);
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mPicCommentEdit.getWindowToken(), 0);
	}

	@Override
	public void execute() {
		if (mPicCommentListData.size() < mTotalNum) {
			mReplyAction.getReplyList(mLoadNextReplyListener, mSourceId,
					"create_time_asc", ++mCurPage, PAGE_SIZE, false,
					false);
		}
	}

	@Override
	public void finish() {
		Intent i = new Intent();
		i.putExtra("reply_num", mTotalNum);
		setResult(Activity.RESULT_OK, i);
		super.finish();
	}

	private void updateReplyNum() {
		// Posted to the main thread because it is called from network callbacks. With a positive
		// total the count label shows and the load-more container hides; with 0 it is the other
		// way round.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mTotalNum > 0) {
					mCommentTagText.setVisibility(View.VISIBLE);
					mCommentTagText.setText(mTotalNum
							+ getString(R.string.group_album_reply_title));
					mCommentLoadMoreContainer.setVisibility(View.GONE);
				} else {
					mCommentTagText.setVisibility(View.GONE);
					mCommentTagText.setText(mTotalNum
							+ getString(R.string.group_album_reply_title));
					mCommentLoadMoreContainer.setVisibility(View.VISIBLE);
				}

			}
		});

	}

	/**
	 * Builds the item click listener, both load listeners and the ReplyAction for the current
	 * mode. addListener and initData depend on all of them.
	 */
	private void initListeners() {
		mListOnItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Saved so the keyboard-show handler can scroll this row above the input.
				mListViewItemDistance = view.getBottom();

				// Header offset again; the hint then shows whom the reply addresses.
				mReplyTargetUser = position - 1;
				String replyContentStart = getString(R.string.group_album_reply)
						+ mPicCommentListData.get(mReplyTargetUser).user_name
						+ ":";
				mPicCommentEdit.setText("");
				mPicCommentEdit.setHint(replyContentStart);
				mPicCommentEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) GroupAlbumPicCommentActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mPicCommentEdit, InputMethodManager.SHOW_IMPLICIT);
			}
		};

		mLoadPrevReplyListener = new onReplyDataLoadedListener() {

			@Override
			public void onDataLoadedOk(int cur_page, int total_num,
					ArrayList<Reply> repliesList, boolean refresh,
					boolean scroll_to_last) {

				// With refresh the list is replaced by this page. Otherwise a positive mCurPage is
				// stepped back by one, and nothing is added.
				if (refresh) {
					mPicCommentListData.clear();
					mPicCommentListData.addAll(repliesList);
				} else if (mCurPage > 0) {
					mCurPage--;
				}

				mTotalNum = total_num;
				mAutoLoad = false;
				if (mTotalNum > 0) {
					LogUtils.d(TAG,
							"  111adjust  "
									+ mPicCommentListView.getBottom());
				} else {
					LogUtils.d(TAG,
							"  222adjust  "
									+ mPicCommentListView.getBottom());
				}

				// Views are changed through runOnUiThread because the callback comes from the
				// request code.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mCommentTagText.setText(mTotalNum + getString(R.string.group_album_reply_title));
						mPicCommentListAdapter.notifyDataSetChanged();
						// The header takes position 0, so position size() is the last reply row.
						// With 10 replies, selection 10 is reply index 9.
						if (scroll_to_last) {
							mPicCommentListView
									.setSelection(mPicCommentListData.size());
						}
					}
				});
			}

			@Override
			public void onDataLoadedFail() {
				if (mCurPage > 0) {
					mCurPage--;
				}

			}
		};

		mLoadNextReplyListener = new onReplyDataLoadedListener() {

			@Override
			public void onDataLoadedOk(int cur_page, int total_num,
					ArrayList<Reply> repliesList, boolean refresh,
					boolean scroll_to_last) {
				// The total is taken even when it is 0; in that case no replies are added and the
				// views are left unchanged.
				mTotalNum = total_num;

				if (refresh) {
					mPicCommentListData.clear();
				}

				if (mTotalNum != 0) {
					for (int i = 0; i < repliesList.size(); i++) {
						// Reply ids already shown are skipped, so reloading a page after a send
						// does not duplicate entries. mShownReplyIds is only added to here.
						if (!mShownReplyIds.contains(repliesList.get(i).reply_id)) {
							mShownReplyIds.add(repliesList.get(i).reply_id);
							mPicCommentListData.add(repliesList.get(i));
						} else {
							LogUtils.d(TAG, "repeat content "
									+ i + repliesList.get(i).content);
						}
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mCommentTagText.setVisibility(View.VISIBLE);
							mCommentTagText
									.setText(mTotalNum
											+ getString(R.string.group_album_reply_title));
							mPicCommentListAdapter.notifyDataSetChanged();

							mCommentLoadMoreContainer.setVisibility(View.GONE);

							// Picture mode only, since mImageHeight stays 0 otherwise: a tall
							// image that was not scrolled yet scrolls by half its height.
							if (mImageHeight > mPicCommentListView.getHeight()) {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										mPicCommentListView.smoothScrollBy(
												mImageHeight / 2, 50);
										mImageHeight = 0;
									}
								});
							}
						}
					});
				}
			}

			@Override
			public void onDataLoadedFail() {
				// Steps back the pre-incremented page so the next auto-load asks for the same page
				// again.
				if (mCurPage > 0) {
					mCurPage--;
				}

			}
		};

		// The picture and post implementations differ only in the request and response classes
		// they use.
		if (mPicInfo != null) {
			mReplyAction = new ReplyAction() {

				@Override
				public void sendReply(String id, String content,
						String replyTarget) {
					GroupAlbumAddPicReplyReq r = new GroupAlbumAddPicReplyReq(
							id, content, replyTarget);
					r.execute(new HttpRequest.OnResponseListener() {

						@Override
						public void onGetResponse(HttpResponse resp) {
							if (resp != null && resp.error == 0) {

								mTotalNum++;
								// If the loaded list is a full, non-empty page (60, 120, ...), the
								// new reply belongs to a later page, so only the count is
								// refreshed. Otherwise the current page is fetched again, and
								// mShownReplyIds drops replies already shown. For example, with 45 items
								// page 0 is reloaded and only the new reply is appended.
								if (mPicCommentListData.size() % PAGE_SIZE == 0
										&& mPicCommentListData.size() != 0) {
									updateReplyNum();
								} else {
									// Reloads mCurPage for this source without clearing, through
									// the de-duplicating listener.
									getReplyList(mLoadNextReplyListener, id,
											"create_time_asc", mCurPage,
											PAGE_SIZE, false, false);
								}

								ToastUtils
										.show(R.string.group_album_reply_success);
							} else {
								ToastUtils.showGroupAlbumError(resp);
							}
						}
					});
				}

				@Override
				public void getReplyList(
						final onReplyDataLoadedListener listener,
						String picture_id, String order, int page,
						int page_size, final boolean refresh,
						final boolean scroll_to_last) {
					// The response's page, total and reply list go to the given listener. A null
					// response or a non-zero error calls onDataLoadedFail instead.
					GroupAlbumGetPicRepliesReq r = new GroupAlbumGetPicRepliesReq(
							picture_id, order, page, page_size);
					r.execute(new HttpRequest.OnResponseListener() {

						@Override
						public void onGetResponse(HttpResponse resp) {
							if (resp != null && resp.error == 0) {
								GroupAlbumGetPicRepliesResponse r = (GroupAlbumGetPicRepliesResponse) resp;
								listener.onDataLoadedOk(r.page, r.total_num,
										r.mReplyList, refresh, scroll_to_last);
							} else {
								listener.onDataLoadedFail();
							}
						}
					});
				}

				@Override
				public void deleteReply(String id) {
					GroupAlbumDelPicReplyReq r = new GroupAlbumDelPicReplyReq(
							id);
					r.execute(new HttpRequest.OnResponseListener() {

						@Override
						public void onGetResponse(HttpResponse resp) {
							if (resp != null && resp.error == 0) {
								// Removes by the index saved on long press, then shows the
								// decremented total through updateReplyNum.
								mPicCommentListData.remove(mReplyToDeletePostion);
								mPicCommentListAdapter.notifyDataSetChanged();
								mTotalNum--;
								ToastUtils
										.show(R.string.group_album_reply_delete_success);
								updateReplyNum();
							} else {
								ToastUtils.showGroupAlbumError(resp);
							}
						}
					});
				}
			};
		} else {
			// Post mode: the same flows with post request classes.
			mReplyAction = new ReplyAction() {

				@Override
				public void sendReply(String id, String content,
						String replyTarget) {
					GroupAlbumAddPostReplyReq r = new GroupAlbumAddPostReplyReq(
							id, content, replyTarget);
					r.execute(new HttpRequest.OnResponseListener() {

						@Override
						public void onGetResponse(HttpResponse resp) {
							if (resp != null && resp.error == 0) {
								mTotalNum++;

								// Same rule as in picture mode: with whole non-empty pages loaded
								// only the count is updated; otherwise the current page is fetched
								// again.
								if (mPicCommentListData.size() % PAGE_SIZE == 0
										&& mPicCommentListData.size() != 0) {
									updateReplyNum();
								} else {
									getReplyList(mLoadNextReplyListener, id,
											"create_time_asc", mCurPage,
											PAGE_SIZE, false, false);
								}

								ToastUtils
										.show(R.string.group_album_reply_success);
							} else {
								ToastUtils.showGroupAlbumError(resp);
							}
						}
					});
				}

				@Override
				public void getReplyList(
						final onReplyDataLoadedListener listener,
						String postId, String order, int page, int pageSize,
						final boolean refresh, final boolean scroll_to_last) {
					GroupAlbumGetPostRepliesReq r = new GroupAlbumGetPostRepliesReq(
							postId, order, page, pageSize);
					r.execute(new HttpRequest.OnResponseListener() {

						@Override
						public void onGetResponse(HttpResponse resp) {
							if (resp != null && resp.error == 0) {
								GroupAlbumGetPostRepliesResponse r = (GroupAlbumGetPostRepliesResponse) resp;
								listener.onDataLoadedOk(r.page, r.total_num,
										r.mReplyList, refresh, scroll_to_last);
							} else {
								listener.onDataLoadedFail();
							}
						}
					});
				}

				@Override
				public void deleteReply(String id) {
					GroupAlbumDelPostReplyReq r = new GroupAlbumDelPostReplyReq(id);
					r.execute(new HttpRequest.OnResponseListener() {

						@Override
						public void onGetResponse(HttpResponse resp) {
							if (resp != null && resp.error == 0) {
								// The local list and the total change only after the server
								// confirms the deletion.
								mPicCommentListData.remove(mReplyToDeletePostion);
								mPicCommentListAdapter.notifyDataSetChanged();
								mTotalNum--;
								updateReplyNum();
								ToastUtils
										.show(R.string.group_album_reply_delete_success);
							} else {
								ToastUtils.showGroupAlbumError(resp);
							}
						}
					});
				}
			};
		}
	}

}
