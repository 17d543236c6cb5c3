/*
 * A popup menu of three buttons, each of which calls one UploadSelectAllDialogListener method
 * (onSelectAll, onSelectAllUnupload or onSelectCancel) and then closes the popup. The PopupWindow
 * and its views are created lazily by the first show or showAtLocation call. Both show methods
 * toggle: calling either while the popup is visible dismisses it instead. showSelectDialog derives
 * offsets from the display size and the anchor view's edges and hands them to showAtLocation.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.DisplayUtil;

public class UploadSelectAllDialog implements View.OnClickListener {
	private Context mContext;
	private PopupWindow mPopupWindow;
	private View mPopupView;

	private View mSelectAll;
	private View mSelectAllUnupload;
	private View mSelectCancel;
	private boolean mTouchOutside = false;
	private Handler mHandler = new Handler();

	private UploadSelectAllDialogListener mPicSelectDialogListener;

	public UploadSelectAllDialog(Context context, UploadSelectAllDialogListener listener) {
		mContext = context;
		mPicSelectDialogListener = listener;
	}

	protected void initView() {
		mPopupView = LayoutInflater.from(mContext).inflate(R.layout.menu_upload_select_all, null);
		mSelectAll = mPopupView.findViewById(R.id.btn_upload_select_all);
		mSelectCancel = mPopupView.findViewById(R.id.btn_upload_select_cancel);
		mSelectAllUnupload = mPopupView.findViewById(R.id.btn_upload_select_all_unupload);
		addListener();

		// The width is fixed at 140dp converted to pixels, and the height wraps the inflated
		// content; the popup is created unfocusable and made focusable just below.
		mPopupWindow = new PopupWindow(mPopupView, DisplayUtil.dip2px(mContext, 140), LayoutParams.WRAP_CONTENT, false);
		// A non-null background lets PopupWindow handle outside touches and the back key, so with
		// outside touch enabled, a tap elsewhere dismisses the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);

	}

	private void addListener() {
		mSelectAll.setOnClickListener(this);
		mSelectCancel.setOnClickListener(this);
		mSelectAllUnupload.setOnClickListener(this);
	}

	public void setTouchOutside(boolean value) {
		mTouchOutside = value;
	}

	public boolean isTouchOutside() {
		return mTouchOutside;
	}

	@Override
	public void onClick(View v) {
		// The listener is called without a null check, so the constructor must receive a non-null
		// listener.
		if (v.getId() == mSelectCancel.getId()) {
			mPicSelectDialogListener.onSelectCancel();
			mPopupWindow.dismiss();
		} else if (v.getId() == mSelectAll.getId()) {
			mPicSelectDialogListener.onSelectAll();
			mPopupWindow.dismiss();
		} else if (v.getId() == mSelectAllUnupload.getId()) {
			mPicSelectDialogListener.onSelectAllUnupload();
			mPopupWindow.dismiss();
		}
	}

	public void showAtLocation(int centerx, int centery) {
		if (mPopupWindow == null) {
			initView();
		}
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			mPopupView.requestFocus();
			// The cast requires mContext to be an Activity, because its window's decor view is the
			// parent the popup is placed on.
			mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.LEFT, centerx, centery);
		}
	}

	public void show(View targetView, int xoff, int yoff) {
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
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public interface UploadSelectAllDialogListener {
		public abstract void onSelectAll();
		public abstract void onSelectAllUnupload();
		public abstract void onSelectCancel();
	}

	public void showSelectDialog(View v) {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int screenHeight = wm.getDefaultDisplay().getHeight();
		// Example: on a display 1080 pixels wide, with v.getRight() at 200 and 4dp converting to
		// 12 pixels, offsetW is 540 - 400 - 12 = 128.
		int offsetW = wm.getDefaultDisplay().getWidth() / 2 - v.getRight() * 2 - DisplayUtil.dip2px(mContext, 4);
		int parentTxtH = DisplayUtil.dip2px(mContext, 70);
		// Continuing the example on a display 1920 pixels high, with v.getBottom() at 150 and 70dp
		// converting to 210 pixels, offsetH is -960 + 150 + 210 = -600.
		int offsetH = -screenHeight / 2 + v.getBottom() + parentTxtH;

		showAtLocation(offsetW, offsetH);
	}

}
