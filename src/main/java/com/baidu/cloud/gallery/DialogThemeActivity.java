/*
 * Shows a dialog-styled screen with no title that asks whether to resume or cancel an upload; it
 * is opened with the intent extra "upload_type". initData picks one listener: "publish_upload"
 * drives GroupAlbumPublishManager, and any other value drives UploadManager. The resume button
 * resumes that manager and closes the screen. The cancel button and the back key both stop the
 * manager and close the screen, and they also finish UploadMgrActivity if ActivityHashMap holds
 * one. Each choice is recorded as an analytics event.
 */
package com.baidu.cloud.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.upload.GroupAlbumPublishManager;
import com.baidu.cloud.gallery.upload.IUploadNetworkChangedListener;
import com.baidu.cloud.gallery.upload.UploadManager;
import com.baidu.cloud.gallery.util.StatisticUtil;

public class DialogThemeActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "GroupAlbumPicCommentActivity";
    private String mUploadType;
    private Button mResumeButton;
    private Button mCancelButton;
    /**
     * Chosen once in initData; onClick and onBackPressed only call into it.
     */
    private IUploadNetworkChangedListener mIUploadNetworkChangedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.global_popup_dialog);

        findView();
        addListener();
        initData();
    }

    private void initData() {
        mUploadType = getIntent().getStringExtra("upload_type");
        // The intent is expected to carry "upload_type", because equals is called on it directly.
        // Only the exact string "publish_upload" selects the publish manager.
        if (mUploadType.equals("publish_upload")) {
            mIUploadNetworkChangedListener = new IUploadNetworkChangedListener() {
                @Override
                public void onResume() {
                    GroupAlbumPublishManager.getInstance(getApplicationContext()).resume();
                    finish();
                    StatisticUtil.onEvent(getApplicationContext(), "上传过程中网络环境变化弹框提示", "继续上传点击次数");
                }

                @Override
                public void onCancel() {
                    GroupAlbumPublishManager.getInstance(getApplicationContext()).stop();
                    finish();
                    // The upload manager screen is finished too if it is registered, so cancelling
                    // also closes it.
                    final ActivityHashMap ah = ActivityHashMap.getInstance();
                    final UploadMgrActivity uploadActivity = (UploadMgrActivity) ah
                            .get(UploadMgrActivity.class);
                    if (uploadActivity != null) {
                        uploadActivity.finish();
                    }
                    StatisticUtil.onEvent(getApplicationContext(), "上传过程中网络环境变化弹框提示", "取消上传点击次数");
                }
            };
        } else {
            // Works the same as the branch above but drives UploadManager, for every other upload
            // type.
            mIUploadNetworkChangedListener = new IUploadNetworkChangedListener() {
                @Override
                public void onResume() {
                    UploadManager.getInstance(getApplicationContext()).resume();
                    finish();
                    StatisticUtil.onEvent(getApplicationContext(), "上传过程中网络环境变化弹框提示", "继续上传点击次数");
                }

                @Override
                public void onCancel() {
                    UploadManager.getInstance(getApplicationContext()).stop();
                    finish();
                    final ActivityHashMap ah = ActivityHashMap.getInstance();
                    final UploadMgrActivity uploadActivity = (UploadMgrActivity) ah
                            .get(UploadMgrActivity.class);
                    if (uploadActivity != null) {
                        uploadActivity.finish();
                    }
                    StatisticUtil.onEvent(getApplicationContext(), "上传过程中网络环境变化弹框提示", "取消上传点击次数");
                }
            };
        }

    }

    public void findView() {
        mResumeButton = (Button) findViewById(R.id.btn_resume_upload);
        mCancelButton = (Button) findViewById(R.id.btn_cancel_upload);
    }

    public void addListener() {
        mResumeButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_resume_upload:
                mIUploadNetworkChangedListener.onResume();
                break;
            case R.id.btn_cancel_upload:
                mIUploadNetworkChangedListener.onCancel();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super. It cancels exactly as the cancel button does, which also finishes
        // this screen.
        mIUploadNetworkChangedListener.onCancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatisticUtil.onPause in onPause, so each visible period of the screen is
        // tracked.
        StatisticUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticUtil.onPause(this);
    }

}
