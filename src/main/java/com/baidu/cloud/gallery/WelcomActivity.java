/*
 * Runs the main screen: a top bar switches between three tab pages, each a BaseView built on
 * demand into one of three containers and passed every lifecycle callback. onCreate wires the
 * views, restores the saved tab index and queues the startup tasks on LaunchTaskExecutor. The
 * first tab page, the more-operations dialog and the upload button are built only when the main
 * layout calls onExcuteLauncherTask. A prepared-upload mode, set by prepareUploadUi and cleared by
 * cancelUploadUi, swaps the top bar for a cancel bar; back presses and onResume both check it. A
 * double back press schedules a repeating backup-service alarm and saves the current tab.
 */
package com.baidu.cloud.gallery;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.backup.BackupManager;
import com.baidu.cloud.gallery.base.task.LaunchTaskExecutor;
import com.baidu.cloud.gallery.base.ui.BaseMainActivity;
import com.baidu.cloud.gallery.base.ui.BaseView;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.fragments.CloudAlbumListFragment;
import com.baidu.cloud.gallery.fragments.LocalAlbumFragment;
import com.baidu.cloud.gallery.fragments.PictureSquareFragment;
import com.baidu.cloud.gallery.keylock.KeylockManager;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.settings.SettingActivity;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.ui.dialog.IKnowDialog;
import com.baidu.cloud.gallery.ui.dialog.MainMoreOperationDialog;
import com.baidu.cloud.gallery.upload.GroupAlbumPublishManager;
import com.baidu.cloud.gallery.upload.UploadManager;
import com.baidu.cloud.gallery.util.BaiduPhoneHelper;
import com.baidu.cloud.gallery.util.CheckInManager;
import com.baidu.cloud.gallery.util.DirectParamsUtil;
import com.baidu.cloud.gallery.util.DisplayUtil;
import com.baidu.cloud.gallery.util.LocalPicUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.MainRelativeLayout;
import com.baidu.cloud.gallery.widget.TopBar;
import com.baidu.cloud.gallery.widget.UploadView;
import com.baidu.sapi2.ui.LoginActivity;
import com.baidu.statistics.Controller;
import com.baidu.statistics.LogStoreUtils;
import com.baidu.statistics.StatisticsManager;

import java.lang.ref.SoftReference;
import java.util.Calendar;

public class WelcomActivity extends BaseMainActivity implements App.IActivityKnow, View.OnClickListener,
        UpdateApk.checkUpdateListener, TopBar.OnTabClickListener, BaseMainActivity.OnExcuteLauncherTaskListener {

    public static final int UPDATE_AUTOBACKUP_TEXT = 0;
    public static final int DOWNLOAD_FINISH = 4;
    public static final int sLocal = 1;
    public static final int sNet = 2;

    /**
     * Free-space threshold in bytes for isStorageFull: 100 * 1024 * 1024 = 104857600, i.e. 100
     * MiB. It is a long because the available size is compared against it.
     */
    private long FREE_SIZE = 100 * 1024 * 1024;
    /**
     * Set to true by onCheckFinish when the storage-full state is recorded in UserInfo.
     */
    private boolean hasShowStorageFull;

    private TopBar mTopBar;

    /**
     * True while the screen is in prepared-upload mode. prepareUploadUi and cancelUploadUi keep it
     * in step with the visibility of the top bar and the cancel bar, and onBackPressed reads it
     * first.
     */
    private boolean mPreparedUpload = false;
    private View mMoreBtn;
    private UploadView mUploadView;
    private View mCancelUploadLayout;
    private ImageView mBtnCancelUpload;

    private MainMoreOperationDialog mMainMoreOperationDialog;

    @Deprecated
    private int index;

    /**
     * Set in onNewIntent. After the log call it is always left true, whatever extra the intent
     * carried.
     */
    private boolean mEnterFromManulUpload = false;
    public static final String ENTER_FROM_MANUL_UPLOAD = "ENTER_FROM_MANUL_UPLOAD";

    private ConnectionStateReceiver mConnectionStateReceiver;

    // 返回键连续点击次数
    private int backKeyClickTime = 0;

    private MainRelativeLayout mMainLayout;

    /**
     * The no-argument constructor binds to the looper of the thread that builds the activity,
     * which is the main thread, so posted runnables can touch views. DOWNLOAD_FINISH expects
     * msg.obj to be the downloaded APK name, or null when the download failed.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWNLOAD_FINISH:
                // Clears the downloading flag before installing or showing the failure toast, so a
                // later update check is not blocked by a stale flag.
                UpdateApk.setDownloading(false);
                onDownloadFinished((String) msg.obj);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Indexed by tab: 0 local album, 1 cloud album list, 2 picture square, matching newTabBaseView
     * and the cases in onTabClick. findView fills every container; a BaseView slot stays null
     * until its tab is first built.
     */
    private ViewGroup[] mContainerViews = new ViewGroup[3]; // tab页数目总和
    private BaseView[] mBaseViews = new BaseView[3]; // tab页数目总和
    /**
     * Index of the selected tab. It starts at 0, may be overwritten from UserInfo in onCreate, and
     * is written back to UserInfo on quit.
     */
    private int mCurTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the views must be found before addListener touches them, and mCurTab is
        // settled before any tab is built. Building the tab itself waits for onExcuteLauncherTask.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findView();
        addListener();
        int tabIndex = UserInfo.getFragmentIndex(App.getInstance());
        // A stored index outside 0..2 is ignored and the default tab 0 stays selected. For
        // example, a saved value of 3 leaves mCurTab at 0.
        if (tabIndex >= 0 && tabIndex < mBaseViews.length) {
            mCurTab = tabIndex;
        }
        initLoginShare();
        ActivityHashMap.getInstance().put(getClass(), this);
        showKeylockWhenRestart();
        // May open the auto-backup prompt over this screen; procAutoBackupOpen also updates the
        // stored prompt dates as a side effect.
        if (procAutoBackupOpen()) {
            startActivity(new Intent(this, AutoBackUpDirectActivity.class));
        }
        // Keeps a soft reference to this activity in the field inherited from BaseMainActivity.
        mMainActivityRefrence = new SoftReference<>(this);
        // Marks the launch task executor as not ready; onExcuteLauncherTask sets it back to true
        // 100 ms after the first tab is shown.
        App.launchTaskExecutorReady(false);

        executeDelayMainTask();
    }

    private void initTabView() {
        // Marks the restored tab as selected without going through onTabClick, so no statistics
        // event is sent and no tab is rebuilt.
        mTopBar.setSelectTabNoCall(mCurTab);
    }

    private boolean initCurTab(Bundle savedInstanceState) {
        boolean isSucc = newTabBaseView(mCurTab, savedInstanceState);

        return isSucc;
    }

    /**
     * Builds the BaseView for one tab and returns false only when tabIndex is not 0, 1 or 2. Any
     * previous view in that slot gets onDestroyView before it is replaced. The new one is taken
     * through onAttach, onCreate and onCreateView, and its root is added to the tab's container at
     * full size. onViewCreated is left to showTabBaseView, which callers run only when this
     * returns true.
     */
    private boolean newTabBaseView(int tabIndex, Bundle savedInstanceState) {
        boolean success = true;
        BaseView curBaseView = null;
        if (0 == tabIndex) {
            curBaseView = new LocalAlbumFragment(this);
        } else if (1 == tabIndex) {
            curBaseView = new CloudAlbumListFragment(this);
        } else if (2 == tabIndex) {
            curBaseView = new PictureSquareFragment(this);
        }

        if (curBaseView == null) {
            error("newTabBaseView curBaseView == null!!!");
            success = false;
        } else {
            // Rebuilding a tab that already has a view would otherwise leave the old one without
            // its teardown callback.
            if (mBaseViews[tabIndex] != null) {
                mBaseViews[tabIndex].onDestroyView();
            }
            mBaseViews[tabIndex] = curBaseView;
            curBaseView.onAttach(this);
            curBaseView.onCreate(savedInstanceState);
            mContainerViews[tabIndex].addView(curBaseView.onCreateView(getLayoutInflater(), null,
                    savedInstanceState), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return success;
    }

    /**
     * Precondition: mBaseViews[tabIndex] is non-null, so call this only after newTabBaseView has
     * succeeded for that index. It finishes the view's setup and then shows that container alone.
     */
    public void showTabBaseView(int tabIndex, Bundle savedInstanceState) {
        mBaseViews[tabIndex].onViewCreated(mContainerViews[tabIndex], savedInstanceState);
        setContainerViewsState(tabIndex);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents with this action leave all state as it is.
        if ("PrepardToUploadAction".equals(intent.getAction())) {
            return;
        }

        mEnterFromManulUpload = getIntent().getBooleanExtra(ENTER_FROM_MANUL_UPLOAD, false);
        LogUtils.d(TAG, "onNewIntent mEnterFromManulUpload " + mEnterFromManulUpload);
        mEnterFromManulUpload = true;

        // Records tab 0 in UserInfo and in mCurTab, then enters prepared-upload mode directly. The
        // tab selection and container visibility are not changed here.
        if (ENTER_FROM_MANUL_UPLOAD.equals(intent.getAction())) {
            UserInfo.saveFragmentIndex(0, App.getInstance());
            mCurTab = 0;
            prepareUploadUi();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void initSelectDialog() {
        // The dialog is anchored to the more button and built once in onExcuteLauncherTask, so it
        // is null before that and after onDestroy. setBarStateForTab shows or hides its sort and
        // rarely-used-album entries per tab.
        mMainMoreOperationDialog =
                new MainMoreOperationDialog(this, mMoreBtn, new MainMoreOperationDialog.MoreOperationListener() {
                    @Override
                    public void onSort() {
                        // Sorting is only offered on the local tab, where slot 0 always holds a
                        // LocalAlbumFragment.
                        if (mCurTab == 0) {
                            LocalAlbumFragment localAlbumFragment =
                                    (LocalAlbumFragment) mBaseViews[mCurTab];
                            localAlbumFragment.showOrderDialog();
                        }
                    }

                    @Override
                    public void onGoToSetting() {
                        Intent intent = new Intent(WelcomActivity.this, SettingActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onGoToNoCommonAlbum() {
                        Intent intent =
                                new Intent(WelcomActivity.this, NotCommonUsedAlbumsActivity.class);
                        startActivity(intent);
                        StatisticUtil.onEvent(WelcomActivity.this, "不常用相册",
                                "首页…内点击不常用相册次数");
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwards onStart to every tab page built so far; tabs never opened are still null and
        // are skipped. onResume, onPause, onStop and onDestroy use the same loop.
        for (int i = 0; i < mBaseViews.length; i++) {
            if (mBaseViews[i] != null) {
                mBaseViews[i].onStart();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < mBaseViews.length; i++) {
            if (mBaseViews[i] != null) {
                mBaseViews[i].onResume();
            }
        }
        // On the local tab the visible bars are rebuilt from mPreparedUpload, so a mode set
        // through setPrepeadToUpload while away is applied on return.
        if (mCurTab == 0) {
            if (isPrepeadToUpload()) {
                prepareUploadUi();
            } else {
                cancelUploadUi();
            }

            if (mUploadView != null) {
                mUploadView.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (int i = 0; i < mBaseViews.length; i++) {
            if (mBaseViews[i] != null) {
                mBaseViews[i].onPause();
            }
        }
    }

    @Override
    protected boolean isStartStatistic() {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (int i = 0; i < mBaseViews.length; i++) {
            if (mBaseViews[i] != null) {
                mBaseViews[i].onStop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from App as login listener, undoing initLoginShare.
        App.getInstance().setListener(null);
        // 析构广播接收者
        if (mConnectionStateReceiver != null) {
            unregisterReceiver(mConnectionStateReceiver);
        }

        for (int i = 0; i < mBaseViews.length; i++) {
            if (mBaseViews[i] != null) {
                mBaseViews[i].onDestroyView();
            }
        }

        if (mMainMoreOperationDialog != null) {
            mMainMoreOperationDialog.free();
            mMainMoreOperationDialog = null;
        }

        // Also called in finish() and appQuit; the keylock run is stopped on every exit path.
        KeylockManager.getInstance(this).stopRun();

    }

    @Override
    public void finish() {
        super.finish();
        KeylockManager.getInstance(this).stopRun();
    }

    private void initLoginShare() {
        // Registers this activity as App's listener so that onActivityKnow is called back.
        App.getInstance().setListener(this);
    }

    protected void findView() {
        mTopBar = (TopBar) findViewById(R.id.topbar);
        mMoreBtn = findViewById(R.id.main_more_btn);

        // The three containers line up with the tab indices used by mBaseViews and
        // _setContainerViewsState.
        mContainerViews[0] = (ViewGroup) findViewById(R.id.container_1);
        mContainerViews[1] = (ViewGroup) findViewById(R.id.container_2);
        mContainerViews[2] = (ViewGroup) findViewById(R.id.container_3);

        mBtnCancelUpload = (ImageView) findViewById(R.id.btn_cancel_upload);
        mCancelUploadLayout = findViewById(R.id.btn_cancel_upload_layout);

        mMainLayout = (MainRelativeLayout) findViewById(R.id.main_layout);
    }

    protected void addListener() {
        mTopBar.setOnTabClickListener(this);
        mMoreBtn.setOnClickListener(this);
        mBtnCancelUpload.setOnClickListener(this);
        mCancelUploadLayout.setOnClickListener(this);

        // Hands the main layout this activity as the listener that calls onExcuteLauncherTask.
        mMainLayout.setOnExcuteLauncherTaskListener(this);
    }

    /**
     * Handles the upload button. A logged-in user goes straight into prepared-upload mode.
     * Otherwise the phone helper's login page is opened with a callback that enters the mode on
     * success, or the generic LoginActivity is started with no follow-up.
     */
    private void onUploadBtnClick() {
        StatisticUtil.onEvent(getApplicationContext(), "上传点击", "相册内上传按钮点击次数");

        if (NetworkHolder.token_valid) {
            prepareUploadUi();
        } else {
            if (BaiduPhoneHelper.isBaiduPhone(getApplicationContext())) {
                // 设置登录成功回调，再跳转到登录界面
                BaiduPhoneHelper.gotoLoginPage(this, new BaiduPhoneHelper.ILoginSuccessListener() {

                    @Override
                    public void onLoginSuccess() {
                        prepareUploadUi();
                    }
                });

            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Does nothing until initUploadView has inflated the upload view.
     */
    public void hideUploadBar() {
        if (mUploadView != null) {
            mUploadView.setVisibility(View.GONE);
        }
    }

    public void showUploadBar() {
        if (mUploadView != null) {
            mUploadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the stored login into the static NetworkHolder fields. An empty or null token only
     * clears token_valid and leaves the other fields as they were.
     */
    private void initAccount() {
        String bduss = UserInfo.getBduss(getApplicationContext());
        if (TextUtils.isEmpty(bduss)) {
            NetworkHolder.token_valid = false;
        } else {
            NetworkHolder.token_valid = true;
            NetworkHolder.bduss = bduss;
            NetworkHolder.user_sid = UserInfo.getUserSid(getApplicationContext());
            NetworkHolder.username = UserInfo.getUsername(getApplicationContext());
            NetworkHolder.mobileAlbumId = UserInfo.getAlbumId(getApplicationContext());
            NetworkHolder.receiveAlbumId = UserInfo.getReceiveAlbumId(getApplicationContext());
        }
    }

    @Deprecated
    public int getIndex() {
        return index;
    }

    /**
     * Passes the failure flag on to the upload view; ignored before the view is inflated.
     */
    public void setCurrentUploadFailFlag(boolean value) {
        if (mUploadView != null) {
            mUploadView.setCurrentUploadFailFlag(value);
        }
    }

    public UploadView getUploadViewInActionBar() {
        return mUploadView;
    }

    /**
     * Same login routing as onUploadBtnClick, but the logged-in path opens the local album picker
     * through gotoUpload. The statistics event is sent on every path, logged in or not. Tab 2 has
     * no label, so no event is recorded from that tab.
     */
    public void procUpload() {
        if (NetworkHolder.token_valid) {
            gotoUpload();
        } else {
            if (BaiduPhoneHelper.isBaiduPhone(getApplicationContext())) {
                // 设置登录成功回调，再跳转到登录界面
                BaiduPhoneHelper.gotoLoginPage(this, new BaiduPhoneHelper.ILoginSuccessListener() {

                    @Override
                    public void onLoginSuccess() {
                        gotoUpload();
                    }
                });

            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }
        String label = "";
        if (mCurTab == 0) {
            label = "照片tab页上传按钮点击";
        } else if (mCurTab == 1) {
            label = "云相册tab页上传按钮点击";
        }

        if (!TextUtils.isEmpty(label))
            StatisticUtil.onEvent(this, "上传", label);
    }

    private void gotoUpload() {
        // Bumps the persisted upload click counter before opening the picker: a stored 4 becomes
        // 5.
        int i = UserInfo.getUploadClickTimes(this);
        i++;
        UserInfo.saveUploadClickTimes(this, i);

        Intent intent = new Intent(this, LocalAlbumActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // In prepared-upload mode, back leaves the mode and goes no further. Otherwise the first
        // press shows a toast and arms a 1500 ms window. A second press inside the window finishes
        // the activity and runs appQuit. Once the window passes, the handler resets the counter
        // and the next press starts over.
        if (mPreparedUpload) {
            cancelUploadUi();
            return;
        } else if (backKeyClickTime == 0) {
            backKeyClickTime++;
            ToastUtils.show(R.string.back_again_exit);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    backKeyClickTime = 0;
                }

            }, 1500);
        } else {
            super.onBackPressed();
            appQuit();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Request 0 with result code 1 reloads the local album now. Other result codes for request
        // 0 do nothing, and request 100 is consumed without reaching super.
        case 0x0:
            // 相册白名单页面返回
            if (resultCode == 1) {
                notifyWhiteListChange();
            }
            break;
        case 100:
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    private void notifyWhiteListChange() {
        forceReloadLocalAlbum(true);
    }

    /**
     * Flags the local album page to reload its filtered data and, when rightNow is true, refreshes
     * it at once. Nothing happens if tab 0 has not been built yet.
     */
    public void forceReloadLocalAlbum(boolean rightNow) {
        if (mBaseViews[0] != null
                && mBaseViews[0] instanceof LocalAlbumFragment) {
            LocalAlbumFragment fragment = (LocalAlbumFragment) mBaseViews[0];
            fragment.notifyForceReloadSift();
            if (rightNow) {
                fragment.refresh(true);
            }
        }
    }

    /**
     * Cloud counterpart of forceReloadLocalAlbum: marks the cloud page as needing refresh and
     * refreshes at once when rightNow is true. Nothing happens until tab 1 has been built.
     */
    public void forceReloadCloudAlbum(boolean rightNow) {
        if (mBaseViews[1] != null
                && mBaseViews[1] instanceof CloudAlbumListFragment) {
            CloudAlbumListFragment fragment = (CloudAlbumListFragment) mBaseViews[1];
            fragment.setNeedToRefresh(true);
            if (rightNow) {
                fragment.refresh(true);
            }
        }
    }

    @Deprecated
    public void forceReloadLocalAlbumAll() {
    }

    @Deprecated
    public void forceReloadLocalAlbumSift() {
        if (mBaseViews[0] instanceof LocalAlbumFragment) {
            ((LocalAlbumFragment) mBaseViews[0]).notifyForceReloadSift();
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * A null name means the download failed, and the user gets the download-failed toast instead
     * of an install.
     */
    private void onDownloadFinished(String apkName) {
        if (apkName != null) {
            UpdateApk.getInstance().installApk(this, apkName);
        } else {
            ToastUtils.show(R.string.download_failed);
        }
    }

    /**
     * Login callback from App, passed on to the cloud album page if tab 1 has been built.
     */
    @Override
    public void onActivityKnow() {
        BaseView baseView = getTabView(1);
        if (baseView != null && baseView instanceof CloudAlbumListFragment) {
            ((CloudAlbumListFragment) baseView).onLoginKnow();
        }
    }

    /**
     * Posts through mHandler so the dialog is created on the main thread whatever thread calls
     * this. It is skipped when UserInfo reports the Wi-Fi reminder already given.
     */
    public void onWifiDisconnected() {
        if (!UserInfo.getWifiRemined(this)) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    IKnowDialog dialog = new IKnowDialog(WelcomActivity.this);
                    dialog.show();
                }
            });
        }
    }

    private void appQuit() {
        // 退出应用关闭上传相关线程工作
        UploadManager.getInstance(getApplicationContext()).quit();

        // 开启10s后的Service，若有，则自动重启服务
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, BackupService.class);
        // Request code 0 and flags 0: a later call with an equal intent gets a matching
        // PendingIntent, so the alarm set below takes the place of one set on an earlier quit.
        PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // First run 10 seconds from now, then every 200 * 1000 ms, i.e. 200 seconds. RTC alarms
        // fire on wall-clock time and do not wake a sleeping device.
        calendar.add(Calendar.SECOND, 10);
        am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 200 * 1000, pi);

        // Saves the tab so onCreate reopens on it, and flags the local image manager to force a
        // refresh.
        UserInfo.saveFragmentIndex(mCurTab, getApplicationContext());
        App.getInstance().getLocalImageManager().isForceRefresh(true);

        KeylockManager.getInstance(this).stopRun();
        LogUtils.w(TAG, "appQuit end!!!");
    }

    /**
     * Runs the same upload shutdown, alarm and tab save as appQuit. It then frees the local image
     * manager, finishes the activity, stops the group album publisher and ends the process with
     * System.exit(0).
     */
    @Deprecated
    private void quit() {
        UploadManager.getInstance(getApplicationContext()).quit();

        // 开启10s后的Service，若有，则自动重启服务
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, BackupService.class);
        PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 10);
        am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 200 * 1000, pi);

        // 调用LocalImageManager的free方法
        App.getInstance().getLocalImageManager().free();
        UserInfo.saveFragmentIndex(mCurTab, getApplicationContext());
        finish();

        // 停止群相册上传服务
        GroupAlbumPublishManager.getInstance(getApplicationContext()).stop();
        System.exit(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The cancel icon and its surrounding layout do the same thing, so both leave
        // prepared-upload mode.
        case R.id.btn_cancel_upload:
            cancelUploadUi();
            break;
        case R.id.btn_cancel_upload_layout:
            cancelUploadUi();
            break;
        case R.id.main_more_btn:
            // Shows the dialog at x 0 and y -5 dp, converted to pixels for the current density.
            mMainMoreOperationDialog.show(0, DisplayUtil.dip2px(getApplicationContext(), -5));
            break;
        }
    }

    /** 进入准备去上传的状态 */
    private void prepareUploadUi() {
        mTopBar.setVisibility(View.GONE);
        if (mUploadView != null)
            mUploadView.setVisibility(View.GONE);
        mCancelUploadLayout.setVisibility(View.VISIBLE);
        mMoreBtn.setVisibility(View.GONE);
        mPreparedUpload = true;
    }

    /**
     * Inverse of prepareUploadUi: top bar, upload view and more button shown, cancel bar hidden,
     * flag cleared.
     */
    public void cancelUploadUi() {
        mTopBar.setVisibility(View.VISIBLE);
        if (mUploadView != null)
            mUploadView.setVisibility(View.VISIBLE);
        mCancelUploadLayout.setVisibility(View.GONE);
        mMoreBtn.setVisibility(View.VISIBLE);
        mPreparedUpload = false;
    }

    public boolean isPrepeadToUpload() {
        return mPreparedUpload;
    }

    /**
     * Only sets the flag; the bars change on the next onResume with tab 0 selected, or through
     * prepareUploadUi or cancelUploadUi.
     */
    public void setPrepeadToUpload(boolean isPreparedUpload) {
        mPreparedUpload = isPreparedUpload;
    }

    /**
     * Returns true when the auto-backup prompt should open. That happens only if auto backup is
     * off and either this is the first check, which also clears the first-time flag, or at least 7
     * days have passed since the stored day. Each true result records today as the new stored day.
     * For example, with backup off and 8 days since the last prompt it returns true and the count
     * restarts; at 6 days it returns false and nothing is written.
     */
    private boolean procAutoBackupOpen() {
        boolean isNeedOpenAutoBackup = false;

        SharedPreferences sp =
                getSharedPreferences("backup_info",
                        MODE_PRIVATE);
        boolean isBackup = sp.getBoolean("auto_backup", false);
        if (!isBackup) {
            if (DirectParamsUtil.isFirstAutoBackup(this)) {
                DirectParamsUtil.disableFirstAutoBackup(this);
                DirectParamsUtil.setLastDaytimeFromBackupInfo(this);
                isNeedOpenAutoBackup = true;
            } else {

                if (DirectParamsUtil.getBetweenDays(this) >= 7) {
                    DirectParamsUtil.setLastDaytimeFromBackupInfo(this);
                    isNeedOpenAutoBackup = true;
                }
            }
        }

        return isNeedOpenAutoBackup;
    }

    public ImageView getActionBarGroupAlbumSearch() {
        return null;
    }

    private void showKeylockWhenRestart() {
        // Posted rather than started directly, so the unlock screen opens after onCreate has
        // returned.
        if (SettingUtil.isKeylockEnable()) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.d(TAG, "showKeylockWhenRestart--->show");
                    Intent i = new Intent(WelcomActivity.this, KeylockUnlockActivity.class);
                    startActivity(i);
                }
            });
        }
    }

    // 已登录、未开启自动备份且存储空间不足100M时返回true
    private boolean isStorageFull() {
        boolean isBackup = false;
        SharedPreferences sp = getSharedPreferences("backup_info", MODE_PRIVATE);
        isBackup = sp.getBoolean("auto_backup", false);

        // For example, logged in, backup off, card present and 80 MiB free gives true; with 150
        // MiB free, or when logged out, it gives false.
        return NetworkHolder.token_valid && !isBackup && PhoneBasicUtil.isSdcardExist()
                && PhoneBasicUtil.getAvailaleSize() <= FREE_SIZE;
    }

    /**
     * Builds the tab on first selection. If building fails, only the container visibility
     * switches. An already built tab is just shown again, keeping its state. The more dialog
     * entries and the upload bar are then set for the tab, and one statistics event per tab index
     * is sent.
     */
    @Override
    public void onTabClick(View view, int index) {
        log("onTabClick index = " + index);
        mCurTab = index;

        if (mBaseViews[index] == null) {
            log("onTabClick baseview == null, index = " + index);
            boolean isSucc = newTabBaseView(index, null);
            if (isSucc) {
                showTabBaseView(index, null);
            } else {
                setContainerViewsState(index);
            }
        } else {
            setContainerViewsState(index);
        }

        setBarStateForTab(mCurTab);

        switch (index) {
        case 0:// 本地
            StatisticUtil.onEvent(getApplicationContext(), "首页结构", "本地点击次数");
            break;
        case 1:// 云相册
            StatisticUtil.onEvent(getApplicationContext(), "首页结构", "云相册点击次数");
            break;
        case 2:// 发现
            StatisticUtil.onEvent(getApplicationContext(), "首页结构", "发现点击次数");
            break;
        default:
            break;
        }
    }

    /**
     * Turns a tab index into a visibility flag per container. For example, showPos 1 gives (false,
     * true, false): container 1 visible, containers 0 and 2 gone.
     */
    private void setContainerViewsState(int showPos) {
        _setContainerViewsState(0 == showPos, 1 == showPos,
                2 == showPos);
    }

    private void _setContainerViewsState(boolean... viewsShow) {
        // Fewer than three flags, or null, changes nothing. Each built page also gets
        // setUserVisibleHint matching its container's visibility.
        if (viewsShow != null && viewsShow.length >= 3) {
            final int tabNums = 3;
            for (int i = 0; i < tabNums; i++) {
                mContainerViews[i].setVisibility(viewsShow[i] ? View.VISIBLE : View.GONE);
                if (mBaseViews[i] != null) {
                    mBaseViews[i].setUserVisibleHint(viewsShow[i]);
                }
            }
        }
    }

    @Deprecated
    public BaseView getFragment(int index) {
        return getTabView(index);
    }

    public BaseView getTabView(int index) {
        // Out-of-range indices return null instead of throwing, and so does a tab not yet built.
        if (mBaseViews != null && index >= 0 && index < mBaseViews.length) {
            return mBaseViews[index];
        }

        return null;
    }

    public BaseView getCurTabView() {
        return getTabView(mCurTab);
    }

    /**
     * Only the local tab (0) offers sort and the rarely-used-album entry and shows the upload bar;
     * tabs 1 and 2 hide all three. The dialog part is skipped while the dialog is still null, so
     * setBarStateForTab is run again from initUploadView once it exists.
     */
    private void setBarStateForTab(int index) {
        switch (index) {
        case 0:
            if (mMoreBtn != null && mMainMoreOperationDialog != null) {
                mMainMoreOperationDialog.showSort(true);
                mMainMoreOperationDialog.showNoCommonAlbum(true);
            }
            showUploadBar();
            break;
        case 1:
            if (mMoreBtn != null && mMainMoreOperationDialog != null) {
                mMainMoreOperationDialog.showSort(false);
                mMainMoreOperationDialog.showNoCommonAlbum(false);
            }
            hideUploadBar();
            break;
        case 2:
            if (mMoreBtn != null && mMainMoreOperationDialog != null) {
                mMainMoreOperationDialog.showSort(false);
                mMainMoreOperationDialog.showNoCommonAlbum(false);
            }
            hideUploadBar();
            break;
        default:
            break;
        }
    }

    /**
     * Queues every startup job on LaunchTaskExecutor, each under its own name. Only the cloud list
     * job passes an extra argument, 1000.
     */
    private void executeDelayMainTask() {
        _execute_task_create_shortcut();

        _execute_task_checkUpdate();

        _execute_task_backup_scan();

        _execute_task_notify_service();

        _execute_task_checkIn();

        _execute_task_check_last_backup_result();

        _execute_task_send_and_save_log();

        _execute_task_start_keylock();

        _execute_task_start_backup_net_change();

        _execute_task_get_cloud_md5_list();
    }

    private void _execute_task_create_shortcut() {
        LaunchTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                DirectParamsUtil.procShortCut(App.getInstance());
            }
        }, "_task_create_shortcut");
    }

    private void _execute_task_checkUpdate() {
        LaunchTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Passes this activity as listener, so the result arrives in onCheckFinish.
                UpdateApk.checkUpdate(WelcomActivity.this, false, WelcomActivity.this);
            }
        }, "_task_checkUpdate");
    }

    private void _execute_task_backup_scan() {
        LaunchTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                BackupManager.getInstance(getApplicationContext()).scan();
            }
        }, "_task_backup_scan");
    }

    private void _execute_task_notify_service() {
        LaunchTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                Intent i = new Intent(WelcomActivity.this, NotificationService.class);
                startService(i);
            }
        }, "_task_notify_service");
    }

    private void _execute_task_checkIn() {
        LaunchTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                CheckInManager.getSingleton().checkIn(WelcomActivity.this);
            }
        }, "_task_checkIn");
    }

    private void _execute_task_check_last_backup_result() {
        LaunchTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                checkLastBackupResult();
            }
        }, "_task_check_last_backup_result");
    }

    private void _execute_task_send_and_save_log() {
        LaunchTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                Controller.getInstance().asyncAnalysisControl(WelcomActivity.this);
                StatisticsManager.getInstance().execute();
                LogStoreUtils.storeLog(1);
            }
        }, "_task_send_and_save_log");
    }

    private void _execute_task_start_keylock() {
        LaunchTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (SettingUtil.isKeylockEnable()) {
                    KeylockManager.getInstance(WelcomActivity.this).start();
                }
            }
        }, "_task_start_keylock");
    }

    private void _execute_task_start_backup_net_change() {
        LaunchTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                IntentFilter f = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // The receiver is stored in the field before registration so onDestroy can
                // unregister it.
                mConnectionStateReceiver = new ConnectionStateReceiver();
                registerReceiver(mConnectionStateReceiver, f);
            }
        }, "_task_start_backup_net_change");

    }

    private void _execute_task_get_cloud_md5_list() {
        LaunchTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Checked when the task runs, not when it is queued, so a login made before then
                // is seen.
                if (NetworkHolder.token_valid) {
                    LocalPicUtil.getInstance(getApplicationContext()).getCloudPicList();
                }
            }
        }, "_execute_task_get_cloud_md5_list", 1000);

    }

    @Override
    public void onCheckFinish(boolean hasUpdate) {
        if (!hasUpdate) {
            if (isStorageFull()) {
                boolean hasShowed = UserInfo.hasShowStorageFull(this);
                if (!hasShowed) {
                    UserInfo.saveStorageFull(this);
                    hasShowStorageFull = true;
                } else {
                    try {
                        PackageInfo pkg =
                                getPackageManager().getPackageInfo(getPackageName(), 0);
                        int code = UserInfo.getVersionCode(this);
                        if (code == 0) {
                            UserInfo.saveVersionCode(this, pkg.versionCode);
                        } else if (code != pkg.versionCode) {
                            UserInfo.saveStorageFull(this);
                            hasShowStorageFull = true;
                            UserInfo.saveVersionCode(this, pkg.versionCode);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    private void checkLastBackupResult() {
        // A positive stored count produces a notification with that count and resets the stored
        // count to 0, so it is reported once. Two seconds later the handler cancels notification
        // id 99.
        int num = UserInfo.getBackupNum(getApplicationContext());
        LogUtils.d(TAG, "backup num:" + num);
        if (num > 0) {
            String text = getString(R.string.last_time_backup_num, num);
            BackupManager.sendNotify(this, text, text);
            UserInfo.saveBackupNum(getApplicationContext(), 0);
            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    notificationManager.cancel(99);
                }
            }, 2000);
        }
    }

    @Override
    public void onExcuteLauncherTask() {
        log("onExcuteLauncherTask start-----------------!!");
        // The layout's callback may come from another thread, so all view work is moved onto the
        // UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                log("onExcuteLauncherTask start+++++++++++!!");
                // Builds and shows the restored tab, marks it in the top bar, then creates the
                // dialog and the upload view. The dialog must exist before initUploadView, because
                // initUploadView applies the tab's dialog entries.
                boolean isSucc = initCurTab(null);
                if (isSucc) {
                    showTabBaseView(mCurTab, null);
                }

                initTabView();
                initSelectDialog();
                initUploadView();

                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        App.launchTaskExecutorReady(true);
                    }
                }, 100);
            }
        });

    }

    private void initUploadView() {
        // The stub is gone from the hierarchy once inflated, so a second call would find null and
        // only log an error.
        ViewStub vs = (ViewStub) findViewById(R.id.vs_upload_view_layout);
        if (vs == null) {
            error("initUploadView :: uploadview ViewStub == null!!");
        } else {
            vs.inflate();
            mUploadView = (UploadView) findViewById(R.id.menu_bar_btn_upload);
            if (mUploadView != null) {
                mUploadView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onUploadBtnClick();
                    }
                });
            }

            // Reapplied here because the first setBarStateForTab calls found no upload view to
            // show or hide.
            setBarStateForTab(mCurTab);
        }
    }

    private void checkSdcard() {
        String status = Environment.getExternalStorageState();
        // Any state other than mounted, including read-only, shows the SD card error toast.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.show(R.string.sdcard_error);
        }
    }

}
