/*
 * Shows photos from a category feed in a two-column waterfall, with a grid menu to switch
 * categories, pull-to-refresh, and loading of further pages on scroll. Category changes and
 * refreshes go through changeTag, which resets the page to 0 and calls getPhotoSquare with newTag
 * true. Scrolling calls loadMore, which advances the page and calls it with false. getPhotoSquare
 * tracks one request in mRequest and drops responses from requests it has replaced. The loaded
 * list is exposed through getPicList and an OnPicDetailLoadMore callback, and the activity
 * registers itself in ActivityHashMap from onCreate until finish.
 */
package com.baidu.cloud.gallery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.cloud.gallery.adapter.GridMenuAdapter;
import com.baidu.cloud.gallery.adapter.WaterFallAdapter;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.GetPhotoSqaureReq;
import com.baidu.cloud.gallery.network.resq.GetPhotoSquareResponse;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.WaterFallAdapterView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWaterFallView;

import java.util.ArrayList;
import java.util.List;

public class PhotoSquareActivity extends ImageActivity implements WaterFallAdapterView.OnLoadMoreListener{
	
	private final static String TAG = "PhotoSquareActivity";

	private String mTag;
	private GridMenuAdapter mGridMenuAdapter;
	private WaterFallAdapter mAdapter;
	private WaterFallAdapterView mWaterFallView;
	
	private View mCategory;
	private ProgressDialog mProgressDialog;
	private View mLayoutProgress;
	private ProgressBar mProgressBar;
	
	private LinearLayout mGridMenuContainer;
	private GridView mGridMenuView;
	
	/**
	 * Request whose response is still wanted. It is set in getPhotoSquare and cleared once a
	 * non-null response is handled, and while it is set, load-more calls are turned away.
	 */
	private GetPhotoSqaureReq mRequest;
	private PullToRefreshWaterFallView mPullToRefreshWaterFallView;
	private List<PicInfo> mList;
	
	private int mCurItemPos;
	private final int COL_NUM = 2;
	private int mColWidth;
	/**
	 * Zero-based page sent with each request. changeTag resets it, loadMore increments it, and
	 * getPhotoSquare steps it back when it turns a load-more away.
	 */
	private int page = 0;
	private final int PAGE_NUM = 36;
	/**
	 * True while a pull-to-refresh load is pending. It suppresses the progress dialog and triggers
	 * onRefreshComplete when the response arrives.
	 */
	private boolean mRefresh;
	/**
	 * Cleared when a load-more page comes back empty and set again by each new-tag load, so
	 * scrolling stops asking for pages past the end.
	 */
	private boolean hasMore = true;
	
	private OnPicDetailLoadMore mOnPicDetailLoadMore;
	/**
	 * Parallel to mStringIds and to the indexes in getEventId: entry i of each describes category
	 * i, and the string is also sent as the request tag.
	 */
	private static Integer[] mImageIds = {
		R.drawable.icon_sort_boutique,
		R.drawable.icon_sort_beauty,
		R.drawable.icon_sort_photography,
		R.drawable.icon_sort_star,
		R.drawable.icon_sort_travel,
		R.drawable.icon_sort_food,
		R.drawable.icon_sort_furniture
	};
	
	private static Integer[] mStringIds = {
		R.string.photo_category_boutique,
		R.string.photo_category_beauty,
		R.string.photo_category_photography,
		R.string.photo_category_star,
		R.string.photo_category_travel,
		R.string.photo_category_food,
		R.string.photo_category_furniture
	};
	
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_square);
		
		ActivityHashMap.getInstance().put(this.getClass(), this);

		findView();
		addListener();
		
		// Integer division, so a 1081-pixel-wide display gives 540-pixel columns and drops the odd
		// pixel.
		mColWidth = getWindowManager().getDefaultDisplay().getWidth()
				/ COL_NUM;
		mCurItemPos = 0;
		
		mWaterFallView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(PhotoSquareActivity.this,PicDetailActivity.class);
				intent.putExtra("from_other", true);
				// Only the clicked position and a flag are passed; the pictures themselves are not
				// put in the intent.
				intent.putExtra("index", arg2);
				startActivity(intent);
			}
			
		});
		
		// First load uses category 0 as the tag and, since mRefresh is still false, shows the
		// progress dialog that loadMore later checks.
		changeTag(getString(mStringIds[mCurItemPos]));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LogUtils.d(TAG, "on stop");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.d(TAG, "on start");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean hasHandle;
		
		// While the category menu is visible, Back only hides it instead of leaving the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK && mGridMenuContainer.getVisibility() == View.VISIBLE){
			showGridMenu(false);
			hasHandle = true;
		}else{
			hasHandle = super.onKeyDown(keyCode, event);
		}
		
		return hasHandle;
	}

	@Override
	public void findView() {
		mPullToRefreshWaterFallView = (PullToRefreshWaterFallView) findViewById(R.id.waterFall);
		mWaterFallView = mPullToRefreshWaterFallView.getRefreshableView();
		mCategory = findViewById(R.id.ps_category_label);
		
		mGridMenuContainer = (LinearLayout) findViewById(R.id.ps_category_l);
		mGridMenuView = (GridView) findViewById(R.id.ps_category_grid);
		
		mProgressBar = (ProgressBar) findViewById(R.id.square_progress);
		mLayoutProgress = findViewById(R.id.layout_progress);
	}

	@Override
	public void addListener() {
		mCategory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu adapter is built on the first label tap with item 0 selected. Menu
				// items can only be clicked after that, so shiftGridMenu always finds it non-null.
				if (mGridMenuAdapter == null) {
					mGridMenuAdapter = new GridMenuAdapter(PhotoSquareActivity.this, 
							mImageIds, mStringIds);
					mGridMenuAdapter.setSelectedPos(0);
					mGridMenuView.setAdapter(mGridMenuAdapter);
				}
				
				// Toggles the menu: it shows when currently INVISIBLE, which is the state
				// showGridMenu(false) sets, and hides otherwise.
				showGridMenu(mGridMenuContainer.getVisibility() == View.INVISIBLE);
			}
		});
		
		mGridMenuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuItemClick(position);				
			}
		});
		
		mWaterFallView.setOnLoadMoreListener(this);
		mPullToRefreshWaterFallView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener <WaterFallAdapterView>(){

			@Override
			public void onRefresh(PullToRefreshBase<WaterFallAdapterView> refreshView) {
				mPullToRefreshWaterFallView.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				// Set before changeTag so the reload of the current tag from page 0 uses the pull
				// indicator instead of the dialog.
				mRefresh = true;
				changeTag(mTag);
			}
			
		});
	}
	
	private void menuItemClick(int position) {
		// Choosing the category already shown only closes the menu and does not reload.
		if(position != mCurItemPos){
			String event_id=getEventId(position);
			StatisticUtil.onEvent(this, event_id, event_id);
			shiftGridMenu(mCurItemPos, position);
			changeTag(getString(mStringIds[position]));
		}
		
		showGridMenu(false);
	}
	
	private String getEventId(int index){
		// Index 0 and any index outside 1 to 6 fall back to this first label.
		String id="热门推荐类点击";
		switch(index){
		case 1:
			id="美女类点击";
			break;
		case 2:
			id="摄影类点击";
			break;
		case 3:
			id="明星类点击";
			break;
		case 4:
			id="旅行类点击";
			break;
		case 5:
			id="美食类点击";
			break;
		case 6:
			id="家居类点击";
			break;
		default:
			break;
		}
		return id;
	}
		
	private void changeTag(String tag) {
		mTag = tag;
		page = 0;
		getPhotoSquare(true);
	}
	
	public void getPhotoSquare(final boolean newTag) {
		if (newTag) {
			// A refresh keeps its pull indicator, so no dialog is created for it.
			if (!mRefresh){
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage(getString(R.string.loading));
				mProgressDialog.show();
			}
			hasMore = true;
		}
		
		// Only one load-more request runs at a time; a new tag or refresh replaces any request in
		// flight. The decrement offsets the page++ that loadMore made before calling, so the
		// skipped page is asked for again on the next scroll.
		if (mRequest != null && !newTag) {
			page--;
			return;
		}
		// Kept in a final local so the callback can tell whether it is still the request in
		// mRequest.
		final GetPhotoSqaureReq request = new GetPhotoSqaureReq(mTag, page, PAGE_NUM);
		mRequest = request;
		mRequest.execute(new HttpRequest.OnResponseListener() {
			
			@Override
			public void onGetResponse(HttpResponse resp) {
				final GetPhotoSquareResponse response = (GetPhotoSquareResponse) resp;
				// A newer request has replaced this one, for example a category switch while page
				// 2 was loading, so this response is ignored.
				if (request != mRequest) {
					return;
				}
				if (response != null) {
					if (response.error == 0) {
						if (response.pics != null && response.pics.size() > 0) {
							// The first non-empty response creates the adapter. After that, a next
							// page is appended to the shared list, while a new tag gets a fresh
							// list and adapter after the old cache is cleared.
							if (mAdapter == null) {
								mList = response.pics;
								mAdapter = new WaterFallAdapter(PhotoSquareActivity.this, mList, mColWidth);
								mWaterFallView.setAdapter(mAdapter);
							} else {
								if (!newTag) {
									mList.addAll(response.pics);
									mAdapter.notifyDataSetChanged();
								} else {
									mAdapter.clearCache();
									mList = response.pics;
									mAdapter = new WaterFallAdapter(PhotoSquareActivity.this, mList, mColWidth);
									mWaterFallView.setAdapter(mAdapter);
								}
							}
						} else if (!newTag) {
							hasMore = false;
							ToastUtils.show(R.string.no_more);
						} else if (mAdapter != null) {
							mAdapter.clearCache();
							mList = new ArrayList<PicInfo>();
							mAdapter = new WaterFallAdapter(PhotoSquareActivity.this, mList, mColWidth);
							mWaterFallView.setAdapter(mAdapter);
						}
						
						// Notified after every error-free response, including empty ones.
						if (mOnPicDetailLoadMore != null) {
							mOnPicDetailLoadMore.onLoaded();
						}	
					} else {						
						ToastUtils.show(response.errorMsg);
					}		
					
					if (mRefresh) {
						mPullToRefreshWaterFallView.onRefreshComplete();
						mRefresh = false;
					}
					
					mLayoutProgress.setVisibility(View.GONE);
					
					// Only new-tag loads dismiss the dialog, and the dismissal is posted to the
					// main thread through the handler.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (newTag) {
								mProgressDialog.dismiss();
							}
						}
						
					});
					
					// Clearing the request lets the next loadMore issue a request.
					mRequest = null;
				}
			}
		});
	}
	
	/**
	 * Returns the same list the adapter shows, so later pages appear in it. It is null until the
	 * first non-empty response.
	 */
	public List<PicInfo> getPicList() {
		return mList;
	}

	@Override
	public void finish() {
		super.finish();
		
		ActivityHashMap.getInstance().remove(this.getClass());
	}
	
	public interface OnPicDetailLoadMore {
		public void onLoaded();
	}

	@Override
	public void loadMore() {
		// Load-more is skipped while a category load's dialog is showing or after an empty page.
		// This relies on the dialog created by the first load in onCreate.
		if (!mProgressDialog.isShowing() && hasMore) {
			// Advanced before requesting, for example from page 0 to 1, and undone in
			// getPhotoSquare if a request is still pending.
			page++;
			mLayoutProgress.setVisibility(View.VISIBLE);
			getPhotoSquare(false);
		}
	}
	
	private void shiftGridMenu(int previousPos, int currentPos) {
		// A previous position of -1 means no earlier item needs its mark removed.
		if(previousPos != -1 && previousPos != currentPos){
			selectGridMenuItem(previousPos, false);
		}
		selectGridMenuItem(currentPos, true);
		mCurItemPos = currentPos;				
		// The adapter keeps the selection even when selectGridMenuItem returned early, so the mark
		// can follow the selection once the grid has children.
		mGridMenuAdapter.setSelectedPos(mCurItemPos);
	}
	
	private void selectGridMenuItem(int position, boolean selected){
		// With no child views laid out yet, there is no item view to mark.
		if(mGridMenuView == null || mGridMenuView.getChildCount() == 0){
			return;
		}
		
		// Uses the adapter position directly as the child index in the grid.
		RelativeLayout itemLayout = (RelativeLayout)mGridMenuView.getChildAt(position);
		ImageView src = (ImageView)itemLayout.findViewById(R.id.ps_category_item_src);
		
		if(selected){
			src.setImageResource(R.drawable.icon_sort_click);
		}else{
			src.setImageDrawable(null);
		}
	}
	
	public void showGridMenu(boolean show) {
		if (mGridMenuContainer != null) {
		    // Uses INVISIBLE rather than GONE, because that is the state the label's click handler
		    // checks when toggling.
		    mGridMenuContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}		    
	}	
	
	/**
	 * 检测grid menu之外的touch事件，用于关闭menu在非操作区域不会拦截事件
	 * @param event
	 * @return true 点击在grid menu或类别选项上， false在其之外
	 */
	public boolean checkGridMenuTouch(MotionEvent event){
		// First tests the grid's screen bounds and then the category label's. For the label, the
		// top bound is 0, so with a label spanning x 0 to 200 and y 100 to 160, a touch at (50,
		// 20) also returns true.
		if(mGridMenuView != null){
			float x = event.getX();
			float y = event.getY();
			int[] location = new int[2];
			mGridMenuView.getLocationOnScreen(location);
			int left = location[0];
			int right = left+mGridMenuView.getWidth();
			int top = location[1];
			int bottom = top+mGridMenuView.getHeight();
			
			if(left <= x && right >= x && top <= y && bottom >= y){
				return true;
			}else{
				//判断是否点击到类别选项上，应该继续展示
				mCategory.getLocationOnScreen(location);
				left = location[0];
				right = left+mCategory.getWidth();
				top = location[1];
				bottom = top+mCategory.getHeight();
				return left <= x && right >= x && 0 <= y && bottom >= y;
			}
		}
		
		return false;
	}

	/**
	 * Listener called after each error-free load; pass null to stop the notifications.
	 */
	public void setOnPicDetailLoadMore(OnPicDetailLoadMore l) {
		mOnPicDetailLoadMore = l;
	}
}
