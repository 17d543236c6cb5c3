/*
 * Provides a base dialog with a title, a text field, OK and cancel buttons, and a two-choice
 * permission selector (private or open), all taken from one layout. The constructor finds the
 * views and tags each radio view with its AlbumObj permission constant. Both radios share one
 * click listener, which keeps exactly one selected and copies its tag into the permission field.
 * The constructor then calls the two abstract hooks so subclasses can wire the buttons. Subclasses
 * read the choice through getPermission and may call editFocus to raise the keyboard.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.AlbumObj;

public abstract class InputDialog extends Dialog {
    protected EditText mEditText ;
    protected Button mBtnOk;
    protected Button mBtnCancel;
    
    /**
     * Not assigned in this class, so it stays null until something sets it.
     */
    protected OnFinishListenr mListener;
    protected TextView mTextView;
    protected ViewGroup mGroupPermission;
    protected View mRadioPrivate;
    protected View mRadioOpen;
    private OnRadioClickListener mRadioListener = new OnRadioClickListener();
    protected TextView mPermissionTitle;
    /**
     * Holds the tag of the last clicked radio; the constructor's performClick sets it to
     * PERMISSION_PRIVATE before any caller can read it.
     */
    private int permission;
    /**
     * Kept so editFocus can reach the input method service.
     */
    private Context mContext;

    public InputDialog(Context context) 
    {
        super(context, R.style.MyDialog);
        mContext = context;
        setContentView(R.layout.input_dialog);
        mEditText = (EditText) findViewById(R.id.input_et);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mTextView = (TextView)findViewById(R.id.dialog_title);
        mGroupPermission = (ViewGroup) findViewById(R.id.permission_group);
        // the tag holds the permission value
        mRadioPrivate = findViewById(R.id.private_radio);
        mRadioPrivate.setTag(AlbumObj.PERMISSION_PRIVATE);
        mRadioOpen = findViewById(R.id.open_radio);
        mRadioOpen.setTag(AlbumObj.PERMISSION_OPEN);
        mRadioPrivate.setOnClickListener(mRadioListener);
        mRadioOpen.setOnClickListener(mRadioListener);
        // Selecting the private radio here makes private the default, so getPermission returns
        // PERMISSION_PRIVATE until the user picks open.
        mRadioPrivate.performClick();
        mPermissionTitle = (TextView)findViewById(R.id.permission_title);
        // The hooks run last, after every view is found, so implementations can use mBtnOk and
        // mBtnCancel; subclass field initializers have not run yet at this point, because a
        // superclass constructor finishes first.
        setPositiveOnClickListenr();
        setNegtiveOnClickListenr();
    }

    public abstract void setPositiveOnClickListenr();

    public abstract void setNegtiveOnClickListenr();

    /**
     * 获取焦点，弹出键盘.
    */
    protected void editFocus(){
        // The soft input mode asks the window to show the keyboard when it gets focus, while
        // showSoftInput asks for it at once on the edit field; flag 0 requests no extra behaviour.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);  
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, 0 );
    }
    

    
    /**
     * 结束dialog的监听接口.
    */
    public   interface OnFinishListenr{
        
        /**
         * 结束dialog的触发函数.
         * @param resultCode 错误码
         * @param resultMessage 错误信息
         * @param resultData 数据
        */
        public void onFinished(int resultCode, String resultMessage,  Object resultData);
    }
    
    /**
     * 权限Tab的单击事件.
     */
    private class OnRadioClickListener implements View.OnClickListener  {

        @Override
        public void onClick(View v) {
                mRadioOpen.setSelected(false );
                mRadioPrivate.setSelected(false);
                v.setSelected(true);
                // Unboxes the Integer tag set in the constructor, so a clicked view must carry an
                // Integer tag.
                permission = (Integer) v.getTag();
        }

    }
    
    public int getPermission(){
        return permission;
    }
    
    public void onCerate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
}
