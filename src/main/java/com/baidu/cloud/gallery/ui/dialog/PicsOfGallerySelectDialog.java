/*
 * Shows a select-all or cancel-selection popup menu and reports the choice to a
 * PicSelectDialogListener. Unlike the other popups here, the window is built lazily on the first
 * showAtLocation, show or showSelectDialog call, so isShowing is false and dismiss does nothing
 * before then. showSelectDialog derives a position from the screen size and a reference view and
 * hands it to showAtLocation, which places the popup against the activity's decor view.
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

public class PicsOfGallerySelectDialog implements View.OnClickListener {

    private Context mContext;

    private PopupWindow mPopupWindow;
    private View mPopupView;

    private View mSelectAll;
    private View mSelectCancel;

    private boolean mTouchOutside = false;
    private Handler mHandler = new Handler();

    public interface PicSelectDialogListener {
        public void onSelectAll();

        public void onSelectCancel();
    }

    private PicSelectDialogListener mPicSelectDialogListener;;

    public PicsOfGallerySelectDialog(Context context, PicSelectDialogListener listener) {

        mContext = context;
        mPicSelectDialogListener = listener;
    }

    /**
     * Called only from the show methods while the window is null, so each dialog normally builds
     * its views and window once.
     */
    protected void initView() {

        LayoutInflater inflator = LayoutInflater.from(mContext);

        mPopupView = inflator.inflate(R.layout.menu_gallery_select, null);
        mSelectAll = mPopupView.findViewById(R.id.btn_select_all);
        mSelectCancel = mPopupView.findViewById(R.id.btn_select_cancel);

        addListener();

        mPopupWindow = new PopupWindow(mPopupView, DisplayUtil.dip2px(mContext, 100),
                LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

    }

    private void addListener() {
        mSelectAll.setOnClickListener(this);
        mSelectCancel.setOnClickListener(this);
    }

    public void setTouchOutside(boolean value) {
        mTouchOutside = value;
    }

    public boolean isTouchOutside() {
        return mTouchOutside;
    }

    @Override
    public void onClick(View v) {

        // Only the cancel id is checked; every other click reaching this listener, including
        // select-all, is treated as select-all.
        if (v.getId() == mSelectCancel.getId()) {
            mPicSelectDialogListener.onSelectCancel();
            mPopupWindow.dismiss();
        } else {
            mPicSelectDialogListener.onSelectAll();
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
            // mContext must be an Activity here or the cast throws; with Gravity.LEFT and no
            // vertical gravity, x counts from the left edge and y shifts from the vertical center.
            mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(),
                    Gravity.LEFT, centerx, centery);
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
        return mPopupWindow != null && mPopupWindow.isShowing() ? true : false;
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Uses the view's right and bottom edges relative to its parent, not screen coordinates, so
     * the result depends on where v sits inside its parent.
     */
    public void showSelectDialog(View v) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Example: on a 1080 by 1920 screen with v.getRight() 100 and v.getBottom() 150, centerx
        // is 540 - 200 minus the 4 dp padding and centery is -960 + 150 plus the 70 dp margin, all
        // in pixels.
        int centerx = width / 2 - v.getRight() * 2 - DisplayUtil.dip2px(mContext, 4);
        int centery = -height / 2 + v.getBottom() + DisplayUtil.dip2px(mContext, 70);
        showAtLocation(centerx, centery);

    }
}
