/*
 * Shows the signed-in user's group albums in a pull-to-refresh grid, or a login/register cover
 * when NetworkHolder.token_valid is false. Album pages are fetched through a DataProxy and stored
 * in the GroupAlbumListHelper singleton, then converToRow copies them into rowList, the list the
 * GroupAlbumListAdapter is built over. A separate request fills mHotList with hot albums, which is
 * pushed to the adapter and can be joined from the grid. Long-press plus the context menu quits an
 * album. mCurPage and mTotalPage are shared by getNetAlbums, refresh and execute to page through
 * results. initCloudView must run before any loading method, because those use mDataProxy and
 * dataHelper.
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

/**
 * Acts as its own click handler, as the helper's change observer (onChange) and as the auto-load
 * callback (execute) that asks for the next page.
 */
public class _GroupAlbumListFragment extends ImageFragment implements
        View.OnClickListener, DataListHelper.DataChangedListener, AutoLoadListener.AutoLoadCallBack {

    /**
     * Used as the log tag, returned by getTagString, and passed to removeDataObserverListener when
     * the observer is dropped.
     */
    private static final String TAG = "GroupAlbumListFragment";
    
    private static final int HOT_GROUP_ALBUM_SIZE = 3;

    /**
     * Returned by getPageIndex.
     */
    public static final int VIEW_PAGE_INDEX = 2;

    private PullToRefreshGridView mPullToRefreshGridView;
    private GridView mGridView;
    private DataProxy mDataProxy;
    private GroupAlbumListHelper dataHelper;
    private Button mBtnLogin;
    private Button mBtnRegister;
    private View mBtnUpload;
    private View mBtnRefresh;
    private View mViewLogin;
    private View mViewAlbum;
    private ProgressDialog mProgressDialog;
    private Activity mActivity;
    private int mVisibility;
    private boolean isClosed;
    private View mNoDataLayout;
    /**
     * Child slot of the long-pressed cell, read from the ImageView's tag_item_child_index tag; 0
     * selects the even album index in closeAlbum and any other value the odd one.
     */
    private int mCurLongChildIndex;
    private GroupAlbumCommonWarningDialog mCloseAlbumDialog;
    private Dialog mCreateAlbumDialog;

    /**
     * Flat copy of the helper's album list, handed to the adapter in descAlbums. converToRow
     * clears and refills this same instance rather than assigning a new list.
     */
    private List<AlbumObj> rowList = new ArrayList<AlbumObj>();

    long start, end;
    boolean inSight;
    private View mSelf;

    /**
     * 热门群相册
     */
    private ArrayList<AlbumObj> mHotList;

    /**
     * mCurPage is the next page to request; getRequestParams sends it and then increments it, so
     * after the first load it is 1.
     */
    private int mCurPage = 0, mCurSize = PAGE_SIZE;
    private static final int PAGE_SIZE = 20;
    /**
     * Stays -1 until a successful getNetAlbums result supplies a non-empty errormsg, which is
     * parsed as the total page count.
     */
    private int mTotalPage = -1;

    private ProgressBar mProgressBar;

    public static final int PAGE_INDEX_GROUPALBUM = 2;

    /**
     * 当前点击选中的文件夹索引值
     */
    public int pos_current_click;

    public _GroupAlbumListFragment() {
    }

    /**
     * Inflates the layout eagerly with no parent so onCreateView can return this prebuilt view
     * instead of inflating again.
     */
    public _GroupAlbumListFragment(Context context) {
        this.mSelf = LayoutInflater.from(context).inflate(R.layout.group_album_list_layout, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        LogUtils.d("LoginFragment", "onAttach_cloud");
        LogUtils.d(TAG, "activity="+activity+",getActivity()="+getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The no-argument constructor leaves mSelf null, in which case the layout is inflated here
        // against the container.
        return mSelf == null ? inflater.inflate(R.layout.group_album_list_layout, container, false) : mSelf;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up before listeners are attached and before either branch touches
        // mViewLogin or mViewAlbum.
        findViews(view);
        addListeners();
        if (NetworkHolder.token_valid){
            mViewLogin.setVisibility(View.GONE);
            mViewAlbum.setVisibility(View.VISIBLE);
            showOrHideSearchView(true);
            initCloudView();
        } else {
            mViewLogin.setVisibility(View.VISIBLE);
            mViewAlbum.setVisibility(View.GONE);
            showOrHideSearchView(false);
            // On a Baidu phone, login goes through the system account (see onClick), so the
            // register button is hidden.
            if (BaiduPhoneHelper.isBaiduPhone(getApplicationContext())){
                mBtnRegister.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mActivity!=null){
            mActivity = null;
        }
    }

    /**
     * 显示或者隐藏查找图标
     * @param isShow
     */
    private void showOrHideSearchView(boolean isShow){
        // The search icon is toggled only when the UI language is not Chinese or the main activity
        // is currently on the group-album page; otherwise its visibility is left unchanged.
        if (!LanguageUtils.isChinese() || getMain().getIndex() == PAGE_INDEX_GROUPALBUM){
            View searchView = getMain().getActionBarGroupAlbumSearch();
            if (searchView != null){
                searchView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Can run several times (from onViewCreated, onResume, onLoginSuccsee and onLoginKnow). Each
     * run builds a fresh DataProxy for the current user id and re-registers this fragment as a
     * helper observer.
     */
    public void initCloudView() {
        LogUtils.d(TAG, "on initview");
        String uid = UserInfo.getUserSid(mActivity);
        mDataProxy = new DataProxy(mActivity,
                3, false, uid);
        dataHelper = GroupAlbumListHelper.getInstance();
        // Any listener registered under TAG is removed before adding this one, so a repeated
        // initCloudView call does not leave an earlier registration in place.
        dataHelper.removeDataObserverListener(TAG);
        dataHelper.addDataObserverListener(this);
        // Shows cached helper data at once if there is any; otherwise it starts a network load.
        switchGallery();
        if (LanguageUtils.isChinese()){
        }
        /** 设置token无效后的循环执行任务 */
        AccessTokenUtils.init(mActivity);

    }

    /**
     * Called from onChange when the token becomes invalid. After it, mDataProxy, dataHelper and
     * mAdapter are null until initCloudView runs again.
     */
    private void clearCloudView(){
        if (mDataProxy != null) {
            mDataProxy.release();
        }
        if (mAdapter != null) {
            // The adapter is notified before its cache is cleared and the reference dropped, so
            // the grid redraws while the adapter is still attached.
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
        // Any NullPointerException from these teardown steps is printed and ignored, so
        // super.onDestroy and the adapter release below still run.
        try {
            UploadView view = getMain().getUploadViewInActionBar();
            if (view != null) {
                view.onDestroy();
            }
            GroupAlbumListHelper.getInstance().removeDataObserverListener(TAG);
            unregisterForContextMenu(mGridView);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onDestroy();
        if(mAdapter!=null){
            mAdapter.free();
        }
        LogUtils.d(TAG, "onDestroy");
    }

    /**
     * Requires dataHelper, which is only set once initCloudView has run.
     */
    public List<AlbumObj> getAlbumList(){
        return dataHelper.getGroupAlbumList();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("sohu", "cloud album onResume()");
        boolean isInitCloudView = false;
        String bduss = UserInfo.getBduss(getMain());
        if (mViewLogin.getVisibility()==View.VISIBLE && !TextUtils.isEmpty(bduss)){
            if (!NetworkHolder.token_valid){
                ((App)getApplicationContext()).initLogin();
            }
            mViewLogin.setVisibility(View.GONE);
            mViewAlbum.setVisibility(View.VISIBLE);
            showOrHideSearchView(true);
            initCloudView();
            // initCloudView already triggers a load through switchGallery, so this flag stops a
            // second, redundant refresh below.
            isInitCloudView = true;
        }
        if (NetworkHolder.token_valid && !isInitCloudView){
            // Passing false suppresses the error toast for this automatic refresh; a network-error
            // toast can still appear when the page is visible (see refresh).
            refresh(false);
        }
    }

    /** 登录成功 */
    public void onLoginSuccsee() {
        // Reached from gotoLoginPage after user info is saved. It only switches views when a bduss
        // is actually stored.
        String bduss = UserInfo.getBduss(getMain());
        if (!TextUtils.isEmpty(bduss)){
            if (!NetworkHolder.token_valid){
                ((App)getApplicationContext()).initLogin();
            }
            mViewLogin.setVisibility(View.GONE);
            mViewAlbum.setVisibility(View.VISIBLE);
            showOrHideSearchView(true);
            /** 设置token无效后的循环执行任务 */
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
        mPullToRefreshGridView = (PullToRefreshGridView) v
                .findViewById(R.id.row_list);
        // The grid inside the pull-to-refresh wrapper; the adapter, the long-click listener and
        // the context menu all attach to this inner view.
        mGridView = mPullToRefreshGridView.getRefreshableView();
        mBtnLogin = (Button) v.findViewById(R.id.cover_login);
        mBtnRegister = (Button)v.findViewById(R.id.cover_register);
        mViewLogin = v.findViewById(R.id.login_view);
        mViewAlbum = v.findViewById(R.id.cloud_album_view);
        mNoDataLayout = v.findViewById(R.id.group_album_list_no_data_layout);
        mProgressBar = (ProgressBar) v.findViewById(R.id.loadMorePb);
    }

    @Override
    public void addListeners() {
        mBtnRefresh.setOnClickListener(this);
        mBtnUpload.setOnClickListener(this);
        // Records which cell was long-pressed. Returning false for an ImageView lets the long
        // press fall through to the context menu registered below; returning true for any other
        // view consumes it, so no menu appears.
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                pos_current_click= pos;
                boolean handleByMe;
                if (view instanceof  ImageView) {
                    handleByMe = false;
                    String cacheId = String.valueOf(view.getTag(R.id.tag_item_child_index));
                    mCurLongChildIndex = Integer.parseInt(cacheId);
                } else {
                    handleByMe = true;
                }
                return handleByMe;
            }
        });
        // Registration is undone in onDestroy.
        registerForContextMenu(mGridView);
        // A pull gesture refreshes from the first page and shows error toasts.
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                refresh(true);
            }
        });
        mBtnLogin.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);

    }


    /**
     * Creates the menu items
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Uses mActivity, so it relies on the fragment still being attached.
        mActivity.getMenuInflater().inflate(R.menu.menu_group_album_op, menu);
        menu.setHeaderTitle(R.string.options);
    }

    /**
     * Handles menu clicks
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // mAdapter都没有数据的情况下
        if (rowList == null || rowList.size() == 0) {
            return false;
        }

        // Stays false unless the delete item is handled here or by the superclass.
        boolean consumed = false;

        // 当选中的是有一个child是空的，就直接退出，不做处理
        if (pos_current_click >= (rowList.size() + 1) / 2) {
            return consumed;
        }

        switch (item.getItemId()) {
            case R.id.delete_group_album: {
                // 删除相册
                procContextMenuDelete();
                consumed = true;
                break;
            }

            default:
                consumed = super.onContextItemSelected(item);
                break;
        }
        return consumed;
    }

    private void procContextMenuRename() {
    }


    private void procContextMenuDelete() {
        closeAlbum();
    }

    /**
     * 关闭群相册
     */
    private void closeAlbum() {
        // The dialog and its listener are built once and reused. The listener reads
        // pos_current_click and mCurLongChildIndex only when it fires, so each later long press
        // targets the newly selected album.
        if (mCloseAlbumDialog == null) {
            mCloseAlbumDialog = new GroupAlbumCommonWarningDialog(mActivity, R.string.group_album_del_title,new AlertDialog.OnFinishListenr() {
                @Override
                public void onFinished(int err, String errMsg, Object arg) {
                    // 没有图片可以删除的情况下，进行拦截操作
                    int index;
                    // Maps the grid row and child slot to an index in rowList. For example, row 2
                    // with child 1 gives 2 * 2 + 1 = 5, which is dropped below when rowList has
                    // only 5 entries.
                    if (mCurLongChildIndex == 0) {
                        index = pos_current_click * 2;
                    } else {
                        index = pos_current_click * 2 + 1;
                    }
                    if (index < rowList.size()) {
                        final AlbumObj ao = rowList.get(index);
                        GroupAlbumQuitReq req = new GroupAlbumQuitReq(ao.albumId);
                        // Sends a quit request for the chosen album; on success the local lists
                        // are updated, and on an error response the server's message is logged and
                        // shown.
                        req.execute(new HttpRequest.OnResponseListener() {
                            @Override
                            public void onGetResponse(HttpResponse resp) {
                                if (resp!=null && resp.error==0){
                                    GroupAlbumQuitResponse response = (GroupAlbumQuitResponse) resp;
                                    if (mActivity != null) {
                                        // List and helper changes are posted to the UI thread. If
                                        // the fragment is already detached (mActivity null), the
                                        // success is not reflected locally.
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 先从相册列表缓存中删除热门相册
                                                if (mHotList!=null && mHotList.size()>0){
                                                    for (int i = 0; i < mHotList.size(); i++) {
                                                        if (mHotList.get(i).albumId.equals(ao.albumId)){
                                                            mHotList.remove(i);
                                                        }
                                                    }
                                                }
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

    private void getNetAlbums() {
        // Loads the page named by mCurPage and advances it. It is used for the first load from
        // switchGallery and for each further page from execute.
        mDataProxy.getData(new DataProxy.OnDataLoadedListener() {

            @Override
            public void onDataLoaded(List<? extends Image> list, int resultcode,
                                     String errormsg) {
                // The loading spinner shown by execute is hidden whatever the result.
                mProgressBar.setVisibility(View.GONE);
                // Only result codes of 1 or less update the data; 4 and 3 are handled silently,
                // and other codes with a message show that message.
                if (resultcode <= 1) {
                    if (list == null) {
                        ToastUtils.show(getString(R.string.pic_load_retry_tip));
                    }
                    LogUtils.d(TAG, "on replace list");
                    // 这里表示正确请求，至少是缓存数据
                    if (!TextUtils.isEmpty(errormsg)) {
                        // A non-empty errormsg on success carries the total page count, which
                        // execute compares against mCurPage.
                        mTotalPage = Integer.valueOf(errormsg);
                    }
                    // The helper's list is replaced with the returned list, then copied into
                    // rowList for the grid.
                    dataHelper.setGroupAlbumList((List<AlbumObj>) list);
                    converToRow();
                    if (mAdapter != null) {
                        mAdapter.prepare();
                    } else {
                        // The first successful load creates the adapter. descAlbums leaves
                        // mAdapter null when detached, hence the second null check.
                        descAlbums();
                        if (mAdapter != null) {
                            mAdapter.prepare();
                        }
                    }
                } else if (resultcode == 4) {

                    /**
                     * 无网络
                     */
                } else if (!TextUtils.isEmpty(errormsg)) {
                    if (resultcode == 3){

                        /**
                         * 服务器异常
                         */
                    } else {

                        /**
                         * 无网络网络错误
                         */
                        ToastUtils.show(errormsg);
                    }
                }
            }

            @Override
            public void getRequestParams(DataCreator creator) {
                GroupAlbumListDataCreator ac = (GroupAlbumListDataCreator) creator;
                // Sends the current page and then advances it. For example, a first call sends
                // page 0 and leaves mCurPage at 1 for the next auto-load.
                ac.setPage(mCurPage);
                ac.setSize(mCurSize);
                mCurPage++;
            }
        }, true);
    }

    /** 请求群相册新增帖子数量接口 */
    public void requestGroupAlbumNewNum(){
        // Returns without a request when there are no albums.
        final List<AlbumObj> list = dataHelper.getGroupAlbumList();
        if (list == null || list.size() == 0){
            return;
        }
        JSONArray jarr = new JSONArray();
        int size = list.size();
        // At most the first 99 album ids are sent; with 150 albums, ids 0 to 98 go into the JSON
        // array and the rest are left out.
        int length = size > 99 ? 99 : size;
        for (int i = 0; i < length; i++) {
            jarr.put(list.get(i).albumId);
        }
        String albumIdJson = jarr.toString();
        LogUtils.d(TAG, "albumIdJson=" + albumIdJson);
        GetGroupAlbumNewPostNumReq req = new GetGroupAlbumNewPostNumReq(albumIdJson);
        req.execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                // On success the rows are rebuilt from the helper and the grid redrawn; the
                // response body is not read here.
                if (resp != null && resp instanceof GetGroupAlbumNewPostNumResponse){
                    if (resp.error == 0) {
                        if(mAdapter!=null){
                            converToRow();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    private void showProgressDialog(String text) {

        mProgressDialog = ProgressDialog.show(getActivity(), null, text, false,
                true);

    }

    private void hideProgressDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求热门群相册列表
     */
    private void requestHotGroupAlbumList() {
        // Fetches hot albums and stores them in mHotList. The list instance is cleared and
        // refilled rather than replaced, then handed to the adapter.
        GetHotGroupAlbumListReq req = new GetHotGroupAlbumListReq();
        req.execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                if (resp != null && resp instanceof GetHotGroupAlbumListResponse){
                    if (resp.error == 0) {
                        GetHotGroupAlbumListResponse hotGroupAlbumListResponse = (GetHotGroupAlbumListResponse) resp;
                        ArrayList<AlbumObj> list = hotGroupAlbumListResponse.mList;
                        // A null list from the server leaves the previous hot albums untouched.
                        if (list == null) {
                            LogUtils.d(TAG, "requestHotGroupAlbumList return data is null!!");
                        } else {
                            if (mHotList != null) {
                                mHotList.clear();
                            } else {
                                mHotList = new ArrayList<AlbumObj>();
                            }
                            mHotList.addAll(list);
                            if (mAdapter != null) {
                                ((GroupAlbumListAdapter) mAdapter).setHotListAndRefresh(mHotList);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Always reloads from the first page. After it, mCurPage is 1, so the next auto-load asks for
     * page 1. mTotalPage is not updated here.
     */
    public void refresh(final boolean isShowToast) {
        mDataProxy.getData(new DataProxy.OnDataLoadedListener() {
            @Override
            public void onDataLoaded(List<? extends Image> list, int resultcode,
                                     String errormsg) {
                if (resultcode <= 1) {
                    // Result code 1 still counts as success, but a network-error toast is shown,
                    // and only while the main activity is on the group-album page.
                    if (resultcode == 1 && getMain().getIndex() == PAGE_INDEX_GROUPALBUM){
                        ToastUtils.show(R.string.network_error);
                    }
                    LogUtils.d(TAG, "on refresh");
                    // 这里表示正确请求，至少是缓存数据
                    dataHelper.setGroupAlbumList((List<AlbumObj>) list);
                    converToRow();
                    if (mAdapter != null) {
                        mAdapter.prepare();
                    } else {
                        descAlbums();

                    }
                    // 刷新群相册新增帖子数量
                    requestGroupAlbumNewNum();
                    // 刷新热门群相册
                    requestHotGroupAlbumList();
                } else if (!TextUtils.isEmpty(errormsg) && isShowToast) {
                    ToastUtils.show(errormsg);
                }
                // Ends the pull-to-refresh animation on every result, including failures, so the
                // indicator does not stay spinning.
                mPullToRefreshGridView.onRefreshComplete();
            }

            @Override
            public void getRequestParams(DataCreator creator) {
                GroupAlbumListDataCreator ac = (GroupAlbumListDataCreator) creator;
                mCurPage = 0;
                ac.setPage(mCurPage);
                ac.setSize(mCurSize);
                mCurPage++;
            }
        }, true);
    }

    /**
     * Creates the adapter over rowList and attaches it to the grid. It does nothing when detached,
     * so callers must re-check mAdapter afterwards.
     */
    private void descAlbums() {
        if(mActivity == null){
            LogUtils.w(TAG, "GroupAlbumListFragment -> descAlbums:mActivity == null!!!");
            return;
        }
        mAdapter = new GroupAlbumListAdapter(mActivity, rowList, new GroupAlbumListAdapter.GalleryActionListener() {

            @Override
            public void onCreateAlbum() {
                StatisticUtil.onEvent(getApplicationContext(), "群相册列表页", "创建按钮点击次数");
                Intent intent = new Intent(mActivity, CreateGroupAlbumActivity.class);
                // Started on the activity rather than the fragment, so the result is delivered to
                // the activity's onActivityResult.
                mActivity.startActivityForResult(intent, 100);

            }

            @Override
            public boolean isOther() {
                return false;
            }

            /**
             * 加入热门群相册
             */
            @Override
            public void hotGroupAlbumGotoNextPage(int pos, int childIndex, View v) {
                // childIndex is used directly as an index into mHotList; the position argument is
                // not used.
                requestApplyJoinGroupAlbum(childIndex, v);
            }
        }, 1);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * 加入群相册请求
     * @param childIndex
     * @param v
     */
    protected void requestApplyJoinGroupAlbum(int childIndex, final View v) {
        // An index outside the hot list, or an empty or missing hot list, is ignored.
        if (mHotList == null || mHotList.size() == 0 || childIndex >= mHotList.size()){
            return;
        }
        final AlbumObj albumObj = mHotList.get(childIndex);
        final String groupId = albumObj.albumId;
        String data = "";
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        ToastUtils.show(R.string.request_join_group_album);
        if (v != null){
            // The tapped view is disabled while the request is in flight, to block repeat taps,
            // and re-enabled when any response arrives.
            v.setClickable(false);
        }
        ApplyJoinGroupAlbumReq req = new ApplyJoinGroupAlbumReq(groupId, data);
        req.execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                if (v != null){
                    v.setClickable(true);
                }
                if (resp != null && resp instanceof ApplyJoinGroupAlbumResponse) {
                    if (resp.error == 0) {// 请求成功

                        // 先从相册列表缓存中删除热门相册
                        if (mHotList!=null && mHotList.size()>0){
                            for (int i = 0; i < mHotList.size(); i++) {
                                if (mHotList.get(i).albumId.equals(groupId)){
                                    mHotList.remove(i);
                                }
                            }
                        }

                        /**申请加入成功*/
                        if (!albumObj.is_auto_audit){
                            ToastUtils.show(R.string.group_album_had_apply);
                            if (getActivity() != null){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Assumes an adapter exists, which holds once the hot list
                                        // has been loaded and shown through it.
                                        mAdapter.prepare();// 刷新适配器
                                    }
                                });
                            }
                        } else {

                            /**立即加入成功，跳转到群相册页*/
                            ToastUtils.show(R.string.join_group_album_succ);
                            Activity activity = getActivity();
                            if (activity != null) {
                                Intent intent = new Intent(activity, GroupAlbumActivity.class);
                                Bundle b = new Bundle();
                                // The album travels as a Serializable under "gallery" inside a
                                // bundle stored under "gallery_bundle".
                                b.putSerializable("gallery", albumObj);
                                intent.putExtra("gallery_bundle", b);
                                activity.startActivity(intent);
                            }
                        }
                    } else {
                        // Code 1000 shows the network-error title. Each other recognised code maps
                        // to its own message resource, and any unlisted code goes to the generic
                        // group-album error display.
                        if (1000 == resp.error){
                            LogUtils.d(TAG, "error=" + resp.error + ",errorMsg="+resp.errorMsg);
                            showMsg(getString(R.string.network_error_title));
                        } else {
                            LogUtils.d(TAG, "error=" + resp.error + ",errorMsg="+resp.errorMsg);
                            if (resp.error == 908){
                                showMsg(getString(R.string.group_album_no_rightful_title));
                            } else if (resp.error == 901){
                                showMsg(getString(R.string.group_album_no_exist_title));
                            } else if (resp.error == 903){
                                showMsg(getString(R.string.group_album_code_error));
                            } else if (resp.error == 914){
                                showMsg(getString(R.string.group_album_mem_full));
                            } else if (resp.error == 913){
                                showMsg(getString(R.string.group_album_added_error));
                            } else if (resp.error == 921){
                                showMsg(getString(R.string.group_album_had_apply));
                            } else if (resp.error == 920){
                                showMsg(getString(R.string.group_album_max_apply));
                            } else if (resp.error == 922){  //已经是成员
                                showMsg(getString(R.string.group_album_member));
                            } else if (resp.error == 908) {  //已经关闭
                                showMsg(getString(R.string.group_album_closed));
                            } else {
                                ToastUtils.showGroupAlbumError(resp);// 错误弹框
                            }
                        }
                    }
                } else {
                    // A null response, or a response of another type, is reported as a network
                    // error.
                    showMsg(getString(R.string.network_error_title));
                }
            }
        });
    }

    private void showMsg(String title){
        ToastUtils.show(title);
    }

    /**
     * Dispatches on the clicked view's id: upload opens the local album picker, refresh reloads
     * with toasts, and the login and register buttons open the login screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_upload_image) {
            Intent intent = new Intent(mActivity, LocalAlbumActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.nav_settings) {
            Intent i = new Intent(mActivity, SettingActivity.class);
            startActivity(i);
        } else if (v.getId() == R.id.nav_user) {
            startActivity(new Intent(mActivity, SettingUserCenterActivity.class));
        } else if (v.getId() == R.id.rl_refresh) {
            refresh(true);
        } else if (v.getId() == R.id.cover_login){
            // Off a Baidu phone, the login activity is opened with relogin set; on one, the system
            // account token is used through gotoLoginPage.
            if(!BaiduPhoneHelper.isBaiduPhone(getApplicationContext())){
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("relogin", true);
                startActivity(intent);
            } else {
                gotoLoginPage(mActivity);
            }
        } else if (v.getId() == R.id.cover_register){
            Intent intent = new Intent(mActivity, LoginActivity.class);
            intent.putExtra("register", true);
            startActivity(intent);
        }
    }

    /**
     * Chooses between cached and network data. If the helper singleton already holds albums, the
     * grid is built from them at once; otherwise the rows are emptied and the first page is
     * fetched.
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
            // descAlbums is assumed to have created the adapter here, which holds while the
            // fragment is attached.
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
     * Refills rowList from the helper and toggles the empty-state layout. It does nothing when
     * dataHelper is null, for example after clearCloudView.
     */
    public void converToRow() {
        if (dataHelper != null) {
            rowList.clear();

            List<AlbumObj> list = dataHelper.getGroupAlbumList();
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    rowList.add(list.get(i));
                }

                if (rowList.size() == 0){
                    // 热门相册列表无数据的时候，才显示
                    if (mHotList!=null && mHotList.size()==0){
                        showNullDataLayout(true);
                    }
                } else {
                    showNullDataLayout(false);
                }
            }
        }
    }

    /**
     * Visibility is changed only when it differs from the requested state.
     */
    private void showNullDataLayout(boolean isShow){
        if (isShow){
            if (mNoDataLayout.getVisibility() != View.VISIBLE){
                mNoDataLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mNoDataLayout.getVisibility() != View.GONE){
                mNoDataLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds the system album whose name equals the localized mobile-album string and returns its
     * id, or null if none matches.
     */
    public String getPhoneGalleryId() {
        String mobileAlbum = getString(R.string.mobile_album);
        List<AlbumObj> list = dataHelper.getGroupAlbumList();
        for (AlbumObj albumObj : list) {
            if (albumObj.isSystem && albumObj.name.equals(mobileAlbum)) {
                return albumObj.albumId;
            }
        }
        return null;
    }



    /**
     * Called by the helper when its data changes. With an invalid token it tears down the cloud
     * view and shows the login cover; otherwise it rebuilds the rows and refetches hot albums.
     */
    @Override
    public void onChange() {
        if (!NetworkHolder.token_valid){
            clearCloudView();
            mViewAlbum.setVisibility(View.GONE);
            mViewLogin.setVisibility(View.VISIBLE);
            showOrHideSearchView(false);
        } else if (mAdapter != null) {
            converToRow();
            mAdapter.notifyDataSetChanged();
            requestHotGroupAlbumList();
        }
        LogUtils.d(TAG, "notifyDataSetChanged");
    }

    @Override
    public final String getTagString() {
        return TAG;
    }

    @Override
    public int getPageIndex() {
        return VIEW_PAGE_INDEX;
    }

    /**
     * Switches to the album view only if a valid token is already set.
     */
    public void onLoginKnow() {
        if (NetworkHolder.token_valid) {
            mViewLogin.setVisibility(View.GONE);
            mViewAlbum.setVisibility(View.VISIBLE);
            showOrHideSearchView(true);
            initCloudView();
        }
    }

    public void gotoLoginPage(Context context){
        final AccountProxy mAccountProxy = new AccountProxy(context);
        // Asks the account service for a token of type "com.baidu". A null or empty token does
        // nothing further.
        mAccountProxy.getTokenAsync("com.baidu",
                new AccountProxy.TokenCallback() {
                    @Override
                    public void callBack(String accessToken) {
                        if (accessToken != null
                                && !accessToken.equals("")) {
                            NetworkHolder.bduss = accessToken;
                            GetUserInfoReq request = new GetUserInfoReq();
                            request.execute(new HttpRequest.OnResponseListener() {

                                @Override
                                public void onGetResponse(HttpResponse resp) {
                                    GetUserInfoResponse response = (GetUserInfoResponse) resp;
                                    // On success the user's name, ids, album ids and token are
                                    // persisted and mirrored into NetworkHolder. token_valid is
                                    // set before onLoginSuccsee so its checks see the logged-in
                                    // state.
                                    if (resp != null && resp.error == 0) {
                                        UserInfo.save(
                                                getApplicationContext(),
                                                response.name, "",
                                                response.usid, false,
                                                null);
                                        UserInfo.saveAlbumId(
                                                response.mobileAlbumId,
                                                getApplicationContext());
                                        UserInfo.saveReceiveAlbumId(
                                                response.receiveAlbumId,
                                                getApplicationContext());
                                        UserInfo.saveToken(
                                                NetworkHolder.bduss,
                                                getApplicationContext());
                                        UserInfo.saveCrypedUid(
                                                response.usid,
                                                getApplicationContext());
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
     * Acts only when the helper flags a change, and clears the flag so the same change is not
     * applied twice. The isReload argument is not used.
     */
    public void updateData(boolean isReload) {
        if (GroupAlbumListHelper.getInstance().isDataChange()){
            converToRow();
            // 数据均发生变化
            GroupAlbumListHelper.getInstance().setDataChange(false);
            if (mAdapter != null) {
                mAdapter.prepare();
            } else {
                descAlbums();
                // descAlbums is assumed to have created the adapter here, which holds while
                // attached.
                mAdapter.prepare();
            }
        }
    }

    public void refreshToFirstPos() {
        if (mAdapter != null) {
            // Invalidating the data set makes the grid rebuild its views.
            mAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void execute() {
        // A value of -1 means the total is not known yet, so loading is allowed. Otherwise pages
        // load while mCurPage < mTotalPage. With a total of 3, pages 1 and 2 are fetched after
        // the first.
        if (mTotalPage == -1 || mCurPage < mTotalPage) {
            // The spinner is hidden again in getNetAlbums' callback.
            mProgressBar.setVisibility(View.VISIBLE);
            getNetAlbums();
        }
    }
}
