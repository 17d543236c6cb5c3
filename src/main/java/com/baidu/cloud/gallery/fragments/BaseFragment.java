package com.baidu.cloud.gallery.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.app.App;

/**
 * Base for the app's fragments. Subclasses report a page index, look up their views and attach
 * their listeners.
 */
public abstract class BaseFragment extends Fragment {

    public abstract int getPageIndex();

    public abstract void findViews(View v);

    public abstract void addListeners();

    /**
     * replace one fragment, tagging the new fragment in {@link FragmentManager} <br>
     * so that you can get it by
     * {@link FragmentManager#findFragmentByTag(String)} method
     *
     * @param resId the id that this fragment intend to replace
     * @param fragment the new fragment to replace
     */
    public void replaceFragment(int resId, Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The tag comes from makeFragmentName, so a later replace in the same container reuses
        // that tag.
        ft.replace(resId, fragment, makeFragmentName(resId));
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }

    protected Context getApplicationContext() {
        FragmentActivity act = getActivity();
        // When detached, the application singleton is returned instead, so callers still get a
        // Context.
        if (act == null)
            return App.getInstance();
        return getActivity().getApplicationContext();
    }

    /**
     * Tag is a fixed prefix plus the container id.
     */
    private static String makeFragmentName(long id) {
        return "android:switcher:2131099685:" + id;
    }

    @Deprecated
    public WelcomActivity getMain() {
        return (WelcomActivity) getActivity();
    }
}
