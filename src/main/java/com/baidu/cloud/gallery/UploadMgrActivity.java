/*
 * Shows and drives the progress screen for one photo upload batch, which can be a manual upload,
 * an automatic backup or a group album publish, chosen by boolean intent extras read in onCreate.
 * onCreate uses prepareUpload to register a listener with the matching manager: UploadManager,
 * BackupManager, or an anonymous GroupAlbumPublishManager listener. It then either starts a
 * service or draws a failure view rebuilt from the database. Progress and result callbacks post
 * their work to mHandler, where they update the counters, the radial progress and mActionBtnState.
 * Each change to mActionBtnState is followed by postInvalidateOptionsMenu, which rebuilds the
 * action bar button so its text and click action follow that state; finish() removes the listener
 * again.
 */
package com.baidu.cloud.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.baiducamera.fastalblum.ui.ImageGridActivity;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.backup.BackupManager;
import com.baidu.cloud.gallery.base.ui.RadialProgressWidget;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.database.DBHelper;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.settings.SettingBackupActivity;
import com.baidu.cloud.gallery.ui.dialog.AddUserSpaceDialog;
import com.baidu.cloud.gallery.ui.dialog.StopUploadAlertDialog;
import com.baidu.cloud.gallery.upload.GroupAlbumPublishManager;
import com.baidu.cloud.gallery.upload.GroupAlbumPublishService;
import com.baidu.cloud.gallery.upload.GroupAlbumUploadUnit;
import com.baidu.cloud.gallery.upload.UploadManager;
import com.baidu.cloud.gallery.upload.UploadService;
import com.baidu.cloud.gallery.upload.UploadUnit;
import com.baidu.cloud.gallery.util.LanguageUtils;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class UploadMgrActivity extends BaseActivity implements View.OnClickListener, UploadManager.OnUploadListener {

    private static final String TAG = "UploadMgrActivity";

    /**
     * Created along with the activity, so its posts run on the main thread in the order they were
     * made; every view update from upload callbacks and every menu rebuild goes through it.
     */
    private Handler mHandler = new Handler();

    /**
     * mTvDone shows the completed count; mTvLeft shows the remaining count while uploading and the
     * failed count after a failure.
     */
    private TextView mTvDone, mTvLeft;

    private UploadManager mUploadManager;

    /**
     * Cleared once a retry actually starts. While it is true, progress callbacks leave mTvLeft
     * untouched and pick ACTION_CANCEL, and finish() clears the upload queue.
     */
    private boolean isAgain; // 是否是重新上传

    /**
     * When true, the activity listens on BackupManager instead of UploadManager, shows the
     * manual-upload button in place of stop, and onCreate starts no service.
     */
    private boolean isFromBackup; // 来自自动备份

    /**
     * Selects GroupAlbumPublishService and GroupAlbumPublishManager in place of UploadService and
     * UploadManager, keeps the stop button hidden, and makes a failure lead to
     * ACTION_PUBLISH_CANCEL.
     */
    private boolean isFromPublish; // 来自群发布

    /**
     * Makes onCreate draw the publish failure from the database, and makes every onPicUploaded
     * callback end in ACTION_PUBLISH_CANCEL.
     */
    private boolean isFromPublishFail; // 来自上次发布失败

    private View mBackupZone, mFailRL, mProgressZone;

    private TextView mTvUploadProgressPencent, mTvTitleRight;
    
    
    
    private TextView mBtnRetry;

    private Button mBtnStop, mBtnPublishStop, mBtnManualUpload;
    
    private TextView mBtnPublishUploadedPics;
    
    
    
    private View mUploadActionZone;
    
    

    private ProgressBar mProgressBar;

    /**
     * The progress callbacks build this transferred/total text and posted runnables read it later.
     * Because it is a field, a runnable shows the text of the latest callback, which may not be
     * the one that posted it.
     */
    private String mPortion;

    private TextView mTvUploadIndicator, mUploadTitleTip, mPortionText, mFailText, mFailReasonText,
            mTextViewLogo, mTextViewTry, mBtnViewPhoto;
    
    private View mBaiduLogo;

    private ProgressDialog mProgressDialog;

    /**
     * Created on the first publish-cancel press and reused on later presses.
     */
    private StopUploadAlertDialog mStopUploadDialog;

    private ImageView mUploadResultIcon;

    /**
     * Circular progress indicator: set to 0 in findView and to the percentage in onUpdateProgress.
     */
    private RadialProgressWidget mRadialProgressWidget;

    // 换行转为MB单位的精度
    private final int KILO = 1024;

    /**
     * Divisor that turns byte counts into megabyte figures in both progress callbacks, e.g.
     * 2097152 / MILLION = 2.0.
     */
    private final int MILLION = 1024 * 1024;

    // 判断是否上传结束
    private boolean mIsUploadOver = false;

    /**
     * Visibility for the logo and its tip text: GONE unless LanguageUtils.isChinese() in findView
     * switches it to VISIBLE.
     */
    private int mLogoFlag = View.GONE;

    /**
     * Action bar button states. DONE finishes, and first marks the group album for refresh when
     * publishing. HIDE finishes without stopping the service. CANCEL deletes the stored upload and
     * finishes. PUBLISH_CANCEL asks for confirmation before stopping the publish.
     */
    private final int ACTION_DONE = 200;

    private final int ACTION_HIDE = 201;

    private final int ACTION_CANCEL = 202;
    
    private final int ACTION_PUBLISH_CANCEL = 203;

    private final int MENU_ITEM_DONE = 100;

    private final int MENU_ITEM_HIDE = 102;

    /**
     * Holds one of the ACTION_ values, or 0 before any is set. showActionBar reads it on every
     * menu rebuild and finish() reads it too, so set it before calling postInvalidateOptionsMenu.
     */
    private int mActionBtnState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 修改Actionbar
        setTheme(R.style.Theme_Sherlock);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_mgr_layout);
        
        // The extras must be read before findView and prepareUpload, since both branch on them.
        isAgain = getIntent().getBooleanExtra("again", false);
        isFromBackup = getIntent().getBooleanExtra("is_backup", false);
        isFromPublish = getIntent().getBooleanExtra("is_publish", false);
        isFromPublishFail = getIntent().getBooleanExtra("is_publish_fail", false);

        findView();
        addListener();
        
        // Registers the listener before startUpload below launches a service, and relies on the
        // views that findView has just looked up.
        prepareUpload();
        
        // Branches in order: a publish failure is restored from the database; a fresh upload
        // (neither retry nor backup) starts now; a retry of an earlier upload is shown as failed
        // until the user presses retry; a backup falls through and only listens.
        if (isFromPublishFail) {
            viewUpdateOnPublishUploadFail();
        } else if (!isAgain && !isFromBackup) {
            startUpload();
        } else if (!isFromBackup) {
            viewUpdateOnUploadAgainFail();
        } 

        postInvalidateOptionsMenu();
        
        // Draws the logo area in its starting state; the auto-backup prompt is offered only after
        // the upload completes.
        showBackupDirect(false);
        init();

        // Registers this instance so other screens can reach it; finish() removes the entry.
        ActivityHashMap.getInstance().put(getClass(), this);

        LogUtils.d(TAG, "densify " + getResources().getDisplayMetrics().density);
    }
    
    /**
     * For publish screens, hides the stop button and greys the retry button. It runs after
     * findView so the views exist.
     */
    private void init() {
        if (isFromPublish || isFromPublishFail) {
            mBtnStop.setVisibility(View.GONE);
            mBtnRetry.setBackgroundResource(R.drawable.btn_gray);
        }
    }

    /**
     * Looks up all views. isFromBackup must already be set, because the stop button is swapped for
     * the manual-upload button here. mTvTitleRight and mTvUploadIndicator both point at
     * tv_uploading_indicator, so text set through either one replaces the other.
     */
    @Override
    public void findView() {
        mTvDone = (TextView) findViewById(R.id.upload_done);
        mTvLeft = (TextView) findViewById(R.id.upload_left);

        mFailRL = (RelativeLayout) findViewById(R.id.fail_zone);

        mBtnRetry = (TextView) findViewById(R.id.upload_again);
        mBtnRetry.setVisibility(View.GONE);

        mBtnStop = (Button) findViewById(R.id.upload_stop);
        mBtnManualUpload = (Button) findViewById(R.id.btn_go_upload);

        mBackupZone = findViewById(R.id.backup_zone);

        if (isFromBackup) {
            mBtnStop.setVisibility(View.GONE);
			mBtnManualUpload.setVisibility(View.VISIBLE);
        } 
        
        mTvTitleRight = (TextView) findViewById(R.id.tv_uploading_indicator);
        mUploadTitleTip = (TextView) findViewById(R.id.upload_result_tip);
        mUploadResultIcon = (ImageView) findViewById(R.id.upload_result_icon);
        mFailText = (TextView) findViewById(R.id.tvFailTip);
        mPortionText = (TextView) findViewById(R.id.upload_traffic);
        mTextViewLogo = (TextView) findViewById(R.id.upload_tip);
        mBaiduLogo = findViewById(R.id.icon_logo);

        if (LanguageUtils.isChinese()) {
            mLogoFlag = View.VISIBLE;
        }
        mTextViewLogo.setVisibility(mLogoFlag);
        mBaiduLogo.setVisibility(mLogoFlag);

        mTextViewTry = (TextView) findViewById(R.id.have_a_try);
        mFailReasonText = (TextView) findViewById(R.id.tvFailReason);

        mTvUploadProgressPencent = (TextView) findViewById(R.id.uploading_progress);

        mRadialProgressWidget = (RadialProgressWidget) findViewById(R.id.radial_view);
        mRadialProgressWidget.setCurrentValue(0);

        mTvUploadIndicator = (TextView) findViewById(R.id.tv_uploading_indicator);

    }

    @Override
    public void addListener() {
        mBtnRetry.setOnClickListener(this);
        mBtnStop.setOnClickListener(this);
        mTextViewTry.setOnClickListener(this);
        mBtnManualUpload.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. The retry path depends on the source: a publish retry reloads units
     * from the group album table, an earlier manual failure reloads from the upload table, and a
     * failure from this session sends RETRY to UploadService.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == mBtnRetry.getId()) {// 重试或取消发布
            if (isFromPublish) {
                mActionBtnState = ACTION_HIDE;
                postInvalidateOptionsMenu();
                // The database read runs on a worker thread. The list is handed to the manager
                // before the main-thread part deletes the group album table and starts the
                // service, so the rows are read before they are removed. If the list is null, the
                // manager keeps its current list and the service is started anyway.
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        List<GroupAlbumUploadUnit> uploadlist = DBHelper.getInstance(getApplicationContext()).getGroupAlbumUploadUnits(getApplicationContext());
                        if (uploadlist != null) {
                            GroupAlbumPublishManager groupAlbumPublishManager =  GroupAlbumPublishManager.getInstance(getApplicationContext());
                            groupAlbumPublishManager.setUploadList(uploadlist);
                        }
                        
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                viewUpdateOnUploadOnGoing();
                                // Clearing isAgain lets later progress callbacks update mTvLeft
                                // again and choose HIDE or DONE instead of CANCEL.
                                isAgain = false;
                                DBHelper.getInstance(getApplicationContext()).deletGroupAlbumUpload();
                                startUpload();
                            }
                        });
                    }
                }).start();
               
            } else {
                // 先改doneMenu状态
                mActionBtnState = ACTION_HIDE;
                postInvalidateOptionsMenu();
                if (isAgain) {
                    // Same pattern for manual uploads: the stored units are reloaded off the main
                    // thread. On the main thread the code then resets the views, clears the fail
                    // flags on the welcome and image grid screens, deletes the stored table and
                    // starts UploadService.
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            List<UploadUnit> uploadlist = DBHelper.getInstance(getApplicationContext()).getUploadUnits(getApplicationContext());
                            if (uploadlist != null) {
                                UploadManager uploadManager =  UploadManager.getInstance(getApplicationContext());
                                uploadManager.setUploadList(uploadlist);
                            }
                            
                            mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    // 隐藏dialog
                                    hideProgressDialog();
                                    setTitleBarState();
                                    mFailRL.setVisibility(View.GONE);
                                    mBtnRetry.setVisibility(View.GONE);
                                    mBtnStop.setVisibility(View.VISIBLE);
                                    // Undoes the completed state set by
                                    // viewUpdateOnUploadComplete, so the next menu rebuild sees an
                                    // unfinished upload.
                                    isDone = false;
                                    isAgain = false;
                                    
                                    ActivityHashMap ah = ActivityHashMap.getInstance();
                                    if (ah.get(WelcomActivity.class) != null) {
                                        ((WelcomActivity) ah.get(WelcomActivity.class)).setCurrentUploadFailFlag(false);
                                    }
                                    if (ah.get(ImageGridActivity.class) != null) {
                                        ((ImageGridActivity) ah.get(ImageGridActivity.class)).setCurrentUploadFailFlag(false);
                                    }
                                    
                                    DBHelper.getInstance(getApplicationContext()).deletUpload();
                                    startUpload();
                                }
                            });
                        }
                    }).start();
                } else {// 本次上传
                    // Unlike the isAgain path, nothing is reloaded from the database here: the
                    // stored copy is deleted and UploadService receives RETRY rather than START.
                    DBHelper.getInstance(getApplicationContext()).deletUpload();
                    viewUpdateOnUploadOnGoing();
                    ActivityHashMap ah = ActivityHashMap.getInstance();
                    if (ah.get(WelcomActivity.class) != null) {
                        ((WelcomActivity) ah.get(WelcomActivity.class)).setCurrentUploadFailFlag(false);
                    }
                    if (ah.get(ImageGridActivity.class) != null) {
                        ((ImageGridActivity) ah.get(ImageGridActivity.class)).setCurrentUploadFailFlag(false);
                    }
                    Intent intent = new Intent(UploadMgrActivity.this, UploadService.class);
                    intent.putExtra("action", UploadService.RETRY);
                    startService(intent);
                }
            }
        } else if(v.getId() == mTextViewTry.getId()) {// 自动备份引导
            Intent i = new Intent(UploadMgrActivity.this, SettingBackupActivity.class);
            i.putExtra("default_open", true);
            startActivity(i);
            StatisticUtil.onEvent(this, "自动备份", "上传结果页");
        } else if (v.getId() == R.id.upload_stop) {    //停止上传
            // The stop only happens after the user confirms. It stops UploadService, shows the
            // completed view, clears the fail flags and sets ACTION_DONE so the action bar button
            // reads done.
            new StopUploadAlertDialog(UploadMgrActivity.this, new StopUploadAlertDialog.onConfirmListener() {

                @Override
                public void onConfirmClick() {
                    Intent intent = new Intent(UploadMgrActivity.this, UploadService.class);
                    stopService(intent);
                    
                    viewUpdateOnUploadComplete();
                    ActivityHashMap ah = ActivityHashMap.getInstance();
					if (ah.get(WelcomActivity.class) != null) {
						((WelcomActivity) ah.get(WelcomActivity.class)).setCurrentUploadFailFlag(false);
					}
					if (ah.get(ImageGridActivity.class) != null) {
						((ImageGridActivity) ah.get(ImageGridActivity.class)).setCurrentUploadFailFlag(false);
					}
					
					mActionBtnState = ACTION_DONE;
					mBtnStop.setVisibility(View.GONE);
					mTvUploadIndicator.setText("上传完成");
                    postInvalidateOptionsMenu();
                }
            }).create().show();
            
        } else if (v.getId() == mBtnManualUpload.getId()) {
        	// CLEAR_TOP with SINGLE_TOP brings back an existing WelcomActivity in the task,
        	// carrying the manual-upload action, instead of stacking a new one; this screen then
        	// closes.
        	Intent intent = new Intent(UploadMgrActivity.this, WelcomActivity.class);
        	intent.setAction("ENTER_FROM_MANUL_UPLOAD");
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	startActivity(intent);
        	finish();
        	StatisticUtil.onEvent(getApplicationContext(), "自动备份引导", "手动上传");
        }
    }

    /**
     * Runs on each invalidateOptionsMenu. The menu itself stays empty; the visible control is the
     * custom button that showActionBar refreshes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        showActionBar(isDone);
        return true;
    }

    private void showActionBar(boolean uploadDone) {
        // The custom action bar view is inflated and attached only once. The click listener and
        // button text are set again on every menu invalidation, so they always follow the current
        // mActionBtnState.
        View view = getSupportActionBar().getCustomView();
        if (null == view) {
            view = getLayoutInflater().inflate(R.layout.btn_actionbar_custom, null,
                    false);

            ActionBar.LayoutParams param = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.RIGHT;

            getSupportActionBar().setCustomView(view, param);
            getSupportActionBar().setDisplayShowCustomEnabled(true);

            mActionBarLeftIcon = (ImageView) view.findViewById(R.id.action_bar_left_icon);
            mActionBarTitle = (TextView) view.findViewById(R.id.action_bar_title);

            setActionBarTitle(R.string.upload_progress);
            setActionBarIcon();

        }
        final Button btn = (Button) view.findViewById(R.id.btn_common_blue);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // CANCEL deletes the stored upload and clears the fail flags; the last branch
                // below then finishes, and finish() also clears the queue for this state.
                if (mActionBtnState == ACTION_CANCEL) { // 取消上传
                    DBHelper.getInstance(getApplicationContext()).deletUpload();
                    ActivityHashMap ah = ActivityHashMap.getInstance();
                    if (ah.get(WelcomActivity.class) != null) {
                        ((WelcomActivity) ah.get(WelcomActivity.class)).setCurrentUploadFailFlag(false);
                    }
                    if (ah.get(ImageGridActivity.class) != null) {
                        ((ImageGridActivity) ah.get(ImageGridActivity.class)).setCurrentUploadFailFlag(false);
                    }
                } else if (ACTION_PUBLISH_CANCEL == mActionBtnState) {
                    // PUBLISH_CANCEL does not finish here. Only the dialog's confirm callback
                    // stops GroupAlbumPublishService, empties the group album table, clears the
                    // group album fail flag and finishes.
                    if (mStopUploadDialog == null) {
                        mStopUploadDialog = new com.baidu.cloud.gallery.ui.dialog.StopUploadAlertDialog(
                                UploadMgrActivity.this, new StopUploadAlertDialog.onConfirmListener() {

                                    @Override
                                    public void onConfirmClick() {
                                        // 停止上传服务
                                        Intent intent = new Intent(UploadMgrActivity.this, GroupAlbumPublishService.class);
                                        stopService(intent);
                                        // 清空群相册发布表
                                        DBHelper.getInstance(getApplicationContext()).deletGroupAlbumUpload();
                                        
                                        ActivityHashMap ah = ActivityHashMap.getInstance();
                                        Activity activity = ah.get(GroupAlbumActivity.class);
                                        if (activity != null) {
                                            ((GroupAlbumActivity)activity).mPublishUpload.setCurrentUploadFailFlag(false);
                                        }
                                        finish();
                                        
                               
                                    }
                                });

                    }
                    mStopUploadDialog.setTitle(R.string.group_album_cancel_publish);
                    mStopUploadDialog.setMessage(R.string.group_album_confirm_cancel_publish);
                    mStopUploadDialog.show();
                }
                // Every state except PUBLISH_CANCEL closes the screen, including 0. Only DONE from
                // a publish first asks GroupAlbumActivity to refresh.
                if (ACTION_DONE == mActionBtnState) {
                    if (isFromPublish) {
                       
                        ActivityHashMap ah = ActivityHashMap.getInstance();
                        if (ah.get(GroupAlbumActivity.class) != null) {
                            ((GroupAlbumActivity) ah.get(GroupAlbumActivity.class)).setRefreshNeeded(true);
                        }
                        finish();
                    } else {
                        finish();
                    }
                } else if (ACTION_PUBLISH_CANCEL != mActionBtnState) {
                    finish();
                }                        
            }
        });
        
        // Before any callback, mActionBtnState is 0, which matches no case, so the button keeps
        // the text from its layout.
        switch (mActionBtnState) {
        case ACTION_DONE:
            btn.setText(getString(R.string.done));
            break;
        case ACTION_HIDE:
            btn.setText(getString(R.string.hide));
            break;
        case ACTION_CANCEL:
            btn.setText(getString(R.string.cancel));
            break;
        case ACTION_PUBLISH_CANCEL:
        	btn.setText(getString(R.string.cancel));
        	btn.setBackgroundResource(R.drawable.btn_gray);
        	break;
        }
    }

    /**
     * Each handled id, including the home button, just finishes; the cleanup happens in finish().
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_DONE) {// 完成
            finish();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == MENU_ITEM_HIDE) {// 隐藏
            finish();
        }
        return true;
    }

    private boolean isDone;

    private void setTitleBarState() {
    }

    /**
     * Unregisters whichever listener prepareUpload installed, choosing it with the same
     * isFromBackup-then-isFromPublish precedence. The queue is cleared for a pending retry and for
     * the cancel state; the cancel state also deletes the stored upload and clears the welcome
     * screen's fail flag.
     */
    @Override
    public void finish() {

        if (isFromBackup) {
            BackupManager.getInstance(UploadMgrActivity.this).setOnUploadListener(null);
        } else if (isFromPublish) {
            GroupAlbumPublishManager.getInstance(UploadMgrActivity.this).setOnPublishUploadListener(null);
            GroupAlbumPublishManager.getInstance(UploadMgrActivity.this).setPublishPostListener(null);
        } else {
            // Reassigned here so the mUploadManager null checks below pass on the manual path.
            mUploadManager = UploadManager.getInstance(UploadMgrActivity.this);
            mUploadManager.setOnUploadListener(null);
        }
        if (isAgain && mUploadManager != null) {
            mUploadManager.ClearQueue();
        }
        
        if (mActionBtnState == ACTION_CANCEL && !isFromPublish) {
            if (mUploadManager != null) {
                mUploadManager.ClearQueue();
            }
            DBHelper.getInstance(getApplicationContext()).deletUpload();
            ActivityHashMap ah = ActivityHashMap.getInstance();
            if (ah.get(WelcomActivity.class) != null) {
                ((WelcomActivity) ah.get(WelcomActivity.class)).setCurrentUploadFailFlag(false);
            }
        } 
        
        ActivityHashMap ah = ActivityHashMap.getInstance();
        // Drops the registration made in onCreate before the activity closes.
        ah.remove(UploadMgrActivity.this.getClass());
        super.finish();
    }

    @Override
    public void onPicUploaded(final int completed, final int left, final boolean stop) {
        mHandler.post(new Runnable() {

            public void run() {
                if (!isAgain && !isFromPublishFail) {
                    mTvLeft.setText(left + "");
                }
                // For a backup, the backup zone is hidden once nothing is left to send.
                if (isFromBackup && left == 0) {
                    mBackupZone.setVisibility(View.INVISIBLE);
                }
                
                mTvDone.setText(completed + "");
                LogUtils.d(TAG, left + "");
                if (isAgain) {
                    mActionBtnState = ACTION_CANCEL;
                } else if (stop) {// 停止上传
                    mActionBtnState = ACTION_DONE;
                } else {
                    mActionBtnState = ACTION_HIDE;
                }
                if (isFromPublishFail) {
                    mActionBtnState = ACTION_PUBLISH_CANCEL;
                }

                postInvalidateOptionsMenu();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onComplete(final int completed, final int fail) {
        mIsUploadOver = true;

        if (fail > 0) {// 有失败
            if (isFromPublish) {
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        viewUpdateOnUploadFailed(fail, completed);
                        mActionBtnState = ACTION_PUBLISH_CANCEL;
                        postInvalidateOptionsMenu();
                        
                    }
                });
            } else {
                mHandler.post(new Runnable() {

                    public void run() {
                        viewUpdateOnUploadFailed(fail, completed);
                        
                        ActivityHashMap ah = ActivityHashMap.getInstance();
                        if (ah.get(WelcomActivity.class) != null) {
                            ((WelcomActivity) ah.get(WelcomActivity.class)).setCurrentUploadFailFlag(true);
                        }
                        mActionBtnState = ACTION_CANCEL;
                        postInvalidateOptionsMenu();
                    }
                });
            }
        } else { // 没有失败
            if (isFromPublish) {
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        mActionBtnState = ACTION_DONE;
                        postInvalidateOptionsMenu();
                    }
                });
            } else {
                // Cleared on the calling thread rather than posted, unlike the failed case, which
                // sets the flag inside its runnable.
                ActivityHashMap ah = ActivityHashMap.getInstance();
                if (ah.get(WelcomActivity.class) != null) {
                    ((WelcomActivity) ah.get(WelcomActivity.class)).setCurrentUploadFailFlag(false);
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        mBtnStop.setVisibility(View.GONE);
                        mTvUploadIndicator.setTextColor(getResources().getColor(R.color.black));
                        mTvUploadIndicator.setText(R.string.upload_success);
                        mActionBtnState = ACTION_DONE;
                        postInvalidateOptionsMenu();
                    }
                });
            }
        }
        
        mHandler.post(new Runnable() {
            public void run() {
                viewUpdateOnUploadComplete();
            }
        });
    }
    
    /**
     * Switches between the logo with its tip and the "try auto backup" link. The link appears only
     * when isShow is true, auto_backup in the backup_info preferences is false, and the screen is
     * not a publish; a publish with isShow true changes nothing. Otherwise the logo comes back
     * with mLogoFlag, because View.VISIBLE is 0 and XOR with 0 leaves the flag unchanged.
     */
    public void showBackupDirect(boolean isShow) {
        SharedPreferences sh = getSharedPreferences("backup_info", Context.MODE_PRIVATE);
        boolean isBackup = sh.getBoolean("auto_backup", false);
    	if (false == isFromPublish || (true == isFromPublish && false == isShow)) { // 只有在不是群发布时才打开“自动备份”
	        if (isShow && !isBackup) {
	            mTextViewLogo.setVisibility(View.GONE);
	            mBaiduLogo.setVisibility(View.GONE);
	            mTextViewTry.setVisibility(View.VISIBLE);
	
	        } else {
	            mTextViewLogo.setVisibility(View.VISIBLE ^ mLogoFlag);
	            mBaiduLogo.setVisibility(View.VISIBLE ^ mLogoFlag);
	            mTextViewTry.setVisibility(View.GONE);
	        }
    	}
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checks the prompt again on return, e.g. after auto backup was turned on in
        // SettingBackupActivity, in which case the logo replaces the prompt.
        if (mIsUploadOver) {
            showBackupDirect(true);
        }
        
        StatisticUtil.onResume(this);
    }
    
    @Override
    public void onPause() {

        super.onPause();
        
        StatisticUtil.onPause(this);
    }

    @Override
    public void onUpdateProgress(long transferred, long total) {// 每次上传一张更新一次

        LogUtils.d(TAG, "transferred : " + transferred + ",total : " + total);

        if (total > 0) {
            if (transferred > total) {
                transferred = total;
            }
            final int progress = (int) (((float) transferred / (float) total) * 100);
            LogUtils.d("sohu", "upload progress:" + progress + " total:" + total + " transferred:"
                    + transferred);
            if (total < 1024) {
                mPortion = transferred + "B/" + total + "B";
            } else if (total >= 1024) {
                double t = transferred / (double) MILLION;
                NumberFormat nbf = NumberFormat.getInstance();
                nbf.setMinimumFractionDigits(1);// 设置保留小数点后1位
                nbf.setMaximumFractionDigits(1);// 设置保留小数点后1位
                String a = nbf.format(t);
                double b = total / (double) MILLION;
                String c = nbf.format(b);
                mPortion = a + "/" + c;
            }
            mHandler.post(new Runnable() {

                public void run() {
                    mRadialProgressWidget.setCurrentValue(progress);
                    
                    mRadialProgressWidget.invalidate();
                    // Strings of nine characters or more, e.g. "12.5/45.0", switch to a smaller
                    // text size. The size is not set back when later strings are shorter.
                    if (mPortion.length() >= 9) {
                        mPortionText.setTextSize(15);
                    }
                    mPortionText.setText((mPortion));
                    mPortionText.setVisibility(View.VISIBLE);
                    mTvUploadProgressPencent.setText(progress + "%");
                }
            });
        } else {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * 开始上传
     */
    private void startUpload() {
        
        if (isFromPublish) {
            Intent intent = new Intent(UploadMgrActivity.this, GroupAlbumPublishService.class);
            intent.putExtra("action", GroupAlbumPublishService.START);
            startService(intent);
        } else {
            Intent intent = new Intent(UploadMgrActivity.this, UploadService.class);
            intent.putExtra("action", UploadService.START);
            startService(intent);
        }
        
        mTvUploadIndicator.setText(R.string.uploading);
    }

    /**
     * Resets the transfer text and installs the listener for the source. BackupManager and
     * UploadManager call this activity's own callbacks, while the publish path gets an anonymous
     * listener that mirrors them with its own byte formatting.
     */
    public void prepareUpload() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Posted, so it runs only after onCreate has returned.
                mPortionText.setText("0/0");
            }
        });

        if (isFromBackup) {
            BackupManager.getInstance(UploadMgrActivity.this).setOnUploadListener(UploadMgrActivity.this);
            LogUtils.d("sohu", "setOnUploadListener in upload mgr activity");
        } else if (isFromPublish) {
            LogUtils.d("sohu", "22222 setOnUploadListener in upload mgr activity");
            GroupAlbumPublishManager.getInstance(UploadMgrActivity.this).setOnPublishUploadListener(new GroupAlbumPublishManager.OnPublishUploadListener() {
                
                
                @Override
                public void onUpdateProgress(long transferred, long total) {
                    LogUtils.d(TAG, "transferred : " + transferred + ",total : " + total);

                    if (total > 0) {
                        if (transferred > total) transferred = total;
                        final int progress = (int) (((float) transferred / (float) total) * 100);
                        LogUtils.d("sohu", "upload progress:" + progress + " total:" + total + " transferred:"
                                + transferred);
                        
                        if (total < 1024) {
                            mPortion = transferred + "Bytes/" + total + "Bytes";
                        } else if (total >= 1024 && total < 1024 * 1024) {
                            double t = transferred / (double) 1024;
                            DecimalFormat df = new DecimalFormat("##0.00");
                            String a = df.format(t);
                            double b = total / (double) 1024;
                            String c = df.format(b);
                            mPortion = a + "KB/" + c + "KB";
                        } else if (total >= 1024 * 1024) {
                            double t = transferred / (double) MILLION;
                            NumberFormat nbf = NumberFormat.getInstance();
                            nbf.setMinimumFractionDigits(2);// 设置保留小数点后2位
                            nbf.setMaximumFractionDigits(2);// 设置保留小数点后2位
                            String a = nbf.format(t);
                            double b = total / (double) MILLION;
                            String c = nbf.format(b);
                            mPortion = a + "MB/" + c + "MB";
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mPortionText.setVisibility(View.VISIBLE);
                                mPortionText.setText(mPortion);
                            }
                        });
                    }
                    else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
                
                @Override
                public void onPublishResult(boolean result, HttpResponse error) {
                    
                }
                
                @Override
                public void onPicUploaded(final int completed, final int left, final boolean stop) {
                    LogUtils.d("publish", "state onPicUploaded");
                    mHandler.post(new Runnable() {

                        public void run() {
                            if (!isAgain && !isFromPublishFail) {
                                mTvLeft.setText(left + "");
                            }
                            if (isFromBackup && left == 0) {
                                mBackupZone.setVisibility(View.INVISIBLE);
                            }
                            
                            mTvDone.setText(completed + "");
                            LogUtils.d(TAG, left + "");
                            if (isAgain) {
                                mActionBtnState = ACTION_CANCEL;
                            } else if (stop) {// 停止上传
                                mActionBtnState = ACTION_DONE;
                            } else {
                                mActionBtnState = ACTION_HIDE;
                            }
                            if (isFromPublishFail) {
                                mActionBtnState = ACTION_PUBLISH_CANCEL;
                            }

                            postInvalidateOptionsMenu();
                        }
                    });
                }

                @Override
                public void onComplete(final int completed, final int fail) {
                    mIsUploadOver = true;
                    LogUtils.d("publish", "state oncomplete");
                    if (fail > 0) {// 有失败
                        if (isFromPublish) {
                            mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    viewUpdateOnUploadFailed(fail, completed);
                                    mActionBtnState = ACTION_PUBLISH_CANCEL;
                                    postInvalidateOptionsMenu();
                                    
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {

                                public void run() {
                                    viewUpdateOnUploadFailed(fail, completed);
                                    
                                    ActivityHashMap ah = ActivityHashMap.getInstance();
                                    if (ah.get(WelcomActivity.class) != null) {
                                        ((WelcomActivity) ah.get(WelcomActivity.class)).setCurrentUploadFailFlag(true);
                                    }
                                    mActionBtnState = ACTION_CANCEL;
                                    postInvalidateOptionsMenu();
                                }
                            });
                        }
                    } else { // 没有失败
                        if (isFromPublish) {
                            mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    mActionBtnState = ACTION_DONE;
                                    postInvalidateOptionsMenu();
                                }
                            });
                        } else {
                            ActivityHashMap ah = ActivityHashMap.getInstance();
                            if (ah.get(WelcomActivity.class) != null) {
                                ((WelcomActivity) ah.get(WelcomActivity.class)).setCurrentUploadFailFlag(false);
                            }
                            mHandler.post(new Runnable() {
                                public void run() {
                                    mActionBtnState = ACTION_DONE;
                                    postInvalidateOptionsMenu();
                                }
                            });
                        }
                    }
                    
                    mHandler.post(new Runnable() {
                        public void run() {
                            viewUpdateOnUploadComplete();
                        }
                    });
                }
            });
        } else {
            mUploadManager = UploadManager.getInstance(UploadMgrActivity.this);
            mUploadManager.setOnUploadListener(UploadMgrActivity.this);
            mUploadManager.updateProgress();
        }
    }

    @SuppressLint("NewApi")
    private void postInvalidateOptionsMenu() {
        mHandler.post(new Runnable() {
            public void run() {
                invalidateOptionsMenu();
            }
        });
    }

    /**
     * Draws the failure state: shows the fail zone and retry, hides stop, and puts the fail count
     * in red in mTvLeft. Inside the formatted failed_text message, the first occurrence of the
     * count's digits is coloured, e.g. fail=3 colours the first "3". The reason comes from the
     * matching manager's static errReason, with a fallback text when the publish reason is null.
     */
    private void viewUpdateOnUploadFailed(int fail, int compeleted) {
        String failStr = String.valueOf(fail); // 失败个数
        mFailRL.setVisibility(View.VISIBLE);
        if (isFromPublish) {
            mBtnStop.setVisibility(View.GONE);
        } else {
            mBtnStop.setVisibility(View.GONE);
        }

        mBtnRetry.setVisibility(View.VISIBLE);

        mTvTitleRight.setText(getString(R.string.failure));
        mTvLeft.setText(failStr);
        mTvLeft.setTextColor(Color.RED);

        String failString = getString(R.string.failed_text, fail);
        SpannableStringBuilder style = new SpannableStringBuilder(failString);
        int start = failString.indexOf(failStr);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start,
                start + failStr.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mFailText.setText(style);

        if (isFromPublish) {
            if (GroupAlbumPublishManager.errReason == null) {
                mFailReasonText.setText(getString(R.string.fail_reason, getString(R.string.group_album_publish_unknown_error)));
            } else {
                mFailReasonText.setText(getString(R.string.fail_reason, GroupAlbumPublishManager.errReason));
            }
        } else {
            mFailReasonText.setText(getString(R.string.fail_reason, UploadManager.errReason));
        }

        if (isFromPublish) {
            mActionBtnState = ACTION_PUBLISH_CANCEL;
            postInvalidateOptionsMenu();
        } else {        
            mActionBtnState = ACTION_CANCEL;
            postInvalidateOptionsMenu();
        }
        
        mTvUploadIndicator.setTextColor(getResources().getColor(R.color.red));
        mTvUploadIndicator.setText(R.string.upload_fail);
    }
    
    private void showGuide() {
    }

    /**
     * 上传完成
     */
    public void viewUpdateOnUploadComplete() {

        isDone = true;
        postInvalidateOptionsMenu();
        mUploadTitleTip.setText(getString(R.string.tip_after_upload));
        mUploadResultIcon.setImageDrawable(getResources().getDrawable(R.drawable.i_accomplish));
        if (false == isFromPublish) {
        	// 显示自动备份开关
        	showBackupDirect(true);	
        }
        
    }

    /**
     * Resets the done counter and colours for a new run and hides the retry and failure zones; the
     * stop button is shown for non-publish uploads only.
     */
    private void viewUpdateOnUploadOnGoing() {
        mTvTitleRight.setText(getString(R.string.left));
        mTvDone.setText("0");

        mTvTitleRight.setTextColor(getResources().getColor(R.color.btn_gray));
        mTvLeft.setTextColor(getResources().getColor(R.color.upload_gray));
        mBtnRetry.setVisibility(View.GONE);

        if (!isFromPublish) {
            mBtnStop.setVisibility(View.VISIBLE);
        }
        
        setTitleBarState();
        mFailRL.setVisibility(View.GONE);
        mPortionText.setVisibility(View.VISIBLE);
    }
    
    /**
     * Restores a failed publish from storage: the fail count is the number of failed rows in the
     * group album table, and the done count comes from GroupAlbumPublishManager.
     */
    private void viewUpdateOnPublishUploadFail() {
        mBtnStop.setVisibility(View.GONE);
        DBHelper dbhelper = DBHelper.getInstance(UploadMgrActivity.this);
        int leftNum = dbhelper.getFailedGroupAlbumUploadUnitsNum(getApplicationContext());
        viewUpdateOnUploadFailed(leftNum, (GroupAlbumPublishManager.getInstance(getApplicationContext()).getCompleteNum()));
    }

    /**
     * Restores an earlier failure when the screen opens with the again extra. The done count and
     * reason come from UploadManager; the remaining count comes from the stored table, or is 0
     * when it returns null. The button is set to PUBLISH_CANCEL or CANCEL.
     */
    private void viewUpdateOnUploadAgainFail() {
        mBtnStop.setVisibility(View.GONE);
        mBtnRetry.setVisibility(View.VISIBLE);
        mTvDone.setText(UploadManager.getInstance(UploadMgrActivity.this).getCompleteNum() + "");

        mFailRL.setVisibility(View.VISIBLE);
        mFailText.setText("");
        mFailReasonText.setText(UploadManager.getInstance(UploadMgrActivity.this).getFailReson());
        DBHelper dbhelper = DBHelper.getInstance(UploadMgrActivity.this);
        int leftNum = 0;
        if (isFromPublish) {
            leftNum = dbhelper.getFailedGroupAlbumUploadUnitsNum(getApplicationContext());
            mTvLeft.setText(String.valueOf(leftNum));      
            mActionBtnState = ACTION_PUBLISH_CANCEL;
        } else {
            // getUploadUnits is queried twice: once for the null check and once for the size.
            if (dbhelper.getUploadUnits(getApplicationContext()) != null) {
                leftNum = dbhelper.getUploadUnits(getApplicationContext()).size();
            }
            mTvLeft.setText(String.valueOf(leftNum));
            mActionBtnState = ACTION_CANCEL;
        }
        postInvalidateOptionsMenu();
        
        mTvUploadIndicator.setTextColor(getResources().getColor(R.color.red));
        mTvUploadIndicator.setText(R.string.upload_fail);
    }

    /**
     * 跳转到来自哪个相册
     */
    private void gotoCloudGallery() {
        CloudAlbumListHelper dataHelper = CloudAlbumListHelper.getSingleton();
        ArrayList<AlbumObj> list = (ArrayList<AlbumObj>) dataHelper.getNetAlbumList();
        String albumId = mUploadManager.getAlbumId();
        if (!TextUtils.isEmpty(albumId)) {
            AlbumObj albumObj = null;
            for (AlbumObj album : list) {
                if (album.albumId != null && albumId.equals(album.albumId)) {
                    albumObj = album;
                    break;
                }
            }

            if (albumObj != null) {
                Intent intent = new Intent(this, PicsOfGalleryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("gallery", albumObj);
                intent.putExtra("gallery_bundle", bundle);
                startActivity(intent);
                finish();
            }
        }

    }

    @SuppressWarnings("unused")
    private void showProgressDialog(int resId) {
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(this, null, getString(resId));
            mProgressDialog.setCancelable(true);
        }
    }

    /**
     * Does nothing when no dialog has been created; otherwise it dismisses the latest one.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从展开页返回时重新上传
        if (requestCode == AddUserSpaceDialog.EXPAND_REQUEST_CODE && resultCode == AddUserSpaceActivity.EXPAND_RESULT_CODE) {
            
            LogUtils.d(TAG, "from expand");
            if (mBtnRetry != null) {
                onClick(mBtnRetry);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
