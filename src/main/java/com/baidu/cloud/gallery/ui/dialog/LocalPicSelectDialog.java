/*
 * Small popup with "select all" and "cancel selection" images that is built on the first
 * showAtLocation and centred on the activity's decor view at the given offsets. A click on either
 * image notifies PicSelectDialogListener and dismisses at once. The popup is not focusable;
 * instead, a touch interceptor catches touches outside it. Such a touch sets the touch-outside
 * flag, dismisses the popup and clears the flag again 500 ms later, giving other code a window in
 * which isTouchOutside reports true. A second showAtLocation while the popup is visible closes it.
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
import android.widget.PopupWindow;

import com.baidu.cloud.gallery.util.LogUtils;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.DisplayUtil;

public class LocalPicSelectDialog implements View.OnClickListener{
    private View mPopupView;
    private Context mContext;
    private View mSelectYes,mSelectNo;
    private boolean mTouchOutside = false;
    private PopupWindow mPopupWindow;
    private Handler mHandler = new Handler();

    private PicSelectDialogListener mPicSelectDialogListener;
    
    public LocalPicSelectDialog(Context context,PicSelectDialogListener listener){
        mContext = context;
        mPicSelectDialogListener = listener;
    }


    public interface PicSelectDialogListener{
    	public void onSelectAll();
    	public void onSelectCancel();
    }
    
    protected void initView(){
        mPopupView = LayoutInflater.from(mContext).inflate(R.layout.pics_select_top_dialog, null);
        mSelectYes = mPopupView.findViewById(R.id.imageview_select_all);
        mSelectNo  = mPopupView.findViewById(R.id.imageview_select_cancel);
        addListener();
        
        // Fixed size of 130 by 120 dp, converted to pixels; the final false leaves the window
        // non-focusable.
        mPopupWindow = new PopupWindow(mPopupView,DisplayUtil.dip2px(mContext, 130),DisplayUtil.dip2px(mContext, 120),false);  
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        // The interceptor sees each touch sent to the popup window; returning true consumes
        // outside touches, and returning false lets other touches reach the images.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.d("mPopupWindowonTouch", "false");
                // ACTION_OUTSIDE arrives only because setOutsideTouchable(true) was set above.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    setTouchOutside(true);
                    mPopupWindow.dismiss();
                    LogUtils.d("mPopupWindowonTouch", "true");
                    // The flag stays true for 500 ms and is then reset on the handler's thread.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            setTouchOutside(false);
                        }
                    }, 500);
                    return true;
                }
                
                return false;
            }
        });
    }
    
    private void addListener(){
    	mSelectYes.setOnClickListener(this);
    	mSelectNo.setOnClickListener(this);
    }

    public void setTouchOutside(boolean value){
        mTouchOutside = value;
    }

    public boolean isTouchOutside(){
        return mTouchOutside;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the select-all image is treated as cancel.
        if (v.getId() == mSelectYes.getId()){
            mPicSelectDialogListener.onSelectAll();
            mPopupWindow.dismiss();
        }else{
        	mPicSelectDialogListener.onSelectCancel();
            mPopupWindow.dismiss();
        }
    }
    
    public void showAtLocation(int centerx, int centery) {
        if (mPopupWindow == null)
            initView();
        if (mPopupWindow.isShowing())
            mPopupWindow.dismiss();
        else {
            mPopupView.requestFocus();
            // With Gravity.CENTER the two offsets move the popup from the centre of the decor
            // view; the context must be an Activity.
            mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(),
                    Gravity.CENTER, centerx, centery);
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
