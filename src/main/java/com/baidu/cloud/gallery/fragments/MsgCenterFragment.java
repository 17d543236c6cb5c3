/*
 * Shows the message center for a logged-in user, or a login and register cover when the session
 * token is not valid. The list adapter is bound to the same list object that MsgCenterManager
 * fills. The manager's listener callbacks stop the refresh indicators and switch the empty-data
 * view. Pull-to-refresh asks the manager for new messages, and scrolling onto the last row asks
 * for the next page, once per last index. Tapping a row routes by message type to a group album
 * screen or, after a reply request succeeds, to a comment screen. Login paths switch from the
 * cover to the list and start the manager's message task.
 */
package com.baidu.cloud.gallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.baidu.account.AccountProxy;
import com.baidu.cloud.gallery.GroupAlbumActivity;
import com.baidu.cloud.gallery.GroupAlbumPicCommentActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.adapter.MsgCenterAdapter;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.MsgCenterManager;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.MsgCenterBean;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.GetUserInfoReq;
import com.baidu.cloud.gallery.network.resq.GetUserInfoResponse;
import com.baidu.cloud.gallery.network.resq.GroupAlbumGetPicRepliesReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumGetPostRepliesReq;
import com.baidu.cloud.gallery.network.resq.HandleJoinGroupAlbumReq;
import com.baidu.cloud.gallery.network.resq.HandleJoinGroupAlbumResponse;
import com.baidu.cloud.gallery.util.BaiduPhoneHelper;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.sapi2.ui.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MsgCenterFragment extends ImageFragment implements
		AbsListView.OnScrollListener {
	public static final int VIEW_PAGE_INDEX = 3;
	public static final String TAG = "MsgCenterFragment";
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private ProgressBar mProgressBar;
	/**
	 * Index of the last row on screen, written by onScroll and compared in handleLoadNextPage with
	 * the adapter's last index.
	 */
	private int visibleLastIndex;
	/**
	 * Last index that already triggered a next-page request; the failure callbacks set it to -1 so
	 * reaching the same end of the list can request again.
	 */
	private int lastIndexFromLoadData;

	private Button mBtnLogin;
	private Button mBtnRegister;

	private View mViewLogin;
	private View mViewAlbum;


	/**
	 * Set true in onStart, false in onStop, and copied from setUserVisibleHint.
	 */
	private boolean isVisibleToUser = false;

	private MsgCenterManager mMsgCenterManager;

	/**
	 * The list object returned by the manager, shared with the adapter, so its size after a load
	 * tells whether anything arrived.
	 */
	private ArrayList<MsgCenterBean> mList;

	private MsgCenterAdapter.MsgCenterOperate mMsgCenterOperate;

	private View mDataNullView;


	/**
	 * Every callback that ends a load completes the pull-to-refresh and hides the footer progress
	 * bar; onNotData does not reset lastIndexFromLoadData, so the same end position will not
	 * re-request.
	 */
	private MsgCenterManager.OnMsgCenterListener mOnMsgCenterListener = new MsgCenterManager.OnMsgCenterListener() {

		@Override
		public void onHasNewMsg(int count) {
		}

		@Override
		public void onDataFinish(boolean isFirstPage) {
			if (mRefreshListView != null)
				mRefreshListView.onRefreshComplete();
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}

			if (mAdapter != null && mList != null) {
				// An empty result still notifies the adapter so old rows disappear before the
				// empty-data view is shown.
				if (mList.size() == 0) {
					mAdapter.notifyDataSetChanged();
					if (mDataNullView != null) {
						mDataNullView.setVisibility(View.VISIBLE);
					}
				} else {
					mDataNullView.setVisibility(View.GONE);
					// A first page replaces the list contents, so the adapter is invalidated to
					// rebuild its rows; later pages only append and use a plain change notice.
					if (isFirstPage) {
						mAdapter.notifyDataSetInvalidated();
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		public void onDataFaile(int errno, String errorMsg) {
			lastIndexFromLoadData = -1;
			if (mRefreshListView != null)
				mRefreshListView.onRefreshComplete();
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
			ToastUtils.showMsgCenterErrorForErrorCode(errno);
		}

		@Override
		public void onNetError() {
			lastIndexFromLoadData = -1;
			if (mRefreshListView != null)
				mRefreshListView.onRefreshComplete();
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
			ToastUtils.showMsgCenterErrorForResId(R.string.group_album_unknown_error);
		}

		@Override
		public void onUnKnownError() {
			lastIndexFromLoadData = -1;
			if (mRefreshListView != null)
				mRefreshListView.onRefreshComplete();
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
			ToastUtils.showMsgCenterErrorForResId(R.string.group_album_unknown_error);
		}

		@Override
		public void onNotData() {
			if (mRefreshListView != null)
				mRefreshListView.onRefreshComplete();
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	};
	private View mSelf;

	/**
	 * Leaves mSelf null, so onCreateView inflates a fresh layout into the container.
	 */
	public MsgCenterFragment() {
		LogUtils.d(TAG, "LocalAlbumFragment()");
	}

	/**
	 * Pre-inflates the layout without a parent; onCreateView then returns this view instead of
	 * inflating a new one.
	 */
	public MsgCenterFragment(Context context) {
		mSelf = LayoutInflater.from(context).inflate(R.layout.msg_center_layout,
				null);
	}

	@Override
	public void onAttach(Activity activity) {
		LogUtils.d(TAG, "onAttach()");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView()");
		if (mSelf == null) {
			return inflater.inflate(R.layout.msg_center_layout, container,
					false);
		}
		return mSelf;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtils.d(TAG, "onViewCreated()");
		super.onViewCreated(view, savedInstanceState);
		findViews(view);

		addListeners();

		init(savedInstanceState);
	}

	/**
	 * Depends on findViews having run, since it uses mListView and mViewAlbum. The listener is
	 * registered before the first request so the finish callback reaches this fragment. Data is
	 * requested only when the list view was made visible, that is when the token was valid in
	 * findViews.
	 */
	private void init(Bundle savedInstanceState) {
		mMsgCenterManager = MsgCenterManager.getInstance(getActivity());
		// Agree and reject both go to requestHandleJoinGroupAlbumReq, which takes the group id
		// before the user id, so the arguments are reordered here.
		mMsgCenterOperate = new MsgCenterAdapter.MsgCenterOperate() {
			@Override
			public void onRejectJoin(String user_id, String group_id, int pos) {
				requestHandleJoinGroupAlbumReq(group_id, user_id, false, pos);
			}

			@Override
			public void onAgreeJoin(String user_id, String group_id, int pos) {
				requestHandleJoinGroupAlbumReq(group_id, user_id, true, pos);
			}

		};
		mList = mMsgCenterManager.getMsgList();
		mAdapter = new MsgCenterAdapter(getActivity(), mList,
				mMsgCenterOperate);

		mListView.setAdapter(mAdapter);
		mMsgCenterManager.addOnMsgListener(mOnMsgCenterListener);
		if (mViewAlbum.getVisibility() == View.VISIBLE) {
			requestNewMsgData();
		}
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtils.d(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		// Starts the manager's message task only when the login cover is hidden; the -1 argument
		// is passed through as it stands.
		if (mViewLogin.getVisibility() != View.VISIBLE) {
			mMsgCenterManager.startMsgTask(-1);
		}
	}

	@Override
	public void onStart() {
		LogUtils.d(TAG, "onStart()");
		isVisibleToUser = true;
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Covers a return from the login screen: if the cover is still shown but a bduss is now
		// saved, the session is set up when needed, the list is shown, the task is started and
		// fresh data is requested.
		String bduss = UserInfo.getBduss(getActivity());
		if ((mViewLogin.getVisibility() == View.VISIBLE)
				&& !TextUtils.isEmpty(bduss)) {
			if (!NetworkHolder.token_valid) {
				((App) getApplicationContext()).initLogin();
			}
			mViewLogin.setVisibility(View.GONE);
			mViewAlbum.setVisibility(View.VISIBLE);
			mMsgCenterManager.startMsgTask(-1);
			requestNewMsgData();
		}
	}

	@Override
	public void onPause() {
		LogUtils.d(TAG, "onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
		LogUtils.d(TAG, "onStop()");
		isVisibleToUser = false;
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		LogUtils.d(TAG, "onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		LogUtils.d(TAG, "onDestroy()");
		// A NullPointerException from the superclass teardown is caught so the listener removal
		// and adapter release below still run.
		try {
			super.onDestroy();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (mMsgCenterManager != null) {
			// The manager comes from getInstance, so it can outlive this fragment; removing the
			// listener stops callbacks into a destroyed view.
			mMsgCenterManager.removeOnMsgListener(mOnMsgCenterListener);
		}
		mMsgCenterManager = null;
		if (mMsgCenterOperate != null) {
			mMsgCenterOperate = null;
		}
		if (mAdapter != null) {
			mAdapter.free();
		}

	}

	@Override
	public void onDetach() {
		LogUtils.d(TAG, "onDetach()");
		super.onDetach();
	}

	@Override
	public int getPageIndex() {
		return VIEW_PAGE_INDEX;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.w(TAG, "onSaveInstanceState()");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		LogUtils.d(TAG, "isVisibleToUser=" + isVisibleToUser);

		this.isVisibleToUser = isVisibleToUser;
		// The visible branch has no effect; only hiding the page acts, by ending any running
		// pull-to-refresh.
		if (isVisibleToUser) {
			if (mMsgCenterManager != null) {

			}
		} else {
			// 停止刷新数据
			if (mRefreshListView != null)
				mRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void findViews(View v) {

		mRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.msg_center_list);
		mListView = mRefreshListView.getRefreshableView();
		mProgressBar = (ProgressBar) v.findViewById(R.id.loadMorePb);

		mBtnLogin = (Button) v.findViewById(R.id.cover_login);
		mBtnRegister = (Button) v.findViewById(R.id.cover_register);

		mViewLogin = v.findViewById(R.id.login_view);
		mViewAlbum = v.findViewById(R.id.msg_main_layout);

		// Picks the cover or the list from NetworkHolder.token_valid; on a phone detected by
		// BaiduPhoneHelper the register button is hidden, since login there goes through
		// gotoLoginPage.
		if (NetworkHolder.token_valid) {
			mViewLogin.setVisibility(View.GONE);
			mViewAlbum.setVisibility(View.VISIBLE);
		} else {
			mViewLogin.setVisibility(View.VISIBLE);
			mViewAlbum.setVisibility(View.GONE);
			if (BaiduPhoneHelper.isBaiduPhone(getApplicationContext())) {
				mBtnRegister.setVisibility(View.GONE);
			}
		}
		mDataNullView = v.findViewById(R.id.tv_data_null);
	}

	@Override
	public void addListeners() {
		mListView.setOnScrollListener(this);
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						requestNewMsgData();
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position counts the pull-to-refresh header, which the list itself skips.
				MsgCenterBean bean = (MsgCenterBean) parent.getItemAtPosition(position);
				if (bean != null) {
					excuteItemClick(bean);
				}
			}
		});
		mBtnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Other phones open LoginActivity with the relogin flag; the result is picked up
				// by onResume when the fragment comes back.
				if (!BaiduPhoneHelper.isBaiduPhone(getApplicationContext())) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("relogin", true);
					startActivity(intent);
				} else {
					gotoLoginPage(getActivity());
				}
			}
		});
		mBtnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("register", true);
				startActivity(intent);
			}
		});
	}

	/**
	 * Acts only when the list is idle or being dragged. Example: with 20 adapter rows and
	 * visibleLastIndex 19, itemsLastIndex is 19. If lastIndexFromLoadData is already 19 nothing
	 * happens; otherwise it becomes 19 and a page is requested. Once 20 more rows arrive, index 39
	 * becomes the new trigger.
	 */
	private void handleLoadNextPage(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (view.getAdapter() == null || view.getAdapter().getCount() == 0) {
				return;
			}

			int itemsLastIndex = view.getAdapter().getCount() - 1;
			// load the next page once the last item is shown, but only once per last index
			if (visibleLastIndex == itemsLastIndex) {
				if (visibleLastIndex == lastIndexFromLoadData) {
					LogUtils.w(TAG, "not handleLoadNextPage!!!");
				} else {
					lastIndexFromLoadData = visibleLastIndex;
					LogUtils.d(TAG, "handleLoadNextPage");
					requestNextPageData();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		handleLoadNextPage(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, a first visible item of 12 with 8 visible items gives 12 + 8 - 1 = 19.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void requestNextPageData() {
		// The footer progress bar is hidden again by whichever listener callback ends the load.
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		mMsgCenterManager.requestNextPageData();
	}

	public void requestNewMsgData() {
		mMsgCenterManager.requestNewMsgData();
	}

	/**
	 * The callback updates the row at pos in the adapter. Error 0 sets its handle type to 1 for
	 * allow or 2 for reject, then refreshes the adapter through runOnUiThread, provided the
	 * activity is still attached. Error -1 shows a network error; other codes go to
	 * showGroupAlbumError. A null response or one of another type shows an unknown error.
	 */
	private void requestHandleJoinGroupAlbumReq(final String group_id,
			final String user_id, final boolean allow, final int pos) {
		HandleJoinGroupAlbumReq req = new HandleJoinGroupAlbumReq(group_id,
				user_id, allow);
		req.execute(new HttpRequest.OnResponseListener() {
			@Override
			public void onGetResponse(HttpResponse httpResponse) {
				if (httpResponse == null
						|| !(httpResponse instanceof HandleJoinGroupAlbumResponse)) {
					ToastUtils.show(R.string.group_album_unknown_error);
					return;
				}
				if (httpResponse.error == 0) {
					MsgCenterBean bean = (MsgCenterBean) mAdapter.getItem(pos);
					if (bean != null) {
						if (allow) {
							bean.setHandleJoinType(1);
						} else {
							bean.setHandleJoinType(2);
						}
						Activity activity = getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									mAdapter.notifyDataSetChanged();
								}
							});
						}
					}
				} else if (-1 == httpResponse.error) {
					ToastUtils.show(R.string.network_error);
				} else {
					ToastUtils.showGroupAlbumError(httpResponse);
				}
			}
		});
	}

	/**
	 * Acts only if the token is already valid; the order is the reverse of onLoginSuccsee,
	 * requesting data before starting the task.
	 */
	public void onLoginKnow() {
		if (NetworkHolder.token_valid) {
			mViewLogin.setVisibility(View.GONE);
			mViewAlbum.setVisibility(View.VISIBLE);
			requestNewMsgData();
			mMsgCenterManager.startMsgTask(-1);
		}
	}

	public void onLoginSuccsee() {
		// Reads the bduss through getMain; with none saved the cover stays. Otherwise the session
		// is set up if the token is not yet valid, and the list is shown and loaded.
		String bduss = UserInfo.getBduss(getMain());
		if (!TextUtils.isEmpty(bduss)) {
			if (!NetworkHolder.token_valid) {
				((App) getApplicationContext()).initLogin();
			}
			mViewLogin.setVisibility(View.GONE);
			mViewAlbum.setVisibility(View.VISIBLE);
			requestNewMsgData();
			mMsgCenterManager.startMsgTask(-1);
		}
	}

	/**
	 * Type 17 opens the group album screen directly. Types 22 and 23 build a PicInfo from the
	 * message, and type 15 uses the post id; both go through a reply request before the comment
	 * screen opens. Any other type leaves the intent null, so nothing starts.
	 */
	private void excuteItemClick(MsgCenterBean bean) {
		Intent intent = null;
		switch (bean.getType()) {
		case 17:
			intent = new Intent(getActivity(), GroupAlbumActivity.class);
			Bundle b = new Bundle();
			AlbumObj ao = new AlbumObj();
			ao.albumId = bean.getGroupId();
			ao.name = bean.getGroupName();
			// The AlbumObj carries only the id, the name and identity 0; the update_group_info
			// flag is added below.
			ao.identity = 0;
			b.putSerializable("gallery", ao);
			intent.putExtra("gallery_bundle", b);
			intent.putExtra("update_group_info", true);
			break;
		case 22:
		case 23:
			PicInfo info = new PicInfo();
			info.sid = bean.getPictureId();
			info.uid = bean.getUserId();
			info.url_large = bean.getPicUrlBig();
			getPicReplyInfo(info);
			break;
		case 15:
			LogUtils.d(TAG, "post_id " + bean.getPostId() + "user_id" + bean.getUserId());
			getPostReplyInfo(bean.getPostId());
			break;
		}

		if (null != intent) {
			startActivity(intent);
		}
	}

	public void onLoginOut() {
		// Clears the manager's data and shows the cover before cancelling the task.
		ShowLoginOutView();
		mMsgCenterManager.cancelTask();
	}

	private void ShowLoginOutView() {
		mMsgCenterManager.clearData();
		mViewAlbum.setVisibility(View.GONE);
		mViewLogin.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks AccountProxy for a token for the com.baidu account type. A null or empty token ends the
	 * flow silently. Otherwise the token becomes NetworkHolder.bduss and the user info is fetched.
	 * On error 0, name, usid, album ids, token and crypted uid are saved, the NetworkHolder fields
	 * are set and the token is marked valid before onLoginSuccsee switches the view. Any other
	 * response shows the login failure message.
	 */
	public void gotoLoginPage(Context activity) {
		AccountProxy mAccountProxy = new AccountProxy(activity);
		mAccountProxy.getTokenAsync("com.baidu",
				new AccountProxy.TokenCallback() {
					@Override
					public void callBack(final String token) {
						if (token != null && !token.equals("")) {
							NetworkHolder.bduss = token;
							final GetUserInfoReq request = new GetUserInfoReq();
							request.execute(new HttpRequest.OnResponseListener() {
								@Override
								public void onGetResponse(HttpResponse resp) {
									GetUserInfoResponse response = (GetUserInfoResponse) resp;
									if (resp != null && (resp.error == 0)) {
										UserInfo.save(
												getApplicationContext(),
												response.name,
												"",
												response.usid,
												false,
												null);
										UserInfo.saveAlbumId(
												response.mobileAlbumId,
												getApplicationContext());
										UserInfo.saveReceiveAlbumId(
												response.receiveAlbumId,
												getApplicationContext());
										UserInfo.saveToken(NetworkHolder.bduss,
												getApplicationContext());
										UserInfo.saveCrypedUid(response.usid,
												getApplicationContext());
										NetworkHolder.crypedUid = response.usid;
										NetworkHolder.mobileAlbumId = response.mobileAlbumId;

										NetworkHolder.token_valid = true;
										NetworkHolder.user_sid = response.usid;
										NetworkHolder.username = response.name;
										onLoginSuccsee();
									} else {
										ToastUtils
												.show(getString(R.string.login_fail));
									}
								}
							});
						}
					}

				});
	}

	/**
	 * Sends a picture reply request with the arguments create_time_asc, 0 and 5. Its content is
	 * not read here: success only gates opening the comment screen with the PicInfo extra, and
	 * failure is shown through showGroupAlbumError.
	 */
	private void getPicReplyInfo(final PicInfo picInfo) {
		GroupAlbumGetPicRepliesReq req = new GroupAlbumGetPicRepliesReq(
				picInfo.sid, "create_time_asc", 0, 5);

		req.execute(new HttpRequest.OnResponseListener() {

			@Override
			public void onGetResponse(HttpResponse resp) {
				if (resp != null && (resp.error == 0)) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							GroupAlbumPicCommentActivity.class);
					intent.putExtra("picture_info", picInfo);
					startActivity(intent);
				} else {
					ToastUtils.showGroupAlbumError(resp);
				}
			}

		});
	}

	/**
	 * Same gate as getPicReplyInfo, for a post. On success the comment screen is started with the
	 * post_id extra inside runOnUiThread.
	 */
	private void getPostReplyInfo(final String post_id) {
		GroupAlbumGetPostRepliesReq req = new GroupAlbumGetPostRepliesReq(
				post_id, "create_time_asc", 0, 5);

		req.execute(new HttpRequest.OnResponseListener() {

			@Override
			public void onGetResponse(HttpResponse resp) {
				if (resp != null && (resp.error == 0)) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									GroupAlbumPicCommentActivity.class);
							intent.putExtra("post_id", post_id);
							startActivity(intent);
						}
					});
				} else {
					ToastUtils.showGroupAlbumError(resp);
				}
			}

		});
	}

}
