/*
 * Runs the anniversary "get award" screen: a button tap starts a two-step request chain and turns
 * on photo auto-backup settings. getAdward first fetches login info to get a bdstoken, then posts
 * the lottery request with it. On the answer it records the award as taken and the time in
 * DirectParamsUtil, then either opens AnniversaryVerifyMobileActivity with the LotteryInfo or
 * shows an error through the one shared dialog. setupLoading, onBackPressed and the two state
 * flags together keep a single chain running and let back cancel only the final navigation.
 * Without a valid token the tap opens the login screen instead.
 */
package com.baidu.cloud.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.GetAnniversaryUserLoginInfo;
import com.baidu.cloud.gallery.network.resq.GetAnniversaryUserLoginInfoResponse;
import com.baidu.cloud.gallery.network.resq.PostAnniversaryLotteryReq;
import com.baidu.cloud.gallery.network.resq.PostAnniversaryLotteryResponse;
import com.baidu.cloud.gallery.ui.dialog.AlertDialogWithSingleButton;
import com.baidu.cloud.gallery.util.DirectParamsUtil;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.SystemDataUtils;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.sapi2.ui.LoginActivity;

public class AnniversaryActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Extra key for the LotteryInfo handed to the next screen; AnniversaryGetAdwardResultActivity
	 * reads it back with the same key.
	 */
	public static final String LOTTERY_INFO_BUNDLE = "lotteryInfoBundle";
	
	private ImageView mLoading;
	private AnimationDrawable mLoadingDrawable;
	private View mBtnGetAdward;
	private AlertDialogWithSingleButton dialog;
	
	/**
	 * True from the first request until the final answer, or until back is pressed; onBackPressed
	 * uses it to decide between cancelling and finishing.
	 */
	private boolean mLoadingState = false;
	/**
	 * Set by back during loading and cleared on every tap; it is checked only before opening the
	 * verify screen, so error messages still appear after a cancel.
	 */
	private boolean mCancelState = false;
	
	/**
	 * Error code given to ToastUtils.showError when the prize is exhausted, and the one server
	 * error that does not mark the award as taken.
	 */
	private static final int E_AWARD_EXHAUST = 345001;
	private static final int E_HAVE_GOT_AWARD = 345002;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anniversary_start);
		setActionBarTitle(R.string.anniversary_title);
		findView();
		addListener();
	}

	@Override
    protected void onResume() {
		super.onResume();
        
        String bduss = UserInfo.getBduss(this);
        // A stored bduss with an invalid token means the session lapsed while in use, so login is
        // re-initialised on return to the screen.
        if (!TextUtils.isEmpty(bduss) && !NetworkHolder.token_valid) {
        	((App) getApplicationContext()).initLogin(); // 如果使用过程中token失效，需要初始化
        }
        StatisticUtil.onResume(this);
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        StatisticUtil.onPause(this);
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
	
	public void findView() {
		mBtnGetAdward = findViewById(R.id.anniversary_btn_get_adward);
		mLoading = (ImageView) findViewById(R.id.anniversary_get_award_loading);
		// The layout must give this ImageView an AnimationDrawable background, or the cast fails
		// in onCreate.
		mLoadingDrawable = (AnimationDrawable) mLoading.getBackground();
	}

	public void addListener() {
		mBtnGetAdward.setOnClickListener(this);
		
		// Built once and reused by every error path; its button only hides it, so it can be shown
		// again, and onDestroy dismisses it.
		dialog = new AlertDialogWithSingleButton(this, null, null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                	dialog.hide();
                }
            }
        });
	}
	
	private void getAdward() {
		// The token must be valid before any request; otherwise control goes to the login screen.
		if (NetworkHolder.token_valid) {
			GetAnniversaryUserLoginInfo req = new GetAnniversaryUserLoginInfo();
			setupLoading(true);
			req.execute(new HttpRequest.OnResponseListener() {
				
				@Override
				public void onGetResponse(HttpResponse resp) {
					GetAnniversaryUserLoginInfoResponse response = (GetAnniversaryUserLoginInfoResponse)resp;
					// Only error 0 continues; the bdstoken is saved globally before the second
					// request uses it.
					if (resp.error == 0 && resp != null) {
						NetworkHolder.bdstoken = response.bdstoken;
						PostAnniversaryLotteryReq req = new PostAnniversaryLotteryReq(5, 1, NetworkHolder.bduss, response.bdstoken);
						req.execute(new HttpRequest.OnResponseListener() {
							
							@Override
							public void onGetResponse(HttpResponse resp) {
								// Loading ends first on every answer of the second request, so the
								// button is enabled again whatever the outcome.
								setupLoading(false);
								PostAnniversaryLotteryResponse response = (PostAnniversaryLotteryResponse)resp;
								if (resp.error == 0 && resp != null) {
									// Marked as taken before the prize is checked, so even an
									// exhausted (type 3) result counts as taken.
									DirectParamsUtil.setAnniversaryAdwardHasGot(getApplicationContext(), true);
									DirectParamsUtil.setAnniversaryDaytime(getApplicationContext(), System.currentTimeMillis());
									// Cases: lotteryInfo type 3 gives the exhausted message;
									// another type with info 0 opens the verify screen unless
									// cancelled; a null lotteryInfo or non-zero info gives the
									// exhausted message.
									if (response.lotteryInfo != null && response.info == 0) {
										if (response.lotteryInfo.type == 3) {
											// The answer may come after the user has left this screen.
											if (isFinishing()) {
												return;
											}
											ToastUtils.showError(dialog, E_AWARD_EXHAUST, null);
										} else {
											if (!mCancelState){
												Intent i = new Intent(AnniversaryActivity.this, AnniversaryVerifyMobileActivity.class);
												i.putExtra(LOTTERY_INFO_BUNDLE, response.lotteryInfo);
												startActivity(i);
											}
										}
									} else {
										if (isFinishing()) {
											return;
										}
										ToastUtils.showError(dialog, E_AWARD_EXHAUST, null);
									}
								} else {
									// Any server error other than E_AWARD_EXHAUST still records
									// the award as taken and stamps the time before the message is
									// shown.
									if (response.error != E_AWARD_EXHAUST) {
										DirectParamsUtil.setAnniversaryAdwardHasGot(getApplicationContext(), true);
										DirectParamsUtil.setAnniversaryDaytime(getApplicationContext(), System.currentTimeMillis());
									}
									if (isFinishing()) {
										return;
									}
									ToastUtils.showError(dialog, response.error, response.errorMsg);
								}
							}
						});
					} else {
						// The second request never started, so loading is cleared here instead.
						setupLoading(false);
						// The answer may come after the user has left this screen.
						if (isFinishing()) {
							return;
						}
						ToastUtils.showError(dialog, response.error, response.errorMsg);
					}
				}
			});
		} else {
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
		}
	}
	
	/**
	 * Disabling the button while loading stops a second tap from starting a parallel request
	 * chain.
	 */
	private void setupLoading(boolean loading) {
		if(loading) {
			mLoadingState = true;
			mLoading.setVisibility(View.VISIBLE);
			mLoadingDrawable.start();
			mBtnGetAdward.setEnabled(false);
		} else {
			mLoading.setVisibility(View.INVISIBLE);
			mLoadingDrawable.stop();
			mLoadingState = false;
			mBtnGetAdward.setEnabled(true);
		}
	}
	
	/**
	 * Fills backup_albums_id only when it is empty, using the device's backup bucket IDs, and
	 * shows the no-camera toast when none are found.
	 */
	private void init() {
		String albums_id = getSharedPreferences("backup_info", Context.MODE_PRIVATE).getString("backup_albums_id", "");
		if(TextUtils.isEmpty(albums_id)) { // 当前备份bucket id为空，需要获取所有的bucket名称
			String bucketId = SystemDataUtils.getBackupBucketIds(this);
			if(TextUtils.isEmpty(bucketId)) {
				Toast.makeText(getApplicationContext(), getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
			}
			else {
				getSharedPreferences("backup_info", Context.MODE_PRIVATE).edit().putString("backup_albums_id", bucketId).commit();
			}
		}
	}
	
	/**
	 * Turns auto_backup on, then fills backup_albums_id the same way as init but with no toast
	 * when no bucket is found.
	 */
	private void startBackUp() {
		if(!getSharedPreferences("backup_info", Context.MODE_PRIVATE).getBoolean("auto_backup", false)) { 
			getSharedPreferences("backup_info", Context.MODE_PRIVATE).edit().putBoolean("auto_backup", true).commit();
		}
		String albums_id = getSharedPreferences("backup_info", Context.MODE_PRIVATE).getString("backup_albums_id", "");
		if(TextUtils.isEmpty(albums_id)) { // 当前备份bucket id为空，需要获取所有的bucket名称
			String bucketId = SystemDataUtils.getBackupBucketIds(this);
			if(!TextUtils.isEmpty(bucketId)) {
				getSharedPreferences("backup_info", Context.MODE_PRIVATE).edit().putString("backup_albums_id", bucketId).commit();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.anniversary_btn_get_adward:
			mCancelState = false;
			StatisticUtil.onEvent(getApplicationContext(), "周年庆活动", "免费领奖button的点击数");
			getAdward();
			// Runs right after the request chain starts, whatever the login state or the result.
			startBackUp();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back during loading does not stop the requests; it hides the spinner, re-enables the
		// button and sets mCancelState so a late success does not open the verify screen.
		if(mLoadingState) {
			mCancelState = true;
			setupLoading(false);
		} else {
			finish();
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
            	finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;

        }

        return result;
	}
}
