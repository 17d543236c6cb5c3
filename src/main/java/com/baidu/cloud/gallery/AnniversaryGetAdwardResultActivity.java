/*
 * Shows the lottery result passed in the intent and lets the user share an anniversary picture.
 * initData reads the LotteryInfo, then initView shows one of two layouts by its type. Each share
 * button records its target in mCategory, which gotoShare later reads. Sina and Tencent Weibo log
 * in first when needed, and onLoginFinish resumes the share. WeChat goes through a dialog that
 * picks friend or timeline. Back and home both reopen AnniversaryActivity and finish this screen.
 */
package com.baidu.cloud.gallery;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import cn.garrilix.motu.share.QWeibo;
import cn.garrilix.motu.share.SendMsgActivity;
import cn.garrilix.motu.share.Share;
import cn.garrilix.motu.share.Sina;
import cn.garrilix.motu.share.WeChat;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.data.LotteryInfo;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.ui.dialog.AnniversaryShareWeixinDialog;
import com.baidu.cloud.gallery.util.BitmapUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

public class AnniversaryGetAdwardResultActivity extends BaseActivity implements View.OnClickListener, Share.OnLoginListener{
	private View mShareWechat;
	private View mShareQweibo;
	private View mShareSina;
	
	private LotteryInfo mLotteryInfo;
	
	/**
	 * Menu item ID that onOptionsItemSelected treats the same as home.
	 */
	private static final int ANNIVERSARY_FINISH = 123456;
	
	private View mLayoutContainerType1;
	private View mLayoutContainerType2;
	
	private TextView mAnniversaryCouponCodeText;
	private TextView mAnniversaryAwardInfoText;
	private TextView mTipsText;
	
	private WeChat mWeChat;
	/**
	 * Share target chosen last: a button view ID for Sina or Tencent Weibo, or
	 * R.id.ll_action_share__wechat for WeChat; gotoShare branches on it.
	 */
	private int mCategory ;
	
	private Share mSinaShare;
	private Share mQweibo;
	
	private AnniversaryShareWeixinDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anniversary_get_adward_result);
		setActionBarTitle(R.string.anniversary_title);
		findView();
		addListener();
		// initData must run before initView, which dereferences mLotteryInfo.
		initData();
		initView();
	}
	
	private void initData() {
		Intent intent = getIntent();
		if(intent !=null) {
			mLotteryInfo = (LotteryInfo) intent.getSerializableExtra(AnniversaryActivity.LOTTERY_INFO_BUNDLE);
		}
	}
	
	public void findView() {
		mLayoutContainerType1 = findViewById(R.id.anniversary_get_adward_result_type1);
		mLayoutContainerType2 = findViewById(R.id.anniversary_get_adward_result_type2);
		mAnniversaryCouponCodeText = (TextView) findViewById(R.id.anniversary_coupon_code);
		mAnniversaryAwardInfoText = (TextView) findViewById(R.id.anniversary_award_info_text);
		mTipsText = (TextView) findViewById(R.id.anniversary_award_use_tips);

		mShareSina = findViewById(R.id.ll_action_share_sina);
        mShareQweibo = findViewById(R.id.ll_action_share_qweibo);
        
        mShareWechat = findViewById(R.id.ll_action_share_wechat);
	}

	public void addListener() {
		mShareSina.setOnClickListener(this);
        mShareQweibo.setOnClickListener(this);
       
        mShareWechat.setOnClickListener(this);
        mTipsText.setOnClickListener(this);
	}
	
	private void initView() {
		// Type 1 shows the first container; type 2 shows the second with the coupon code and the
		// prize name in curly quotes; any other type leaves both as the layout sets them.
		if (mLotteryInfo.type == 1) {
			mLayoutContainerType2.setVisibility(View.GONE);
			mLayoutContainerType1.setVisibility(View.VISIBLE);
		} else if (mLotteryInfo.type == 2) {
			mLayoutContainerType1.setVisibility(View.GONE);
			mLayoutContainerType2.setVisibility(View.VISIBLE);
			mAnniversaryCouponCodeText.setText(mLotteryInfo.coupon_sign);
			mAnniversaryAwardInfoText.setText("“" + mLotteryInfo.name + "”");
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back does not return to the previous stack entry; it starts AnniversaryActivity with
		// FLAG_ACTIVITY_NEW_TASK and finishes this one.
		Intent intent = new Intent(this, AnniversaryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()){
		case android.R.id.home:
			onBackPressed();
			break;
		case ANNIVERSARY_FINISH:
			onBackPressed();
			break;
		default :
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.anniversary_award_use_tips:
			// The tips text only logs a statistics event; it opens nothing here.
			StatisticUtil.onEvent(getApplicationContext(), "周年庆活动", "周年庆使用url点击数");
			break;
		case R.id.ll_action_share_sina:
            mCategory = v.getId();
            onShareSina();
			StatisticUtil.onEvent(getApplicationContext(), "周年庆活动", "周年庆新浪分享点击数");
			break;
		case R.id.ll_action_share_wechat:
			// The WeChat dialog is created on first use and reused; each choice shares, dismisses
			// it and logs its own event.
			if (dialog == null) {
				dialog = new AnniversaryShareWeixinDialog(this, new View.OnClickListener() {

		            @Override
		            public void onClick(View v) {
		                switch (v.getId()) {
		                    case R.id.anniversary_share_wechat:
		                        onClickWeChat(false);
		                        dialog.dismiss();
		                        StatisticUtil.onEvent(getApplicationContext(), "周年庆活动", "周年庆微信好友分享点击数");
		                        break;
		                    case R.id.anniversary_share_timeline:
		                        onClickWeChat(true);
		                        dialog.dismiss();
		                        StatisticUtil.onEvent(getApplicationContext(), "周年庆活动", "周年庆微信朋友圈分享点击数");
		                        break;
		                    default:
		                        break;
		                }
		            }
		        });
			}
			dialog.show();
            break;
		case R.id.ll_action_share_qweibo:
			mCategory = v.getId();
            onShareQweibo();
            StatisticUtil.onEvent(getApplicationContext(), "周年庆活动", "周年庆腾讯分享点击数");
			break;
		}
	}

	private void onClickWeChat(boolean isForTimeline) {
        // This ID sends gotoShare into its WeChat branch instead of the file-based one.
        mCategory = R.id.ll_action_share__wechat;
        if (mWeChat == null) {
            mWeChat = new WeChat(this);
        }
        // State is refreshed before each check: not installed shows a toast, a registration error
        // does nothing, and anything else shares.
        mWeChat.updateState();
        if (mWeChat.getStyle() == WeChat.WECHAT_INSTALL_ERROR) {
            ToastUtils.showToastLong(R.string.share_wechat_not_install);
        } else if (mWeChat.getStyle() != WeChat.WECHAT_REGISTER_ERROR) {
            onShareWeChat(isForTimeline);
        }
    }
	
    private void onShareSina() {
        if (mSinaShare == null) {
        	mSinaShare = new Sina(this);
        }

        // If already logged in, the share starts at once; otherwise this activity becomes the
        // login listener and onLoginFinish resumes the share.
        if (mSinaShare.isLoggedIn()) {
            gotoShare();
        } else {
            mSinaShare.setOnLoginListener(this);
            mSinaShare.login();
        }
    }
    
    private void onShareQweibo() {
        if (mQweibo == null) {
        	mQweibo = new QWeibo(this);
        }

        if (mQweibo.isLoggedIn()) {
            gotoShare();
        } else {
            mQweibo.setOnLoginListener(this);
            mQweibo.login();
        }
    }
    
    private void onShareWeChat(boolean isForTimeline) {
        gotoShare(isForTimeline);
    }

	@Override
	public void onLoginFinish(int rst) {
		// Only SUCCESSED continues to the pending share. Every other value only shows a toast, and
		// OTHER_ERROR and unknown codes show the same message.
		switch (rst) {
            case Share.SUCCESSED:
                ToastUtils.show(getString(R.string.share_success_toast));
                // gotoShare() relies on mCategory still holding the Sina or Tencent Weibo ID set
                // when the button was tapped.
                gotoShare();
                break;
            case Share.AUTH_ERROR:
                ToastUtils.show(getString(R.string.share_auth_error_toast));
                break;
            case Share.NETWORK_ERROR:
                ToastUtils.show(getString(R.string.share_network_error_toast));
                break;
            case Share.OTHER_ERROR:
                ToastUtils.show(getString(R.string.share_other_error_toast));
                break;
            default:
                ToastUtils.show(getString(R.string.share_other_error_toast));
                break;
        }
	}
	/**
	 * Used by the Sina and Tencent Weibo paths, where the timeline flag has no effect.
	 */
	public void gotoShare() {
		gotoShare(false);
	}
	
	/**
	 * Shares the anniversary picture: WeChat takes it from the resource, Sina and Tencent Weibo
	 * as a file through SendMsgActivity, with the prize name as the text.
	 */
	public void gotoShare(boolean isForTimeline) {
		// WeChat shares straight from the drawable resource and returns before any file is
		// written.
		if (mCategory == R.id.ll_action_share__wechat) {
			mWeChat.ShareBitmap(R.drawable.anniversary_share, isForTimeline);
			return;
		}
		String path = Directories.getCacheDir() + "anniversary_share.jpg";
		// The picture is decoded and written to the same cache path on every share, overwriting
		// the last copy.
		BitmapUtils.saveBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.anniversary_share), path);
		Intent i = new Intent(this, SendMsgActivity.class);
		// The Tencent Weibo icon is sent only when mCategory is the qweibo button; every other
		// value gets the Sina icon.
		i.putExtra("categoryId", mCategory == R.id.ll_action_share_qweibo ? R.drawable.share_ic_qweibo : R.drawable.share_ic_sina);
		i.setData(Uri.fromFile(new File(path)));
		// The prize name becomes the share text, so mLotteryInfo must be set by now.
		i.putExtra(Intent.EXTRA_TEXT, mLotteryInfo.name);
		startActivity(i);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Statistics resume and pause calls are paired with the activity lifecycle, as in
        // AnniversaryActivity.
        StatisticUtil.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        StatisticUtil.onPause(this);
    }
}
