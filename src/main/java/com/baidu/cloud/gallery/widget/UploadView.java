/*
 * Shows the upload state on the home page, either as a plain upload button or as a progress area
 * holding a status icon and a count badge. onResume picks the state in a fixed priority order: a
 * pending upload task, the failure flag, upload units stored in the database, a running backup,
 * and otherwise the normal button. In the pending and backup states the view registers itself as
 * the upload listener of UploadManager or BackupManager, and those callbacks post their view
 * changes through mHandler. mCurrentUploadFailFlag is shared state between onComplete, setNormal
 * and the checks in onResume, setBackupState and restore. onDestroy detaches the view from both
 * managers.
 */
package com.baidu.cloud.gallery.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.UploadMgrActivity;
import com.baidu.cloud.gallery.backup.BackupManager;
import com.baidu.cloud.gallery.database.DBHelper;
import com.baidu.cloud.gallery.upload.UploadManager;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;

/**
 * 主页上传状态view 
 * 
 */
public class UploadView extends FrameLayout implements UploadManager.OnUploadListener{
    /**
     * The progress area is shown in place of mBtnUpload in every state except the normal one.
     */
    private RelativeLayout mUploadProgress;

    /**
     * Clicks on this button are forwarded to mOnClickListener.
     */
    private View mBtnUpload;
    /**
     * Stays null until onResume or onDestroy assigns it, which is why checkIfNeedAnimation tests
     * it for null.
     */
    private UploadManager mUploadManager;

    /**
     * Set to true by onComplete when any upload failed, and cleared by a failure-free onComplete
     * or by setNormal. While it is true, setBackupState and restore leave the view unchanged.
     */
    private boolean mCurrentUploadFailFlag;

    private TextView mTvLeftNum;
    private ImageView mIvUpload;
    /**
     * The no-argument Handler is bound to the looper of the thread that builds the view, and every
     * posted update runs on that thread in queue order.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the listener given to the overridden setOnClickListener.
     */
    private OnClickListener mOnClickListener;
    
    private String TAG = "UploadView";
    public UploadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public UploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public UploadView(Context context) {
        super(context);
        initView();
    }


    /**
     * Inflates into this frame, so each id looked up below must exist in upload_layout.
     */
    public void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(R.layout.upload_layout, this);
        
        mBtnUpload = findViewById(R.id.iv_upload_image);

        mUploadProgress = (RelativeLayout)findViewById(R.id.rl_upload_status);
        mTvLeftNum = (TextView)findViewById(R.id.tv_upload_left_num);
        mIvUpload = (ImageView)findViewById(R.id.image_upload_status);
        addListeners();
    }

    private void addListeners() {
        // The wrapper reads mOnClickListener at click time, so a listener set after construction
        // still receives the clicks.
        mBtnUpload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mOnClickListener != null){
                    mOnClickListener.onClick(v);
                }
            }
        });

    }

    /**
     * onresume的时候设置状态
     */
    public void onResume() {
        LogUtils.d(TAG, "onresume");
        
        // Only the first matching branch below runs. A task in UploadManager beats the failure
        // flag, the flag beats stored units, and those beat a running backup.
        mUploadManager = UploadManager.getInstance(getContext());
        DBHelper dbhelper = DBHelper.getInstance(getContext());
        // 如果有上传任务
        if (mUploadManager.hasPendingTask()) {
            LogUtils.d(TAG, "上传进行中");
            // Opens the manager page with again=false, which marks a running task rather than a
            // retry.
            mUploadProgress.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(
                        View v) {
                    startUploadManagerPageDirectly(false);
                }
            });
            mUploadManager.setOnUploadListener(this);
            mBtnUpload.setVisibility(View.INVISIBLE);
            mUploadProgress.setVisibility(View.VISIBLE);
            // The frame animation is loaded and started from a runnable posted to the icon view
            // instead of directly inside onResume.
            mIvUpload.post(new Runnable() {

                @Override
                public void run() {
                    AnimationDrawable ad = (AnimationDrawable)getResources().getDrawable(
                            R.anim.upload_status_anim);
                    mIvUpload.setImageDrawable(ad);
                    mIvUpload.setScaleType(ScaleType.CENTER_INSIDE);
                    ad.start();
                }
            });

            // The badge gets its normal background here, and onPicUploaded later fills in the
            // remaining count.
            mTvLeftNum.setBackgroundResource(R.drawable.ic_upload_normal);
            
        } else if(mCurrentUploadFailFlag){
            LogUtils.d(TAG, "当前失败");
            mBtnUpload.setVisibility(View.INVISIBLE);
            mUploadProgress.setVisibility(View.VISIBLE);
            mIvUpload.setImageResource(R.drawable.actionbar_icon_upload_selector);
            mIvUpload.setScaleType(ScaleType.CENTER_INSIDE);
            mTvLeftNum.setBackgroundResource(R.drawable.ic_upload_fail);
            mTvLeftNum.setText("");
            mUploadProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startUploadManagerPageDirectly(true);
                }

            });
        } else if (dbhelper.getUploadUnits(getContext()) != null
                && dbhelper.getUploadUnits(getContext()).size() > 0) {
            // Stored upload units get the same failure look and retry click as the failure flag
            // branch above.
            mBtnUpload.setVisibility(View.INVISIBLE);
            mUploadProgress.setVisibility(View.VISIBLE);
            mIvUpload.setImageResource(R.drawable.actionbar_icon_upload_selector);
            mIvUpload.setScaleType(ScaleType.CENTER_INSIDE);
            mTvLeftNum.setBackgroundResource(R.drawable.ic_upload_fail);
            mTvLeftNum.setText("");
            mUploadProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startUploadManagerPageDirectly(true);
                }

            });
        } else if (BackupManager.getInstance(getContext()).isUploading()) { // 自动备份上传时
        	
        	// In the backup case the view listens to BackupManager, and a click opens the manager
        	// page with is_backup=true.
        	LogUtils.d("sohu", "setOnUploadListener on resume");
            BackupManager.getInstance(getContext()).setOnUploadListener(this);
            mBtnUpload.setVisibility(View.INVISIBLE);
            mUploadProgress.setVisibility(View.VISIBLE);
            mIvUpload.post(new Runnable() {
                @Override
                public void run() {
                    AnimationDrawable ad = (AnimationDrawable)getResources().getDrawable(
                            R.anim.upload_status_anim);
                    mIvUpload.setImageDrawable(ad);
                    mIvUpload.setScaleType(ScaleType.CENTER_INSIDE);
                    ad.start();
                }
            });
            mUploadProgress.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(
                        View v) {
                    Intent i = new Intent(getContext(), UploadMgrActivity.class);
                    i.putExtra("is_backup", true);
                    getContext().startActivity(i);
                }
            });
            mTvLeftNum.setBackgroundResource(R.drawable.ic_upload_normal);
            // The statistic event is recorded each time onResume shows this state, not when the
            // area is clicked.
            StatisticUtil.onEvent(getContext(), "自动备份状态", "点击上传");
        } else {
            LogUtils.d(TAG, "常规");
            // The normal state shows only the upload button.
            mBtnUpload.setVisibility(View.VISIBLE);
            mUploadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 设置备份状态
     */
    public void setBackupState() {
    	// The guard below repeats the first three onResume conditions but does not check
    	// BackupManager.isUploading itself. When a pending task, the failure flag or stored units
    	// are present, the call does nothing.
    	DBHelper  dbhelper = DBHelper.getInstance(getContext());
    	LogUtils.d("sohu", "has pending:" + UploadManager.getInstance(getContext()).hasPendingTask());
    	LogUtils.d("sohu", "mCurrentUploadFailFlag:" + mCurrentUploadFailFlag);
        if(! UploadManager.getInstance(getContext()).hasPendingTask()
                && !mCurrentUploadFailFlag
                && (dbhelper.getUploadUnits(getContext()) == null || dbhelper.getUploadUnits(getContext()).size() <= 0)){
            mUploadProgress.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(
                        View v) {
                    Intent i = new Intent(getContext(), UploadMgrActivity.class);
                    i.putExtra("is_backup", true);
                    getContext().startActivity(i);
                }
            });
            LogUtils.d("sohu", "set backup state");
            BackupManager.getInstance(getContext()).setOnUploadListener(this);
            // The visibility changes and the animation are posted through mHandler, and the
            // animation is posted again to the icon view, so they land after updates that are
            // already queued.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mBtnUpload.setVisibility(View.INVISIBLE);
                    mUploadProgress.setVisibility(View.VISIBLE);
                    mIvUpload.post(new Runnable() {

                        @Override
                            public void run() {
                                AnimationDrawable ad = (AnimationDrawable)getResources().getDrawable(
                                        R.anim.upload_status_anim);
                                mIvUpload.setImageDrawable(ad);
                                mIvUpload.setScaleType(ScaleType.CENTER_INSIDE);
                                ad.start();
                            }
                    });

                    mTvLeftNum.setBackgroundResource(R.drawable.ic_upload_normal);
                }

            });
    	}
    }

    /**
     * 恢复常规
     */
    public void setNormal() {
        // The flag is cleared at once, while the view change waits in the handler queue.
        mCurrentUploadFailFlag = false;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mBtnUpload.setVisibility(View.VISIBLE);
                mUploadProgress.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 没有待上传任务时恢复常规状态
     */
    public void restore() {

    	LogUtils.d("sohu", "restore");
        DBHelper  dbhelper = DBHelper.getInstance(getContext());
        // This is the same guard as setBackupState. When anything is still pending or failed, the
        // view keeps its current state.
        if(! UploadManager.getInstance(getContext()).hasPendingTask()
                && !mCurrentUploadFailFlag
                && (dbhelper.getUploadUnits(getContext()) == null || dbhelper.getUploadUnits(getContext()).size() <= 0)){
        mHandler.post(new Runnable() {

            @Override
                public void run() {
                    mBtnUpload.setVisibility(View.VISIBLE);
                    mUploadProgress.setVisibility(View.GONE);
            }

        });
        }
    }

    /**
     * Byte progress is ignored, because the view only shows picture counts.
     */
    @Override
    public void onUpdateProgress(long transferred, long total) {
    }

    @Override
    public void onComplete(final int completed, final int fail) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {

                LogUtils.d(TAG, fail + ":fail");
                // Example: completed=5, fail=0 returns to the normal button, while completed=5,
                // fail=2 shows the failure icon, sets the flag and makes a click open the manager
                // page with again=true.
                if (fail == 0) {
                    mTvLeftNum.setText("");
                    mUploadProgress.setVisibility(View.GONE);
                    mBtnUpload.setVisibility(View.VISIBLE);
                    setCurrentUploadFailFlag(false);
                } else {
                    mUploadProgress.setVisibility(View.VISIBLE);
                    mIvUpload.setImageResource(R.drawable.actionbar_icon_upload_selector);
                    mIvUpload.setScaleType(ScaleType.CENTER_INSIDE);
                    mTvLeftNum.setBackgroundResource(R.drawable.ic_upload_fail);
                    mTvLeftNum.setText("");
                    setCurrentUploadFailFlag(true);
                    mUploadProgress.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startUploadManagerPageDirectly(true);
                        }

                    });
                }
            }
        });
    }


    @Override
    public void onPicUploaded(int completed, final int left, boolean stop) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                LogUtils.d(TAG, String.valueOf(left) + "onpicupload");
                mUploadProgress.setVisibility(View.VISIBLE);
                // Keeps the badge short: left=150 shows "99+", while left=7 shows "7".
                if (left > 99) {
                    mTvLeftNum.setText("99+");
                } else {
                    mTvLeftNum.setText(String.valueOf(left));
                }

                mTvLeftNum.setBackgroundResource(R.drawable.ic_upload_normal);
                mBtnUpload.setVisibility(View.INVISIBLE);
                
                // When left is 0 or below, restore re-checks the managers and the database, and
                // since it posts again, the switch back to the button happens on a later message.
                if(left <= 0){
                    restore();
                }
                
            }
        });
    }
    
    /**
     * A new value takes effect at the next check in onResume, setBackupState or restore.
     */
    public void setCurrentUploadFailFlag(boolean value){
        mCurrentUploadFailFlag = value;
    }
    
    public boolean getCurrentUploadFailFlag(){
        return mCurrentUploadFailFlag;
    }
    
    public void onDestroy(){
        // Fetched again because mUploadManager is still null if onResume never ran. Both the
        // UploadManager and the BackupManager listeners are detached here.
        mUploadManager = UploadManager.getInstance(getContext());
        // Both managers have their listener cleared, whichever of them this view registered with.
        mUploadManager.setOnUploadListener(null);
        BackupManager.getInstance(getContext()).setOnUploadListener(null);
        
    }
    
    /**
     * isAgain is sent as the "again" extra. It is true from the failure states and false from a
     * running upload task.
     */
    public void startUploadManagerPageDirectly(boolean isAgain){
        Intent i = new Intent(getContext(),UploadMgrActivity.class);
        i.putExtra("again", isAgain);
        getContext().startActivity(i);
    }

    /**
     * The listener is stored instead of being set on the frame, so it fires only for clicks on
     * mBtnUpload.
     */
    @Override
    public void setOnClickListener(OnClickListener listener){
        
        this.mOnClickListener = listener;
    }
    
    public void checkIfNeedAnimation(){
        boolean uploadTaskPending = false;
        // A null mUploadManager means onResume has not run, so only the backup state is checked.
        if(mUploadManager != null && mUploadManager.hasPendingTask()){
            uploadTaskPending = true;
        }
        boolean backupUploadPending =  BackupManager.getInstance(getContext()).isUploading();
        // Only the icon animation is restarted, and visibility is left as it is.
        if(uploadTaskPending || backupUploadPending){
            mIvUpload.post(new Runnable() {

                @Override
                public void run() {
                    AnimationDrawable ad = (AnimationDrawable)getResources().getDrawable(
                            R.anim.upload_status_anim);
                    mIvUpload.setImageDrawable(ad);
                    mIvUpload.setScaleType(ScaleType.CENTER_INSIDE);
                    ad.start();
                }
            });
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Does nothing beyond the default drawing.
        super.dispatchDraw(canvas);
    }

}
