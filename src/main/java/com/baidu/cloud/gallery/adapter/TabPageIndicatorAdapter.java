/*
 * Feeds a fixed list of prebuilt pages to a ViewPager, each paired with a title for a tab
 * indicator. instantiateItem adds the page's existing view to the container and returns that same
 * view as the page key. destroyItem removes it, so each view is attached at most once at a time
 * and is reused rather than rebuilt.
 */
package com.baidu.cloud.gallery.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TabPageIndicatorAdapter extends PagerAdapter {

    private List<TitleViewPage> mLisViews;

    public TabPageIndicatorAdapter(List<TitleViewPage> lisViews) {
        this.mLisViews = lisViews;
    }

    @Override
    public int getCount() {
        return mLisViews.size();
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The key returned by instantiateItem is the view itself, so matching by identity is
        // enough.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The stored view is added as is, so one View must not also sit in another parent when its
        // page is created.
        View view = mLisViews.get(position).viewPage;
        container.addView(view);
        return view;
    }
    public static class TitleViewPage{
        private String title;
        private View viewPage;
        
        public TitleViewPage(String title,View view){
            this.title=title;
            this.viewPage=view;
        }
        public String getTitle(){
            return title;
        }
        public View getViewPage(){
            return viewPage;
        }
    }
    
    public List<TitleViewPage> getmLisViews() {
        return mLisViews;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        
        // The title shown by the tab indicator comes from the TitleViewPage at that position.
        return mLisViews.get(position).title;
    }
}
