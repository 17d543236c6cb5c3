/*
 * Shows a small popup anchored under a target view that displays an author name. The popup window
 * is built in the constructor, filled through setTvAuthor, and toggled by show, which dismisses it
 * if already visible and otherwise drops it down from the target with the given offsets. free
 * drops the window, views and context, so show cannot rebuild it afterwards.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.DisplayUtil;

public class PicSquareAuthorDialog implements View.OnClickListener {
    private PopupWindow mPopupWindow;
    private View mPopupView;
    private TextView mTvAuthor;
    private Context mContext;
    private View targetView;
    /**
     * Only stored and returned through isTouchOutside; the popup itself never reads it.
     */
    private boolean mTouchOutside = false;
    private Handler mHandler = new Handler();
    private GroupAlbumListOperationListener mListener;

    public PicSquareAuthorDialog(Context context, View targetView,
            GroupAlbumListOperationListener listener) {
        mContext = context;
        mListener = listener;
        this.targetView = targetView;
        initView();
    }

    public interface GroupAlbumListOperationListener {
        public void onGoToCreate();

        public void onGoToSearch();
    }

    public void setTouchOutside(boolean value) {
        mTouchOutside = value;
    }

    public boolean isTouchOutside() {
        return mTouchOutside;
    }

    public void initView() {
        mPopupView = LayoutInflater.from(mContext).inflate(R.layout.pic_square_author, null);
        findViews(mPopupView);
        addListener();
        int width = DisplayUtil.dip2px(mContext, 140);
        mPopupWindow = new PopupWindow(mPopupView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        // Paired with setOutsideTouchable, a non-null background is what lets PopupWindow close on
        // touches outside it and on the back key.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
    }

    private void addListener() {
    }

    private void findViews(View v) {
        mTvAuthor = (TextView) v.findViewById(R.id.pic_square_author_tv);
    }

    /**
     * The text view is looked up once in initView, so this works only between construction and
     * free.
     */
    public void setTvAuthor(String name) {
        mTvAuthor.setText(name);
    }

    @Override
    public void onClick(View v) {
        mPopupWindow.dismiss();
    }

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
     * After this, initView would fail for lack of a context, so only isShowing and dismiss, which
     * check for a null window, stay callable.
     */
    public void free() {
        mPopupWindow = null;
        mPopupView = null;
        targetView = null;
        mHandler = null;
        mContext = null;
    }
}
