/*
 * Keeps one shared, lazily created cache of a group album's data as two paged lists: posts and
 * pictures. Each list is fetched through its own DataProxy. Each fetch hands the proxy a listener
 * with two jobs. Its getRequestParams fills the data creator with the group id, the page size and
 * the current stream cursor. Its onDataLoaded stores the next cursor, which arrives in the message
 * argument, appends to or replaces the list, and calls notifyDataChanged. setPageValues must run
 * before any fetch so the group id is set. free() drops the singleton, so the next getInstance
 * builds a fresh helper.
 */
package com.baidu.cloud.gallery.dataproxy;

import android.app.Activity;

import com.baidu.cloud.gallery.GroupAlbumActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.AlbumPostObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 分享到相册的图片数据集合，方便供每个Activity的页面来进行调用，直接想页面进行数据返回
 * 
 * 
 */
public class GroupAlbumHelper extends DataListHelper {
	/**
	 * Page size of 20, used as the starting stream size for both the post and the picture
	 * requests.
	 */
	private static final int POST_PGAE_SIZE = 20;
	private static final String POST_REQUEST_QUALITY_HIGH = "high";
	private static final String POST_REQUEST_QUALITY_LOW = "low";
	private static final String TAG = "GroupAlbumHelper";
	/**
	 * The single instance returned by getInstance; free() sets it back to null.
	 */
	private static GroupAlbumHelper mGroupAlbumHelper;
	private String mGroupId;
	private ArrayList<AlbumPostObj> mPostList = new ArrayList<AlbumPostObj>();
	private DataProxy mPostDataProxy;
	/**
	 * Post stream cursor. Empty asks for the first page, each successful load replaces it with the
	 * returned message, and the literal text "null" makes hasNextPostPage return false.
	 */
	private String mPostStreamStart = "";
	private int mPostStreamSize = POST_PGAE_SIZE;
	private String mPostPictureQuality = POST_REQUEST_QUALITY_LOW;
	/**
	 * When false, resetPostData only rewinds the cursor and keeps the current items until the next
	 * load replaces them.
	 */
	private boolean isClearPostData = true;
	/**
	 * Only stored and returned here, through getmPostCurPostion and setmPostCurPostion.
	 */
	private int mPostCurPostion = 0;

	private ArrayList<PicInfo> mPicsList = new ArrayList<PicInfo>();
	private DataProxy mPicsDataProxy;
	private String mPicsStreamStart = "";
	private int mPicsStreamSize = POST_PGAE_SIZE;
	private boolean isClearPicsData = true;
	private int mPicsCurPostion = 0;
	/**
	 * Set to true by every mutator below; callers read it and reset it through isDataChange and
	 * setDataChange.
	 */
	private boolean isDataChange = false;
	private GroupAlbumActivity mActivity;

	private GroupAlbumHelper(Activity context) {
		// The context must be a GroupAlbumActivity because it is cast here; it is kept so that
		// result codes 906 and 908 can finish it.
		mActivity = (GroupAlbumActivity) context;
		String uid = UserInfo.getUserSid(App.getInstance());
		if (mPostDataProxy == null) {
			mPostDataProxy = new DataProxy(App.getInstance(),
					DataProxy.ACTION_GET_GROUP_ALBUM_DATA, false, uid);
		}

		if (mPicsDataProxy == null) {
			mPicsDataProxy = new DataProxy(App.getInstance(),
					DataProxy.ACTION_GET_GROUP_ALBUM_DATA_PICS, false, uid);
		}

	}

	public void setPageValues(String groupId) {
		this.mGroupId = groupId;
	}

	/**
	 * 重置流式分页数据
	 */
	public void resetPostData() {
		// Rewinding to the empty cursor makes the next post request start again from the first
		// page.
		mPostStreamStart = "";
		if (null == mPostList) {
			mPostList = new ArrayList<AlbumPostObj>();
		} else if (isClearPostData) {
			mPostList.clear();
		}
	}

	/**
	 * 重置流式分页数据
	 */
	public void resetPicsData() {
		mPicsStreamStart = "";
		if (null == mPicsList) {
			mPicsList = new ArrayList<PicInfo>();
		} else if (isClearPicsData) {
			mPicsList.clear();
		}
	}

	/**
	 * 返回数据
	 * 
	 * @return 供页面展示数据时获取数据
	 */
	public List<AlbumPostObj> getPostGroupAlbumList() {
		return mPostList;
	}

	public List<PicInfo> getPicsGroupAlbumList() {
		return mPicsList;
	}

	/**
	 * Replaces the contents in place, so a reference obtained earlier from getPostGroupAlbumList
	 * stays valid; it neither sets isDataChange nor notifies.
	 */
	public void setPostGroupAlbumList(List<AlbumPostObj> paramNetAlbumList) {
		if (mPostList != null) {
			mPostList.clear();
		}
		mPostList.addAll(paramNetAlbumList);
	}

	public void setPicsGroupAlbumList(List<PicInfo> paramNetAlbumList) {
		if (mPicsList != null) {
			mPicsList.clear();
		}
		mPicsList.addAll(paramNetAlbumList);
	}

	// 清除数据
	public void clearPost() {
		isDataChange = true;
		mPostList.clear();
		notifyDataChanged();
	}

	public void clearPics() {
		isDataChange = true;
		mPicsList.clear();
		notifyDataChanged();
	}

	/**
	 * The context is used only when no instance exists; later calls keep the first activity until
	 * free() runs.
	 */
	public static GroupAlbumHelper getInstance(Activity context) {
		if (mGroupAlbumHelper == null) {
			mGroupAlbumHelper = new GroupAlbumHelper(context);
		}
		return mGroupAlbumHelper;
	}

	/**
	 * 添加数据
	 * 
	 * @param ao
	 */
	public void addPost(AlbumPostObj ao) {
		isDataChange = true;
		mPostList.add(ao);
		notifyDataChanged();
	}

	public void addPost(int pos, AlbumPostObj ao) {
		isDataChange = true;
		mPostList.add(pos, ao);
		notifyDataChanged();
	}

	public void removePost(AlbumPostObj ao) {
		isDataChange = true;
		mPostList.remove(ao);
		notifyDataChanged();
	}

	/**
	 * The flag is set even for a bad index. For example, with 3 posts, position 3 only logs a
	 * warning and does not notify.
	 */
	public void removePost(int postion) {
		isDataChange = true;
		if (postion >= 0 && postion < mPostList.size()) {
			mPostList.remove(postion);
			notifyDataChanged();
		} else {
			LogUtils.w(TAG, "GroupAlbumHelper->removePost IndexOutOfBoundsException:postion=" + postion);
		}
		
	}

	/**
	 * Unlike addPost, this does not call notifyDataChanged.
	 */
	public void addAllPost(ArrayList<AlbumPostObj> list) {
		isDataChange = true;
		mPostList.addAll(list);
	}

	public boolean isDataChange() {
		return isDataChange;
	}

	public void setDataChange(boolean isDataChange) {
		this.isDataChange = isDataChange;
	}

	/**
	 * 请求网络数据
	 * 
	 * @param isRefresh
	 */
	public void getNetPostsData(boolean isRefresh) {
		getNetPostsData(isRefresh, null);
	}

	/**
	 * 请求网络数据
	 * 
	 * @param isRefresh
	 * @param loadedListener
	 */
	public void getNetPostsData(boolean isRefresh, DataProxy.OnDataLoadedListener loadedListener) {

		mPostDataProxy.getData(new DataProxy.OnDataLoadedListener() {
			@Override
			public void onDataLoaded(List<? extends Image> list, int resultcode,
					String errormsg) {
				// Any result code at or below DataCreator.OFFLINE counts as loaded data. The
				// message argument then carries the cursor for the next page, not an error text.
				if (resultcode <= DataCreator.OFFLINE) {
					// 设置下一页的请求参数
					mPostStreamStart = errormsg;
					if (mPostList == null) {
						mPostList = new ArrayList<AlbumPostObj>();
					}
					// On a refresh the old posts are dropped before the new page is added;
					// otherwise the page is appended, which gives endless scrolling.
					if (isRefresh) {
						mPostList.clear();
					}
					mPostList.addAll((ArrayList<AlbumPostObj>) list);
					LogUtils.d(TAG, "getNetPostsData="+list.size());
					notifyDataChanged();
				} else if (resultcode == DataCreator.NET_ERROR
						|| resultcode == DataCreator.OFF_LINE_ERROR) {
					ToastUtils.show(errormsg);
				} else if (resultcode == 906) {
					if (mActivity != null) {
						mActivity.finish();
					}
					ToastUtils.show(R.string.group_album_really_exit);
				} else if (resultcode == 908) {
					if (mActivity != null) {
						mActivity.finish();
					}
					ToastUtils.show(R.string.group_album_enable);
				}
				// The extra listener always runs, whatever the result, and receives the whole
				// cached list rather than just the new page.
				if (loadedListener != null) {
					loadedListener.onDataLoaded(mPostList, resultcode, errormsg);
				}
			}

			@Override
			public void getRequestParams(DataCreator d) {
				GroupAlbumDataCreator creator = (GroupAlbumDataCreator) d;
				creator.setGroupId(mGroupId);
				creator.setStreamSize(mPostStreamSize);
				creator.setStreamStart(mPostStreamStart);
				creator.setPictureQuality(mPostPictureQuality);
			}
		}, true);
	}

	public void refreshNetPostsData(final PullToRefreshAdapterViewBase refreshView) {
		refreshNetPostsData(refreshView, null);
	}

	/**
	 * 请求网络数据
	 * 
	 * @param refreshView
	 * @param dataLoadedListener
	 */
	public void refreshNetPostsData(final PullToRefreshAdapterViewBase refreshView,
			final DataProxy.OnDataLoadedListener dataLoadedListener) {

		// Always replaces the list on success. On any other code it ends the pull-to-refresh
		// animation itself; on success that is left to the caller or the listener.
		mPostDataProxy.getData(new DataProxy.OnDataLoadedListener() {
			@Override
			public void onDataLoaded(List<? extends Image> list, int resultcode,
					String errormsg) {
				if (resultcode <= DataCreator.OFFLINE) {
					// 设置下一页的请求参数
					mPostStreamStart = errormsg;
					if (mPostList == null) {
						mPostList = new ArrayList<AlbumPostObj>();
					}
					mPostList.clear();
					mPostList.addAll((ArrayList<AlbumPostObj>) list);
					notifyDataChanged();
				} else {
					refreshView.onRefreshComplete();
				}
				if (dataLoadedListener != null) {
					dataLoadedListener.onDataLoaded(mPostList, resultcode, errormsg);
				}
			}

			@Override
			public void getRequestParams(DataCreator d) {
				GroupAlbumDataCreator creator = (GroupAlbumDataCreator) d;
				creator.setGroupId(mGroupId);
				creator.setStreamSize(mPostStreamSize);
				creator.setStreamStart(mPostStreamStart);
				creator.setPictureQuality(mPostPictureQuality);
			}
		}, true);
	}

	public void getNetPicsData(boolean isRefresh) {
		getNetPicsData(isRefresh, null);
	}

	/**
	 * 请求网络数据
	 * 
	 * @param isRefresh
	 * @param loadedListener
	 */
	public void getNetPicsData(boolean isRefresh, DataProxy.OnDataLoadedListener loadedListener) {

		mPicsDataProxy.getData(new DataProxy.OnDataLoadedListener() {
			@Override
			public void onDataLoaded(List<? extends Image> list, int resultcode,
					String errormsg) {
				// Same cursor rule as for posts. Failures are not reported here, only passed on to
				// the optional listener.
				if (resultcode <= DataCreator.OFFLINE) {
					// 设置下一页的请求参数
					mPicsStreamStart = errormsg;
					if (mPicsList == null) {
						mPicsList = new ArrayList<PicInfo>();
					}
					if (isRefresh) {
						mPicsList.clear();
					}
					mPicsList.addAll((ArrayList<PicInfo>) list);
					notifyDataChanged();
				}
				if (loadedListener != null) {
					loadedListener.onDataLoaded(mPicsList, resultcode, errormsg);
				}
			}

			@Override
			public void getRequestParams(DataCreator d) {
				// Unlike the post request, no picture quality is sent.
				GroupAlbumPicsDataCreator creator = (GroupAlbumPicsDataCreator) d;
				creator.setGroupId(mGroupId);
				creator.setStreamSize(mPicsStreamSize);
				creator.setStreamStart(mPicsStreamStart);
			}
		}, true);
	}

	public void refreshNetPicsData(final PullToRefreshAdapterViewBase refreshView) {
		refreshNetPicsData(refreshView, null);
	}

	/**
	 * 请求网络数据
	 * 
	 * @param refreshView
	 * @param loadedListener
	 */
	public void refreshNetPicsData(final PullToRefreshAdapterViewBase refreshView,
			final DataProxy.OnDataLoadedListener loadedListener) {

		mPicsDataProxy.getData(new DataProxy.OnDataLoadedListener() {
			@Override
			public void onDataLoaded(List<? extends Image> list, int resultcode,
					String errormsg) {
				if (resultcode <= DataCreator.OFFLINE) {
					// 设置下一页的请求参数
					mPicsStreamStart = errormsg;
					if (mPicsList == null) {
						mPicsList = new ArrayList<PicInfo>();
					}
					mPicsList.clear();
					mPicsList.addAll((ArrayList<PicInfo>) list);
					notifyDataChanged();
				} else {
					refreshView.onRefreshComplete();
				}
				if (loadedListener != null) {
					loadedListener.onDataLoaded(mPicsList, resultcode, errormsg);
				}
			}

			@Override
			public void getRequestParams(DataCreator d) {
				GroupAlbumPicsDataCreator creator = (GroupAlbumPicsDataCreator) d;
				creator.setGroupId(mGroupId);
				creator.setStreamSize(mPicsStreamSize);
				creator.setStreamStart(mPicsStreamStart);
			}
		}, true);
	}

	public boolean hasNextPostPage() {
		// Before the first load the cursor is empty, so a next page is reported.
		return !"null".equals(mPostStreamStart);
	}

	public boolean hasNextPicsPage() {
		return !"null".equals(mPicsStreamStart);
	}

	public boolean isClearPostData() {
		return isClearPostData;
	}

	public boolean isClearPicsData() {
		return isClearPicsData;
	}

	public void setClearPostData(boolean isClearPostData) {
		this.isClearPostData = isClearPostData;
	}

	public void setClearPicsData(boolean isClearPicsData) {
		this.isClearPicsData = isClearPicsData;
	}

	public int getmPostCurPostion() {
		return mPostCurPostion;
	}

	public void setmPostCurPostion(int mPostCurPostion) {
		this.mPostCurPostion = mPostCurPostion;
	}

	public int getmPicsCurPostion() {
		return mPicsCurPostion;
	}

	public void setmPicsCurPostion(int mPicsCurPostion) {
		this.mPicsCurPostion = mPicsCurPostion;
	}

	@Override
	public void release() {
		super.release();
		// Runs the base class release first, then drops this helper's state.
		free();
	}

	public void free() {
		if (mPicsList != null) {
			mPicsList.clear();
		}
		if (mPostList != null) {
			mPostList.clear();
		}
		mActivity = null;
		// The lists are cleared in place rather than replaced, so views holding them see them
		// empty. The activity and the singleton are released, so the next getInstance builds a new
		// helper.
		mGroupAlbumHelper = null;
	}

	public void cancelGetPicData() {
		// Cancels only a pending picture request; post requests are not touched.
		mPicsDataProxy.cancelRequest();
	}
}
