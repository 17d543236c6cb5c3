/*
 * Shows a full-screen popup grid of cloud albums so the user can pick the upload target, and
 * reports each choice through ImageGridOnAlbumSelectListner. The first show builds the view. Then
 * init either uses the album list already cached in the CloudAlbumListHelper singleton or fetches
 * one through DataProxy, and prepareAdapter filters it, picks the selected album and fills the
 * grid. The current choice is kept in selectedOne and mAlbumId, and also in the static
 * lastSelctedId, which outlives any one instance. Position 0 of the grid is a create entry that
 * opens CreateAlbumDialog, and the new album comes back through onFinished.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.baidu.baiducamera.fastalblum.ui.ImageGridActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.adapter.AlbumListAdapter;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.baidu.cloud.gallery.dataproxy.DataCreator;
import com.baidu.cloud.gallery.dataproxy.DataProxy;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.PublishUploadView;

import java.util.ArrayList;
import java.util.List;

public class SelectAlbumPopWindow implements View.OnClickListener, InputDialog.OnFinishListenr {
    private static final String TAG = "SelectAlbumPopWindow";
    private Context mContext;
    private ImageGridOnAlbumSelectListner mListener;
    private PopupWindow mPopupWindow;

    private GridView mGrdiView;

    private View mPopupView;
    private boolean mTouchOutside = false;
    private Handler mHandler = new Handler();

    private View mLine1;
    private View mLine2;
    public PublishUploadView mBtnPublish;

    /**
     * Holds the albums behind the grid; after prepareAdapter, index 0 is the create entry, so grid
     * positions map directly to indices here.
     */
    private List<AlbumObj> mShowList = new ArrayList<AlbumObj>();
    private CloudAlbumListHelper mCloudAlbumListHelper;
    private AlbumListAdapter mAdapter;
    private boolean mIsPublic;
    public final static int CREATE_GROUP_ALBUM = 0;
    public final static int SEARCH_GROUP_ALBUM = 1;
    private boolean mIsJustSelect;

    private String mAlbumId;

    private DataProxy mDataProxy;
    private View mBtnAdd;
    private View mBtnManger;

    private int channel;
    private View mBlankView;

    /**
     * The album currently marked isSelected; each selection path clears the old one's flag before
     * setting the new one, so at most one album shows as selected.
     */
    private AlbumObj selectedOne;

    /**
     * 构造方法。
     * 
     * @param context 上下文
     * @param listener 选择监听器
     */
    public SelectAlbumPopWindow(Context context, View pTarget, ImageGridOnAlbumSelectListner listener) {
        this.mContext = context;
        this.mListener = listener;
        this.targetView = pTarget;
    }

    /**
     * <p>
     * 用户点击对话框外时是否关闭对话框
     * </p>.
     * 
     * @param touchOutside 是否关闭
     */
    public void setTouchOutside(boolean touchOutside) {
        this.mTouchOutside = touchOutside;
    }

    /**
     * <p>
     * 获取设置的TouchOutside属性
     * </p>.
     * 
     * @return 设置的TouchOutside属性
     */
    public boolean isTouchOutside() {
        return mTouchOutside;
    }

    /**
     * 初始化View.
     */
    public void initView() {
        mPopupView = LayoutInflater.from(mContext).inflate(R.layout.select_albums_popup_window, null);

        findViews(mPopupView);

        addListener();
        init();
        mPopupWindow =
                new PopupWindow(mPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The cast requires the context passed to the constructor to be an
                // ImageGridActivity; this runs on every dismissal, including those from an item
                // tap or the blank area.
                ImageGridActivity act = (ImageGridActivity)mContext;
                act.changeBtnSelectAlbumArrowIcon();
            }
        });
    }

    public AlbumObj getSelectedAlbum() {
        return selectedOne;
    }

    private void setDefaultAccess() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A missing key reads as 0, so by default albums count as private; any other stored value,
        // such as 1, makes mIsPublic true.
        int flag = sharedPreferences.getInt("default_permission", 0);
        mIsPublic = flag == 0 ? false : true;
    }

    private void getCloudAlbums() {

        mDataProxy.getData(new DataProxy.OnDataLoadedListener() {

            @Override
            public void onDataLoaded(List<? extends Image> list, int resultcode, final String errormsg) {
                // Codes up to OFFLINE replace the cached album list, even when it is null, in which
                // case a retry toast is also shown. NOT_LOGIN is ignored. Other codes show errormsg
                // unless it is empty or the code is OFF_LINE_ERROR.
                if (resultcode <= DataCreator.OFFLINE) {
                    if (list == null) {
                        ToastUtils.show(mContext.getApplicationContext().getString(R.string.pic_load_retry_tip));
                    }
                    LogUtils.d(TAG, "on replace list");
                    mCloudAlbumListHelper.setmNetAlbumList((List<AlbumObj>)list);

                    // The Handler is created inside the callback, so the grid rebuild is queued on
                    // that thread's looper and runs after onDataLoaded returns.
                    new Handler().post(new Runnable() {
                        public void run() {
                            prepareAdapter(mCloudAlbumListHelper.getNetAlbumList());
                        }
                    });
                } else if (resultcode == DataCreator.NOT_LOGIN) {
                    // Just ignore
                } else if (!TextUtils.isEmpty(errormsg) && (resultcode != DataCreator.OFF_LINE_ERROR)) {
                    ToastUtils.show(errormsg);
                }
            }

            @Override
            public void getRequestParams(DataCreator instance) {
            }
        }, true);
    }

    /**
     * Static, so the last chosen album id survives this popup being freed and is preferred the
     * next time any instance builds its list.
     */
    public static String lastSelctedId = null;
    public static String lastSelctedName = null;

    private void init() {
        // mIsJustSelect and channel are set to fixed values here, and setDefaultAccess reads the
        // stored permission before any list is shown.
        mCloudAlbumListHelper = CloudAlbumListHelper.getSingleton();
        mIsJustSelect = true;
        channel = 2;
        setDefaultAccess();
        List<AlbumObj> list = mCloudAlbumListHelper.getNetAlbumList();
        // The network fetch happens only when the cached list is empty; otherwise the cached
        // albums are shown at once with no refresh.
        if (list.size() == 0) {
            String key = UserInfo.getUserSid(mContext);
            mDataProxy =
                    new DataProxy(mContext, DataProxy.ACTION_GET_ALBUM_DATA, false, key);

            getCloudAlbums();
        } else {
            prepareAdapter(list);
        }

    }

    private void prepareAdapter(List<AlbumObj> list) {
        // The stored upload target is used only when no album was picked earlier in this process;
        // if none is stored, the mobile album id is used.
        String uploadId = UserInfo.getUploadTargetAlbumId(mContext.getApplicationContext());
        if (uploadId == null) {
            uploadId = NetworkHolder.mobileAlbumId;
        }

        // Clears flags left on the shared cached AlbumObj instances by an earlier popup, so only
        // the choice made below stays marked.
        for (AlbumObj obj : list) {
            if (obj.isSelected) {
                LogUtils.d(TAG, "now  : " + obj.name + " is selected");
                obj.isSelected = false;
            }
            LogUtils.d(TAG,
                    "now  : " + obj.name + "id is " + obj.albumId + " ----lastselectid " + lastSelctedId + "name "
                            + lastSelctedName);
        }
        for (AlbumObj obj : list) {
            // 去掉本地相册和接收相册
            if (obj.isLocal
                    || obj.albumId.equals(UserInfo.getReceiveAlbumId(mContext.getApplicationContext()))) {
                continue;
            } else {
                mShowList.add(obj);
            }
            // Example: for albums [local L, B "x", C "y"] with lastSelctedId null and upload id
            // "Y", mShowList becomes [B, C], and C is selected because the ids match
            // case-insensitively.
            if (lastSelctedId == null) {
                if (obj.albumId.equalsIgnoreCase(uploadId)) {
                    LogUtils.d(TAG, "default id:" + obj.albumId);
                    mAlbumId = obj.albumId;
                    lastSelctedId = mAlbumId;
                    obj.isSelected = true;
                    selectedOne = obj;
                }
            } else {
                LogUtils.d(TAG, "00000 last selected is not null : " + obj.name);
                // A remembered id wins over the stored upload target; if that album is gone,
                // nothing matches here and the fallback below applies.
                if (obj.albumId.equalsIgnoreCase(lastSelctedId)) {
                    LogUtils.d(TAG, "default id:" + obj.albumId);
                    mAlbumId = obj.albumId;
                    obj.isSelected = true;
                    selectedOne = obj;
                    LogUtils.d(TAG, " last selected is not null : " + obj.name);
                }
            }
        }

        //补偿策略
        if (selectedOne == null && !mShowList.isEmpty()) {
            AlbumObj defOne = mShowList.get(0);
            mAlbumId = defOne.albumId;
            lastSelctedId = mAlbumId;
            defOne.isSelected = true;
            selectedOne = defOne;
            LogUtils.d(TAG, " last selected album has been deleted, now use first as default : "
                    + selectedOne.name);
        }

        // 增加一项用于跳转到创建新的相册页面
        AlbumObj createEntry = new AlbumObj();
        createEntry.special_action = AlbumObj.Create;
        // Inserting at 0 shifts every album one position, so in the example above the grid becomes
        // [create, B, C] and C sits at position 2.
        mShowList.add(0, createEntry);
        mAdapter = new AlbumListAdapter(mContext, mShowList);
        mAdapter.setShowCount(false);
        mAdapter.setSelectMode(true);
        mGrdiView.setAdapter(mAdapter);
        if (selectedOne != null) {
            // The host is told about the preselected album as soon as the grid is filled, before
            // the user taps anything.
            mListener.onSelectAlbum(selectedOne.name, selectedOne.albumId, selectedOne.permission);
        }

    }

    /**
     * 添加事件。
     */
    private void addListener() {
        mBlankView.setOnClickListener(this);
        mGrdiView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long l) {
                // Example: a tap at position 2 in [create, B, C] selects C, persists its id as the
                // upload target, reports it and closes the popup.
                if (pos > 0) {
                    if (selectedOne != null)
                        selectedOne.isSelected = false;
                    mShowList.get(pos).isSelected = true;
                    mAlbumId = mShowList.get(pos).albumId;

                    lastSelctedId = mAlbumId;
                    lastSelctedName = mShowList.get(pos).name;
                    selectedOne = mShowList.get(pos);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    UserInfo.saveUploadTargetAlbumId(selectedOne.albumId, mContext);

                    mListener.onSelectAlbum(mShowList.get(pos).name, mAlbumId,
                            mShowList.get(pos).permission);
                    LogUtils.d(TAG, "onselesct album " + mShowList.get(pos).name);
                    StatisticUtil.onEvent(mContext.getApplicationContext(), "上传页面操作", "上传目标相册选择次数");

                    dismiss();
                } else if (pos == 0) {
                    // A tap on position 0 leaves the popup open; the created album arrives later
                    // through onFinished, since this object is the dialog's finish listener.
                    CreateAlbumDialog mCreateAlbumDialog =
                            new CreateAlbumDialog(mContext, SelectAlbumPopWindow.this);
                    mCreateAlbumDialog.show();
                }
            }

        });
    }

    /**
     * 查找布局中的View.
     * 
     * @param view view
     */
    private void findViews(View view) {
        mGrdiView = (GridView)view.findViewById(R.id.album_grid);
        mBlankView = view.findViewById(R.id.select_album_window_blank);
    }

    @Override
    public void onClick(View v) {
        LogUtils.v("111", "op dialog clicked ");
        // Only the blank area outside the grid is registered with this handler, so a tap there
        // closes the popup.
        if (v.getId() == R.id.select_album_window_blank) {
            mPopupWindow.dismiss();
        }
    }

    private View targetView;

    /**
     * The popup is built on first use; a call while it is showing closes it rather than moving it.
     */
    public void show(int xOff, int yOff) {
        if (mPopupWindow == null) {
            initView();
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            mPopupView.requestFocus();
            mPopupWindow.showAsDropDown(targetView, xOff, yOff);
        }
    }

    public void show() {
        if (mPopupWindow == null) {
            initView();
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            mPopupWindow.setAnimationStyle(R.anim.slide_in_from_bottom);
            // Anchors the popup to the bottom of the activity's decor view, so the context must be
            // an Activity.
            mPopupWindow.showAtLocation(((Activity)mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0,
                    mPopupWindow.getHeight());
        }
    }

    /**
     * <p>
     * 对话框是否在显示
     * </p>.
     * 
     * @return 对话框是否显示
     */
    public boolean isShowing() {
        // Reports false before the first show, since the window is only created then.
        return mPopupWindow != null ? mPopupWindow.isShowing() : false;
    }

    /**
     * <p>
     * 取消并关闭对话框
     * </p>.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Release the resource of this class.
     */
    public void free() {
        mPopupWindow = null;
        mPopupView = null;
        targetView = null;
        mHandler = null;
        mContext = null;
    }

    public void showAddMember(boolean show) {
        // Does nothing while the button field is null; otherwise the button and its separator line
        // are shown or hidden together.
        if (mBtnAdd != null) {
            if (show) {
                mBtnAdd.setVisibility(View.VISIBLE);
                mLine2.setVisibility(View.VISIBLE);
            } else {
                mBtnAdd.setVisibility(View.GONE);
                mLine2.setVisibility(View.GONE);
            }
        }
    }

    public void showPublish(boolean show) {
        // Same pattern as showAddMember: the publish button and the separator above it change
        // visibility together, and nothing happens while the button is null.
        if (mBtnPublish != null) {
            if (show) {
                mBtnPublish.setVisibility(View.VISIBLE);
                mLine1.setVisibility(View.VISIBLE);
            } else {
                mBtnPublish.setVisibility(View.GONE);
                mLine1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Interface definition for a callback to be invoked when an album is selected.
     */
    public interface ImageGridOnAlbumSelectListner {

        /**
         * Called when an album is selected as upload target.
         * 
         * @param name album name
         * @param id album id
         * @param permission album permission
         */
        public void onSelectAlbum(String name, String id, int permission);
    }

    @Override
    public void onFinished(int errCode, String desp, Object obj) {

        // A nonzero error code only shows the description; selection, list and stored target stay
        // unchanged.
        if (errCode != 0) {
            ToastUtils.show(desp);
        } else {
            AlbumObj cr = (AlbumObj)obj;
            cr.isSelected = true;
            if (selectedOne != null)
                selectedOne.isSelected = false;
            selectedOne = cr;

            if (mShowList != null) {
                // 第0项是新建相册入口，新相册插在其后
                mShowList.add(1, cr);
                mAdapter.notifyDataSetChanged();
            }

            mAlbumId = cr.albumId;
            lastSelctedId = mAlbumId;
            UserInfo.saveUploadTargetAlbumId(mAlbumId, mContext);

            mListener.onSelectAlbum(cr.name, mAlbumId, cr.permission);
            // Passes the album to the cache helper at index 2 only when the shown list has more
            // than two entries after the insert, for example [create, New, B].
            if (mShowList != null && mShowList.size() > 2) {
                mCloudAlbumListHelper.add(2, cr);
            }
            dismiss();
        }
    }
}
