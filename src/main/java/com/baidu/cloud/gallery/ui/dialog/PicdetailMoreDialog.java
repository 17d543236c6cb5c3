/*
 * Shows a 100 dp wide drop-down menu under a target view with two actions, setting permission and
 * setting wallpaper, and forwards each tap to a MoreOperationListener. The window is built in the
 * constructor; show toggles it, and any click on the menu dismisses it after the listener runs.
 * The permission item is also exposed as a TextView so callers can change its label.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.DisplayUtil;

public class PicdetailMoreDialog implements View.OnClickListener {
    public static final int CREATE_GROUP_ALBUM = 0;
    public static final int SEARCH_GROUP_ALBUM = 1;
    private PopupWindow mPopupWindow;
    private View mPopupView;
    private View mBtnSetPermission;
    private View mBtnSetWallpaper;
    private Context mContext;
    private View targetView;
    private boolean mTouchOutside = false;
    private MoreOperationListener mListener;

    public PicdetailMoreDialog(Context context, View targetView,
            MoreOperationListener listener) {
        mContext = context;
        mListener = listener;
        this.targetView = targetView;
        initView();
    }

    public interface MoreOperationListener {
        public void onSetPermission();

        public void onSetWallpaper();
    }

    public void setTouchOutside(boolean value) {
        mTouchOutside = value;
    }

    public boolean isTouchOutside() {
        return mTouchOutside;
    }

    private void initView() {
        mPopupView = LayoutInflater.from(mContext).inflate(
                R.layout.picdetail_more_operation, null);
        findViews(mPopupView);
        addListener();
        int width = DisplayUtil.dip2px(mContext, 100);
        mPopupWindow = new PopupWindow(mPopupView, width,
                LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
    }

    private void addListener() {
        mBtnSetPermission.setOnClickListener(this);
        mBtnSetWallpaper.setOnClickListener(this);

    }

    private void findViews(View v) {
        mBtnSetPermission = v.findViewById(R.id.btn_privance);
        mBtnSetWallpaper = v.findViewById(R.id.btn_wallpaper_more);
    }

    @Override
    public void onClick(View v) {

        // Ids are compared one by one; a click from any other view only dismisses, and the
        // listener must be non-null when either button is tapped.
        if (v.getId() == R.id.btn_privance) {
            mListener.onSetPermission();
        } else if (v.getId() == R.id.btn_wallpaper_more) {
            mListener.onSetWallpaper();
        }
        mPopupWindow.dismiss();
    }

    public void show(int xoff, int yoff) {
        if (mPopupWindow == null) {
            initView();
        }
        // Calling show while the menu is visible closes it instead of moving it, so one call per
        // tap acts as a toggle.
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
     * The context is cleared too, so the menu cannot be rebuilt; calling show after free would
     * fail inside initView.
     */
    public void free() {
        mPopupWindow = null;
        mPopupView = null;
        targetView = null;
        mContext = null;
    }

    public TextView getPermissionText() {
        // The cast holds only while the btn_privance view in the layout is a TextView or a
        // subclass of it; otherwise it throws ClassCastException.
        return (TextView) mBtnSetPermission;
    }
}
