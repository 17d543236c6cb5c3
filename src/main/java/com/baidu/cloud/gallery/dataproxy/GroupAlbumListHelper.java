/*
 * Holds the group album list as a lazily created singleton that pages read and edit in place. add,
 * add at a position, remove and clear set the change flag and call notifyDataChanged. addAll sets
 * the flag without notifying. setGroupAlbumList and addGroupAlbumList touch neither the flag nor
 * the notification.
 */
package com.baidu.cloud.gallery.dataproxy;

import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 群相册列表数据的单例缓存，供页面读取和修改
 * 
 * 
 */
public class GroupAlbumListHelper extends DataListHelper {

	private List<AlbumObj> mGroupAlbumList = new ArrayList<>();

	private static GroupAlbumListHelper mGroupAlbumListHelper;

	/**
	 * Raised by the mutators and reset by callers through setDataChange.
	 */
	private boolean isDataChange = false;


	private GroupAlbumListHelper() {
	}

	/**
	 * 返回数据
	 * 
	 * @return 供页面展示数据时获取数据
	 */
	public List<AlbumObj> getGroupAlbumList() {
		return mGroupAlbumList;
	}

	/**
	 * Clears and refills the same list object, so a reference obtained earlier stays current.
	 */
	public void setGroupAlbumList(List<AlbumObj> paramNetAlbumList) {
		if (mGroupAlbumList != null) {
			mGroupAlbumList.clear();
		}
		mGroupAlbumList.addAll(paramNetAlbumList);
	}

	/**
	 * Appends without setting the change flag or notifying.
	 */
	public void addGroupAlbumList(List<AlbumObj> paramNetAlbumList) {
		if (null == mGroupAlbumList) {
			mGroupAlbumList = new ArrayList<AlbumObj>();
		}
		mGroupAlbumList.addAll(paramNetAlbumList);
	}

	// 清除数据
	public void clear() {
		isDataChange = true;
		mGroupAlbumList.clear();
		notifyDataChanged();
	}

	public static GroupAlbumListHelper getInstance() {
		if (mGroupAlbumListHelper == null) {
			mGroupAlbumListHelper = new GroupAlbumListHelper();
		}
		return mGroupAlbumListHelper;
	}

	/**
	 * 添加数据
	 * 
	 * @param ao
	 */
	public void add(AlbumObj ao) {
		isDataChange = true;
		mGroupAlbumList.add(ao);
		notifyDataChanged();
	}

	public void add(int pos, AlbumObj ao) {
		isDataChange = true;
		mGroupAlbumList.add(pos, ao);
		notifyDataChanged();
	}

	public void remove(AlbumObj ao) {
		isDataChange = true;
		// remove reports whether the album was found. The result is only logged, and observers are
		// notified either way.
		boolean b = mGroupAlbumList.remove(ao);
		LogUtils.d("xxxx", "GroupAlbumListHelper->remove:"+b);
		notifyDataChanged();
	}

	/**
	 * Sets the flag but, unlike add, does not call notifyDataChanged.
	 */
	public void addAll(ArrayList<AlbumObj> list) {
		isDataChange = true;
		mGroupAlbumList.addAll(list);
	}

	public boolean isDataChange() {
		return isDataChange;
	}

	public void setDataChange(boolean isDataChange) {
		this.isDataChange = isDataChange;
	}

}
