/*
 * Shows pictures in a two-column waterfall grid, grouped under a row of horizontal tabs. Each time
 * the page becomes visible it loads the tab list, from the server or from an offline file, and
 * then loads the selected tab's pictures, either as a picture-square list or as a nearby list that
 * first needs a location fix. Pages are cached per tab in mSquareList, with streamStart as the
 * paging cursor, and curReqTabId stops a second request for the tab already in flight. A response
 * appends its pictures to its tab's cached list, but the grid is only rebuilt or extended when
 * that tab is still the selected one. The selected tab id is saved to shared preferences on stop
 * and restored when the tabs load again.
 */
package com.baidu.cloud.gallery.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.cloud.gallery.PictureSquarePicDetailActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.adapter.WaterFallAdapter;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.ui.BaseImageView;
import com.baidu.cloud.gallery.data.FindTabBean;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.dataproxy.LocalObjectFileUtil;
import com.baidu.cloud.gallery.nearshare.locate.LocationManager;
import com.baidu.cloud.gallery.nearshare.locate.MyLocation;
import com.baidu.cloud.gallery.nearshare.locate.MyLocationListenner;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.AddSquarePicLikeNumReq;
import com.baidu.cloud.gallery.network.resq.GetFindTabReq;
import com.baidu.cloud.gallery.network.resq.GetFindTabResponse;
import com.baidu.cloud.gallery.network.resq.GetNearbyPicListReq;
import com.baidu.cloud.gallery.network.resq.GetNearbyPicListResponse;
import com.baidu.cloud.gallery.network.resq.GetPicSquareListReq;
import com.baidu.cloud.gallery.network.resq.GetPicSquareListResponse;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.NetworkHelpers;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.HorizontalListView;
import com.baidu.cloud.gallery.widget.SquareImageView;
import com.baidu.cloud.gallery.widget.WaterFallAdapterView;
import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWaterFallView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements AfterLocateDelegate so that the LocationManager created in init can call onLocated
 * back here once a fix arrives.
 */
public class PictureSquareFragment extends BaseImageView implements
		MyLocationListenner.AfterLocateDelegate {

	public final static int VIEW_PAGE_INDEX = 2;
	/**
	 * The screen width is divided by this in onCreate, so a 1080 px wide display gives each column
	 * 540 px, and that width is passed to every WaterFallAdapter.
	 */
	private final static int COL_NUM = 2;

	private PullToRefreshWaterFallView mPullToRefreshWaterFallView;
	private WaterFallAdapterView mWaterFallView;

	private WaterFallAdapter mAdapter;
	private HorizontalListView mTabListView;

	private TabListAdapter mTabListAdapter;

	private View mDataNullView;
	private View mSelf;

	private ArrayList<FindTabBean> mTabList;
	/**
	 * Per-tab cache keyed by tab id. Several methods create it lazily, so it stays null until the
	 * first request or refresh.
	 */
	private HashMap<String, SquareTabDataBean> mSquareList;
	/**
	 * The selected tab. Only responses for this tab's id touch the adapter; responses for other
	 * tabs are just stored.
	 */
	private FindTabBean mCurTabBean;
	private LocationManager mLocationManager;
	private ProgressDialog mProgressDialog;
	private int mColWidth;
	/**
	 * Id of the tab whose request is in flight. It is set just before execute and cleared in the
	 * response callback. It holds one id for all tabs, so a request for a different tab still goes
	 * out and overwrites it.
	 */
	private String curReqTabId = null;
	/**
	 * Allows only one tab-list request at a time. It is cleared first thing in that request's
	 * callback.
	 */
	private boolean isLoadingTabData = false;
	boolean isScroll = false;

	public PictureSquareFragment(Activity activity) {
		super(activity);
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

		// Computed once here, so mColWidth keeps this value for the life of the fragment instance.
		mColWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth()
				/ COL_NUM;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView()");
		// The view is inflated once and the same instance is returned on later calls, so
		// onViewCreated wires and initializes the same widgets again.
		if (mSelf == null) {
			mSelf = inflater.inflate(R.layout.picture_square_layout, container,
					false);
		}
		return mSelf;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtils.d(TAG, "onViewCreated()");
		super.onViewCreated(view, savedInstanceState);

		findView(view);
		addListener();
		// Must run after findView, because init sets adapters on the widgets that findView looks
		// up.
		init(savedInstanceState);

	}

	private void init(Bundle savedInstanceState) {
		// Starts with an empty tab list. The real tabs arrive later through requestFindTabData,
		// which runs when the page becomes visible.
		mTabList = new ArrayList<FindTabBean>();
		mTabListAdapter = new TabListAdapter();
		mTabListView.setAdapter(mTabListAdapter);

		mLocationManager = new LocationManager(getActivity(), this);
		// Creates an adapter only when none exists. Because onDestroyView nulls mAdapter, a
		// recreated view gets a fresh one.
		initSquareAdapter(false);
	}

	@Override
	public void onStart() {
		LogUtils.d(TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
        super.onResume();
	}

	@Override
	public void onPause() {
		LogUtils.d(TAG, "onPause()");
        super.onPause();
	}

	@Override
	public void onStop() {
		LogUtils.d(TAG, "onStop()");
        super.onStop();
        // Saves the selected tab id so getLastTabPos can select it again. Nothing is written while
        // no tab is selected.
        setLastTabPos(mCurTabBean);
	}


	@Override
	public void onDestroyView() {
		LogUtils.d(TAG, "onDestroyView()");
        super.onDestroyView();

		// After free the field is nulled, so code that checks mAdapter != null skips it until init
		// or setNewAdapter creates another.
		if (mAdapter != null) {
			mAdapter.free();
			mAdapter = null;
			LogUtils.d(TAG, "onDestroyView()::mAdapter == null");
		}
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

		// On every switch to this page the pull spinner is stopped, and then either the tabs are
		// fetched or the selected tab's data is reloaded if its cache is empty.
		if (isVisibleToUser) {
			hidePullToRefresh();
			requestFindTabData();
		}
	}

	@Override
	public void findView(View v) {
		mTabListView = (HorizontalListView) v.findViewById(R.id.find_pic_tab);
		mDataNullView = v.findViewById(R.id.tv_data_null);
		mPullToRefreshWaterFallView = (PullToRefreshWaterFallView) v
				.findViewById(R.id.find_layout_list);
		mWaterFallView = mPullToRefreshWaterFallView.getRefreshableView();
	}

	@Override
	public void addListener() {
		mTabListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores clicks that fall outside the current tab list.
				if (position >= 0 && position < mTabList.size()) {
					// Clears the old tab's flag first, so the TabListAdapter draws only one tab as
					// selected.
					if (mCurTabBean != null) {
						mCurTabBean.setSelected(false);
					}
					mCurTabBean = mTabList.get(position);
					mCurTabBean.setSelected(true);
					mTabListAdapter.notifyDataSetChanged();

					LogUtils.d(TAG, "Title=" + mCurTabBean.getTitle()
							+ ",isNearbyData=" + mCurTabBean.isNearbyData());

					boolean isNearbyData = mCurTabBean.isNearbyData();
					String tabId = mCurTabBean.getTabId();

					// 清空当前列表
					mAdapter.setList(null, isNearbyData);
					mAdapter.notifyDataSetChanged();
					// With both flags false, a tab that has cached pictures gets a new adapter
					// straight from the cache with no network call. A tab with no cache fetches
					// its first page behind the progress dialog.
					requestRemoteData(tabId, isNearbyData, false, false);

					StatisticUtil.onEvent(getApplicationContext(), "瀑布流",
							"[" + mCurTabBean.getTitle() + "]分类点击（滑动）数");

				}
			}
		});

		mPullToRefreshWaterFallView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WaterFallAdapterView>() {

					@Override
					public void onRefresh(PullToRefreshBase<WaterFallAdapterView> refreshView) {
						// Without a network the pull gesture only stops its spinner and shows a
						// toast.
						if (!NetworkHelpers.isNetworkAvailable(App.getInstance())) {
							hidePullToRefresh();
							ToastUtils.show(R.string.network_error);
							LogUtils.d(TAG,
									"mPullToRefreshWaterFallView->onRefresh isNetworkAvailable==false");
							return;
						}

						if (mCurTabBean == null) {
							hidePullToRefresh();
							return;
						} else {
							if (mSquareList == null) {
								mSquareList = new HashMap<String, PictureSquareFragment.SquareTabDataBean>();
							}

							SquareTabDataBean bean = mSquareList
									.get(mCurTabBean.getTabId());

							LogUtils.d(TAG,
									"Title=" + mCurTabBean.getTitle()
											+ ",isNearbyData="
											+ mCurTabBean.isNearbyData());

							// The tab with id "-1" is refreshed even when it has no cache entry.
							// Any other tab refreshes only when mSquareList already has an entry
							// for it; otherwise only the spinner is stopped.
							if ("-1".equals(mCurTabBean.getTabId())) {
								requestRemoteData(mCurTabBean.getTabId(),
										mCurTabBean.isNearbyData(), true,
										false);
							} else {
								if (bean == null) {
									hidePullToRefresh();
									return;
								} else {
									requestRemoteData(mCurTabBean.getTabId(),
											mCurTabBean.isNearbyData(), true,
											false);
								}
							}
						}

					}
				});

		mWaterFallView
				.setOnLoadMoreListener(new WaterFallAdapterView.OnLoadMoreListener() {

					@Override
					public void loadMore() {
						if (mCurTabBean == null) {
							LogUtils.d(TAG,
									"mWaterFallView->loadMore mCurTabBean==null");
						} else {
							LogUtils.d("xxxx", "mWaterFallView->OnLoadMore");

							String tabId = mCurTabBean.getTabId();
							SquareTabDataBean bean = mSquareList.get(tabId);
							if (bean == null) {
								LogUtils.d("xxxx",
										"mWaterFallView->SquareTabDataBean == null");
								return;
							} else {
								// An empty cursor is both the starting value and the value after
								// reset, so nothing is requested before a first page has been
								// stored. The literal "null" does pass this check and is stopped
								// later by hasNextPage, which shows a toast.
								String streamStart = bean.getStreamStart();
								if (!TextUtils.isEmpty(streamStart)) {
									requestRemoteData(tabId,
											mCurTabBean.isNearbyData(), false,
											true);
								}
							}
						}
					}
				});

		mWaterFallView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the clicked position is put in the intent, under "index"; the picture list
				// itself is not passed.
				Intent i = new Intent(getActivity(),
						PictureSquarePicDetailActivity.class);
				i.putExtra("index", position);
				getActivity().startActivity(i);

			}
		});
	}

	/**
	 * Sends a like to the server and does not wait for the result; the response is only logged. An
	 * empty or null sid sends nothing.
	 */
	private void requestAddLikeNum(final String sid) {
		if (!TextUtils.isEmpty(sid)) {
			AddSquarePicLikeNumReq req = new AddSquarePicLikeNumReq(sid);
			req.execute(new HttpRequest.OnResponseListener() {

				@Override
				public void onGetResponse(HttpResponse resp) {
					LogUtils.d(TAG, "AddSquarePicLikeNumReq response = "
							+ resp.error + ", errorMsg = " + resp.errorMsg);
				}
			});
		}
	}

	/**
	 * Creates an empty adapter when forced or when none exists, freeing the previous one first.
	 * setNewAdapter is the method that builds one around a picture list.
	 */
	private void initSquareAdapter(boolean isForceNew) {

		if (isForceNew || mAdapter == null) {
			LogUtils.d(TAG, "initSquareAdapter");
			if (mAdapter != null) {
				mAdapter.free();
			}
			mAdapter = new WaterFallAdapter(getActivity(), mColWidth);

			mAdapter.setOnLikeClickListener(new SquareImageView.OnLikeClickListener() {

				@Override
				public void onLikeClick(SquareImageView view) {
					LogUtils.d(TAG, "setOnLikeClickListener->onLikeClick");
					if (mCurTabBean == null || mSquareList == null) {
						return;
					}
					// The position is read from the view tag stored under square_item_position. A
					// tag of 3 becomes "3" and then 3, and that index is taken from the selected
					// tab's cached list.
					int position = Integer.parseInt(String.valueOf(view
							.getTag(R.id.square_item_position)));

					SquareTabDataBean bean = mSquareList.get(mCurTabBean
							.getTabId());

					PicInfo info = bean.getPicList().get(position);
					// A picture already marked as liked only shows a toast. Otherwise it is
					// marked, and its count goes up in place, for example from 7 to 8, before the
					// server request is sent.
					if (info.hasLiked) {
						ToastUtils.show(R.string.already_like_it);
					} else {
						info.hasLiked = true;
						view.setLikeCount("" + (++info.like_count));
						showLikeAnimation();

						requestAddLikeNum(info.sid);

						StatisticUtil.onEvent(getApplicationContext(), "瀑布流",
								"加心点击数");
					}
				}
			});
			mWaterFallView.setAdapter(mAdapter);
		}

	}

	// 初始化瀑布流Adapter，并进行初始化数据加载;
	private void setNewAdapter(ArrayList<PicInfo> picList, boolean isNearbyData) {
		// A null or empty list only shows the empty-data view and keeps the current adapter.
		LogUtils.d(TAG, "setNewAdapter");
		if(picList == null || picList.size() == 0) {
			showNullDataView(true);
			return;
		}
		
		showNullDataView(false);
		if (mAdapter != null) {
			// The old adapter's cache is cleared and the adapter freed before it is replaced.
			mAdapter.clearCache();
			mAdapter.free();
		}

		mAdapter = new WaterFallAdapter(getActivity(), picList, mColWidth,
				isNearbyData);

		mAdapter.setOnLikeClickListener(new SquareImageView.OnLikeClickListener() {

			@Override
			public void onLikeClick(SquareImageView view) {
				LogUtils.d(TAG, "setOnLikeClickListener->onLikeClick");
				if (mCurTabBean == null || mSquareList == null) {
					return;
				}

				int position = Integer.parseInt(String.valueOf(view
						.getTag(R.id.square_item_position)));

				SquareTabDataBean bean = mSquareList
						.get(mCurTabBean.getTabId());
				ArrayList<PicInfo> list = bean.getPicList();
				// Positions outside the tab's list are ignored. With 20 pictures, position 20
				// simply returns.
				if (list == null || position >= list.size()) {
					return;
				}
				PicInfo info = list.get(position);
				if (info.hasLiked) {
					ToastUtils.show(R.string.already_like_it);
				} else {
					info.hasLiked = true;
					view.setLikeCount("" + (++info.like_count));
					showLikeAnimation();

					requestAddLikeNum(info.sid);

					StatisticUtil.onEvent(getApplicationContext(), "瀑布流",
							"加心点击数");
				}
			}
		});
		mWaterFallView.setAdapter(mAdapter);

	}

	/**
	 * Routes each request by tab kind. A nearby tab needs stored coordinates; without them it
	 * starts locating, and onLocated then resumes with a refresh request, so the isRefresh and
	 * isNextPageData passed here are not carried over. With no network, locating is not started at
	 * all.
	 */
	private void requestRemoteData(String tabId, boolean isNearbyData,
			boolean isRefresh, boolean isNextPageData) {
		if (isNearbyData) {
			if (MyLocation.getSingleton().hasLocationData()) {
				requestNearbyData(
						"" + MyLocation.getSingleton().getLongitude(), ""
								+ MyLocation.getSingleton().getLatitude(),
						tabId, isRefresh, isNextPageData);
			} else {
				// 如果没网络，则显示无数据界面，并且不去做定位操作
				if (!NetworkHelpers
						.isNetworkAvailable(App.getInstance())) {
					showNullDataView(true);
					return;
				}
				// 隐藏null_data界面,显示定位给出的进度圈,隐藏刷新loading框
				showNullDataView(false);
				showProgressDialog(getActivity().getResources().getString(R.string.locating));
				hidePullToRefresh();
				startLocate();
			}
		} else {
			requestPicSquareData(tabId, isRefresh, isNextPageData);
		}
	}

	/**
	 * Has three cases for the tab's cache entry: a refresh, a plain or next-page load of a known
	 * tab, and a tab not seen before. Only the paths that fall through reach the network code
	 * below.
	 */
	private void requestPicSquareData(final String tabId, final boolean isRefresh,
			final boolean isNextPageData) {
		if (mSquareList == null) {
			mSquareList = new HashMap<String, PictureSquareFragment.SquareTabDataBean>();
		}

		SquareTabDataBean bean;

		if (mSquareList.containsKey(tabId)) {
			// On a refresh without a network, the cached list is shown again as it is. With a
			// network, reset empties the list and the cursor, so the first page is fetched again.
			if (isRefresh) {
				bean = mSquareList.get(tabId);
				if (!NetworkHelpers.isNetworkAvailable(App.getInstance())) {
					mAdapter.setList(bean.getPicList(), false);
					mAdapter.prepare();
					hidePullToRefresh();
					return;
				}

				bean.reset();
			} else {
				bean = mSquareList.get(tabId);

				initSquareAdapter(false);
				// A next-page request or an empty cache falls through to the network. A non-empty
				// cache on a plain request just rebuilds the adapter from the cache.
				if (isNextPageData || bean.getPicList().size() == 0) {

				} else {
					setNewAdapter(bean.getPicList(), false);
					return;
				}
			}
		} else {
			// A new tab's bean is registered before the request is sent, so the response callback
			// can find it by tab id.
			bean = new SquareTabDataBean();
			mSquareList.put(tabId, bean);
		}

		if (!NetworkHelpers
				.isNetworkAvailable(App.getInstance())) {
			// 如果没网络，则去取离线数据，并隐藏刷新loading
			hidePullToRefresh();
			// Offline pictures are read on a background thread and applied on the UI thread.
			loadPicSquareOfflineData(tabId, bean, false);
			LogUtils.d(TAG, "requestFindTabData() : loadPicSquareOfflineData");
		} else {
			// 隐藏null_data画面
			showNullDataView(false);
			if (tabId.equals(curReqTabId)) {
				// 防止 重复请求同一个tab数据
				hidePullToRefresh();
				LogUtils.w(TAG,
						"requestPicSquareData::tabId.equals(curReqTabId),tabId="
								+ tabId);
				return;
			}
			// hasNextPage is false only when the cursor is the literal string "null".
			if (!bean.hasNextPage()) {
				// 没有更多数据，请求数据无效
				hidePullToRefresh();
				ToastUtils.showToastCancleBefore(R.string.no_next_page_data);
				return;
			}
			curReqTabId = tabId;
			// The progress dialog appears only on a first plain load. Pull-to-refresh and
			// next-page loads rely on the list's own indicators.
			if (isRefresh || isNextPageData) {

			} else {
				showProgressDialog(getActivity().getResources().getString(R.string.loading));
			}
			GetPicSquareListReq req = new GetPicSquareListReq(tabId,
					bean.getStreamStart(), "" + bean.getStreamSize(),
					bean.getPictureQuality());
			// The first page, which has an empty cursor, is sent with OfflineCacheConfig(false).
			// Later pages keep the request's default config.
			if (TextUtils.isEmpty(bean.getStreamStart())) {
				req.setConfig(req.new OfflineCacheConfig(false));
			}

			req.execute(new HttpRequest.OnResponseListener() {

				@Override
				public void onGetResponse(HttpResponse resp) {
					// Both indicators are hidden for any response, including failures.
					hidePullToRefresh();
					hideProgressDialog();
					// An empty list appends nothing and leaves the cursor unchanged. Error 1000,
					// other errors and a wrong response type all end in the same network_error
					// toast.
					if (resp != null && resp instanceof GetPicSquareListResponse) {
						if (resp.error == 0) {
							GetPicSquareListResponse response = (GetPicSquareListResponse) resp;

							if (response.list == null
									|| response.list.size() == 0) {

							} else {
								String tagId = null;
								// A response without tagId is filed under the tab it was requested
								// for.
								if(TextUtils.isEmpty(response.tagId)) {
									tagId = tabId;
								} else {
									tagId = response.tagId;
								}
								SquareTabDataBean bean = mSquareList
										.get(tagId);
								if (bean == null) {
									return;
								}

								ArrayList<PicInfo> picList = bean.getPicList();
								// The server's cursor replaces the old one. When the server sends
								// the string "null", hasNextPage blocks any further pages.
								bean.setStreamStart(response.streamStart);

								// Pages are appended to the tab's list; while that tab is shown, a
								// next page keeps the current adapter and calls prepare, any other
								// load rebuilds the adapter around the whole accumulated list.
								picList.addAll(response.list);

								if (mCurTabBean == null || !tagId.equals(mCurTabBean.getTabId())) {
									// another tab is shown now: the pictures are only kept in this tab's list
								} else if (isNextPageData && mAdapter != null) {
									mAdapter.prepare();
								} else {
									setNewAdapter(picList, false);
								}

								// The detail listener is notified after every stored page, even
								// when that page belongs to a tab that is no longer selected.
								if (mOnPicDetailLoadMore != null) {
									mOnPicDetailLoadMore.onLoaded();
								}
							}
						} else if (1000 == resp.error) {
							ToastUtils.show(R.string.network_error);
							LogUtils.d(TAG, "error=" + resp.error + ",errorMsg="
									+ resp.errorMsg);
						} else {
							ToastUtils.show(R.string.network_error);
							LogUtils.d(TAG, "error=" + resp.error + ",errorMsg="
									+ resp.errorMsg);
						}
					} else {
						ToastUtils.show(R.string.network_error);
					}

					// Clears the in-flight guard so that later requests for this tab can go out.
					curReqTabId = null;
				}
			});
		}
	}

	/**
	 * Follows the same cache and paging steps as requestPicSquareData, but sends coordinates and
	 * marks adapters as nearby. It sends no picture quality and does not notify
	 * mOnPicDetailLoadMore.
	 */
	private void requestNearbyData(String lon, String lat, final String tabId,
			boolean isRefresh, final boolean isNextPageData) {
		if (mSquareList == null) {
			mSquareList = new HashMap<String, PictureSquareFragment.SquareTabDataBean>();
		}

		SquareTabDataBean bean;

		if (mSquareList.containsKey(tabId)) {
			if (isRefresh) {
				bean = mSquareList.get(tabId);
				if (!NetworkHelpers.isNetworkAvailable(App.getInstance())) {
					hidePullToRefresh();
					// Shows the cached nearby list again, unchanged, when no network is available.
					mAdapter.setList(bean.getPicList(), true);
					mAdapter.prepare();
					return;
				}
				bean.reset();
			} else {
				bean = mSquareList.get(tabId);

				initSquareAdapter(false);
				if (isNextPageData || bean.getPicList().size() == 0) {

				} else {
					setNewAdapter(bean.getPicList(), true);
					return;
				}
			}
		} else {
			bean = new SquareTabDataBean();
			mSquareList.put(tabId, bean);
		}

		if (!NetworkHelpers
				.isNetworkAvailable(App.getInstance())) {
			// 如果没网络，则去取离线数据，并隐藏刷新loading
			hidePullToRefresh();
			loadPicSquareOfflineData(tabId, bean, true);
			LogUtils.d(TAG, "requestFindTabData() : loadPicSquareOfflineData");
		} else {
			// 隐藏null_data画面
			showNullDataView(false);
			if (tabId.equals(curReqTabId)) {
				// 防止 重复请求同一个tab数据
				hidePullToRefresh();
				LogUtils.w(TAG,
						"requestPicSquareData::tabId.equals(curReqTabId),tabId="
								+ tabId);
				return;
			}
			if (!bean.hasNextPage()) {
				// 没有更多数据，请求数据无效
				hidePullToRefresh();
				ToastUtils.showToastCancleBefore(R.string.no_next_page_data); 
				return;
			}
			curReqTabId = tabId;

			if (isRefresh || isNextPageData) {

			} else {
				showProgressDialog(getActivity().getResources().getString(R.string.loading));
			}

			// Longitude comes before latitude. Both arrive as strings built from MyLocation's
			// numbers.
			GetNearbyPicListReq req = new GetNearbyPicListReq(lon, lat,
					bean.getStreamStart(), "" + bean.getStreamSize(), tabId);

			if (TextUtils.isEmpty(bean.getStreamStart())) {
				req.setConfig(req.new OfflineCacheConfig(false));
			}

			req.execute(new HttpRequest.OnResponseListener() {

				@Override
				public void onGetResponse(HttpResponse resp) {
					hidePullToRefresh();
					hideProgressDialog();
					if (resp != null && resp instanceof GetNearbyPicListResponse) {
						if (resp.error == 0) {
							GetNearbyPicListResponse response = (GetNearbyPicListResponse) resp;
							if (response.list == null
									|| response.list.size() == 0) {
							} else {
								String tagId = null;
								if(TextUtils.isEmpty(response.tagId)) {
									tagId = tabId;
								} else {
									tagId = response.tagId;
								}
								SquareTabDataBean bean = mSquareList
										.get(tagId);

								if (bean == null) {
									return;
								}

								ArrayList<PicInfo> picList = bean.getPicList();
								bean.setStreamStart(response.streamStart);

								picList.addAll(response.list);
								if (mCurTabBean == null || !tagId.equals(mCurTabBean.getTabId())) {
									// another tab is shown now: the pictures are only kept in this tab's list
								} else if (isNextPageData && mAdapter != null) {
									mAdapter.prepare();
								} else {
									setNewAdapter(picList, true);
								}
							}
						} else if (1000 == resp.error) {
							ToastUtils.show(R.string.network_error);
							LogUtils.d(TAG, "error=" + resp.error + ",errorMsg="
									+ resp.errorMsg);
						} else {
							ToastUtils.show(R.string.network_error);
							LogUtils.d(TAG, "error=" + resp.error + ",errorMsg="
									+ resp.errorMsg);
						}
					} else {
						ToastUtils.show(R.string.network_error);
					}

					curReqTabId = null;
				}
			});
		}
	}

	/**
	 * Checks for null because setUserVisibleHint can call this before findView has run.
	 */
	private void hidePullToRefresh() {
		if (mPullToRefreshWaterFallView != null) {
			mPullToRefreshWaterFallView.onRefreshComplete();
		}
	}

	/**
	 * Paging state for one tab. It holds pictures in load order, a cursor that starts as "", a
	 * page size of 20, and a picture quality read from PhoneBasicUtil when the bean is created.
	 */
	private class SquareTabDataBean {
		private ArrayList<PicInfo> picList;
		private String streamStart = "";
		private int streamSize = 20;
		private String pictureQuality = PhoneBasicUtil.getPicQualityForWidth();

		public int getStreamSize() {
			return streamSize;
		}

		public String getPictureQuality() {
			return pictureQuality;
		}

		public void setPictureQuality(String pictureQuality) {
			this.pictureQuality = pictureQuality;
		}

		/**
		 * Creates the list on first use, so callers never get null.
		 */
		public ArrayList<PicInfo> getPicList() {
			if (picList == null) {
				picList = new ArrayList<PicInfo>();
			}
			return picList;
		}

		public void setPicList(ArrayList<PicInfo> picList) {
			this.picList = picList;
		}

		public String getStreamStart() {
			return streamStart;
		}

		public void setStreamStart(String streamStart) {
			this.streamStart = streamStart;
		}

		void free() {
			picList.clear();
		}

		/**
		 * Empties the existing list in place rather than replacing it, and sets the cursor back to
		 * "" so the next request fetches the first page.
		 */
		void reset() {
			if (picList == null) {
				picList = new ArrayList<PicInfo>();
			} else {
				picList.clear();
			}
			streamStart = "";
		}

		boolean hasNextPage() {
			return !"null".equals(streamStart);
		}

		/**
		 * Used by requestFindTabData to decide whether the selected tab must be reloaded.
		 */
		boolean hasHasData() {
			return (picList != null && picList.size() != 0);
		}
	}

	/**
	 * Once tabs exist, it selects the saved tab, or reloads the selected tab if its cache is
	 * missing or empty. Without tabs and without a network, it reads the offline tab file.
	 * Otherwise it sends a single tab-list request.
	 */
	private void requestFindTabData() {
		if (mTabList != null && mTabList.size() > 0) {
			if (mCurTabBean == null) {
				loadFirstTabData();
				LogUtils.w(TAG, "requestFindTabData() : mTabList!=null");
			} else {
				if (mSquareList == null
						|| !mSquareList.containsKey(mCurTabBean.getTabId())
						|| !mSquareList.get(mCurTabBean.getTabId())
								.hasHasData()) {
					requestRemoteData(mCurTabBean.getTabId(),
							mCurTabBean.isNearbyData(), true, false);
					LogUtils.w(TAG,
							"requestFindTabData() : mCurTabBean!=null but tabdata == null so load");
				}
				LogUtils.w(TAG, "requestFindTabData() : mCurTabBean!=null");
			}
			return;
		}

		if (!NetworkHelpers
				.isNetworkAvailable(App.getInstance())) {
			// 如果没网络，则从离线数据中读取
			loadFindTabOfflineData();
			LogUtils.d(TAG, "requestFindTabData() : loadFindTabOfflineData");
			return;
		}

		if (isLoadingTabData) {
			LogUtils.w(TAG, "requestFindTabData() : isLoadingTabData="
					+ isLoadingTabData);
			return;
		}
		isLoadingTabData = true;
		// The first-visit flag is read before it is set, so only the very first call sends false.
		// The flag is stored as true even if that request later fails.
		boolean hasFirstVisitFindTab = SettingUtil
				.getHasSetFirstVisitFindTabFlag(getApplicationContext());

		LogUtils.d(TAG, "hasFirstVisitFindTab " + hasFirstVisitFindTab);

		if(!hasFirstVisitFindTab){
			SettingUtil.setHasFirstVisitFindTabFlag(getApplicationContext(), true);
		}
		GetFindTabReq req = new GetFindTabReq(hasFirstVisitFindTab);
		// The tab request uses OfflineCacheConfig(true), unlike the picture requests, which pass
		// false on the first page.
		req.setConfig(req.new OfflineCacheConfig(true));
		
		req.execute(new HttpRequest.OnResponseListener() {

			@Override
			public void onGetResponse(HttpResponse resp) {
				isLoadingTabData = false;
				if (resp != null && resp instanceof GetFindTabResponse) {
					if (resp.error == 0) {
						GetFindTabResponse response = (GetFindTabResponse) resp;
						// An empty tab list leaves the current tabs unchanged and does not fall
						// back to the offline file.
						if (response.list == null || response.list.size() == 0) {

						} else {
							if (mTabList == null) {
								mTabList = new ArrayList<FindTabBean>();
							}
							mTabList.clear();
							mTabList.addAll(response.list);
							if (mTabListAdapter == null) {
								mTabListAdapter = new TabListAdapter();
								mTabListView.setAdapter(mTabListAdapter);
							}
							// Selects a tab and requests its data before notifying, so the
							// selected flag set there is already in place when the row is drawn.
							loadFirstTabData();
							mTabListAdapter.notifyDataSetChanged();
						}
					} else if (1000 == resp.error) {
						// Every failure falls back to the tabs stored in the offline file.
						loadFindTabOfflineData();
						LogUtils.d(TAG, "error=" + resp.error + ",errorMsg="
								+ resp.errorMsg);
					} else {
						loadFindTabOfflineData();
						LogUtils.d(TAG, "error=" + resp.error + ",errorMsg="
								+ resp.errorMsg);
					}
				} else {
					loadFindTabOfflineData();
				}
			}
		});
	}

	/**
	 * Restores the saved tab and issues a refresh request for it. If the saved id matches the
	 * third tab, index 2 is used; if it matches nothing, index 0 is used.
	 */
	private void loadFirstTabData() {

		if (mTabList == null || mTabList.size() == 0) {
			return;
		}

		if (mCurTabBean != null) {
			// Clears the previous tab's flag so that only the restored tab is drawn as selected.
			mCurTabBean.setSelected(false);
		}

		int lastPos = getLastTabPos(mTabList);
		mCurTabBean = mTabList.get(lastPos);
		mCurTabBean.setSelected(true);

		if (mCurTabBean == null) {
			mCurTabBean = mTabList.get(0);
		}

		if (mCurTabBean == null) {
			LogUtils.w(TAG, "loadFirstTabData  mCurTabBean  == null!!");
		} else {
			requestRemoteData(mCurTabBean.getTabId(),
					mCurTabBean.isNearbyData(), true, false);
		}
	}

	/**
	 * Reads mTabList directly instead of keeping a copy, so notifyDataSetChanged must be called
	 * after the list changes.
	 */
	private class TabListAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public TabListAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return mTabList == null ? 0 : mTabList.size();
		}

		@Override
		public FindTabBean getItem(int position) {
			return mTabList == null ? null : mTabList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids come from the tab bean's hashCode.
			return mTabList == null ? -1 : mTabList.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			TabHolder holder;
			// New rows are inflated only when there is no view to recycle; a recycled row reuses
			// its holder from the view tag.
			if (v == null) {
				v = inflater.inflate(R.layout.find_tab_item, null);
				holder = new TabHolder();
				holder.initItemView(v);
				v.setTag(holder);
			} else {
				holder = (TabHolder) v.getTag();
			}

			FindTabBean bean = getItem(position);

			if (bean != null) {
				// The bean's selected flag is passed on to the title view, which uses it to pick
				// its selected look.
				holder.titleTv.setSelected(bean.isSelected());
				holder.titleTv.setText(bean.getTitle());
			}

			return v;
		}

		final class TabHolder {

			TextView titleTv;

			void initItemView(View v) {
				titleTv = (TextView) v.findViewById(R.id.find_tab_title);
			}
		}
	}

	/**
	 * Reads the offline tab file off the main thread and applies it on the UI thread. The UI
	 * update is skipped if the fragment has no activity by then.
	 */
	private void loadFindTabOfflineData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final ArrayList<FindTabBean> tabList = LocalObjectFileUtil
						.readFindTabOfflineData();
				if (tabList == null) {
					LogUtils.w(TAG,
							"loadFindTabOfflineData tabList == null!!");
					return;
				} else {
					// Clears any selected flags stored in the file, so that loadFirstTabData alone
					// decides which tab is selected.
					for (int i = 0; i < tabList.size(); i++) {
						if (tabList.get(i).isSelected()) {
							tabList.get(i).setSelected(false);
						}
					}
				}

				// Waits for the tab adapter to exist. The sleeps are 500, 700, 900, and so on up
				// to 1900 ms, eight in all, adding up to at most 9.6 s before it continues anyway.
				int time = 500;
				while (mTabListAdapter == null && time <= 2000) {
					try {
						Thread.currentThread();
						Thread.sleep(time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					time += 200;
				}

				// The tab list is replaced and the UI updated only while the fragment is attached.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The list is replaced on the UI thread, because TabListAdapter reads
							// it from there.
							if (mTabList == null) {
								mTabList = new ArrayList<FindTabBean>();
							}
							mTabList.clear();
							mTabList.addAll(tabList);
							if (mTabListAdapter != null) {
								loadFirstTabData();
								mTabListAdapter.notifyDataSetChanged();
								LogUtils.d(TAG,
										"loadFindTabOfflineData notifyDataSetChanged");
							} else {
								LogUtils.d(TAG,
										"loadFindTabOfflineData mTabListAdapter == null");
							}
						}
					});
				}
				LogUtils.d(TAG, "loadFindTabOfflineData tabList="
						+ tabList.size());
			}
		}).start();
	}

	/**
	 * Reads one tab's offline pictures on a background thread and applies them on the UI thread.
	 * Nothing happens if the fragment has lost its activity by then.
	 */
	private void loadPicSquareOfflineData(final String tabId,
			SquareTabDataBean bean, final boolean isNearbyData) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final ArrayList<PicInfo> picSquareList = LocalObjectFileUtil
						.readPicSquareOfflineData(tabId);

				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mSquareList == null) {
							mSquareList = new HashMap<String, PictureSquareFragment.SquareTabDataBean>();
						}

						SquareTabDataBean bean;

						if (mSquareList.containsKey(tabId)) {
							bean = mSquareList.get(tabId);
							// Any cached pictures and cursor for this tab are replaced by the
							// contents of the file.
							bean.reset();
						} else {
							bean = new SquareTabDataBean();
							mSquareList.put(tabId, bean);
						}

						if (picSquareList != null && picSquareList.size() > 0) {
							bean.getPicList().addAll(picSquareList);

							showNullDataView(false);
							// A forced empty adapter is created first, and setNewAdapter then
							// replaces it with one built over the file's pictures.
							initSquareAdapter(true);
							if(mAdapter != null){
								setNewAdapter(bean.getPicList(), isNearbyData);
								LogUtils.d(TAG,
										"loadPicSquareOfflineData notifyDataSetChanged");
							} else {
								LogUtils.d(TAG,
										"loadPicSquareOfflineData mAdapter == null");
							}
							LogUtils.d(TAG, "loadFindTabOfflineData picSquareList="
									+ (picSquareList == null ? "null" : picSquareList
											.size()) + ",tabId=" + tabId);
						} else {
							// When the file holds no pictures, only the empty-data view is shown.
							showNullDataView(true);
							LogUtils.d(TAG, "loadPicSquareOfflineData data == null");
						}
					}
				});
			}
		}).start();
	}


	/**
	 * Posts the visibility change to the UI thread so it can be called from any thread. It does
	 * nothing when the fragment has no activity.
	 */
	protected void showNullDataView(final boolean isVisible) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mDataNullView != null) {
						mDataNullView.setVisibility(isVisible ? View.VISIBLE
								: View.GONE);
					}
				}
			});
		}
	}

	public FindTabBean getCurTabBean() {
		return mCurTabBean;
	}

	/**
	 * Returns the selected tab's live cached list rather than a copy. It needs both mCurTabBean
	 * and mSquareList to be set.
	 */
	public ArrayList<PicInfo> getCurTabBeanPicList() {
		SquareTabDataBean bean = mSquareList.get(mCurTabBean.getTabId());
		return bean != null ? bean.getPicList() : null;
	}

	public void refreshView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	public interface OnPicDetailLoadMore {
		void onLoaded();
	}

	private OnPicDetailLoadMore mOnPicDetailLoadMore;

	public void setOnPicDetailLoadMore(OnPicDetailLoadMore listener) {
		mOnPicDetailLoadMore = listener;
	}

	/**
	 * Follows the same path as the waterfall's load-more listener, but can be called from outside
	 * this class.
	 */
	public void loadMore() {
		if (mCurTabBean == null) {
			LogUtils.d(TAG, "mWaterFallView->loadMore mCurTabBean==null");
		} else {
			LogUtils.d("xxxx", "mWaterFallView->OnLoadMore");

			String tabId = mCurTabBean.getTabId();
			SquareTabDataBean bean = mSquareList.get(tabId);
			String streamStart = bean.getStreamStart();
			if (!TextUtils.isEmpty(streamStart)) {
				requestRemoteData(tabId, mCurTabBean.isNearbyData(), false,
						true);
			}
		}
	}

	private ColorDrawable mDefaultTabItemBg;

	/**
	 * Stops locating as soon as any result arrives. Only location types 61, 65 and 161 store new
	 * coordinates; any other type keeps the coordinates stored earlier.
	 */
	@Override
	public void onLocated(BDLocation location) {
		hideProgressDialog();
		stoptLocate();
		LogUtils.d(TAG, "getLocType=" + location.getLocType() + ",lat = "
				+ location.getLatitude() + ", lon = " + location.getLongitude());
		if (location.getLocType() == 61
				|| location.getLocType() == 65
				|| location.getLocType() == 161) {
			MyLocation.getSingleton().setLatitude(location.getLatitude());
			MyLocation.getSingleton().setLongitude(location.getLongitude());
		}

		// Coordinates kept from an earlier fix still allow the request. A nearby tab is refreshed
		// only if it is still the selected tab.
		if (MyLocation.getSingleton().hasLocationData()) {
			if(mCurTabBean != null && mCurTabBean.isNearbyData()) {
				requestNearbyData(
						"" + MyLocation.getSingleton().getLongitude(), ""
								+ MyLocation.getSingleton().getLatitude(),
						mCurTabBean.getTabId(), true, false);
			}
		} else {
			ToastUtils.show(R.string.locating_error);
		}
	}

	public void startLocate() {
		if (mLocationManager != null) {
			mLocationManager.start();
		}
	}

	public void stoptLocate() {
		if (mLocationManager != null) {
			mLocationManager.stop();
		}
	}

	/**
	 * Keeps one dialog and reuses it with a new message. It is created as indeterminate and not
	 * cancelable, so the key listener provides the only way to close it with back.
	 */
	private void showProgressDialog(String text) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(text);
			mProgressDialog.show();
		} else {
			mProgressDialog = ProgressDialog.show(getActivity(),
					null, text, true, false);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (KeyEvent.KEYCODE_BACK == keyCode) {
							// 按返回键时关闭进度框
							hideProgressDialog();
							return true;
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * Exceptions from dismiss are caught and only printed.
	 */
	private void hideProgressDialog() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showLickePlusAnimation(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta) {
		// 动画效果
		TranslateAnimation ttAnimation = new TranslateAnimation(0, 500, 0, 700);

		ttAnimation.setDuration(5000);// 动画的执行时间
		ttAnimation.setFillBefore(false);// 当前动画结束后是否被应用
		ttAnimation.setFillAfter(true);// 当动画结束后，View 是否保持动画结束时的状态
		ttAnimation.setAnimationListener(new Animation.AnimationListener() {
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
	}

	protected void showLikeAnimation() {

	}

	/**
	 * commit writes the preference synchronously, on the thread that calls onStop.
	 */
	private void setLastTabPos(FindTabBean bean) {
		if (getActivity() != null && bean != null) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			sp.edit().putString("tabId", bean.getTabId()).commit();
		}
	}

	/**
	 * Returns the index of the tab whose id matches the saved one. If nothing matches, or the
	 * fragment is detached, it returns 0.
	 */
	private int getLastTabPos(ArrayList<FindTabBean> list) {
		int newPos = 0;
		if (getActivity() != null && list != null) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			String tabId = sp.getString("tabId", "");
			final int size = list.size();
			for (int i = 0; i < size; i++) {
				if (tabId.equals(list.get(i).getTabId())) {
					newPos = i;
					break;
				}
			}
		}
		return newPos;
	}
}
