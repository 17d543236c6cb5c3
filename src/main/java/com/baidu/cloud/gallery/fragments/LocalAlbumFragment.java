/*
 * Shows the local albums in a grid and handles the actions taken on them. onViewCreated looks up
 * the views, wires the listeners and builds an AlbumListAdapter over mCurrentAlbumList, the one
 * list that the adapter and all callbacks share. Every refresh goes through getWhiteListAlbums,
 * which asks LocalImageManager for the white-listed albums in the current order, refills the
 * shared list, appends one extra entry for the not-common albums page and notifies the adapter.
 * Context-menu actions and the sort dialog change data through LocalImageManager and then reload
 * the same way.
 */
package com.baidu.cloud.gallery.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.baiducamera.fastalblum.ui.ImageGridActivity;
import com.baidu.baiducamera.fastalblum.utils.ImageCache;
import com.baidu.cloud.gallery.NotCommonUsedAlbumsActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.adapter.AlbumListAdapter;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.LocalImageManager;
import com.baidu.cloud.gallery.base.task.AsyncTaskAssistant;
import com.baidu.cloud.gallery.base.ui.BaseContentMenuDialog;
import com.baidu.cloud.gallery.base.ui.BaseImageView;
import com.baidu.cloud.gallery.base.ui.BaseMainActivity;
import com.baidu.cloud.gallery.base.ui.BaseView;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.ui.dialog.AlertDialog;
import com.baidu.cloud.gallery.ui.dialog.DeleteAlbumDialog;
import com.baidu.cloud.gallery.util.GuideUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalAlbumFragment extends BaseImageView {

    private GridView mAlbumList = null;

    private List<AlbumObj> mCurrentAlbumList;

    private TextView mSDcardTip;

    private View mLayoutPs;

    private View mPsClose;

    /**
     * Grid position recorded by isFilterContenxtMenu when a menu is allowed to open; the menu
     * handlers act on it instead of the position they receive. It is -1 until the first such
     * press.
     */
    private int selectedPos = -1;

    /**
     * Built on the first showOrderDialog call and reused after that.
     */
    private BaseContentMenuDialog orderMenuDialog;// 排序方式菜单选项

    /**
     * Set by notifyForceReloadSift and ORed into the reload flag of the next refresh; cleared once
     * a non-null album list has been loaded.
     */
    private boolean mForceReloadSift = false;

    /**
     * Read from settings when the fragment is created and written back whenever the sort dialog
     * changes it; every white-list load is requested in this order.
     */
    private int order = SettingUtil.getLocalAlbumOrder(); // 本地相册排序方式

    public LocalAlbumFragment(Activity c) {
        super(c);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout supplies the grid, the SD card tip, and the long-press tip with its close
        // button, all of which findView looks up.
        View view = inflater.inflate(R.layout.album_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the listeners and the adapter need the views that findView has just
        // looked up.
        findView(view);
        addListener();
        init(view);
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the upload view in the action bar if there is one, then loads the album list
        // with reload set.
        WelcomActivity welcomInstance = (WelcomActivity) getActivity();
        if (welcomInstance.getUploadViewInActionBar() != null) {
            welcomInstance.getUploadViewInActionBar().onResume();
        }
        refresh(true);

        // Disk cache setup runs on the thread pool, so the main thread does not wait for it.
        AsyncTaskAssistant.executeOnThreadPool(new Runnable() {
            public void run() {
                ImageCache.getInstance().initDiskCache();
            }
        });
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is freed before it is dropped; init builds a new adapter over a fresh list
        // when the view is created again.
        freeData();
        unregisterForContextMenu(mAlbumList);
        mAdapter = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible triggers a refresh without reload, unless notifyForceReloadSift has set
        // the force flag.
        if (isVisibleToUser) {
            refresh();
        }
    }

    private void freeData() {
        if (mAdapter != null) {
            mAdapter.free();
        }
    }

    @Override
    public void onCreateContextMenu(int pos, BaseView.Menus menus) {
        super.onCreateContextMenu(pos, menus);
        // Three entries are added after whatever the base class adds. Each MenuBean uses its
        // string id as the menu id, which onContextItemSelected switches on.
        BaseView.MenuBean bean2 = new BaseView.MenuBean(R.string.set_not_common_album,
                getApplicationContext().getString(R.string.set_not_common_album));
        BaseView.MenuBean bean3 = new BaseView.MenuBean(R.string.del_gallery, getApplicationContext().getString(R.string.del_gallery));
        BaseView.MenuBean bean4 = new BaseView.MenuBean(R.string.cancel, getApplicationContext().getString(R.string.cancel));
        menus.addMenuBean(bean2);
        menus.addMenuBean(bean3);
        menus.addMenuBean(bean4);
    }

    @Override
    public boolean isFilterContenxtMenu(int pos, BaseView.Menus menus) {

        // Returns true without recording selectedPos in two cases: the main activity is preparing
        // an upload, or pos is the last grid cell, which holds the appended not-common entry. For
        // example, with five albums the list holds six items, and pos 5 is filtered.
        WelcomActivity mainActivity = BaseMainActivity.getMainActivity();
        if (mainActivity != null && mainActivity.isPrepeadToUpload()) {
            return true;
        } else if (mCurrentAlbumList != null && (mCurrentAlbumList.size() - 1) == pos) {
            return true;
        }
        selectedPos = pos;
        return super.isFilterContenxtMenu(pos, menus);
    }

    @Override
    public boolean onContextItemSelected(int pos, BaseView.MenuBean bean) {
        // The handlers use selectedPos, not pos, so they act on the cell stored when the menu was
        // allowed to open; any other id goes to the base class.
        switch (bean.getMenuId()) {
            case R.string.del_gallery:
                procContextMenuDelete(selectedPos);
                break;
            case R.string.set_not_common_album:
                procContextMenuSetNotCommon(selectedPos);
                break;
            default:
                return super.onContextItemSelected(pos, bean);
        }
        return true;
    }

    /**
     * Timing marks for the debug log in getWhiteListAlbums; they are only set while debug logging
     * is on.
     */
    long start, end;

    /**
     * 获得 白名单相簿
     *
     * @param isReload
     */
    private void getWhiteListAlbums(boolean isReload) {
        if (LogUtils.isDebug()) {
            start = end = 0;
            start = System.currentTimeMillis();
        }

        // Without an SD card only the tip is shown and no load is started, so the shared list
        // keeps its previous contents.
        boolean isSDcardExist = PhoneBasicUtil.isSdcardExist();
        if (!isSDcardExist) {
            mSDcardTip.setVisibility(View.VISIBLE);
            mAlbumList.setVisibility(View.GONE);
        } else {
            mSDcardTip.setVisibility(View.GONE);
            mAlbumList.setVisibility(View.VISIBLE);
            App.getInstance().getLocalImageManager()
                    .getWhiteList(order, new LocalImageManager.OnWhiteListLoaderListener() {
                @Override
                public void onWhiteListLoadedFinish(List<? extends Image> list) {
                    // Runs when the manager delivers the albums. The shared list is emptied first;
                    // a null result then returns at once, leaving the list empty and the adapter
                    // not notified.
                    if (mCurrentAlbumList != null && mCurrentAlbumList.size() > 0) {
                        mCurrentAlbumList.clear();
                    }
                    if (null == list)
                        return;
                    if (mCurrentAlbumList == null) {
                        mCurrentAlbumList = new ArrayList<AlbumObj>();
                    }
                    // The unchecked cast relies on the manager delivering AlbumObj items to this
                    // listener.
                    mCurrentAlbumList.addAll((List<? extends AlbumObj>) list);
                    // The extra entry is marked Local_Not_Common and always sits last. The click
                    // listener opens the not-common albums page for it, and isFilterContenxtMenu
                    // blocks its context menu.
                    AlbumObj ao = new AlbumObj();
                    ao.special_action = AlbumObj.Local_Not_Common;
                    mCurrentAlbumList.add(mCurrentAlbumList.size(), ao);
                    ((AlbumListAdapter) mAdapter).setRefreshUnCommon(isReload);
                    mAdapter.prepare();
                    mAdapter.notifyDataSetChanged();
                    // The force flag is reset only here, after a non-null load has been applied.
                    mForceReloadSift = false;
                    if (LogUtils.isDebug()) {
                        end = System.currentTimeMillis();
                        LogUtils.d(TAG, "getWhiteListAlbums time---" + (end - start));
                    }
                }
            }, isReload);
        }
    }

    @Override
    public void addListener() {
        mAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent != null) {
                    BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
                    // Positions at or beyond the adapter's count are ignored.
                    if (position >= adapter.getCount())
                        return;
                    AlbumObj ao = (AlbumObj) adapter.getItem(position);
                    if (ao.special_action == AlbumObj.Local_Not_Common) {
                        Intent intent = new Intent(getActivity(), NotCommonUsedAlbumsActivity.class);
                        getActivity().startActivity(intent);
                        StatisticUtil.onEvent(getActivity(), "不常用相册",
                                "首页点击不常用相册的相册icon次数");
                    } else {
                        // Regular albums open ImageGridActivity with their details in a bundle
                        // under gallery_bundle; prepared_to_upload is added only when the host
                        // activity is present.
                        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                        Bundle b = new Bundle();
                        WelcomActivity welcomActivityInstance = (WelcomActivity) getActivity();
                        if (welcomActivityInstance != null) {
                            boolean ret = welcomActivityInstance.isPrepeadToUpload();
                            b.putBoolean("prepared_to_upload", ret);
                        }
                        b.putString("localbucketId", ao.mAlbumLocationUnit.localbucketId);
                        b.putBoolean("isLocal", ao.isLocal);
                        b.putBoolean("isWhiteListAlbum", ao.mAlbumLocationUnit.isWhiteListAlbum);
                        b.putString("name", ao.name);
                        intent.putExtra("gallery_bundle", b);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
        mPsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the long-press tip off in GuideUtil, so findView hides it from then on,
                // then plays the put_out animation on the tip layout and hides it.
                GuideUtil.setAlbumLongPressSetNoCommont(getActivity(), false);
                Animation an = AnimationUtils.loadAnimation(getActivity(), R.anim.put_out);
                an.setDuration(500);
                mLayoutPs.startAnimation(an);
                mLayoutPs.setVisibility(View.GONE);
            }
        });
        // 长按相册显示选项
        mAlbumList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed, for the context menu
                // registered just below.
                return false;
            }
        });
        registerForContextMenu(mAlbumList);
    }

    @Override
    public void findView(View v) {
        mAlbumList = (GridView) v.findViewById(R.id.album_row_list);
        mLayoutPs = v.findViewById(R.id.layout_ps);
        mSDcardTip = (TextView) v.findViewById(R.id.sdcard_not_exsit);
        // The long-press tip layout is shown only while GuideUtil reports that the tip should
        // still appear.
        if (GuideUtil.showAlbumLongPressSetNoCommont(getActivity())) {
            mLayoutPs.setVisibility(View.VISIBLE);
        } else {
            mLayoutPs.setVisibility(View.GONE);
        }

        mPsClose = v.findViewById(R.id.ps_close);
    }

    private void init(View view) {
        // The adapter holds this list instance, and later loads refill it in place rather than
        // replacing it, so the adapter sees each change.
        mCurrentAlbumList = new ArrayList<AlbumObj>();
        mAdapter = new AlbumListAdapter(getActivity(), mCurrentAlbumList);
        mAlbumList.setAdapter(mAdapter);
    }

    private void procContextMenuSetNotCommon(int pos) {
        AlbumObj ao = (AlbumObj) ((AlbumListAdapter) mAdapter).getItem(pos);
        // Lock albums cannot be taken off the white list; for any other album its bucket id goes
        // to removeToWhiteList and the grid is reloaded with reload set.
        if (ao.mAlbumLocationUnit.isLockAlbum) {
            ToastUtils.show(R.string.system_album_stop_operate);
        } else {
            App.getInstance().getLocalImageManager().removeToWhiteList(ao.mAlbumLocationUnit.localbucketId);
            refresh(true);
        }

    }

    private void procContextMenuDelete(int pos) {
        final AlbumObj ao = (AlbumObj) ((AlbumListAdapter) mAdapter).getItem(pos);
        // System albums and lock albums are refused with different messages; only other albums
        // reach the delete dialog.
        if (ao.isSystem) {
            ToastUtils.show(R.string.can_not_operate_system_album);
        } else if (ao.mAlbumLocationUnit.isLockAlbum) {
            ToastUtils.show(R.string.default_album_no_del);
        } else {
            DeleteAlbumDialog dialog = new DeleteAlbumDialog(getActivity(), ao, new AlertDialog.OnFinishListenr() {
                @Override
                public void onFinished(int errno, String errMsg, Object notes) {
                    // Errno 0 means success. The album is taken out of the shared list and out of
                    // the manager, its white-list flag is cleared, and the grid is redrawn from
                    // the edited list without a reload. Any other errno shows the dialog's
                    // message.
                    if (errno == 0) {
                        ToastUtils.show(R.string.delete_album_success);
                        mCurrentAlbumList.remove(ao);
                        ao.mAlbumLocationUnit.isWhiteListAlbum = false;
                        App.getInstance().getLocalImageManager().removeLocalAlbum(ao);
                        App.getInstance().getLocalImageManager().removeCustomWhiteAlbum(ao.mAlbumLocationUnit.localbucketId);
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
     * Plain refresh, used when the fragment becomes visible; refresh(true) is used after data
     * changes and on resume.
     */
    public void refresh() {
        log("refresh()-->");
        refresh(false);
    }

    public void refresh(boolean isReload) {
        log("refresh(boolean)-->isReload-->" + isReload);
        // A pending force flag turns a plain refresh into a reload.
        getWhiteListAlbums(isReload || mForceReloadSift);

    }

    public void showOrderDialog() {
        // The menus are built once; their entries, and so the positions passed to
        // onContentMenuClick, follow the add order: create ascending, create descending, name
        // ascending, name descending.
        if (orderMenuDialog == null) {
            BaseView.MenuBean createAscMenuBean = new BaseView.MenuBean(R.string.order_create_asc,
                    getApplicationContext().getString(R.string.order_create_asc));
            BaseView.MenuBean createDescMenuBean = new BaseView.MenuBean(R.string.order_create_desc,
                    getApplicationContext().getString(R.string.order_create_desc));
            BaseView.MenuBean nameAscMenuBean = new BaseView.MenuBean(R.string.order_name_asc,
                    getApplicationContext().getString(R.string.order_name_asc));
            BaseView.MenuBean nameDescMenuBean = new BaseView.MenuBean(R.string.order_name_desc,
                    getApplicationContext().getString(R.string.order_name_desc));
            BaseView.Menus menus = new BaseView.Menus();
            menus.addMenuBean(createAscMenuBean);
            menus.addMenuBean(createDescMenuBean);
            menus.addMenuBean(nameAscMenuBean);
            menus.addMenuBean(nameDescMenuBean);
            // The current order value is passed as the marked menu position.
            menus.setCurPos(order);
            orderMenuDialog = new BaseContentMenuDialog(mActivity, new BaseContentMenuDialog.OnContentMenuClickListener() {
                @Override
                public void onContentMenuClick(BaseView.MenuBean bean, int pos) {
                    // A tap on the position equal to order does nothing. Otherwise the tapped
                    // bean, compared by reference, picks the new order, which is saved, loaded
                    // with reload set, and then marked as the current entry.
                    if (pos != order) {
                        if (bean == createAscMenuBean) {
                            order = LocalImageManager.ORDER_DATE_ASC;
                            StatisticUtil.onEvent(getApplicationContext(), "本地相册排序", "按时间升序点击数");
                        } else if (bean == createDescMenuBean) {
                            order = LocalImageManager.ORDER_DATE_DESC;
                            StatisticUtil.onEvent(getApplicationContext(), "本地相册排序", "按时间降序点击数");
                        } else if (bean == nameAscMenuBean) {
                            order = LocalImageManager.ORDER_NAME_ASC;
                            StatisticUtil.onEvent(getApplicationContext(), "本地相册排序", "按名称升序点击数");
                        } else if (bean == nameDescMenuBean) {
                            order = LocalImageManager.ORDER_NAME_DESC;
                            StatisticUtil.onEvent(getApplicationContext(), "本地相册排序", "按名称降序点击数");
                        }
                        SettingUtil.setLocalAlbumOrder(order);
                        refresh(true);
                        menus.setCurPos(pos);
                    }
                }
            });
            orderMenuDialog.setMenus(menus);
        }
        orderMenuDialog.showDialog();
    }

    public void notifyForceReloadSift() {
        // Takes effect on the next refresh, whichever variant is called.
        mForceReloadSift = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


}
