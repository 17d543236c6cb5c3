/*
 * Pager adapter over a fixed list of fragments, with one page for each list entry. Every item
 * reports POSITION_NONE, so the pager instantiates its pages again on each data change.
 * instantiateItem looks up the fragment already registered under the FragmentPagerAdapter-style
 * tag for this container and position. If that fragment's "key" argument is non-empty and differs
 * from the container's hash code, the fragment is removed and the list's fragment is added in its
 * place. Otherwise the lookup falls through to FragmentPagerAdapter.
 */
package com.baidu.cloud.gallery.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.baidu.cloud.gallery.util.LogUtils;

import java.util.List;

public class MainFragmentAdapter extends FragmentPagerAdapter {
   
    private static final String TAG = "MainFragmentAdapter";
    private List<Fragment> mList;
    private final FragmentManager mFragmentManager;
    private Activity mActivity;
    private Fragment mNewFrag, mOldFrag;
    private boolean mFragReplaced = false;
    
    Fragment.SavedState mSavedStateLaf;
    Fragment.SavedState mSavedStateCpf;

    public MainFragmentAdapter(FragmentManager fm, List<Fragment> list, Activity activity) {
        super(fm);
        this.mList = list;
        mFragmentManager = fm;
        this.mActivity = activity;
    }

    @Override
    public Fragment getItem(int i) {
        LogUtils.d(TAG, "getItem:" + i);
        return null;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final String name = makeFragmentName(container.getId(), position);        
        LogUtils.v(TAG, " item | " + position + "instant");
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            // A fragment found under this tag must carry arguments, because getArguments() is
            // dereferenced directly.
            String oldKey = fragment.getArguments().getString("key");
            LogUtils.v(TAG, " item | " + position + "key old " + oldKey + "hashcode " + container.hashCode());
            // fragment was created for another container: replace it
            if (!TextUtils.isEmpty(oldKey) && !oldKey.equals(container.hashCode() + "")) {
                LogUtils.v(TAG, " item | " + position + "remove");
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                ft.remove(fragment);
                fragment = mList.get(position);
                ft.add(container.getId(), fragment, makeFragmentName(container.getId(), position));
                ft.commit();
                // The container must be a ViewPager; pages other than the current one are hidden
                // from menus and marked not visible to the user, as FragmentPagerAdapter does for
                // its non-primary items.
                int currentItem = ((ViewPager)container).getCurrentItem();
                if (position != currentItem) {
                    fragment.setMenuVisibility(false);
                    fragment.setUserVisibleHint(false);
                }
                return fragment;
            }
        }
        return super.instantiateItem(container, position);
    }
    
    /**
     * Builds the tag format that FragmentPagerAdapter uses, so its fragments can be found by
     * findFragmentByTag; for example, viewId 7 and position 2 give android:switcher:7:2.
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

}
