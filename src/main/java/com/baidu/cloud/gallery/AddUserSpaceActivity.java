/*
 * Lets the user request a free cloud space expansion and shows how much space is left. A button
 * click sends FreeAddSpaceSizeReq, and its response opens a single-button dialog with success or
 * failure text. Success turns off the space-expansion guide and sets isSucc. After that, either
 * confirming the success dialog or pressing back finishes the screen with EXPAND_RESULT_CODE.
 * onResume refreshes the space figures each time the screen returns to the front.
 */
package com.baidu.cloud.gallery;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.FreeAddSpaceSizeReq;
import com.baidu.cloud.gallery.network.resq.FreeAddSpaceSizeResponse;
import com.baidu.cloud.gallery.ui.dialog.AlertDialogWithSingleButton;
import com.baidu.cloud.gallery.util.GuideUtil;
import com.baidu.cloud.gallery.util.StatisticUtil;

public class AddUserSpaceActivity extends BaseActivity {
    /**
     * Result code handed to the caller through setResult once the expansion succeeds.
     */
    public static final int EXPAND_RESULT_CODE = 1000;
    private TextView expandSizeTv1;
    private TextView expandSizeTv2;
    private Dialog dialog = null;
    // 存储当前是否扩容成功
    private boolean isSucc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_user_space_activity);
        findView();
        addListener();
    }

    @Override
    public void findView() {
        super.findView();
        expandSizeTv1 = (TextView) findViewById(R.id.expand_size_1);
        expandSizeTv2 = (TextView) findViewById(R.id.expand_size_2);
    }

    @Override
    public void addListener() {
        super.addListener();
        findViewById(R.id.request_free_add_space).setOnClickListener(new View.OnClickListener() {
            // 点击申请扩容
            @Override
            public void onClick(View v) {
                StatisticUtil.onEvent(getApplicationContext(), "扩容", "免费扩容500M按钮点击数");
                new FreeAddSpaceSizeReq().execute(new HttpRequest.OnResponseListener() {
                    @Override
                    public void onGetResponse(HttpResponse resp) {
                        // A null response, or a response of another type, is ignored, so no dialog
                        // appears.
                        if (null != resp && resp instanceof FreeAddSpaceSizeResponse) {
                            if (resp.error == 0) {
                                // 扩容成功
                                // 关闭扩容引导
                                GuideUtil.setAddUserNetSpaceGuide(AddUserSpaceActivity.this, false);
                                showResponseDialog(getString(R.string.add_space_succ),
                                        getString(R.string.ps_add_space_succ), true);
                                isSucc = true;
                            } else {
                                // Error 1000 is shown as a network problem; any other nonzero
                                // error is shown as space already expanded.
                                if (1000 == resp.error) {
                                    showResponseDialog(getString(R.string.add_space_fail),
                                            getString(R.string.voice_net_error), false);
                                } else {
                                    showResponseDialog(getString(R.string.add_space_fail),
                                            getString(R.string.ps_fail_had_add_space), false);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * isClose is true only for the success dialog. Its button then sets EXPAND_RESULT_CODE and
     * finishes, while failure dialogs just dismiss and leave the screen open. The listener
     * dismisses whatever dialog the field holds at click time.
     */
    private void showResponseDialog(String title, String desc, final boolean isClose) {
        // The answer may come after the user has left this screen.
        if (isFinishing()) {
            return;
        }
        dialog = new AlertDialogWithSingleButton(AddUserSpaceActivity.this,
                title, desc, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isClose) {
                            dialog.dismiss();
                            // 成功扩容
                            setResult(EXPAND_RESULT_CODE);
                            finish();
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * From here down, the lifecycle overrides only call through to the superclass, except
     * onResume, onPause and onBackPressed.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        float[] userSizes = GuideUtil.getUserTotalSizeAndUsedSize(this);
        // Index 0 is treated as the total and index 1 as the used amount, so their difference is
        // the free space. The shown value is truncated to two decimals, not rounded: 4.567 becomes
        // (int) 456.7 = 456, shown as 4.56G.
        float userSizeFree = userSizes[0] - userSizes[1];
        // 剩余空间大小
        expandSizeTv1.setText(((int) (userSizeFree * 100)) / 100.0f + "G");
        // The total size fills the format argument of ps_expand_word2.
        expandSizeTv2.setText(getString(R.string.ps_expand_word2, userSizes[0]));

        // Paired with StatisticUtil.onPause in onPause for usage tracking.
        StatisticUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        StatisticUtil.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // After a success the result is set here as well, so the caller learns of the expansion
        // even if the user leaves without pressing the dialog button.
        if (isSucc) {
            // 成功扩容
            setResult(EXPAND_RESULT_CODE);
            finish();
        }
        super.onBackPressed();
    }

}
