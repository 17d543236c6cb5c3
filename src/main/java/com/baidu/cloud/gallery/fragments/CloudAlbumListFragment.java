/*
 * Shows the signed-in user's cloud albums in a pull-to-refresh grid, or a login/register cover
 * when the static NetworkHolder.token_valid flag is false. A DataProxy loads the album list, which
 * is stored in the shared CloudAlbumListHelper singleton; converToRow then copies that list into
 * rowList and appends a "create album" placeholder, and an AlbumListAdapter renders rowList.
 * Long-press menus open rename, permission and delete dialogs that change AlbumObj entries in
 * place and then redraw the grid. The helper calls back into onChange when user state changes, and
 * initCloudView must run before any method that reads mDataProxy or dataHelper.
 */
package com.baidu.cloud.gallery.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.baidu.account.AccountProxy;
import com.baidu.cloud.gallery.LocalAlbumActivity;
import com.baidu.cloud.gallery.PicsOfGalleryActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.adapter.AlbumListAdapter;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.ui.BaseImageView;
import com.baidu.cloud.gallery.base.ui.BaseView;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.baidu.cloud.gallery.dataproxy.DataCreator;
import com.baidu.cloud.gallery.dataproxy.DataProxy;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.GetUserInfoReq;
import com.baidu.cloud.gallery.network.resq.GetUserInfoResponse;
import com.baidu.cloud.gallery.settings.SettingActivity;
import com.baidu.cloud.gallery.settings.SettingUserCenterActivity;
import com.baidu.cloud.gallery.ui.dialog.AlertDialog;
import com.baidu.cloud.gallery.ui.dialog.ChangeAlbumNameDialog;
import com.baidu.cloud.gallery.ui.dialog.ChangeAlbumPermissionDialog;
import com.baidu.cloud.gallery.ui.dialog.CreateAlbumDialog;
import com.baidu.cloud.gallery.ui.dialog.DeleteAlbumDialog;
import com.baidu.cloud.gallery.ui.dialog.InputDialog;
import com.baidu.cloud.gallery.util.BaiduPhoneHelper;
import com.baidu.cloud.gallery.util.LanguageUtils;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.NetworkHelpers;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.sapi2.ui.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives button clicks as a View.OnClickListener and helper notifications as a
 * CloudAlbumListHelper.DataChangedListener; the helper finds this listener again by the value of
 * getTagString.
 */
public class CloudAlbumListFragment extends BaseImageView implements View.OnClickListener, CloudAlbumListHelper.DataChangedListener {
    private static final String TAG = "CloudAlbumListFragment";

    long start;
    long end;
    boolean inSight;
    private boolean isClosed;
    private int mVisibility;

    private PullToRefreshGridView mPullToRefreshGridView;
    private GridView mGridView;

    private View mBtnUpload;
    private View mBtnRefresh;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Backing list of the adapter. converToRow rebuilds it in place rather than replacing it, so
     * the adapter built by descAlbums keeps pointing at the current rows, and after converToRow
     * its last element is the create placeholder.
     */
    private List<AlbumObj> rowList = new ArrayList<AlbumObj>();

    /**
     * Created in initCloudView and released and set to null in clearCloudView; refresh and
     * getNetAlbums dereference it, so they need initCloudView to have run first.
     */
    private DataProxy mDataProxy;
    private Dialog mCreateAlbumDialog;
    /**
     * Long-pressed grid position, written by isFilterContenxtMenu and read by
     * onContextItemSelected.
     */
    private int selectedPos = 0;

    /**
     * Null until initCloudView and set back to null by clearCloudView; getAlbumList,
     * isForceRefresh, converToRow and getPhoneGalleryId all dereference it.
     */
    private CloudAlbumListHelper dataHelper;

    /**
     * Raised from outside through setNeedToRefresh and cleared in onResume after the forced
     * refresh it triggers.
     */
    private boolean mNeedRefresh = false;

    private Button mBtnLogin;
    private Button mBtnRegister;

    private View mViewLogin;
    private View mViewAlbum;

    private View mSelf;
    private Context mContext;

    /**
     * The layout is inflated once here, so onCreateView hands back the same view tree every time.
     */
    public CloudAlbumListFragment(Activity activity) {
        super(activity);
        mSelf = LayoutInflater.from(activity).inflate(R.layout.cloud_gallery_act, null);
        mContext = activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.d("LoginFragment", "onAttach_cloud");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fallback inflate runs only when mSelf is null; otherwise the view built in the
        // constructor is reused.
        return mSelf == null ? inflater.inflate(R.layout.cloud_gallery_act, container, false) : mSelf;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible runs onResume directly, so the login check and the forced-refresh check
        // also run when the user switches to this page.
        if (isVisibleToUser) {
            this.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView must come before addListener because addListener uses the views it looks up.
        findView(view);
        addListener();
        // A valid token shows the album grid and starts loading; otherwise the login cover stays
        // visible.
        if (NetworkHolder.token_valid) {
            mViewLogin.setVisibility(View.GONE);
            mViewAlbum.setVisibility(View.VISIBLE);
            initCloudView();
        } else {
            mViewLogin.setVisibility(View.VISIBLE);
            mViewAlbum.setVisibility(View.GONE);

            // On these devices the register button is hidden and the login button signs in through
            // gotoLoginPage instead of LoginActivity.
            if (BaiduPhoneHelper.isBaiduPhone(getApplicationContext())) {
                mBtnRegister.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a DataProxy for the stored user sid, registers this object with the album helper, and
     * lets switchGallery either reuse the helper's list or fetch it. onViewCreated, onResume,
     * onLoginSuccsee and onLoginKnow all call it, and each call creates a new proxy and calls
     * addDataObserverListener again.
     */
    public void initCloudView() {
        LogUtils.d(TAG, "on initview");

        String uid = UserInfo.getUserSid(getActivity());
        mDataProxy = new DataProxy(getActivity(), DataProxy.ACTION_GET_ALBUM_DATA, false, uid);
        dataHelper = CloudAlbumListHelper.getSingleton();
        dataHelper.addDataObserverListener(this);
        switchGallery();
        if (LanguageUtils.isChinese()) {
            getFreeSapce();
        }
    }

    /**
     * Releases the proxy and the adapter's cache, then drops proxy, helper and adapter, so
     * initCloudView must run again before the grid can load; rowList itself is left unchanged.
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
    public void onDestroyView() {
        super.onDestroyView();
        // A NullPointerException from either call, for example when fields were never set, is
        // printed and ignored so the teardown can continue.
        try {
            if (dataHelper != null) {
                dataHelper.removeDataObserverListener(getTagString());
            }
            this.unregisterForContextMenu(mGridView);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires initCloudView to have run, since dataHelper is null before it and after
     * clearCloudView.
     */
    public List<AlbumObj> getAlbumList() {
        return dataHelper.getNetAlbumList();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("sohu", "cloud album onResume()");

        // Set when this call has just run initCloudView, so the forced-refresh branch below does
        // not start a second load right after it.
        boolean isInitCloudView = false;
        String bduss = UserInfo.getBduss(getApplicationContext());
        // A stored bduss while the cover is still showing means login finished somewhere else;
        // switch to the album view and load it.
        if (mViewLogin.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(bduss)) {
            // If the token is not yet marked valid, the App is asked to run its login setup first.
            if (!NetworkHolder.token_valid) {
                ((App) getApplicationContext()).initLogin();
            }
            mViewLogin.setVisibility(View.GONE);
            mViewAlbum.setVisibility(View.VISIBLE);
            initCloudView();
            isInitCloudView = true;
            LogUtils.d(TAG, "cloud album onResume() init view");
        }
        if (NetworkHolder.token_valid && !isInitCloudView) {
            LogUtils.d(TAG, "cloud album onResume() needrefresh " + mNeedRefresh);
            // Refresh without error toasts, then clear the flag so the next resume does not
            // refresh again unless the list is empty.
            if (isForceRefresh()) {
                LogUtils.d(TAG, "222cloud album onResume() needrefresh " + mNeedRefresh);
                refresh(false);
                mNeedRefresh = false;
            }
            LogUtils.d(TAG, "cloud album onResume() refresh ");
        }
    }

    /**
     * 是否需要重新刷新
     */
    private boolean isForceRefresh() {
        // True for a null or empty list or a raised flag; for example, with three albums loaded
        // and mNeedRefresh false it returns false and onResume skips the refresh.
        final List<AlbumObj> list = dataHelper.getNetAlbumList();
        return list == null || list.size() == 0 || mNeedRefresh;
    }

    /**
     * 设置是否需要刷新
     */
    public void setNeedToRefresh(boolean refresh) {
        mNeedRefresh = refresh;
    }

    /**
     * Same switch as the stored-bduss branch of onResume but without checking the cover's
     * visibility; gotoLoginPage calls it after a successful user-info request.
     */
    public void onLoginSuccsee() {
        String bduss = UserInfo.getBduss(getApplicationContext());
        if (!TextUtils.isEmpty(bduss)) {
            if (!NetworkHolder.token_valid) {
                ((App) getApplicationContext()).initLogin();
            }
            mViewLogin.setVisibility(View.GONE);
            mViewAlbum.setVisibility(View.VISIBLE);
            initCloudView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void findView(View v) {
        mBtnUpload = v.findViewById(R.id.iv_upload_image);

        mBtnRefresh = v.findViewById(R.id.rl_refresh);
        mPullToRefreshGridView = (PullToRefreshGridView) v
                .findViewById(R.id.row_list);
        // The inner GridView, not the pull-to-refresh wrapper, receives the padding, adapter,
        // listeners and context menu.
        mGridView = mPullToRefreshGridView.getRefreshableView();
        int holpadding = mContext.getResources().getDimensionPixelSize(R.dimen.image_album_spacing_col2);
        int verpadding = mContext.getResources().getDimensionPixelSize(R.dimen.image_album_spacing_col2_vertical_space);
        // The same horizontal spacing dimension is used on both the left and the right, and the
        // vertical one on the top and the bottom.
        mGridView.setPadding(holpadding, verpadding, holpadding, verpadding);

        mBtnLogin = (Button) v.findViewById(R.id.cover_login);
        mBtnRegister = (Button) v.findViewById(R.id.cover_register);
        mViewLogin = v.findViewById(R.id.login_view);
        mViewAlbum = v.findViewById(R.id.cloud_album_view);

    }

    @Override
    public void addListener() {
        mBtnRefresh.setOnClickListener(this);
        mBtnUpload.setOnClickListener(this);

        this.registerForContextMenu(mGridView);
        mPullToRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // The refresh is started even when offline; its callback always calls
                        // onRefreshComplete, which ends the pull animation, and the extra toast
                        // tells the user why no data arrived.
                        refresh(true);
                        if (!NetworkHelpers.isNetworkAvailable(App.getInstance())) {
                            ToastUtils.show(R.string.network_error);
                        }
                    }
                });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Positions index rowList directly because the adapter is built over that same
                // list; the last cell is the placeholder, whose Create action opens the create
                // dialog.
                AlbumObj ao = rowList.get(position);
                if (ao.special_action == AlbumObj.Create) {
                    createAlbum();
                } else {
                    Intent intent = new Intent(mContext,
                            PicsOfGalleryActivity.class);
                    Bundle b = new Bundle();
                    // The album travels serialized under the key "gallery" inside a bundle stored
                    // under "gallery_bundle".
                    b.putSerializable("gallery", ao);
                    intent.putExtra("gallery_bundle", b);
                    mContext.startActivity(intent);
                }

            }
        });
        mBtnLogin.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // While a fling or touch scroll is running the adapter is told the list is
                // scrolling; on idle the flag is cleared and the grid is redrawn.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        ((AlbumListAdapter) mAdapter).setScrollState(false);
                        mAdapter.notifyDataSetChanged();
                        break;
                    case SCROLL_STATE_FLING:
                    case SCROLL_STATE_TOUCH_SCROLL:
                        ((AlbumListAdapter) mAdapter).setScrollState(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public boolean isFilterContenxtMenu(int pos, BaseView.Menus menus) {
        // The long-pressed position is recorded here because onContextItemSelected acts on
        // selectedPos rather than its own pos argument. The trailing create cell is filtered out.
        selectedPos = pos;
        // With three albums rowList has four rows, so pos 3 is the placeholder and returns true
        // (filtered, no menu), while pos 1 returns false; positions out of range also return
        // false.
        return pos >= 0 && pos < rowList.size() && rowList.get(pos).special_action == AlbumObj.Create;
    }

    /**
     * Each menu entry uses its string resource id both as its menu id and as the source of its
     * label, and onContextItemSelected switches on that id.
     */
    public void onCreateContextMenu(int position, Menus menus) {
        super.onCreateContextMenu(position, menus);
        menus.addMenuBean(new BaseView.MenuBean(R.string.rename_gallery,
                getApplicationContext().getString(R.string.rename_gallery)));
        menus.addMenuBean(new BaseView.MenuBean(R.string.update_permission,
                getApplicationContext().getString(R.string.update_permission)));
        menus.addMenuBean(new BaseView.MenuBean(R.string.del_gallery,
                getApplicationContext().getString(R.string.del_gallery)));
        menus.addMenuBean(new BaseView.MenuBean(R.string.cancel,
                getApplicationContext().getString(R.string.cancel)));
    }

    @Override
    public boolean onContextItemSelected(int pos, BaseView.MenuBean bean) {
        // The three album actions use selectedPos, the position recorded by isFilterContenxtMenu.
        switch (bean.getMenuId()) {
            case R.string.rename_gallery:
                procContextMenuRename(selectedPos);
                break;
            case R.string.del_gallery:
                procContextMenuDelete(selectedPos);
                break;
            case R.string.update_permission:
                procContextMenuUpdate(selectedPos);
                break;
            default:
                // Cancel and any other id are handed to the base class.
                return super.onContextItemSelected(pos, bean);
        }
        return true;
    }

    /**
     * The album is read from the adapter at pos. An enable_update_permission of 0 blocks the
     * change; otherwise a successful dialog returns the new permission as an Integer, which is
     * written into the AlbumObj before redrawing.
     */
    private void procContextMenuUpdate(final int pos) {
        final AlbumObj ao = (AlbumObj) ((AlbumListAdapter) mAdapter)
                .getItem(pos);
        if (ao.enable_update_permission == 0) {
            ToastUtils.show(R.string.system_album_album_deny);
        } else {
            Dialog dialog = new ChangeAlbumPermissionDialog(mContext,
                    ao.permission, ao.albumId, new InputDialog.OnFinishListenr() {
                @Override
                public void onFinished(int err, String errMsg, Object obj) {
                    if (err == 0) {
                        int newPermission = ((Integer) obj);
                        ao.permission = newPermission;
                        mAdapter.notifyDataSetChanged();

                        ToastUtils.show(R.string.action_success);
                    } else {
                        ToastUtils.show(errMsg);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * System albums cannot be renamed. On success the dialog returns the new name as a String,
     * which replaces ao.name in place, and the grid is redrawn.
     */
    private void procContextMenuRename(final int pos) {
        final AlbumObj ao = (AlbumObj) ((AlbumListAdapter) mAdapter)
                .getItem(pos);
        if (ao.isSystem) {
            ToastUtils.show(R.string.can_not_operate_system_album);
        } else {
            Dialog dialog = new ChangeAlbumNameDialog(getActivity(), ao.name,
                    ao.albumId, new InputDialog.OnFinishListenr() {

                @Override
                public void onFinished(int err, String errMsg, Object obj) {
                    if (err == 0) {
                        String newName = (String) obj;
                        ao.name = newName;
                        mAdapter.notifyDataSetChanged();

                        ToastUtils.show(R.string.action_success);
                    } else {
                        ToastUtils.show(errMsg);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * System albums cannot be deleted. On success the album is removed from the helper's list and
     * the rows are rebuilt before the adapter is notified, so the grid and the list stay in step.
     */
    private void procContextMenuDelete(final int pos) {
        final AlbumObj ao = (AlbumObj) ((AlbumListAdapter) mAdapter)
                .getItem(pos);
        if (ao.isSystem) {
            ToastUtils.show(R.string.can_not_operate_system_album);
        } else {
            Dialog dialog = new DeleteAlbumDialog(getActivity(), ao, new AlertDialog.OnFinishListenr() {

                @Override
                public void onFinished(int err, String errMsg, Object obj) {
                    if (err == 0) {
                        ToastUtils.show(R.string.delete_album_success);
                        getAlbumList().remove(ao);
                        converToRow();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(errMsg);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Initial network load. Result codes at or below DataCreator.OFFLINE count as usable: the
     * returned list, null or not, goes to the helper and the rows are rebuilt, with a retry toast
     * when it is null. The adapter is created through descAlbums if there is none yet, and prepare
     * is called on it.
     */
    private void getNetAlbums() {

        mDataProxy.getData(new DataProxy.OnDataLoadedListener() {

            @Override
            public void onDataLoaded(List<? extends Image> list, int resultcode, String errormsg) {
                if (resultcode <= DataCreator.OFFLINE) {
                    if (list == null) {
                        ToastUtils.show(getApplicationContext().getString(R.string.pic_load_retry_tip));
                    }
                    LogUtils.d(TAG, "on replace list");
                    dataHelper.setmNetAlbumList((List<AlbumObj>) list);
                    converToRow();
                    if (mAdapter != null) {
                        mAdapter.prepare();
                        LogUtils.d(TAG, "on replace list madapter is not null ");
                    } else {
                        descAlbums();
                        if (mAdapter != null) {
                            mAdapter.prepare();
                        }
                        LogUtils.d(TAG, "on replace list madapter is null ");
                    }
                } else if (resultcode != DataCreator.NOT_LOGIN && !TextUtils.isEmpty(errormsg) && resultcode != DataCreator.OFF_LINE_ERROR) {
                    ToastUtils.show(errormsg);
                }
            }

            @Override
            public void getRequestParams(DataCreator t) {

            }
        }, true);
    }


    /**
     * Reloads the albums like getNetAlbums, but first forces the album view visible. isShowToast
     * only controls whether an error message is shown.
     */
    public void refresh(final boolean isShowToast) {
        mDataProxy.getData(new DataProxy.OnDataLoadedListener() {

            @Override
            public void onDataLoaded(List<? extends Image> list, int resultcode, String errormsg) {
                mViewLogin.setVisibility(View.GONE);
                mViewAlbum.setVisibility(View.VISIBLE);

                if (resultcode <= DataCreator.OFFLINE) {
                    LogUtils.d(TAG, "on refresh");
                    dataHelper.setmNetAlbumList((List<AlbumObj>) list);
                    converToRow();
                    if (mAdapter != null) {
                        mAdapter.prepare();
                    } else {
                        descAlbums();
                    }

                } else {
                    // NOT_LOGIN switches back to the login cover and logs the user out through
                    // UserInfo.
                    if (resultcode == DataCreator.NOT_LOGIN) {
                        mViewLogin.setVisibility(View.VISIBLE);
                        mViewAlbum.setVisibility(View.GONE);
                        UserInfo.LogOut(mContext);
                    }
                    if (!TextUtils.isEmpty(errormsg) && isShowToast) {
                        ToastUtils.show(errormsg);
                    }
                }
                // Reached on every result so the pull-to-refresh indicator always stops.
                mPullToRefreshGridView.onRefreshComplete();
            }

            @Override
            public void getRequestParams(DataCreator t) {
            }
        }, true);
    }

    /**
     * The dialog is created once and reused; on reuse its OK button is re-enabled and any request
     * still running from an earlier use is cancelled before it is shown again.
     */
    private void createAlbum() {
        if (mCreateAlbumDialog == null) {
            mCreateAlbumDialog = new CreateAlbumDialog(getActivity(), new InputDialog.OnFinishListenr() {
                @Override
                public void onFinished(int err, String errMsg, Object obj) {
                    if (err == 0) {
                        ((CreateAlbumDialog) mCreateAlbumDialog).clearText();
                        AlbumObj album = (AlbumObj) obj;
                        boolean isAlbumAddedToList = false;
                        if (album != null) {
                            // The new album goes in front of the first entry that is neither local
                            // nor system, so local and system albums stay ahead of it; for
                            // example, in [system, system, userA] it lands at index 2, before
                            // userA. If no entry qualifies it is appended.
                            List<AlbumObj> list = dataHelper.getNetAlbumList();
                            for (int i = 0; i < list.size(); i++) {
                                AlbumObj ao = list.get(i);
                                if (!ao.isLocal && !ao.isSystem) {
                                    list.add(i, album);
                                    isAlbumAddedToList = true;
                                    break;
                                }
                            }

                            if (!isAlbumAddedToList) {
                                list.add(album);
                                int i = list.size() - 1;
                            }

                            ToastUtils.show(R.string.create_album_success);
                            converToRow();
                            // The adapter is invalidated inside runOnUiThread because the grid may
                            // only be changed on the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetInvalidated();
                                }
                            });
                        } else {
                            ToastUtils.show(R.string.create_album_fail);
                        }
                    } else {
                        ToastUtils.show(errMsg);
                    }
                }
            });
        } else {
            ((CreateAlbumDialog) mCreateAlbumDialog).enableBtnOk();
            if (((CreateAlbumDialog) mCreateAlbumDialog).isRequestRunning()) {
                ((CreateAlbumDialog) mCreateAlbumDialog).cancelRequest();
            }
        }

        // Checking isShowing avoids calling show again on a dialog that is already open.
        if (!mCreateAlbumDialog.isShowing()) {
            mCreateAlbumDialog.show();
        }
    }

    /**
     * Binds a new AlbumListAdapter over rowList. When the fragment has no activity nothing is
     * built, and callers check mAdapter for null afterwards.
     */
    private void descAlbums() {
        if (getActivity() == null) {
            LogUtils.w(TAG, "CloudAlbumListFragment -> descAlbums:getActivity() == null!!!");
        } else {
            mAdapter = new AlbumListAdapter(getActivity(), rowList);
            mGridView.setAdapter(mAdapter);
        }
    }

    public final static int VIEW_PAGE_INDEX = 1;

    public final static int VIEW_PAGE_INDEX_NO_CHINA = 1;

    @Override
    public void onClick(View v) {
        // Actions are chosen by the clicked view's id.
        if (v.getId() == R.id.iv_upload_image) {
            Intent intent = new Intent(getActivity(), LocalAlbumActivity.class);
            getActivity().startActivity(intent);

        } else if (v.getId() == R.id.nav_settings) {
            Intent i = new Intent(getActivity(), SettingActivity.class);
            getActivity().startActivity(i);
        } else if (v.getId() == R.id.nav_user) {
            getActivity().startActivity(
                    new Intent(getActivity(), SettingUserCenterActivity.class));
        } else if (v.getId() == R.id.rl_refresh) {
            refresh(true);
        } else if (v.getId() == R.id.cover_login) {
            // Outside these devices the SAPI LoginActivity is opened with the "relogin" extra; on
            // them the account-proxy path in gotoLoginPage is used.
            if (!BaiduPhoneHelper.isBaiduPhone(getApplicationContext())) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("relogin", true);
                getActivity().startActivity(intent);
            } else {
                gotoLoginPage(getActivity());
            }
        } else if (v.getId() == R.id.cover_register) {
            LoginActivity.jumpRegister(getActivity());
        }
    }

    /**
     * An empty helper list clears the rows and starts a network load; otherwise the rows are
     * rebuilt from the cached list and a new adapter is bound and prepared right away. The old
     * adapter's cache is cleared first in both cases.
     */
    private void switchGallery() {
        if (mAdapter != null) {
            mAdapter.clearCache();
        }
        if (dataHelper.getNetAlbumList().size() == 0) {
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

    public void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onStop");
    }

    public void onStart() {
        super.onStart();
        LogUtils.d(TAG, "onStart");
    }

    /**
     * Copies the helper's list in order and then adds the placeholder, so two albums give three
     * rows with the placeholder at index 2.
     */
    public void converToRow() {
        rowList.clear();
        List<AlbumObj> list = dataHelper.getNetAlbumList();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            rowList.add(list.get(i));
        }
        // trailing placeholder item that opens the "create album" dialog
        AlbumObj ao = new AlbumObj();
        ao.special_action = AlbumObj.Create;
        rowList.add(rowList.size(), ao);
    }

    /**
     * Returns the id of the first system album whose name equals the localized mobile_album
     * string, or null when none matches.
     */
    public String getPhoneGalleryId() {
        String mobileAlbum = getApplicationContext().getString(R.string.mobile_album);
        String albumId = null;
        final List<AlbumObj> list = dataHelper.getNetAlbumList();
        for (AlbumObj albumObj : list) {
            if (albumObj.isSystem && albumObj.name.equals(mobileAlbum)) {
                albumId = albumObj.albumId;
                break;
            }
        }
        return albumId;
    }

    private void getFreeSapce() {
    }

    /**
     * An invalid token tears down the cloud view and shows the login cover; otherwise the rows are
     * rebuilt and redrawn, but only if an adapter already exists.
     */
    @Override
    public void onChange() {
        //操作 用户状态
        if (!NetworkHolder.token_valid) {
            clearCloudView();
            mViewAlbum.setVisibility(View.GONE);
            mViewLogin.setVisibility(View.VISIBLE);
            LogUtils.d(TAG, "000 notifyDataSetChangedmViewAlbum visible " + mViewAlbum.getVisibility());
        } else {
            if (mAdapter != null) {
                converToRow();
                this.mAdapter.notifyDataSetChanged();
            }
            LogUtils.d(TAG, "111 notifyDataSetChangedmViewAlbum visible " + mViewAlbum.getVisibility());
        }
        LogUtils.d(TAG, "333 notifyDataSetChangedmViewAlbum visible " + mViewAlbum.getVisibility());
    }

    @Override
    public final String getTagString() {
        return TAG;
    }

    /**
     * Acts only when the token is already valid, in that case loading the album view the same way
     * as a successful login.
     */
    public void onLoginKnow() {
        if (NetworkHolder.token_valid) {
            mViewLogin.setVisibility(View.GONE);
            mViewAlbum.setVisibility(View.VISIBLE);
            initCloudView();
        }
    }

    /**
     * Requests an account token asynchronously for the "com.baidu" account type; a null or empty
     * token ends the flow with no message. A non-empty token is stored in NetworkHolder.bduss and
     * then a user-info request is sent.
     */
    public void gotoLoginPage(Context activity) {
        AccountProxy mAccountProxy = new AccountProxy(activity);
        mAccountProxy.getTokenAsync("com.baidu", new AccountProxy.TokenCallback() {

            @Override
            public void callBack(final String token) {
                if (token != null && !token.equals("")) {
                    NetworkHolder.bduss = token;

                    GetUserInfoReq request = new GetUserInfoReq();
                    request.execute(new HttpRequest.OnResponseListener() {
                        @Override
                        public void onGetResponse(HttpResponse resp) {
                            GetUserInfoResponse response = (GetUserInfoResponse) resp;
                            if (resp != null && resp.error == 0) {
                                // On success the user details, album ids and token are saved
                                // through UserInfo and copied into the static NetworkHolder
                                // fields.
                                UserInfo.save(getApplicationContext(),
                                        response.name, "", response.usid,
                                        false, null);
                                UserInfo.saveAlbumId(response.mobileAlbumId,
                                        getApplicationContext());
                                UserInfo.saveReceiveAlbumId(
                                        response.receiveAlbumId, getApplicationContext());
                                UserInfo.saveToken(NetworkHolder.bduss,
                                        getApplicationContext());
                                UserInfo.saveCrypedUid(response.usid,
                                        getApplicationContext());
                                NetworkHolder.crypedUid = response.usid;
                                NetworkHolder.mobileAlbumId = response.mobileAlbumId;
                                // token_valid is set before onLoginSuccsee runs, so that method
                                // skips initLogin and goes straight to showing the albums.
                                NetworkHolder.token_valid = true;
                                NetworkHolder.user_sid = response.usid;
                                NetworkHolder.username = response.name;
                                onLoginSuccsee();
                            } else {
                                ToastUtils.show(getApplicationContext().getString(
                                        R.string.login_fail));
                            }
                        }
                    });
                }
            }
        });
    }
}
