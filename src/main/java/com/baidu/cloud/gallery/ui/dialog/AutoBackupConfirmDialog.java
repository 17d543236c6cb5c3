/*
 * Asks the user to turn on automatic backup. Choosing to turn it on makes sure backup album ids
 * are stored, writes the auto_backup flag to the backup_info preferences, stops and rescans
 * backups, notifies the welcome screen and logs statistics. Either choice ends by cancelling the
 * dialog. Which pair of statistic labels is logged depends on whether the dialog was built with a
 * description, so mDesc also records which constructor was used.
 */
package com.baidu.cloud.gallery.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.backup.BackupManager;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.SystemDataUtils;

public class AutoBackupConfirmDialog extends Dialog implements View.OnClickListener {
    private View mOpenBackupBtn;
    private View mCancelView;
    private Context mContext;
    /**
     * Null after the one-argument constructor; any non-null value, even empty, selects the other
     * statistic label.
     */
    private String mDesc;

    public AutoBackupConfirmDialog(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
        setContentView(R.layout.auto_backup_direct_act_dialog);
        mOpenBackupBtn = findViewById(R.id.tv_open_backup);
        mCancelView = findViewById(R.id.tv_jump_over);
        mOpenBackupBtn.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
    }

    public AutoBackupConfirmDialog(Context context, String desc) {
        super(context, R.style.MyDialog);
        mContext = context;
        setContentView(R.layout.auto_backup_direct_act_dialog);
        TextView tv = (TextView) findViewById(R.id.tv_backup_desc);
        tv.setText(desc);
        mOpenBackupBtn = findViewById(R.id.tv_open_backup);
        mCancelView = findViewById(R.id.tv_jump_over);
        mOpenBackupBtn.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
        mDesc = desc;
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        // A click on any view other than the open button counts as declining.
        if (v.getId() == mOpenBackupBtn.getId()) {
            // init runs before the flag is written, so backup_albums_id is filled in first when it
            // was missing. If no bucket is found it only shows a toast, and the flag below is
            // still set.
            init(context);
            context.getSharedPreferences("backup_info", Context.MODE_PRIVATE)
                    .edit().putBoolean("auto_backup", true).commit();
            BackupManager bm = BackupManager.getInstance(context);
            // Called here even when init has already stopped and rescanned.
            bm.stop();
            bm.scan();
            StatisticUtil.onEvent(getContext(), "自动备份", "开机启动");
            StatisticUtil.onEvent(getContext(), "自动备份", "成功开启自动备份");
            // If the dialog was built from a context that is not a WelcomActivity, the cast throws
            // and the empty catch absorbs it, so the statistics below still run.
            try {

                sendMsgToWelcomActivity();

            } catch (Exception e) {
            }
            if (mDesc != null) {
                StatisticUtil.onEvent(mContext, "第2次上传自动备份引导", "立即开启");
            } else {
                StatisticUtil.onEvent(mContext, "手机本地空间不足提醒", "立即开启");
            }
        } else {
            if (mDesc != null) {
                StatisticUtil.onEvent(mContext, "第2次上传自动备份引导", "稍后再说");
            } else {
                StatisticUtil.onEvent(mContext, "手机本地空间不足提醒", "稍后再说");
            }
        }
        // The isShowing check keeps cancel from running on a dialog that is already gone.
        if (isShowing()) {
            cancel();
        }
    }

    /**
     * Needs mContext to be a WelcomActivity with a non-null mHandler; otherwise it throws, and the
     * caller's try/catch absorbs the error.
     */
    private void sendMsgToWelcomActivity() {
        Handler handler = ((WelcomActivity) mContext).mHandler;
        Message message = new Message();
        message.what = WelcomActivity.UPDATE_AUTOBACKUP_TEXT;
        handler.sendMessage(message);
    }

    /**
     * Acts only when no backup_albums_id is stored yet. It then asks SystemDataUtils for bucket
     * ids, toasts no_camera if none are found, and otherwise stores them and rescans, logging any
     * scan failure.
     */
    private void init(Context context) {
        String albums_id = context.getSharedPreferences("backup_info",
                Context.MODE_PRIVATE).getString("backup_albums_id", "");
        if (TextUtils.isEmpty(albums_id)) {
            String bucketId = SystemDataUtils.getBackupBucketIds(context);
            if (TextUtils.isEmpty(bucketId)) {
                Toast.makeText(context, R.string.no_camera, Toast.LENGTH_SHORT)
                        .show();
            } else {
                context.getSharedPreferences("backup_info",
                        Context.MODE_PRIVATE).edit()
                        .putString("backup_albums_id", bucketId).commit();
                BackupManager bm = BackupManager.getInstance(context);

                try {
                    bm.stop();
                    bm.scan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
