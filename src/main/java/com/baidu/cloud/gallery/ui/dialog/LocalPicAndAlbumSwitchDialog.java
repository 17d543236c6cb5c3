/*
 * Two-item popup menu (local pictures, local albums) that is built into a PopupWindow the first
 * time it is shown. show anchors it below a view, and showAtLocation places it with left gravity
 * on the activity's decor view. Both methods toggle: a call while the popup is visible closes it
 * instead. A click on either item notifies the OnCustomItemClickListener and then posts the
 * dismissal through the handler. The touch-outside flag is only stored and returned here.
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
import android.widget.PopupWindow;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.DisplayUtil;

public class LocalPicAndAlbumSwitchDialog implements View.OnClickListener{
    private View mPopupView;
    private Context mContext;
    private View mLocal,mAlbum;
    private boolean mTouchOutside = false;
    private PopupWindow mPopupWindow;
    private Handler mHandler = new Handler();

    private OnCustomItemClickListener mOnMenuItemClickListener;
    
    /**
     * The popup is not built here; initView runs on first show, which is why isShowing and dismiss
     * check for null.
     */
    public LocalPicAndAlbumSwitchDialog(Context context,OnCustomItemClickListener listener){
        mContext = context;
        mOnMenuItemClickListener = listener;
    }


    public interface OnCustomItemClickListener{
        public void onItem1Click();
        public void onItem2Click();
    }
    
    protected void initView(){
        mPopupView = LayoutInflater.from(mContext).inflate(R.layout.menu_local_pic_and_album_switch,null);
        mLocal = mPopupView.findViewById(R.id.btn_local_pic);
        mAlbum = mPopupView.findViewById(R.id.btn_local_album);
        addListener();
        
        // The width is 140 dp converted to pixels and the height wraps the content; the window is
        // created non-focusable and made focusable just below.
        mPopupWindow = new PopupWindow(mPopupView,DisplayUtil.dip2px(mContext, 140),LayoutParams.WRAP_CONTENT,false);  
        // PopupWindow needs a non-null background drawable to handle outside touches and dismiss
        // on them.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
    }
    
    private void addListener(){
        mLocal.setOnClickListener(this);
        mAlbum.setOnClickListener(this);
    }

    public void setTouchOutside(boolean value){
        mTouchOutside = value;
    }

    public boolean isTouchOutside(){
        return mTouchOutside;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the local-pictures button counts as the second item.
        if (v.getId() == mLocal.getId())
            mOnMenuItemClickListener.onItem1Click();
        else
            mOnMenuItemClickListener.onItem2Click();
        // Posting the dismissal runs it after this click handler returns, once the listener has
        // already been notified.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                mPopupWindow.dismiss();                
            }
        });
    }
    
    public void showAtLocation(int centerx, int centery) {
        if (mPopupWindow == null)
            initView();
        if (mPopupWindow.isShowing())
            mPopupWindow.dismiss();
        else {
            mPopupView.requestFocus();
            // Casts mContext to Activity, so this path needs an Activity context.
            mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(),
                    Gravity.LEFT, centerx, centery);
        }
    }
    
    public void show(View v) {
        if (mPopupWindow == null)
            initView();
        if (mPopupWindow.isShowing())
            mPopupWindow.dismiss();
        else {
            mPopupView.requestFocus();
            mPopupWindow.showAsDropDown(v);
        }
    }
    
    public boolean isShowing(){
        return (mPopupWindow != null? mPopupWindow.isShowing():false);
    }
    
    public void dismiss(){
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }

}
