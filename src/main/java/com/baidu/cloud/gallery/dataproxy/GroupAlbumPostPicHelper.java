/*
 * Keeps one process-wide list of PicInfo pictures for a single group-album post and loads it
 * through a DataProxy bound to the group-album post pictures action. Callers set the post id with
 * setParams and, if needed, a page with setPage, then call getNetPostPicData or
 * refreshNetPostPicData. The proxy asks the listener for request parameters, and the loaded page
 * is appended to mPostPicList, or replaces it on refresh, before notifyDataChanged fires. The add
 * and remove methods edit the same list in place and raise isDataChange, which callers read and
 * reset through its accessors.
 */
package com.baidu.cloud.gallery.dataproxy;

import android.content.Context;

import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class GroupAlbumPostPicHelper extends DataListHelper {
	/**
	 * Single shared instance created by getInstance, so every caller sees the same list and paging
	 * counters.
	 */
	private static GroupAlbumPostPicHelper mGroupAlbumPostPicHelper = null;
	private  ArrayList<PicInfo>  mPostPicList = new ArrayList<PicInfo>();
	private String post_id;
	private int size;
	private int page;
	private int total_page;
	/**
	 * Page size sent with every request: 300 pictures per page.
	 */
	private static final int POST_PGAE_SIZE = 300;
	private DataProxy mPostPicDataProxy;
	/**
	 * When false, resetPostData keeps the cached list and the paging counters.
	 */
	private boolean isClearPostData=true;
	private boolean isClearPicsData = true;
	/**
	 * Raised by the in-place editors so callers can tell the list was changed locally; only
	 * setDataChange lowers it.
	 */
	private boolean isDataChange = false;
	
	
	
	/**
	 * The proxy keeps the given context, but the session id comes from the application instance,
	 * as it stands when the singleton is first built.
	 */
	private GroupAlbumPostPicHelper(Context context) {
		String uid =  UserInfo.getUserSid(App.getInstance());
		if (mPostPicDataProxy == null) {
			mPostPicDataProxy = new DataProxy(context, DataProxy.ACTION_GET_GROUP_ALBUM_POST_DATA_PICS, false,uid);
		}
	}
	
	public void setParams(String post_id){
		this.post_id = post_id;
	}

	/**
	 * Creates the list if it is absent; otherwise it clears the list and zeroes page and
	 * total_page only while isClearPostData is true.
	 */
	public void resetPostData() {
		if (mPostPicList == null) {
			mPostPicList = new ArrayList<PicInfo>();
		}else{
			if(isClearPostData()){
				mPostPicList.clear();
				total_page = 0;
				page = 0;
			}
		}
	}
	
	public List<PicInfo> getPostGroupAlbumList(){
		return mPostPicList;
	}
	
	/**
	 * Replaces the contents in place, so references already handed out by getPostGroupAlbumList
	 * see the new items.
	 */
	public void setPostGroupAlbumList(List<PicInfo> paramNetAlbumList){
		if(mPostPicList !=null){
			mPostPicList.clear();
		}
		mPostPicList.addAll(paramNetAlbumList);
	}
	public void clearPost(){
		isDataChange = true;
		mPostPicList.clear();
		notifyDataChanged();		
	}

	public void GroupAlbumPostPicClearRequest(){
		
		if(mPostPicDataProxy !=null){
			mPostPicDataProxy.cancelRequest();
		}
	}
	/**
	 * Built lazily; the context from the first call is the one the proxy keeps, and contexts
	 * passed later are ignored.
	 */
	public static GroupAlbumPostPicHelper getInstance(Context context) {
		if (mGroupAlbumPostPicHelper == null) {
			mGroupAlbumPostPicHelper = new GroupAlbumPostPicHelper(context);
		}
		return mGroupAlbumPostPicHelper;
	}
	
	public void addPost(PicInfo picInfo){
		isDataChange =true;
		mPostPicList.add(picInfo);
		notifyDataChanged();
	}
	
	public void addPost(int pos,PicInfo picInfo){
		isDataChange =true;
		mPostPicList.add(pos,picInfo);
		notifyDataChanged();
	}
	
	public void removePost(PicInfo picInfo){
		isDataChange =true;
		mPostPicList.remove(picInfo);
		notifyDataChanged();
	}
	
	/**
	 * Unlike the other editors this does not call notifyDataChanged, so the caller must notify
	 * observers after a bulk add.
	 */
	public void addAllPost(ArrayList<PicInfo> list){
		isDataChange =true;
		mPostPicList.addAll(list);
	}

	public boolean isDataChange() {
		return isDataChange;
	}

	public void setDataChange(boolean isDataChange) {
		this.isDataChange = isDataChange;
	}
	
	public void getNetPostPicData(boolean useCache,boolean isRefresh){
		mPostPicDataProxy.getData(new DataProxy.OnDataLoadedListener() {
			@Override
			public void onDataLoaded(List<? extends Image> list, int resultcode,String errormsg) {
				// Result codes up to DataCreator.OFFLINE count as usable data, and on this path
				// the message string carries the total page count; any other result is dropped
				// with no notification.
				if (resultcode <= DataCreator.OFFLINE && list != null) {
					total_page = Integer.parseInt(errormsg);
					if (mPostPicList == null) {
						mPostPicList = new ArrayList<PicInfo>();
					}
					// With isRefresh true this page replaces the list; with false it is appended,
					// e.g. 300 cached items plus a 300-item page gives 600.
					if(isRefresh){
					    mPostPicList.clear();
					}
					mPostPicList.addAll((ArrayList<PicInfo>)list);
					notifyDataChanged();
				}
			}
			
			@Override
			public void getRequestParams(DataCreator dataCreator) {
				// The proxy must hand in a GroupAlbumPostPicDataCreator or this cast throws;
				// post_id and page are read when the request is built, not when getData was
				// called.
				GroupAlbumPostPicDataCreator paramRequestCreator = (GroupAlbumPostPicDataCreator) dataCreator;
				paramRequestCreator.setParams(post_id, page, POST_PGAE_SIZE);
			}
		}, true);
	}
	
	public void refreshNetPostPicData(boolean isRefresh,PullToRefreshBase refreshView) {
		mPostPicDataProxy.getData(new DataProxy.OnDataLoadedListener() {
			@Override
			public void onDataLoaded(List<? extends Image> list, int resultcode,String errormsg) {
				if (resultcode <= DataCreator.OFFLINE) {
					// A usable result with no list only ends the pull-to-refresh animation and
					// sends no notification.
					if(list==null){
						refreshView.onRefreshComplete();
					}else{
						total_page = Integer.parseInt(errormsg);
						if (mPostPicList == null) {
							mPostPicList = new ArrayList<PicInfo>();
						}
						if(isRefresh){
						    mPostPicList.clear();
						}
						mPostPicList.addAll((ArrayList<PicInfo>)list);
						
						notifyDataChanged();
					}
					
				} else {
					// On an error code the list is emptied and the field dropped, an error toast
					// is built from the result code, and observers are notified.
					if (mPostPicList != null) {
						mPostPicList.clear();
					}
					mPostPicList =null;
					HttpResponse httpResponse = new HttpResponse(null, null) {};
					httpResponse.error = resultcode;
					ToastUtils.showGroupAlbumError(httpResponse);
					notifyDataChanged();
				}
			}
			
			@Override
			public void getRequestParams(DataCreator dataCreator) {
				GroupAlbumPostPicDataCreator paramRequestCreator = (GroupAlbumPostPicDataCreator) dataCreator;
				paramRequestCreator.setParams(post_id, page, POST_PGAE_SIZE);
			}
		}, true);
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public boolean isClearPostData() {
		return isClearPostData;
	}
	
	public boolean isClearPicsData() {
		return isClearPicsData;
	}
	
	public void setClearPostData(boolean isClearPostData){
		this.isClearPostData =isClearPostData;
	}

	/**
	 * Only logs the paging counters and returns false.
	 */
	public boolean allDataLoaded() {
		LogUtils.d("PicDetailActivity","99999 page  "+page +"totalpage "+total_page);
		
		return false;
	}

	public void cancel() {
		mPostPicDataProxy.cancelRequest();
	}
}
