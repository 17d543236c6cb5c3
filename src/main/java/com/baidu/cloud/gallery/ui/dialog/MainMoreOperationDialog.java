/*
 * Drop-down "more operations" menu with sort, no-common-album and settings entries. The
 * constructor builds it, and show opens it below the target view given at construction. show
 * toggles visibility. Each click is routed by view id to the matching MoreOperationListener
 * method, and then the popup is dismissed. showSort and showNoCommonAlbum hide entries with GONE
 * so the wrap-content height shrinks. free drops the popup, view and context references, so it
 * should be called only once the menu will not be shown again.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.DisplayUtil;

public class MainMoreOperationDialog implements View.OnClickListener{
    private View mPopupView;
    private Context mContext;
    private View mBtnSort,mBtnNoCommonAlbum,mBtnSetting ;
    private boolean mTouchOutside = false;
    private PopupWindow mPopupWindow;
    private View targetView;
    public static final int CREATE_GROUP_ALBUM = 0;
    public static final int SEARCH_GROUP_ALBUM = 1;

    private MoreOperationListener mListener;

    
    /**
     * initView runs here, so show's null check matters only after free has cleared the popup.
     */
    public MainMoreOperationDialog(Context context,View targetView,MoreOperationListener listener){
        mContext = context;
        mListener = listener;
        this.targetView = targetView;
        initView();
    }


    public interface MoreOperationListener{
    	public void onSort();
    	public void onGoToNoCommonAlbum();
    	public void onGoToSetting();
    }
    
    public void setTouchOutside(boolean value){
        mTouchOutside = value;
    }

    public boolean isTouchOutside(){
        return mTouchOutside;
    }

    private void initView(){
        mPopupView = LayoutInflater.from(mContext).inflate(R.layout.main_more_operation,null);
        findViews(mPopupView);
        addListener();
        // 140 dp converted to pixels for the current screen density.
        int width = DisplayUtil.dip2px(mContext, 140);
        mPopupWindow = new PopupWindow(mPopupView,width,LayoutParams.WRAP_CONTENT,false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
    }
        
    private void addListener(){
    	mBtnSort.setOnClickListener(this);
    	mBtnNoCommonAlbum.setOnClickListener(this);
    	mBtnSetting.setOnClickListener(this);
    }
    
    private void findViews(View v){
    	mBtnSort = v.findViewById(R.id.main_operation_sort);
    	mBtnNoCommonAlbum = v.findViewById(R.id.main_operation_no_common_album);
    	mBtnSetting = v.findViewById(R.id.main_operation_setting);
    }

    @Override
    public void onClick(View v) {
    	// Compares against the layout's resource ids; an unmatched id calls no listener method but
    	// still dismisses.
    	if (v.getId() == R.id.main_operation_sort){
    		mListener.onSort();
    	}else if (v.getId() == R.id.main_operation_no_common_album){
    		mListener.onGoToNoCommonAlbum();
    	}else if (v.getId() == R.id.main_operation_setting){
    		mListener.onGoToSetting();
    	}
        mPopupWindow.dismiss();
    }
    
    public void show(int xoff, int yoff) {
        if (mPopupWindow == null)
            initView();
        if (mPopupWindow.isShowing())
            mPopupWindow.dismiss();
        else {
            mPopupView.requestFocus();
            // The offsets are measured from the bottom-left corner of targetView.
            mPopupWindow.showAsDropDown(targetView, xoff, yoff);
        }
    }
    
    public boolean isShowing(){
        return (mPopupWindow != null? mPopupWindow.isShowing():false);
    }
    
    public void dismiss(){
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }
    
    /**
     * The listener and the three entry views are kept, and only the popup, root view, target and
     * context are cleared.
     */
    public void free(){ 
    	mPopupWindow = null;
    	mPopupView = null;
    	targetView = null;
    	mContext = null;
    }
    
    public void showSort(boolean isShow){
    	// GONE removes the entry from the layout, so no empty row remains.
    	mBtnSort.setVisibility(isShow? View.VISIBLE : View.GONE);
    }
    
    public void showNoCommonAlbum(boolean isShow){
    	mBtnNoCommonAlbum.setVisibility(isShow? View.VISIBLE : View.GONE);
    }

}
