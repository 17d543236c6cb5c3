/*
 * Inflates a three-tab header (local, cloud, find) and keeps at most one tab selected at a time.
 * Tab clicks and the public setters both go through _setSelectTab, which moves the selected state
 * from the old tab to the new one and, unless the NoCall variant is used, reports the change to
 * the mOnTabClickListener field inherited from BaseTab.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.base.ui.BaseTab;
import com.baidu.cloud.gallery.util.LanguageUtils;
import com.baidu.cloud.gallery.util.LogUtils;

/**
 * 主页顶部的tab控件
 * 
 */
public class TopBar extends BaseTab implements View.OnClickListener{
    /**
     * The index order 0 local, 1 cloud, 2 find is the position that onClick produces and the
     * listener receives.
     */
    private final ViewGroup[] mTabViews = new ViewGroup[3];
    
    /**
     * -1 means no tab is selected yet, so the first selection has no old tab to clear.
     */
    private int mCurrIndex = -1;
    private ViewGroup mTabLocal;
    private ViewGroup mTabCloud;
    private ViewGroup mTabFind;

    public TopBar(Context context) {
        super(context);
        init(context);
    }
    
    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
        inflate(context, R.layout.top_bar, this);
        findView();
        bindListener();
    }
    
    private void findView() {
        mTabLocal = (ViewGroup)findViewById(R.id.top_tab_local);
        mTabCloud = (ViewGroup)findViewById(R.id.top_tab_cloud);
        mTabFind = (ViewGroup)findViewById(R.id.top_tab_find);
        
        // 非中文环境隐藏"发现"tab
        if(! LanguageUtils.isChinese()){
        	mTabFind.setVisibility(View.GONE);
        }
        
        mTabViews[0] = mTabLocal;
        mTabViews[1] = mTabCloud;
        mTabViews[2] = mTabFind;
    }
    
    private void bindListener() {
        for (int i = 0; i < mTabViews.length; i++) {
            if (mTabViews[i] != null) {
                mTabViews[i].setOnClickListener(this);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // An id that matches no tab leaves pos at -1, which _setSelectTab then rejects.
        int pos = -1;
        switch (v.getId()) {
        case R.id.top_tab_local:   pos = 0; break;
        case R.id.top_tab_cloud:   pos = 1; break;
        case R.id.top_tab_find:    pos = 2; break;
        }
        _setSelectTab(pos, true);
    }
    
    public void setSelectTab(int pos) {
        _setSelectTab(pos, true);
    }
    
    public void setSelectTabNoCall(int pos) {
        _setSelectTab(pos, false);
    }
    
    private void _setSelectTab(int position, boolean isCall) {
        // Reselecting the current tab, or any index outside 0..2, does nothing and fires no
        // callback. Visibility is not checked, so index 2 can be selected while the find tab is
        // hidden.
        if (mCurrIndex == position || position < 0 || position >= mTabViews.length) {
            return;
        }
        if (mCurrIndex != -1) {
            mTabViews[mCurrIndex].setSelected(false);
        }
        mCurrIndex = position;
        mTabViews[mCurrIndex].setSelected(true);
        // Example: with tab 0 current, a click on the cloud tab clears tab 0, selects tab 1 and
        // calls the listener with (mTabCloud, 1).
        if (isCall && mOnTabClickListener != null) {
            mOnTabClickListener.onTabClick(mTabViews[mCurrIndex], mCurrIndex);
        }
    }
    
    public interface OnTabClickListener {
        public void onTabClick(View view, int position);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Writes a debug log on every draw pass of the bar.
        LogUtils.d("WelcomActivity", "dispatchDraw");
    }
    
}
