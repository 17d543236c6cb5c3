/*
 * Hosts child fragments inside one LinearLayout and switches between them by hiding the current
 * child and showing another. setFragment adds a child on first use and records it in
 * childFragments. When no FragmentManager is available it stores the fragment in initFrag, which
 * onActivityCreated applies before the base call. onDestroy removes every recorded child in one
 * transaction and drops the references.
 */
package com.baidu.cloud.gallery.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.cloud.gallery.R;

import java.util.ArrayList;
import java.util.List;

public class LocalAlbumListFragment extends BaseFragment {

    private View container;

    private LocalAlbumFragment localAlbumFragment;

    private Fragment curFrag;

    public Fragment getCurrentFragment() {
        return curFrag;
    }

    private List<Fragment> childFragments;

    public static final String TAG = "LocalAlbumListFragment";

    public LocalAlbumListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is created once and returned again on later calls, so its id stays the
        // target for child fragments when the view is recreated.
        if (this.container == null) {
            this.container = new LinearLayout(inflater.getContext()) {
                {
                    setId(R.id.local_album_list_layout);
                    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                }
            };
        }
        return this.container;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (initFrag != null) {
            setFragment(initFrag);
            initFrag = null;
        }
        super.onActivityCreated(savedInstanceState);
    }

    public void showLocalAlbumFragment() {
    }

    private Fragment initFrag;

    private void setFragment(Fragment fragment) {
        // Nothing happens for null or for the child already shown.
        if (curFrag != fragment && fragment != null) {
            FragmentManager fm = getFragmentManager();
            if (fm == null) {
                initFrag = fragment;
            } else {
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                if (curFrag != null) {
                    trans.hide(curFrag);
                }
                // A child that is already added is only shown. A new one is added to the container
                // and recorded once, since the indexOf check keeps duplicates out of
                // childFragments.
                if (!fragment.isAdded()) {
                    trans.add(container.getId(), fragment);
                    if (childFragments == null) {
                        childFragments = new ArrayList<Fragment>();
                    }
                    if (childFragments.indexOf(fragment) == -1) {
                        childFragments.add(fragment);
                    }
                }
                curFrag = fragment;
                trans.show(fragment);
                // commitAllowingStateLoss lets the switch go through even after the host state has
                // been saved.
                trans.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void findViews(View v) {

    }

    @Override
    public void addListeners() {

    }

    @Override
    public int getPageIndex() {
        return 0;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentManager fm = getFragmentManager();
        // Children are removed only when some were recorded and a FragmentManager is still
        // present. A failing commit is ignored, and the references are cleared either way.
        if (childFragments != null && fm != null) {
            FragmentTransaction trans = fm.beginTransaction();
            for (Fragment fragment : childFragments) {
                trans.remove(fragment);
            }
            try {
                trans.commit();
            } catch (Exception e) {
            } finally {
                localAlbumFragment = null;
                curFrag = null;
                childFragments = null;
            }
        }
    }
}
