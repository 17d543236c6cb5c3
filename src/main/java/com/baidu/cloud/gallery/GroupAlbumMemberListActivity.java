/*
 * Shows the members of a group album in a pull-to-refresh list, fetched from the server in pages
 * of 20. refreshMemberList reloads page 0 and replaces the list contents. Scrolling triggers
 * execute through AutoLoadListener, which appends the next page until a short page marks the list
 * complete. When the album's identity is 1 or 2, a long press offers a context menu whose delete
 * item opens a warning dialog. Confirming it sends a kick request for the member at the stored
 * position and removes that entry on success. A RESULT_OK return from the search screen triggers a
 * full refresh.
 */
package com.baidu.cloud.gallery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.adapter.GroupAlbumMemberListAdapter;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.GroupAlbumMemberInfo;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.GroupAlbumGetMemberReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumGetMemberResponse;
import com.baidu.cloud.gallery.network.resq.GroupAlbumKickGroupMembersReq;
import com.baidu.cloud.gallery.ui.dialog.AlertDialog;
import com.baidu.cloud.gallery.ui.dialog.GroupAlbumCommonWarningDialog;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.AutoLoadListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class GroupAlbumMemberListActivity extends BaseActivity implements
        View.OnClickListener, AutoLoadListener.AutoLoadCallBack {
    private static final String TAG = "GroupAlbumMemberListActivity";
    /**
     * Request code for the search screen. onActivityResult refreshes only for this code together
     * with RESULT_OK.
     */
    private static final int MEMBER_LIST_CHANGED = 100;
    /**
     * Page size. A response with fewer entries than this is taken as the last page.
     */
    private static final int SIZE = 20;
    private View mBtnSearch;
    private PullToRefreshListView mRefreshListView;
    private ListView mListView;
    private GroupAlbumMemberListAdapter mAdapter;
    /**
     * The adapter is built on this same list object, so both fetch paths and the kick path change
     * it in place and never reassign it.
     */
    public List<GroupAlbumMemberInfo> mMemberList = new ArrayList<GroupAlbumMemberInfo>();
    private String mGroupId;
    private AlbumObj mGroupAlbum;
    private int mCurPage;
    private boolean mLoadedAll = false;
    public GroupAlbumCommonWarningDialog mDialog;
    /**
     * Index into mMemberList of the row last long-pressed. It is written before the context menu
     * appears and read when the delete dialog is confirmed.
     */
    public int position;

    @Override
    public void findView() {
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.group_member_list);
        mListView = mRefreshListView.getRefreshableView();
        mBtnSearch = findViewById(R.id.group_album_search_button_layout);
    }

    @Override
    public void addListener() {
        // The dialog is created once and reused. Its finish callback kicks the member at position,
        // and on success removes the entry locally instead of reloading the list.
        mDialog = new GroupAlbumCommonWarningDialog(
                GroupAlbumMemberListActivity.this,
                R.string.group_album_delete_the_member,
                new AlertDialog.OnFinishListenr() {

                    @Override
                    public void onFinished(int err, String errMsg,
                            Object extraData) {
                        StatisticUtil.onEvent(getApplicationContext(),
                                "群成员列表页", "删除按钮的点击次数");
                        GroupAlbumKickGroupMembersReq req = new GroupAlbumKickGroupMembersReq(
                                mGroupId, mMemberList.get(position).user_id);
                        req.execute(new HttpRequest.OnResponseListener() {

                            @Override
                            public void onGetResponse(HttpResponse resp) {
                                if (resp == null || resp.error != 0) {
                                    ToastUtils.showGroupAlbumError(resp);
                                    return;
                                }
                                mMemberList.remove(position);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    
                });
        mBtnSearch.setOnClickListener(this);
        mAdapter = new GroupAlbumMemberListAdapter(this, mMemberList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // ListView positions include header views, so the header count is subtracted to
                // get the list index. Returning false lets the long press go on to open the
                // context menu.
                GroupAlbumMemberListActivity.this.position = position - mListView.getHeaderViewsCount();
                return false;
            }
        });
        mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                // Menu ids used by onContextItemSelected are 1 for delete and 2 for cancel. For
                // any other identity no items are added.
                if(mGroupAlbum.identity == 1 || mGroupAlbum.identity == 2){
                    menu.setHeaderTitle(getString(R.string.options));
                    menu.add(0, 1, 0, R.string.group_album_delete_the_member);
                    menu.add(0, 2, 0, R.string.cancel);
                }
            }
        });
        mListView.setOnScrollListener(new AutoLoadListener(this));
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshMemberList();

            }
        });
        // Pulling works only from the top. Further pages come from the scroll-driven execute.
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_album_member_list);

        findView();
        addListener();

        init();

    }

    private void init() {
        getSupportActionBar().setTitle(R.string.group_album_member_title);
        mGroupAlbum = (AlbumObj) getIntent().getSerializableExtra("gallery");
        // The album id serves as the group id for every member request, and the first page loads
        // as soon as the activity starts.
        mGroupId = mGroupAlbum.albumId;
        refreshMemberList();
    }

    private void featchMemberList() {
        GroupAlbumGetMemberReq req = new GroupAlbumGetMemberReq(mGroupId + "",
                mCurPage, SIZE);
        req.execute(new HttpRequest.OnResponseListener() {

            @Override
            public void onGetResponse(HttpResponse resp) {
                if (resp == null || resp.error != 0) {
                    // On failure the page counter steps back, so the next scroll-triggered execute
                    // asks for the same page again. For example, if page 2 fails, mCurPage returns
                    // to 1 and the next call requests 2.
                    mCurPage--;
                    ToastUtils.showGroupAlbumError(resp);
                    return;
                }
                GroupAlbumGetMemberResponse response = (GroupAlbumGetMemberResponse) resp;
                mMemberList.addAll(response.mMemberList);
                // With SIZE at 20, a page of 20 entries keeps paging open, while a page of 13 sets
                // mLoadedAll and stops further fetches from execute.
                if (response.mMemberList.size() < SIZE)
                    mLoadedAll = true;
                LogUtils.v(TAG,
                        "member list size  " + mMemberList.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }

                });

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticUtil.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticUtil.onResume(this);
    }

    private void search() {
        StatisticUtil.onEvent(getApplicationContext(), "群成员列表页", "搜索框的点击次数");
        Intent i = new Intent(this, GroupAlbumSearchMemberActivity.class);
        i.putExtra("group_id", mGroupId);
        i.putExtra("gallery", mGroupAlbum);
        startActivityForResult(i, MEMBER_LIST_CHANGED);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.group_album_search_button_layout:
            search();

        }
    }

    @Override
    public void execute() {
        // Called by AutoLoadListener. It does nothing once the last page has been seen; otherwise
        // it advances to the next page before fetching.
        if (mLoadedAll == true)
            return;
        mCurPage++;
        featchMemberList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MEMBER_LIST_CHANGED && resultCode == RESULT_OK) {
            refreshMemberList();
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Item 1 opens the delete confirmation. Any other item, such as cancel, dismisses the
        // dialog.
        if(item.getItemId()==1){
            mDialog.show();
        }else{
            mDialog.dismiss();
        }
        return super.onContextItemSelected(item);
    }
    
    private void refreshMemberList() {
        // Resetting the page and the loaded flag lets scrolling page forward again from page 1
        // after the refresh.
        mCurPage = 0;
        mLoadedAll = false;
        GroupAlbumGetMemberReq req = new GroupAlbumGetMemberReq(mGroupId + "",
                mCurPage, SIZE);
        req.execute(new HttpRequest.OnResponseListener() {

            @Override
            public void onGetResponse(HttpResponse resp) {
                if (resp == null || resp.error != 0) {
                    mRefreshListView.onRefreshComplete();
                    ToastUtils.showGroupAlbumError(resp);
                    return;
                }
                GroupAlbumGetMemberResponse response = (GroupAlbumGetMemberResponse) resp;
                // The list is cleared only after a successful response. A failed refresh keeps the
                // current members and just ends the pull indicator.
                mMemberList.clear();
                mMemberList.addAll(response.mMemberList);
                if (response.mMemberList.size() < SIZE)
                    mLoadedAll = true;
                LogUtils.v(TAG,
                        "member list size  " + mMemberList.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ends the pull-to-refresh indicator together with the redraw on the UI
                        // thread.
                        mRefreshListView.onRefreshComplete();
                        mAdapter.notifyDataSetChanged();
                    }

                });

            }
        });
    }
}
