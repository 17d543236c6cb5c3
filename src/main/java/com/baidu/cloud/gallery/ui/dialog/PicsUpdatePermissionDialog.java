package com.baidu.cloud.gallery.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.network.resq.ChangePermissionReq;

/**
 * Asks for album visibility and reports ChangePermissionReq.PUBLIC (all) or PRIVATE through
 * OnPermissionSelect. The dialog closes after any button.
 */
public class PicsUpdatePermissionDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private OnPermissionSelect mOnPermissionSelect;

    private Button mBtnAll;
    private Button mBtnPrivate;
    private Button mBtnCancel;

    private View mPopupView;

    /**
     * Interface definition for a callback to be invoked when being selected.
     */
    public interface OnPermissionSelect {
        /**
         * Called when selected a new permission for album.
         * 
         * @param permission new permission
         */
        public void onSelectClick(int permission);
    }

    /**
     * 构造方法。
     * 
     * @param context 上下文
     * @param l 选择监听器
     */
    public PicsUpdatePermissionDialog(Context context, OnPermissionSelect l) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.mOnPermissionSelect = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is inflated without a parent, and the dialog window hosts it through
        // setContentView.
        mPopupView = LayoutInflater.from(mContext).inflate(R.layout.dlg_pics_permission_edit, null);

        findViews(mPopupView);
        addListener(mPopupView);
        setContentView(mPopupView);
    }

    /**
     * 添加事件。
     * 
     * @param view 父View
     */
    private void addListener(View view) {
        mBtnAll.setOnClickListener(this);
        mBtnPrivate.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    /**
     * 查找布局中的View.
     * 
     * @param view 父View
     */
    private void findViews(View view) {
        mBtnAll = (Button)view.findViewById(R.id.btn_all);
        mBtnPrivate = (Button)view.findViewById(R.id.btn_private);
        mBtnCancel = (Button)view.findViewById(R.id.btn_cancel);
    }

    /**
     * Cancel reports nothing and only closes. The listener must be non-null when the all or
     * private button is clicked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_all) {
            //0私有1公开
            mOnPermissionSelect.onSelectClick(ChangePermissionReq.PUBLIC);
        } else if (v.getId() == R.id.btn_private) {
            mOnPermissionSelect.onSelectClick(ChangePermissionReq.PRIVATE);
        } else if (v.getId() == R.id.btn_cancel) {

        }
        dismiss();
    }
}
