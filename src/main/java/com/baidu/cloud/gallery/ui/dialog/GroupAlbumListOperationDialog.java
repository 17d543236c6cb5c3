/*
 * A drop-down menu anchored under a target view, with create and search entries for group albums.
 * The PopupWindow is built on the first show() and reused. A show() while it is open closes it
 * instead, so the same call toggles the menu. A tap on either entry reports it to the listener and
 * then closes the popup. free() drops the held references and must come after the last show().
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

public class GroupAlbumListOperationDialog implements View.OnClickListener {
	public static final int CREATE_GROUP_ALBUM = 0;
	public static final int SEARCH_GROUP_ALBUM = 1;
	public interface GroupAlbumListOperationListener{
		public void onGoToCreate();
		public void onGoToSearch();
	}
	
	private View mPopupView;
	private PopupWindow mPopupWindow;
	private boolean mTouchOutside = false;
	private Handler mHandler = new Handler();
	private Context mContext;
	private View mBtnCreate;
	private View mBtnSearch;
	private GroupAlbumListOperationListener mListener;
	private View targetView;
	
	public GroupAlbumListOperationDialog(Context context, View targetView, GroupAlbumListOperationListener listener) {
		this.mContext = context;
		this.mListener = listener;
		this.targetView = targetView;
	}
	
	public void setTouchOutside(boolean value) {
		this.mTouchOutside = value;
	}

	public boolean isTouchOutside() {
		return mTouchOutside;
	}
	
	public void initView() {
		mPopupView = LayoutInflater.from(mContext).inflate(R.layout.menu_group_album_list_operation, null);
		findViews(mPopupView);
		addListener();
		// A fixed 140dp width converted to pixels; the height wraps the menu content.
		int width = DisplayUtil.dip2px(mContext, 140);

		mPopupWindow = new PopupWindow(mPopupView, width, LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Being focusable and outside-touchable, with a non-null background, lets the popup close
		// on a touch outside it or on the Back key.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
	}
	private void addListener(){
		mBtnCreate.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
	}
	private void findViews(View v){
		mBtnCreate=v.findViewById(R.id.btn_create_group_album);
		mBtnSearch=v.findViewById(R.id.btn_search_group_album);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_create_group_album)
		{
			mListener.onGoToCreate();
		}else if(v.getId()==R.id.btn_search_group_album)
		{
			mListener.onGoToSearch();
		}
		// Runs after either listener call, so the menu closes whichever entry was chosen.
		mPopupWindow.dismiss();
	}
	
	/**
	 * xoff and yoff shift the popup from the bottom-left corner of targetView, as showAsDropDown
	 * defines.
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
	
	public void free() {
		mPopupWindow = null;
		mPopupView = null;
		targetView = null;
		mHandler = null;
		mContext = null;
	}
	
}
