/*
 * A drop-down menu anchored under a target view, with publish, add-member and manage entries for a
 * group album. The PopupWindow is built on the first show() and reused, and a show() while it is
 * open closes it. A tap on any entry calls the matching listener method and then closes the popup.
 * showPublish and showAddMember hide or reveal an entry together with its divider, and they take
 * effect only once the views exist.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.DisplayUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.widget.PublishUploadView;

public class GroupAlbumOperationDialog implements  View.OnClickListener {
	public static final int CREATE_GROUP_ALBUM = 0;
	public static final int SEARCH_GROUP_ALBUM = 1;
	public interface GroupAlbumMoreOperationListener{
		public void onGoToPublish();
		public void onGoToAdd();
		public void onGoToManger();
	}
	
	private View mPopupView;
	private PopupWindow mPopupWindow;
	private boolean mTouchOutside = false;
	private Handler mHandler = new Handler();
	private Context mContext;
	/**
	 * Publicly readable; it is null until initView() runs.
	 */
	public PublishUploadView mBtnPublish;
	private View mBtnAdd;
	private View mBtnManger;
	private GroupAlbumMoreOperationListener mListener;
	private View targetView;
	/**
	 * mLine1 is hidden and shown together with the publish entry, and mLine2 together with the
	 * add-member entry.
	 */
	private View mLine1;//分割线
	private View mLine2;
	public GroupAlbumOperationDialog(Context context, View v, GroupAlbumMoreOperationListener listener) {
		this.mContext = context;
		this.mListener = listener;
		this.targetView = v;
	}
	
	public void setTouchOutside(boolean value) {
		this.mTouchOutside = value;
	}

	public boolean isTouchOutside() {
		return mTouchOutside;
	}
	
	public void initView() {
		mPopupView = LayoutInflater.from(mContext).inflate(R.layout.menu_group_album_operation, null);
		findViews(mPopupView);
		addListener();
		// The same 140dp width as the list menu; the height wraps the content.
		int width = DisplayUtil.dip2px(mContext, 140);

		mPopupWindow = new PopupWindow(mPopupView, width, LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
	}
	private void addListener(){
		mBtnPublish.setOnClickListener(this);
		mBtnAdd.setOnClickListener(this);
		mBtnManger.setOnClickListener(this);
	}
	private void findViews(View v) {
		mBtnPublish=(PublishUploadView)v.findViewById(R.id.btn_group_album_publish);
		mBtnAdd=v.findViewById(R.id.btn_group_album_add_member);
		mBtnManger=v.findViewById(R.id.btn_group_album_management_menu);
		mLine1=v.findViewById(R.id.line1);
		mLine2=v.findViewById(R.id.line2);
	}

	@Override
	public void onClick(View v) {
		LogUtils.v("111", "op dialog clicked ");
		if(v.getId()==R.id.btn_group_album_publish)
		{
			LogUtils.v("222", "op dialog btn_group_album_publish clicked ");
			mListener.onGoToPublish();
		}else if(v.getId()==R.id.btn_group_album_add_member)
		{
			mListener.onGoToAdd();
		}else if(v.getId()==R.id.btn_group_album_management_menu){
			mListener.onGoToManger();
		}
		// Closes the popup after whichever listener call ran.
		mPopupWindow.dismiss();
	}
	
	/**
	 * Toggles the menu: it opens below targetView offset by xoff and yoff, or closes if it is
	 * already open.
	 */
	public void show(int xoff, int yoff) {
		if (mPopupWindow == null) {
			initView();
		}
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			mPopupView.requestFocus();
			mPopupWindow.showAsDropDown(targetView, xoff, yoff);
		}
	}
	
	public boolean isShowing() {
		return mPopupWindow != null ? mPopupWindow.isShowing() : false;
	}
	
	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			
		}
	}
	
	/**
	 * Call only after the last show(), because it drops the context that initView() needs.
	 */
	public void free() {
		mPopupWindow = null;
		mPopupView = null;
		targetView = null;
		mHandler = null;
		mContext = null;
	}
	
	/**
	 * Does nothing before the first show() or initView(), since mBtnAdd is still null; call it
	 * afterwards for the change to apply. line2 changes with the entry so that no stray divider
	 * remains.
	 */
	public void showAddMember(boolean isShow){
		if(mBtnAdd!=null){
			if(isShow){
				mBtnAdd.setVisibility(View.VISIBLE);
				mLine2.setVisibility(View.VISIBLE);
			}else{
				mBtnAdd.setVisibility(View.GONE);
				mLine2.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Follows the same rule as showAddMember, pairing the publish entry with line1.
	 */
	public void showPublish(boolean isShow){
		if(mBtnPublish!=null){
			if(isShow){
				mBtnPublish.setVisibility(View.VISIBLE);
				mLine1.setVisibility(View.VISIBLE);
			}else{
				mBtnPublish.setVisibility(View.GONE);
				mLine1.setVisibility(View.GONE);
			}
		}
	}
}
