/*
 * Shows a fixed-width popup menu below a target view with move, delete, share and permission
 * buttons for the selected pictures. Each tap is forwarded to an OperationListener, and then the
 * popup closes. The popup is built lazily by the first show call through initView, which inflates
 * the layout, finds the buttons, applies local-album visibility and wires this class as the click
 * handler for all four buttons. Callers can then hide or show single buttons with changeMenuBtn,
 * and they query or close the popup through isShowing and dismiss.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.DisplayUtil;

public class PicsOperationDialog implements View.OnClickListener {
    private Context mContext;
    private OperationListener mListener;
    private PopupWindow mPopupWindow;

    private View mBtnMove;
    private View mBtnDel;
    private View mBtnShare;
    private View mBtnPermission;

    private View mPopupView;
    private boolean mTouchOutside = false;
    private Handler mHandler = new Handler();

    /**
     * Set once in the constructor and read only by initVisible, so it must be known before the
     * popup is first built.
     */
    private boolean mIslocal;

    /**
     * Type codes accepted by changeMenuBtn; PERMISSION has no case there, so passing it changes
     * nothing.
     */
    public static final int MOVE = 0, DEL = 1, SHARE = 2, PERMISSION = 3;
    private View targetView;

    /**
     * 构造方法。
     * 
     * @param context 上下文
     * @param listener 选择监听器
     */
    public PicsOperationDialog(Context context, View targetView, boolean islocal, OperationListener listener) {
        this.mContext = context;
        this.mListener = listener;
        mIslocal = islocal;
        this.targetView = targetView;
    }

    /**
     * <p>
     * 用户点击对话框外时是否关闭对话框
     * </p>.
     * 
     * @param touchOutside 是否关闭
     */
    public void setTouchOutside(boolean touchOutside) {
        this.mTouchOutside = touchOutside;
    }

    /**
     * <p>
     * 获取设置的TouchOutside属性
     * </p>.
     * 
     * @return 设置的TouchOutside属性
     */
    public boolean isTouchOutside() {
        return mTouchOutside;
    }

    /**
     * 初始化View.
     */
    public void initView() {
        // The layout is inflated with no parent, so its root's own layout params are not applied;
        // the PopupWindow size set below governs instead.
        mPopupView = LayoutInflater.from(mContext).inflate(R.layout.menu_gallery_operation, null);

        findViews(mPopupView);
        initVisible();
        addListener();
        // A 140dp width converted to pixels for the current screen density, while the height wraps
        // the inflated content.
        int width = DisplayUtil.dip2px(mContext, 140f);
        mPopupWindow = new PopupWindow(mPopupView, width, LayoutParams.WRAP_CONTENT, false);
        // A non-null background together with outside-touchable is what lets a touch outside the
        // popup close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
    }

    private void initVisible() {
        //如果是本地相册，只可以移动、删除，不可以共享
        if (mIslocal) {
            mBtnShare.setVisibility(View.GONE);
            mBtnPermission.setVisibility(View.GONE);
        }
    }

    /**
     * The status argument is a View visibility constant (VISIBLE, INVISIBLE or GONE) applied as
     * given; it needs initView to have run, or the button fields are still null.
     */
    public void changeMenuBtn(int type, int status) {
        switch (type) {
        case MOVE:
            mBtnMove.setVisibility(status);
            break;
        case DEL:
            mBtnDel.setVisibility(status);
            break;
        case SHARE:
            mBtnShare.setVisibility(status);
            break;

        default:
            break;
        }
    }

    private int getVisibleCount() {
        // The cast requires the inflated root to be a ViewGroup; only its direct children are
        // counted, and INVISIBLE and GONE children are both excluded.
        ViewGroup view = (ViewGroup)mPopupView;
        int count = view.getChildCount();
        int result = 0;
        for (int i = 0; i < count; i++) {
            View v = view.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                result++;
            }
        }
        return result;
    }

    /**
     * 添加事件。
     */
    private void addListener() {
        mBtnMove.setOnClickListener(this);

        mBtnDel.setOnClickListener(this);

        mBtnShare.setOnClickListener(this);

        mBtnPermission.setOnClickListener(this);
    }

    /**
     * 查找布局中的View.
     * 
     * @param view view
     */
    private void findViews(View view) {
        mBtnMove = view.findViewById(R.id.btn_move);
        mBtnDel = view.findViewById(R.id.btn_del);
        mBtnShare = view.findViewById(R.id.btn_share);
        mBtnPermission = view.findViewById(R.id.btn_update_permission);
    }

    @Override
    public void onClick(View v) {
        // Any clicked id other than move, delete or share reaches onUpdatePermission; the popup is
        // dismissed after the listener returns.
        if (v.getId() == R.id.btn_move) {
            mListener.onMove();
        } else if (v.getId() == R.id.btn_del) {
            mListener.onDel();
        } else if (v.getId() == R.id.btn_share) {
            mListener.onShare();
        } else {
            mListener.onUpdatePermission();
        }
        mPopupWindow.dismiss();
    }

    /**
     * Acts as a toggle: a call while the popup is showing closes it instead of reopening it at the
     * new offsets.
     */
    public void show(int xOff, int yOff) {
        if (mPopupWindow == null) {
            initView();
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            mPopupView.requestFocus();
            mPopupWindow.showAsDropDown(targetView, xOff, yOff);
        }
    }

    /**
     * <p>
     * 对话框是否在显示
     * </p>.
     * 
     * @return 对话框是否显示
     */
    public boolean isShowing() {
        // Reports false before the first show, since the window is only created then.
        return mPopupWindow != null ? mPopupWindow.isShowing() : false;
    }

    /**
     * <p>
     * 取消并关闭对话框
     * </p>.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Release the resource of this class.
     */
    public void free() {
        mPopupWindow = null;
        mPopupView = null;
        targetView = null;
        mHandler = null;
        mContext = null;
    }

    public interface OperationListener {
        public void onMove();

        public void onDel();

        public void onShare();

        public void onPublish();

        public void onUpdatePermission();
    }

}
