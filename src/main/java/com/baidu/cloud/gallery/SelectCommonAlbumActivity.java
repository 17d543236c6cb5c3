/*
 * Shows the albums from the local image manager's sift-album list in a grid, lets the user choose
 * which ones form a custom whitelist, and saves that choice when the action-bar button is tapped.
 * onCreate asks the manager for the list with this activity as listener, and
 * onWhiteListLoadedFinish marks albums already whitelisted as selected and records their bucket
 * ids as the baseline. Taps flip isSelected on the same AlbumObj instances the grid shows.
 * uploadWhiteList compares the selected ids with the baseline, stores them only on a change, sets
 * the result and finishes, and finish resets every selection flag.
 */
package com.baidu.cloud.gallery;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.adapter.SelectAlbumAdapter;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.LocalImageManager;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义白名单选择页面
 */
public class SelectCommonAlbumActivity extends ImageActivity implements
        LocalImageManager.OnLoadSiftAlbumListListener {
    private final String TAG = "SelectAlbumActivity";
    private GridView mGrdiView;
    /**
     * Albums backing the grid; the adapter is built on this same list, so it is refilled in place
     * rather than replaced.
     */
    private List<AlbumObj> mShowList = new ArrayList<AlbumObj>();
    /**
     * Bucket ids of the albums that were whitelisted when the list loaded, in list order;
     * uploadWhiteList compares against this baseline.
     */
    private List<String> mWhiteListIds = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_common_albums);
        findView();
        addListener();
        App.getInstance().getLocalImageManager().getSiftAlbumList(this);
    }

    @Override
    public void findView() {
        mGrdiView = (GridView) findViewById(R.id.album_grid);

    }

    @Override
    public void addListener() {
        mGrdiView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position indexes mShowList directly because the adapter was created over
                // that list.
                AlbumObj album = mShowList.get(position);
                if (album.mAlbumLocationUnit.isLockAlbum) {// 不让勾选保险柜
                    ToastUtils.show(getString(R.string.default_whitelist_tip));
                } else {
                	// Only the shared AlbumObj flag changes here; the adapter is told to redraw,
                	// and nothing is saved until the action-bar button is tapped.
                	album.isSelected = !album.isSelected;
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        
        View v = getLayoutInflater().inflate(R.layout.btn_actionbar_custom,
                null, false);
        ActionBar.LayoutParams param = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        // Right gravity keeps the custom confirm button at the end of the action bar.
        param.gravity = Gravity.RIGHT;
        getSupportActionBar().setCustomView(v, param);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        setActionBarTitle(R.string.choose_commonpic_albums);
        
        View commonActionBar = v
                .findViewById(R.id.btn_common_blue);
        commonActionBar.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

            	uploadWhiteList();

            }
        });
        
        
        return true;
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
   
    private void uploadWhiteList() {
        StatisticUtil.onEvent(getApplicationContext(),
                "首页结构",
                "筛选功能确认点击");   
        
        // Result 1 tells the caller the whitelist was rewritten, and 0 that it was left as it was.
        List<String> selectedAlbumIds = getSelectedAlbumIds();
        if (isWhiteListChanged(selectedAlbumIds)) {
            App.getInstance().getLocalImageManager().setCustomWhiteList(selectedAlbumIds);
            setResult(1);
        } else {
            setResult(0);
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticUtil.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticUtil.onPause(this);
    }

    @Override
    public void finish() {
        // Clears selection flags on every exit, including after uploadWhiteList, so the album
        // objects keep no selection state from this screen.
        clearSelectedState();
        super.finish();
    }

    @Override
    public void onWhiteListLoadedFinish(List<? extends Image> list) {
        mWhiteListIds.clear();
        // Unchecked cast: the manager's callback is expected to deliver AlbumObj elements.
        List<AlbumObj> whiteList = (List<AlbumObj>) list;
        for (AlbumObj album : whiteList) {
            if (album.mAlbumLocationUnit.isWhiteListAlbum) {
            	album.isSelected = true;
                mWhiteListIds.add(album.mAlbumLocationUnit.localbucketId);
            }
        }
        mShowList.clear();
        mShowList.addAll(whiteList);
        // The first load creates the adapter; later loads only notify, because mShowList was
        // refilled in place.
        if (mAdapter == null) {
            mAdapter = new SelectAlbumAdapter(this,
                    mShowList, false);
            mGrdiView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    private List<String> getSelectedAlbumIds() {
        List<String> selectedAlbumIdList = new ArrayList<String>();
        for(AlbumObj album : mShowList) {
            if (album.isSelected) {
                selectedAlbumIdList.add(album.mAlbumLocationUnit.localbucketId);
            }
        }
        return selectedAlbumIdList;
    }
    
    /**
     * The comparison is by position, which works because both lists are built by walking the same
     * album order. Example: baseline [a, c]; the user unticks c and ticks b, giving [a, b]. The
     * sizes match, but index 1 differs, so the result is true. A size mismatch alone also returns
     * true.
     */
    private boolean isWhiteListChanged(List<String> selectedAlbumIds) {
        boolean changed = false;
        int selectedSize = selectedAlbumIds.size();
        int whiteListSize = mWhiteListIds.size();
        if (selectedSize == whiteListSize) {
            for (int i = 0; i < selectedSize; ++i) {
                if (!(selectedAlbumIds.get(i).equals(mWhiteListIds.get(i)))) {
                    changed = true;
                    break;
                }
            }
        } else {
            changed = true;
        }
        return changed;
    }
    
    private void clearSelectedState() {
        for(AlbumObj album : mShowList) {
            album.isSelected = false;
        }
    }
}
