/*
 * Measures the weighted length of an EditText's text on every change, counting each CJK ideograph
 * as two units and any other character as one. The rounded count is stored as the view's tag. When
 * a listener is set, it receives the new text and the remaining allowance, the limit minus the
 * count. The before and after callbacks only log or keep a copy of the old text.
 */
package com.baidu.cloud.gallery.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.garrilix.motu.share.PhotowonderTextWatcher;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageDescTextWatcher implements TextWatcher{

   
    private String textBeforeChange;
    private EditText mEdit;
    /**
     * Maximum weighted length; the remaining count given to the listener is this minus the current
     * weight, and it goes negative once the text is over the limit.
     */
    private int mLength;
    /**记录当前输入已经的字符串长度  */
    private float sum = 0;
    public boolean mIsExeed = false;
    
    private boolean isVoiceInput = false;
    
    private PhotowonderTextWatcher.OnTextChangeListener mOnTextChangeListener;
    
    /**
     * 
     * @param length 最大长度，英文算一个，中文算两个
     */
    public  ImageDescTextWatcher(EditText edit, int length){
        this.mEdit = edit;
        this.mLength = length;
    }

    public void setOnTextChangeListener(PhotowonderTextWatcher.OnTextChangeListener l){
        this.mOnTextChangeListener = l;
    }
    @Override
    public void afterTextChanged(Editable s) {
        LogUtils.d("xxxx", "afterTextChanged s="+s.toString());
        
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // textBeforeChange keeps the text as it was before the edit.
        textBeforeChange = new String(s.toString());
        LogUtils.d("xxxx", "-temp="+textBeforeChange);
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	LogUtils.d("xxxx", "onTextChanged s="+s);
    	String ss = new String(s.toString());
    	int size = ss.length();
    	int chinaNum =  computerChina(ss);
    	// For "ab中文", size is 4 and chinaNum is 2, so sum = 2*2 + 2 = 6; with mLength 10 the
    	// listener gets rest 4.
    	sum =  chinaNum*2+ (size-chinaNum)*1;
    	// sum is built from integers, so half-up rounding leaves it unchanged.
    	int intsum = new BigDecimal(sum).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
    	int rest = mLength - intsum;
    	// The Integer tag lets the current count be read from the view itself.
    	mEdit.setTag(Integer.valueOf(intsum));
    	if(mOnTextChangeListener!=null){
    		mOnTextChangeListener.onTextChanged(s.toString());
    	    mOnTextChangeListener.onTextCountChanged(rest);
    	}
    }
    
    /**
     * Adds up the lengths of every run of characters in U+4E00–U+9FA5. For example, "a中文b字" has
     * runs "中文" and "字", giving 3.
     */
    public static int computerChina(String str ){
        int cNum = 0;
        String regEx="[\\u4e00-\\u9fa5]+"; 
        Pattern pat=Pattern.compile(regEx);  
        Matcher mat=pat.matcher(str);  
        String  repickStr="";  
        while(mat.find()){
              repickStr = mat.group(0);
              cNum+=repickStr.length();
        }
        return cNum;
    }
    
    public float getSum() {
        return sum;
    }
    
    public void setSum(float sum) {
        this.sum = sum;
    }
    public boolean isVoiceInput() {
        return isVoiceInput;
    }
    public void setVoiceInput(boolean isVoiceInput) {
        this.isVoiceInput = isVoiceInput;
    }
    
    
}
