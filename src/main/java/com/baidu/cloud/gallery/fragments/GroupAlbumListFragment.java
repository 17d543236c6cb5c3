/*
 * Shows the signed-in user's group albums in a pull-to-refresh grid, or a login and register cover
 * while NetworkHolder.token_valid is false. Albums are loaded page by page through a DataProxy
 * whose GroupAlbumListDataCreator gets its page and size in getRequestParams. The result is stored
 * in the shared GroupAlbumListHelper, copied into rowList by converToRow, and shown by the
 * GroupAlbumListAdapter built in descAlbums. A refresh also asks the server for new-post counts
 * and a hot album list, and the user can join a hot album or, after a confirmation dialog, quit
 * one of their own from a long-press context menu. findViews must run before addListeners, and
 * initCloudView must run before any loading, because it creates mDataProxy and dataHelper.
 */
package com.baidu.cloud.gallery.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baidu.account.AccountProxy;
import com.baidu.cloud.gallery.CreateGroupAlbumActivity;
import com.baidu.cloud.gallery.GroupAlbumActivity;
import com.baidu.cloud.gallery.LocalAlbumActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.adapter.GroupAlbumListAdapter;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.dataproxy.DataCreator;
import com.baidu.cloud.gallery.dataproxy.DataListHelper;
import com.baidu.cloud.gallery.dataproxy.DataProxy;
import com.baidu.cloud.gallery.dataproxy.GroupAlbumListDataCreator;
import com.baidu.cloud.gallery.dataproxy.GroupAlbumListHelper;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.ApplyJoinGroupAlbumReq;
import com.baidu.cloud.gallery.network.resq.ApplyJoinGroupAlbumResponse;
import com.baidu.cloud.gallery.network.resq.GetGroupAlbumNewPostNumReq;
import com.baidu.cloud.gallery.network.resq.GetGroupAlbumNewPostNumResponse;
import com.baidu.cloud.gallery.network.resq.GetHotGroupAlbumListReq;
import com.baidu.cloud.gallery.network.resq.GetHotGroupAlbumListResponse;
import com.baidu.cloud.gallery.network.resq.GetUserInfoReq;
import com.baidu.cloud.gallery.network.resq.GetUserInfoResponse;
import com.baidu.cloud.gallery.network.resq.GroupAlbumQuitReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumQuitResponse;
import com.baidu.cloud.gallery.settings.SettingActivity;
import com.baidu.cloud.gallery.settings.SettingUserCenterActivity;
import com.baidu.cloud.gallery.ui.dialog.AlertDialog;
import com.baidu.cloud.gallery.ui.dialog.GroupAlbumCommonWarningDialog;
import com.baidu.cloud.gallery.util.AccessTokenUtils;
import com.baidu.cloud.gallery.util.BaiduPhoneHelper;
import com.baidu.cloud.gallery.util.LanguageUtils;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.AutoLoadListener;
import com.baidu.cloud.gallery.widget.UploadView;
import com.baidu.sapi2.ui.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GroupAlbumListFragment extends ImageFragment implements View.OnClickListener, DataListHelper.DataChangedListener, AutoLoadListener.AutoLoadCallBack {
    private final static String TAG = "GroupAlbumListFragment";
    /**
     * Starting value of mCurSize, the number of albums asked for in each page request.
     */
    private static final int PAGE_SIZE = 20;
    private static final int HOT_GROUP_ALBUM_SIZE = 3;
    private Activity mActivity;
    private PullToRefreshGridView mPullToRefreshGridView;
    /**
     * Shared album store, set in initCloudView and nulled by clearCloudView; every method that
     * dereferences it needs initCloudView to have run first.
     */
    private GroupAlbumListHelper dataHelper;
    /**
     * Backing list handed to the adapter in descAlbums; converToRow clears and refills this same
     * instance instead of assigning a new list.
     */
    private List<AlbumObj> rowList = new ArrayList<AlbumObj>();
    private GridView mGridView;
    private View mBtnUpload;
    private View mBtnRefresh;

    /**
     * Compared with getMain().getIndex() to tell whether this page is the one on screen; it gates
     * the search view and the offline toast in refresh.
     */
    public static final int VIEW_PAGE_INDEX = 2;

    private int mVisibility;
    private Button mBtnLogin;
    private Button mBtnRegister;
    private View mViewLogin;
    private View mViewAlbum;
    private boolean isClosed;
    private DataProxy mDataProxy;
    /**
     * Next page number to request, counting from 0; getRequestParams sends it and then advances
     * it, and refresh resets it to 0 first.
     */
    private int mCurPage = 0;
    private int mCurSize = PAGE_SIZE;
    private Dialog mCreateAlbumDialog;
    @SuppressWarnings("unused")
    private ProgressDialog mProgressDialog;
    /**
     * Child slot of the last long-pressed album inside its grid item, read from the view tag;
     * closeAlbum treats 0 as the first album of the item and any other value as the second.
     */
    private int mCurLongChildIndex;
    /**
     * Adapter position of the last long-pressed grid item, used by onContextItemSelected and
     * closeAlbum.
     */
    public int pos_current_click;
    private View mSelf;
    private GroupAlbumCommonWarningDialog mCloseAlbumDialog;
    /**
     * Total page count, with -1 meaning not yet known; getNetAlbums sets it from the error message
     * of a successful load and execute stops loading once mCurPage reaches it.
     */
    private int mTotalPage = -1;
    private ProgressBar mProgressBar;
    private View mNoDataLayout;

    public final static int PAGE_INDEX_GROUPALBUM = 2;

    /**
     * Hot albums from the latest response, created on first use and refilled in place; entries are
     * removed once the user joins or quits that album.
     */
    private ArrayList<AlbumObj> mHotList;

    /**
     * Inflates the layout ahead of time so onCreateView can return it; with the no-argument
     * constructor mSelf stays null and onCreateView inflates into the container instead.
     */
    public GroupAlbumListFragment(Context c) {
        LayoutInflater inflator = LayoutInflater.from(c);
        mSelf = inflator.inflate(R.layout.group_album_list_layout, null);
    }

    public GroupAlbumListFragment() {
    }

    /**
     * Keeps the activity for intents, menus and the adapter; onDetach clears it, and descAlbums
     * refuses to build an adapter while it is null.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        LogUtils.d("LoginFragment", "onAttach_cloud");
        LogUtils.d(TAG, "activity=" + activity + ",getActivity()=" + getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a prebuilt view the container is ignored; otherwise inflation uses attachToRoot
        // false, since the framework attaches the returned view itself.
        return mSelf == null ? inflater.inflate(R.layout.group_album_list_layout, container, false) : mSelf;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        // The token state picks which of the two views is shown, and only the signed-in branch
        // starts loading data.
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        addListeners();

        if (NetworkHolder.token_valid) {
            mViewLogin.setVisibility(View.GONE);
            mViewAlbum.setVisibility(View.VISIBLE);
            showOrHideSearchView(true);
            initCloudView();
        } else {
            mViewLogin.setVisibility(View.VISIBLE);
            mViewAlbum.setVisibility(View.GONE);
            showOrHideSearchView(false);

            // On devices where isBaiduPhone is true the register button is hidden, and the login
            // button goes through gotoLoginPage instead of LoginActivity.
            if (BaiduPhoneHelper.isBaiduPhone(getApplicationContext())) {
                mBtnRegister.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mActivity != null) {
            mActivity = null;
        }
    }

    /**
     * Changes the action bar search view only when the language is not Chinese or this page is
     * current; otherwise its visibility is left as it was.
     */
    private void showOrHideSearchView(boolean isShow) {
        if (!LanguageUtils.isChinese() || getMain().getIndex() == VIEW_PAGE_INDEX) {
            View searchView = getMain().getActionBarGroupAlbumSearch();
            if (null != searchView) {
                searchView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Creates a proxy for all group albums keyed by the user's sid, registers this fragment as an
     * observer of the helper, then lets switchGallery either reuse the cached list or fetch the
     * first page.
     */
    public void initCloudView() {

        LogUtils.d(TAG, "on initview");
        String uid = UserInfo.getUserSid(mActivity);
        mDataProxy = new DataProxy(mActivity, DataProxy.ACTION_GET_ALL_GROUP_ALBUM_DATA, false, uid);
        dataHelper = GroupAlbumListHelper.getInstance();
        dataHelper.addDataObserverListener(this);

        switchGallery();
        if (LanguageUtils.isChinese() ) {
        }

        AccessTokenUtils.init(mActivity);
    }

    /**
     * Undoes initCloudView; afterwards refresh, getNetAlbums and the other loaders would
     * dereference null fields until initCloudView runs again.
     */
    private void clearCloudView() {
        if (mDataProxy != null) {
            mDataProxy.release();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mAdapter.clearCache();
        }
        mDataProxy = null;
        dataHelper = null;
        mAdapter = null;
        LogUtils.d(TAG, "clearCloudView");
    }

    @Override
    public void onDestroy() {
        try {
            UploadView view = getMain().getUploadViewInActionBar();
            if (view != null) {
                view.onDestroy();
            }
            // Removes the observer added in initCloudView, identified here by the tag string.
            GroupAlbumListHelper.getInstance().removeDataObserverListener(TAG);
            unregisterForContextMenu(mGridView);
            super.onDestroy();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (mAdapter != null) {
            mAdapter.free();
        }
        LogUtils.d(TAG, "onDestroy");
    }

    /**
     * Returns the helper's list itself, so it needs initCloudView to have run.
     */
    public List<AlbumObj> getAlbumList() {
        return dataHelper.getGroupAlbumList();
    }

    @Override
    public void onResume() {
        // Covers a login that finished outside this page: the cover is still visible but a bduss
        // is stored, so the login is initialised if needed and the album view is built.
        super.onResume();
        LogUtils.d("sohu", "cloud album onResume()");
        boolean isInitCloudView = false;
        String bduss = UserInfo.getBduss(getMain());

        if (mViewLogin.getVisibility() == View.VISIBLE
                && !TextUtils.isEmpty(bduss)) {
            if (!NetworkHolder.token_valid) {
                ((App) getApplicationContext()).initLogin();
            }

            mViewLogin.setVisibility(View.GONE);
            mViewAlbum.setVisibility(View.VISIBLE);
            showOrHideSearchView(true);
            initCloudView();
            // initCloudView already loads data, so the flag keeps the same resume from also
            // calling refresh.
            isInitCloudView = true;
        }

        // 重新获取
        if (NetworkHolder.token_valid && !isInitCloudView) {
            // Passing false keeps server error messages from being toasted on every resume.
            refresh(false);
        }
    }

    /**
     * Called by gotoLoginPage once the user info has been saved; with an empty bduss nothing
     * changes and the cover stays.
     */
    public void onLoginSuccsee(){

        final String bduss = UserInfo.getBduss(getMain());

        if (!TextUtils.isEmpty(bduss)) {
            if (!NetworkHolder.token_valid) {
                ((App) getApplicationContext()).initLogin();
            }
            mViewLogin.setVisibility(View.GONE);
            mViewAlbum.setVisibility(View.VISIBLE);
            showOrHideSearchView(true);
            initCloudView();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void findViews(View v) {
        mBtnUpload = v.findViewById(R.id.iv_upload_image);
        mBtnRefresh = v.findViewById(R.id.rl_refresh);
        mPullToRefreshGridView = (PullToRefreshGridView) v.findViewById(R.id.row_list);
        mGridView = mPullToRefreshGridView.getRefreshableView();
        mBtnLogin = (Button) v.findViewById(R.id.cover_login);
        mBtnRegister = (Button) v.findViewById(R.id.cover_register);
        mViewLogin = v.findViewById(R.id.login_view);
        mViewAlbum = v.findViewById(R.id.cloud_album_view);
        mNoDataLayout = v.findViewById(R.id.group_album_list_no_data_layout);
        mProgressBar = (ProgressBar) v.findViewById(R.id.loadMorePb);
    }

    @Override
    public void addListeners() {
        mBtnRefresh.setOnClickListener(this);
        mBtnUpload.setOnClickListener(this);
        // Returning false leaves the long press unhandled, so the registered context menu opens;
        // returning true consumes it, so only long presses on an ImageView item show the menu.
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> arg0, View view, int pos, long arg3) {
                pos_current_click = pos;
                boolean canShow = true;
                if (view instanceof ImageView) {
                    // The tag is turned into a string and parsed, so it must hold an integer value
                    // or parseInt throws NumberFormatException.
                    mCurLongChildIndex = Integer.parseInt(String.valueOf(view.getTag(R.id.tag_item_child_index)));
                    canShow = false;
                }

                return canShow;
            }
        });

        registerForContextMenu(mGridView);

        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // A pull passes true, so errors from the reload are shown to the user.
                refresh(true);
            }
        });
        mBtnLogin.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Inflates through mActivity, so this needs the fragment to be attached.
        mActivity.getMenuInflater().inflate(R.menu.menu_group_album_op, menu);

        menu.setHeaderTitle(R.string.options);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean isHandled = false;

        if (rowList == null || rowList.size() == 0) {
            return false;
        }
        // Each grid position holds two albums, so valid positions are below (size + 1) / 2: with 5
        // albums that is 3, positions 0 to 2 pass and position 3 returns false.
        if (pos_current_click >= (rowList.size() + 1) / 2) {
            return false;
        }
        switch (item.getItemId()) {
            // The delete item opens the confirmation dialog in closeAlbum; the quit request is
            // sent only after the user confirms.
            case R.id.delete_group_album:
                procContextMenuDelete();
                isHandled = true;
                break;
            default:
                isHandled = super.onContextItemSelected(item);
                break;
        }

        return isHandled;
    }

    private void procContextMenuRename() {

    }

    private void procContextMenuDelete() {
        closeAlbum();
    }

    // 得到相册列表
    private void getNetAlbums() {
        // Loads the next page; the progress bar shown by execute is hidden when each result
        // arrives.
        mDataProxy.getData(new DataProxy.OnDataLoadedListener() {

                               @Override
                               public void onDataLoaded(List<? extends Image> list, int resultcode, String errormsg) {
                                   mProgressBar.setVisibility(View.GONE);
                                   // Result codes up to DataCreator.OFFLINE count as usable data;
                                   // a null list still goes on to the helper after a retry hint is
                                   // toasted.
                                   if (resultcode <= DataCreator.OFFLINE) {
                                       if (list == null) {
                                           ToastUtils.show(getString(R.string.pic_load_retry_tip));
                                       }
                                       LogUtils.d(TAG, "on replace list");

                                       if (!TextUtils.isEmpty(errormsg)) {
                                           // On success the error message carries the total page
                                           // count and is parsed with Integer.valueOf, so
                                           // non-numeric text would throw NumberFormatException.
                                           mTotalPage = Integer.valueOf(errormsg);
                                       }

                                       dataHelper.setGroupAlbumList((List) list);
                                       converToRow();
                                       if (mAdapter != null) {
                                           mAdapter.prepare();
                                       } else {
                                           // The adapter is created on the first successful load;
                                           // descAlbums leaves it null while detached, hence the
                                           // second check.
                                           descAlbums();
                                           if (mAdapter != null) {
                                               mAdapter.prepare();
                                           }
                                       }
                                   } else if (resultcode == DataCreator.NOT_LOGIN) {
                                   } else if (!TextUtils.isEmpty(errormsg)
                                           && resultcode != DataCreator.OFF_LINE_ERROR) {
                                       ToastUtils.show(errormsg);
                                   }
                               }

                               @Override
                               public void getRequestParams(DataCreator dc) {
                                   GroupAlbumListDataCreator ac = (GroupAlbumListDataCreator) dc;
                                   ac.setPage(mCurPage);
                                   ac.setSize(mCurSize);
                                   mCurPage++;
                               }


                           }
                , true);
    }

    /**
     * Sends the ids of the stored albums as a JSON array; on error 0 the callback rebuilds the
     * rows and redraws the grid, reading nothing from the response beyond its error code.
     */
    public void requestGroupAlbumNewNum() {
        List<AlbumObj> list = dataHelper.getGroupAlbumList();
        if (list == null || list.size() == 0) {
            return;
        }
        JSONArray jarr = new JSONArray();
        int size = list.size();
        // At most 99 ids are sent: with 150 albums only the first 99 go into the request.
        if (size > 99) {
            size = 99;
        }
        for (int i = 0; i < size; i++) {
            jarr.put(list.get(i).albumId);
        }
        String albumIdJson = jarr.toString();
        LogUtils.d(TAG, "albumIdJson=" + albumIdJson);
        GetGroupAlbumNewPostNumReq req = new GetGroupAlbumNewPostNumReq(albumIdJson);
        req.execute(new HttpRequest.OnResponseListener() {
            public void onGetResponse(HttpResponse resp) {
                if (resp != null && resp instanceof GetGroupAlbumNewPostNumResponse) {
                    if (resp.error == 0) {
                        if (mAdapter != null) {
                            converToRow();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a cancelable dialog with a determinate progress style; it needs getActivity() to be
     * non-null.
     */
    private void showProgressDialog(String msg) {
        mProgressDialog = ProgressDialog.show(getActivity(), null, msg, false,
                true);
    }

    /**
     * Any exception from dismiss is printed rather than thrown.
     */
    private void hideProgressDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求热门群相册列表
    private void requestHotGroupAlbumList() {
        // A null list in the response leaves the previous hot list in place; a good one replaces
        // the contents and is pushed to the adapter.
        GetHotGroupAlbumListReq req = new GetHotGroupAlbumListReq();
        req.execute(new HttpRequest.OnResponseListener() {
            public void onGetResponse(HttpResponse resp) {
                if (resp != null && resp instanceof GetHotGroupAlbumListResponse) {
                    if (resp.error == 0) {
                        GetHotGroupAlbumListResponse hotListResponse = (GetHotGroupAlbumListResponse) resp;
                        ArrayList<AlbumObj> data = hotListResponse.mList;
                        if (data == null) {
                            LogUtils.d(TAG, "requestHotGroupAlbumList return data is null!!");
                            return;
                        }
                        // Reusing the same list keeps the adapter and requestApplyJoinGroupAlbum
                        // working on one instance across refreshes.
                        if (mHotList != null) {
                            mHotList.clear();
                        } else {
                            mHotList = new ArrayList<AlbumObj>();
                        }
                        mHotList.addAll(data);
                        ((GroupAlbumListAdapter)mAdapter).setHotListAndRefresh(mHotList);
                    }
                }
            }
        });
    }

    /**
     * Reloads from page 0, since getRequestParams resets mCurPage, then asks for new-post counts
     * and the hot list; show decides whether server errors are toasted.
     */
    public void refresh(final boolean show) {

        mDataProxy.getData(new DataProxy.OnDataLoadedListener() {

            @Override
            public void onDataLoaded(List<? extends Image> list, int resultcode, String errormsg) {
                if (resultcode <= DataCreator.OFFLINE) {
                    // The offline toast appears only while this page is the one displayed.
                    if (resultcode == DataCreator.OFFLINE
                            && getMain().getIndex() == VIEW_PAGE_INDEX) {
                        ToastUtils.show(R.string.network_error);
                    }
                    LogUtils.d(TAG, "on refresh");
                    dataHelper.setGroupAlbumList((List) list);
                    converToRow();
                    if (mAdapter != null) {
                        mAdapter.prepare();
                    } else {
                        descAlbums();
                    }
                    requestGroupAlbumNewNum();
                    requestHotGroupAlbumList();
                } else if (!TextUtils.isEmpty(errormsg) && show) {
                    ToastUtils.show(errormsg);
                }
                // Called on every result, success or failure, so the pull indicator always stops.
                mPullToRefreshGridView.onRefreshComplete();
            }

            @Override
            public void getRequestParams(DataCreator dc) {
                GroupAlbumListDataCreator ac = (GroupAlbumListDataCreator) dc;
                mCurPage = 0;
                ac.setPage(mCurPage);
                ac.setSize(mCurSize);
                mCurPage++;
            }
        }, true);
    }


    /**
     * Builds the adapter over rowList and sets it on the grid; while detached it only logs, so
     * callers must recheck mAdapter.
     */
    private void descAlbums() {
        if (mActivity == null) {
            LogUtils.w(TAG,"GroupAlbumListFragment -> descAlbums:mActivity == null!!!");
            return;
        }
        mAdapter = new GroupAlbumListAdapter(mActivity, rowList, new GroupAlbumListAdapter.GalleryActionListener() {

            @Override
            public void onCreateAlbum() {
                StatisticUtil.onEvent(getApplicationContext(), "群相册列表页", "创建按钮点击次数");
                Intent intent = new Intent(mActivity, CreateGroupAlbumActivity.class);
                // Started from the activity with request code 100, so the result is delivered to
                // the activity rather than this fragment.
                mActivity.startActivityForResult(intent, 100);
            }

            @Override
            public boolean isOther() {
                return false;
            }

            @Override
            public void hotGroupAlbumGotoNextPage(int pos, int childIndex, View v) {
                requestApplyJoinGroupAlbum(childIndex, v);
            }

        }, GroupAlbumListAdapter.FROM_GROUP_ALBUM_LIST);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * Ignores indexes beyond the hot list and albums without an id; the tapped view is disabled
     * until any response arrives, which blocks repeated requests.
     */
    protected void requestApplyJoinGroupAlbum(final int childIndex, final View v) {
        if (mHotList == null || mHotList.size() == 0) {
            return;
        }
        if (childIndex >= mHotList.size()) {
            return;
        }
        final AlbumObj albumObj = mHotList.get(childIndex);
        final String groupId = albumObj.albumId;
        String data = "";
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        ToastUtils.show(R.string.request_join_group_album);
        if (v != null) {
            v.setClickable(false);
        }


        ApplyJoinGroupAlbumReq req = new ApplyJoinGroupAlbumReq(groupId, data);
        req.execute(new HttpRequest.OnResponseListener() {
            public void onGetResponse(HttpResponse resp) {
                if(v != null) {
                    v.setClickable(true);
                }
                if (resp != null && resp instanceof ApplyJoinGroupAlbumResponse) {
                    if (resp.error == 0) {

                        //删除掉已经添加加入群相册的数据
                        if (mHotList != null && mHotList.size() > 0) {
                            for (int i = 0; i < mHotList.size(); i++) {
                                AlbumObj obj = mHotList.get(i);
                                if (obj.albumId.equals(groupId)) {
                                    mHotList.remove(i);
                                }
                            }
                        }

                        // Albums without automatic approval leave a pending application, so only
                        // the list is redrawn; approved joins open GroupAlbumActivity with the
                        // album under "gallery" inside the "gallery_bundle" extra.
                        if (!albumObj.is_auto_audit) {
                            ToastUtils.show(R.string.group_album_had_apply);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mAdapter.prepare();
                                    }
                                });
                            }
                        } else {
                            ToastUtils.show(R.string.join_group_album_succ);
                            Activity activity = getActivity();
                            if (activity != null) {
                                Intent intent = new Intent(activity, GroupAlbumActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("gallery", albumObj);
                                intent.putExtra("gallery_bundle", bundle);
                                activity.startActivity(intent);
                            }
                        }

                    } else if (1000 == resp.error) {
                        LogUtils.d(TAG, "error=" + resp.error + ",errorMsg=" + resp.errorMsg);
                        showMsg(getString(R.string.network_error_title));
                    } else {
                        LogUtils.d(TAG, "error=" + resp.error + ",errorMsg=" + resp.errorMsg);
                        if (resp.error == 908) {
                            showMsg(getString(R.string.group_album_no_rightful_title));
                        } else if (resp.error == 901) {
                            showMsg(getString(R.string.group_album_no_exist_title));
                        } else if (resp.error == 903) {
                            showMsg(getString(R.string.group_album_code_error));
                        } else if (resp.error == 914) {
                            showMsg(getString(R.string.group_album_mem_full));
                        } else if (resp.error == 913) {
                            showMsg(getString(R.string.group_album_added_error));
                        } else if (resp.error == 921) {
                            showMsg(getString(R.string.group_album_had_apply));
                        } else if (resp.error == 920) {
                            showMsg(getString(R.string.group_album_max_apply));
                        } else if (resp.error == 922) {
                            showMsg(getString(R.string.group_album_member));
                        } else if (resp.error == 908) {
                            showMsg(getString(R.string.group_album_closed));
                        } else {
                            ToastUtils.showGroupAlbumError(resp);
                        }
                    }
                } else {
                    // A null response or one of another type is reported as a network error.
                    showMsg(getString(R.string.network_error_title));
                }
            }

        });

    }

    private void showMsg(String title) {
        ToastUtils.show(title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_upload_image) {
            Intent intent = new Intent(mActivity,
                    LocalAlbumActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.nav_settings) {
            Intent i = new Intent(mActivity, SettingActivity.class);
            startActivity(i);
        } else if (v.getId() == R.id.nav_user) {
            startActivity(new Intent(mActivity, SettingUserCenterActivity.class));
        } else if (v.getId() == R.id.rl_refresh) {
            refresh(true);
        } else if (v.getId() == R.id.cover_login) {
            if(!BaiduPhoneHelper.isBaiduPhone(getApplicationContext())){
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("relogin", true);
                startActivity(intent);
            } else {
                gotoLoginPage(mActivity);
            }
        } else if (v.getId() == R.id.cover_register) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            intent.putExtra("register", true);
            startActivity(intent);
        }
    }

    /**
     * Reuses the helper's cached albums when there are any, with no network call; otherwise it
     * clears the rows and fetches a page. The helper list must not be null here.
     */
    private void switchGallery() {
        if (mAdapter != null) {
            mAdapter.clearCache();
        }
        if (dataHelper.getGroupAlbumList().size() == 0) {
            if (rowList != null) {
                rowList.clear();
            }
            LogUtils.d(TAG, "on switchgallery");
            getNetAlbums();
        } else {
            converToRow();
            descAlbums();
            mAdapter.prepare();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onStop");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d(TAG, "onStart");
    }

    /**
     * Copies the helper's albums into rowList in order and does nothing while dataHelper is null;
     * a null helper list leaves rowList empty.
     */
    public void converToRow() {
        if (dataHelper != null) {
            rowList.clear();
            List<AlbumObj> galleries = dataHelper.getGroupAlbumList();
            if (null != galleries) {
                int rows = galleries.size();

                for (int i = 0; i < rows; i++) {
                    AlbumObj album;
                    album = galleries.get(i);

                    rowList.add(album);
                }
                // The empty layout is shown only when there are no albums and a hot list has
                // loaded and is empty; while mHotList is still null the layout is left as it was.
                if (rowList.size() == 0) {
                    if(mHotList != null && mHotList.size() == 0) {
                        showNullDataLayout(true);
                    }
                } else {
                    showNullDataLayout(false);
                }
            }
        }
    }

    /**
     * Changes visibility only when it differs from the wanted state.
     */
    private void showNullDataLayout(final boolean isShow) {
        if (isShow) {
            if (mNoDataLayout.getVisibility() != View.VISIBLE) {
                mNoDataLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mNoDataLayout.getVisibility() != View.GONE) {
                mNoDataLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The dialog is built once and reused, and its listener reads pos_current_click and
     * mCurLongChildIndex when confirmed, so it always acts on the latest long press.
     */
    private void closeAlbum() {
        if (mCloseAlbumDialog == null) {
            mCloseAlbumDialog = new GroupAlbumCommonWarningDialog(mActivity, R.string.group_album_del_title, new AlertDialog.OnFinishListenr() {
                @Override
                public void onFinished(int err, String errMsg, Object obj) {
                    final int index;
                    // Converts grid position and child slot to a rowList index: position 2 with
                    // child 1 gives 2 * 2 + 1 = 5.
                    if (mCurLongChildIndex == 0) {
                        index = pos_current_click * 2;
                    } else {
                        index = pos_current_click * 2 + 1;
                    }
                    // An index past the list, such as the missing second album of an odd-sized
                    // last item, sends no request.
                    if (index < rowList.size()) {
                        final AlbumObj ao = rowList.get(index);
                        GroupAlbumQuitReq req = new GroupAlbumQuitReq(ao.albumId);
                        req.execute(new HttpRequest.OnResponseListener() {
                            @Override
                            public void onGetResponse(HttpResponse resp) {
                                if (resp != null && resp.error == 0) {
                                    GroupAlbumQuitResponse response = (GroupAlbumQuitResponse) resp;
                                    if (mActivity != null) {
                                        // The list changes are posted to the UI thread, and only
                                        // while the fragment still has an activity.
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //删除掉已经加入的群相册的数据
                                                if (mHotList != null && mHotList.size() > 0) {
                                                    for (int i = 0; i < mHotList.size(); i++) {
                                                        AlbumObj obj = mHotList.get(i);
                                                        if (obj.albumId.equals(ao.albumId)) {
                                                            mHotList.remove(i);
                                                        }
                                                    }
                                                }
                                                // Removing from the shared helper also updates the
                                                // user's album list.
                                                dataHelper.remove(ao);
                                                ToastUtils.show(R.string.group_album_quit_sucess);
                                            }
                                        });
                                    }

                                } else if (resp != null) {
                                    LogUtils.d(TAG, resp.errorMsg);
                                    ToastUtils.showGroupAlbumError(resp);
                                }
                            }
                        });
                    }
                }
            });
        }
        mCloseAlbumDialog.show();
    }

    /**
     * 获取用户手机备份相册的ID
     */
    public String getPhoneGalleryId() {
        String mobileAlbum = getString(R.string.mobile_album);
        List<AlbumObj> list = dataHelper.getGroupAlbumList();
        for (AlbumObj obj : list) {
            if (obj.isSystem && obj.name.equals(mobileAlbum)) {
                return obj.albumId;
            }
        }
        return null;
    }

    @Override
    public void onChange() {
        if (!NetworkHolder.token_valid) {
            clearCloudView();
            mViewAlbum.setVisibility(View.GONE);
            mViewLogin.setVisibility(View.VISIBLE);
            showOrHideSearchView(false);
        } else {
            if (mAdapter != null) {
                converToRow();
                mAdapter.notifyDataSetChanged();
                requestHotGroupAlbumList();
            }
        }
        LogUtils.d(TAG, "notifyDataSetChanged");
    }

    @Override
    public final String getTagString() {
        return TAG;
    }

    @Override
    public int getPageIndex() {
        return PAGE_INDEX_GROUPALBUM;
    }

    /**
     * Runs the same signed-in setup as onViewCreated, and does nothing while the token is invalid.
     */
    public void onLoginKnow() {
        if (NetworkHolder.token_valid) {
            mViewLogin.setVisibility(View.GONE);
            mViewAlbum.setVisibility(View.VISIBLE);
            showOrHideSearchView(true);
            initCloudView();
        }
    }

    /**
     * Gets a token asynchronously; a null or empty token ends the attempt with no message.
     */
    public void gotoLoginPage(Context activity) {

        AccountProxy mAccountProxy = new AccountProxy(activity);
        mAccountProxy.getTokenAsync("com.baidu", new AccountProxy.TokenCallback() {
            @Override
            public void callBack(String tokenStr) {
                if (tokenStr != null && !tokenStr.equals("")) {
                    // The token is stored in NetworkHolder before the user info request is sent.
                    NetworkHolder.bduss = tokenStr;
                    GetUserInfoReq request = new GetUserInfoReq();
                    request.execute(new HttpRequest.OnResponseListener() {
                        public void onGetResponse(HttpResponse resp) {
                            GetUserInfoResponse response = (GetUserInfoResponse) resp;
                            // On success the profile and album ids are saved to UserInfo and
                            // NetworkHolder, and token_valid is set before onLoginSuccsee, so that
                            // method does not initialise the login again.
                            if (resp != null && resp.error == 0) {
                                UserInfo.save(getApplicationContext(),
                                        response.name,
                                        "",
                                        response.usid,
                                        false,
                                        null);
                                UserInfo.saveAlbumId(response.mobileAlbumId,
                                        getApplicationContext());
                                UserInfo.saveReceiveAlbumId(response.receiveAlbumId,
                                        getApplicationContext());
                                UserInfo.saveToken(NetworkHolder.bduss, getApplicationContext()); // to save bduss
                                UserInfo.saveCrypedUid(response.usid, getApplicationContext());
                                NetworkHolder.crypedUid = response.usid;
                                NetworkHolder.mobileAlbumId = response.mobileAlbumId;
                                NetworkHolder.token_valid = true;
                                NetworkHolder.user_sid = response.usid;
                                NetworkHolder.username = response.name;
                                onLoginSuccsee();
                            } else {
                                ToastUtils.show(getString(R.string.login_fail));
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Acts only when the helper's change flag is set, and clears the flag after rebuilding the
     * rows; the adapter is created if it does not exist yet.
     */
    public void updateData(boolean isReload) {
        if (GroupAlbumListHelper.getInstance().isDataChange()) {
            converToRow();
            GroupAlbumListHelper.getInstance().setDataChange(false);
            if (mAdapter != null) {
                mAdapter.prepare();
            } else {
                descAlbums();
                mAdapter.prepare();
            }
        }
    }

    public void refreshToFirstPos() {
        if (mAdapter != null) {
            // Invalidating makes the grid rebuild every item view from the adapter.
            mAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void execute() {
        // Loads more while the page count is unknown or not yet passed. Pages count from 0, so
        // with mTotalPage 3 requests go up to page 2 and stop once mCurPage reaches 3.
        if (mTotalPage == -1 || mCurPage < mTotalPage) {
            // The progress bar shown here is hidden again in the getNetAlbums callback.
            mProgressBar.setVisibility(View.VISIBLE);
            getNetAlbums();
        }
    }
}
