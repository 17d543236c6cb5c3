/*
 * Shows the signed-in user's name and cloud storage use. The name is set at once from
 * NetworkHolder.username while the space field shows a wait text. A GetUserInfoReq then runs, and
 * its listener either fills in the used and total figures and the progress bar from totalSpace and
 * usedSpace, or shows a network failure toast.
 */
package com.baidu.cloud.gallery.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.cloud.gallery.BaseActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.GetUserInfoReq;
import com.baidu.cloud.gallery.network.resq.GetUserInfoResponse;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

public class SettingUserCenterActivity extends BaseActivity {
    private TextView mUsername;
    private TextView mSpace;
    private TextView mTotal;
    private ProgressBar mPbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_user_center);
        mUsername = (TextView) findViewById(R.id.username);
        mUsername.setText(NetworkHolder.username);
        mSpace = (TextView) findViewById(R.id.space);
        mTotal = (TextView) findViewById(R.id.total_space);
        mPbar = (ProgressBar) findViewById(R.id.progress_bar);
        mSpace.setText(R.string.wait);
        // Total stays empty until a successful response arrives, so only the wait text is visible
        // meanwhile.
        mTotal.setText("");
        
        findViewById(R.id.setting_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // The request starts only after the views are bound, because the listener writes into
        // mSpace, mTotal and mPbar.
        new GetUserInfoReq().execute(new HttpRequest.OnResponseListener() {
            
            @Override
            public void onGetResponse(HttpResponse resp) {
                // The cast assumes this request always answers with a GetUserInfoResponse. Error 0
                // is the only success case; any other code leaves the wait text in place and shows
                // a toast.
                GetUserInfoResponse info = (GetUserInfoResponse) resp;
                if (info.error == 0) {
                    // Each value is divided by 1024 three times, so 3221225472 becomes 3.0. "free"
                    // is free space (total minus used), not used space.
                    final float free = (info.totalSpace - info.usedSpace) / 1024 / 1024 / 1024.0f;
                    final float total = info.totalSpace / 1024 / 1024 / 1024.0f;
                    
                    showSpace(free, total);
                    
                    // Used percent of total: total 4.0 with free 1.0 gives 75. When total is 0 the
                    // float result is NaN, and the int cast turns it into 0.
                    mPbar.setProgress((int) ((total - free) * 100 / total));
                } else {
                    ToastUtils.show(R.string.network_fail);
                }
            }
        });
    }

    /**
     * The first line shows used space (total - free) and the second shows total capacity.
     */
    private void showSpace(final float free, final float total) {
        mSpace.setText(getString(R.string.settings_gallery_space, total - free));
        mTotal.setText(getString(R.string.settings_gallery_space_all, total));
    }
    
    

    @Override
    protected void onPause() {
        super.onPause();
        StatisticUtil.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WelcomActivity mainActivity = (WelcomActivity) ActivityHashMap.getInstance().get(
                WelcomActivity.class);
        StatisticUtil.onResume(this);
    }

}
