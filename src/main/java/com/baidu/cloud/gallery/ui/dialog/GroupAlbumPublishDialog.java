/*
 * A popup for choosing local or cloud as the source when publishing to a group album, placed over
 * the hosting activity's decor view. Both show methods build the PopupWindow on first use, and
 * close it instead when it is already open. Outside touches go to a touch interceptor that closes
 * the popup and sets mTouchOutside for 500 ms, which callers can read through isTouchOutside().
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.baidu.cloud.gallery.util.LogUtils;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.DisplayUtil;

public class GroupAlbumPublishDialog implements View.OnClickListener {

	private View mPopupView;
	private PopupWindow mPopupWindow;
	private boolean mTouchOutside = false;
	private Handler mHandler = new Handler();
	private Context mContext;
	private View mLocal;
	private View mCloud;
	private GroupAlbumPublishListener mGroupAlbumPublishListener;
	
	public interface GroupAlbumPublishListener {
		public void onButtonCloudClick();
		public void onButtonLocalClick();
	}
	
	/**
	 * The context must be an Activity, because both show methods cast it to reach the decor view.
	 */
	public GroupAlbumPublishDialog(Context context, GroupAlbumPublishListener listener) {
		this.mContext = context;
		mGroupAlbumPublishListener = listener;
	}
	
	protected void initView() {
		mPopupView = LayoutInflater.from(mContext).inflate(R.layout.menu_group_album_publish, null);
		mLocal = mPopupView.findViewById(R.id.btn_from_local);
		mCloud = mPopupView.findViewById(R.id.btn_from_cloud);
		addListener();
		
		// The width is the screen width less a 40dp margin; if dip2px returns 120 on a
		// 1080-pixel-wide screen, the popup is 960 pixels wide.
		int width = mContext.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(mContext, 40);
		mPopupWindow = new PopupWindow(mPopupView, width, LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				LogUtils.d("mPopupWindowonTouch", "false");
				// With outside touches enabled above, a tap outside arrives here as
				// ACTION_OUTSIDE; returning true consumes it. Every other event returns false, so
				// the entries still receive clicks.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					GroupAlbumPublishDialog.this.setTouchOutside(true);
					mPopupWindow.dismiss();
					LogUtils.d("mPopupWindowonTouch", "true");
					// Clears the flag 500 ms later.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							GroupAlbumPublishDialog.this.setTouchOutside(false);
						}
					}, 500);
					return true;
				}
				return false;
			}
		});
	}
	
	private void addListener(){
		mLocal.setOnClickListener(this);
		mCloud.setOnClickListener(this);
	}

	public void setTouchOutside(boolean value) {
		this.mTouchOutside = value;
	}

	public boolean isTouchOutside() {
		return mTouchOutside;
	}

	@Override
	public void onClick(View v) {
		// Any view other than mLocal is treated as the cloud entry.
		if(v.getId() == mLocal.getId()){
			mGroupAlbumPublishListener.onButtonLocalClick();
		}else {
			mGroupAlbumPublishListener.onButtonCloudClick();
		}
		// The dismissal is posted, so the popup closes after this click callback and the listener
		// call return.
		mHandler.post(new Runnable() {
			public void run() {
				mPopupWindow.dismiss();
			}
		});
	}

	public void showAtLocation(int centerx, int centery) {
		if (mPopupWindow == null) {
			initView();
		}
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			mPopupView.requestFocus();
			mPopupWindow.showAtLocation(((Activity) mContext).getWindow()
					.getDecorView(), Gravity.RIGHT, centerx, centery);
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
	 * Uses the same lazy build and toggle as showAtLocation, but centers the popup on the decor
	 * view with no offset.
	 */
	public void showGroupAlbumPublishDialog(View v) {
		if (mPopupWindow == null) {
			initView();
		}
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

}
