/*
 * Builds the settings tab of the gallery's main pager: it wires each settings row to a handler,
 * switches between logged-in and logged-out layouts, and shows the account's storage usage.
 * initUserData runs from onViewCreated and onResume. It reads local settings from SettingUtil and
 * shared preferences and calls setLoginUI. When NetworkHolder.token_valid is set, it also sends a
 * GetUserInfoReq whose callback fills in the space figures. onClick routes each row to an
 * activity, a confirmation dialog or a login flow; logout clears session state, album caches and
 * pending uploads, while clearing files runs ClearTask off the UI thread. A MsgCenterManager
 * listener added in pollingNewMsg drives the new-message badge and is removed in onDestroy.
 */
package com.baidu.cloud.gallery.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.account.AccountProxy;
import com.baidu.cloud.gallery.IntentResolverDialog;
import com.baidu.cloud.gallery.KeylockCreatePwdActivity;
import com.baidu.cloud.gallery.KeylockSettingActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.UpdateApk;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.MsgCenterManager;
import com.baidu.cloud.gallery.base.ui.BaseMainActivity;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.database.DBHelper;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.baidu.cloud.gallery.dataproxy.GroupAlbumListHelper;
import com.baidu.cloud.gallery.lib.BitmapCache;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.GetUserInfoReq;
import com.baidu.cloud.gallery.network.resq.GetUserInfoResponse;
import com.baidu.cloud.gallery.settings.FeedbackActivity;
import com.baidu.cloud.gallery.settings.MsgCenterActivity;
import com.baidu.cloud.gallery.settings.SettingAboutActivity;
import com.baidu.cloud.gallery.settings.SettingBackupActivity;
import com.baidu.cloud.gallery.settings.SettingShareActivity;
import com.baidu.cloud.gallery.settings.SettingUploadActivity;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.ui.dialog.CancelDeletePhotoDialog;
import com.baidu.cloud.gallery.ui.dialog.TwoButtonWarningDialog;
import com.baidu.cloud.gallery.util.BaiduPhoneHelper;
import com.baidu.cloud.gallery.util.CheckInManager;
import com.baidu.cloud.gallery.util.CounterDoubleClick;
import com.baidu.cloud.gallery.util.FileDelete;
import com.baidu.cloud.gallery.util.GuideUtil;
import com.baidu.cloud.gallery.util.LanguageUtils;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.MySwitch;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.loginshare.Token;
import com.baidu.sapi2.ui.LoginActivity;

public class SettingFragment extends Fragment implements View.OnClickListener {

	private String TAG = "SettingFragment";
	/**
	 * mSelf holds a layout inflated ahead of time by the Context constructor; it stays null when
	 * the no-argument constructor is used.
	 */
	private View spaceView, mSelf;
	private View mSettingAutoBackup, mSettingShareTip, mSettingShare;

	private TextView mUsername, mTypeAccount, mTotal, mSpace, mTextviewOpened,
			mTextUploadSize, mTextviewKeylockEnable;
	private MySwitch mBtnOrientationSet;
	private View mUserCenterView;
	private View mMsgCenterView;
	private View mMsgCenterNewIcon;
	
	/**
	 * Assigned in pollingNewMsg; onDestroy checks it for null because the view may never have been
	 * created.
	 */
	private MsgCenterManager mMsgCenterManager;	
	
	public static final int REQ_FEEDBACK = 1;
	
	public SettingFragment() {

	}

	/**
	 * Inflates the layout with no parent, so onCreateView can hand back this ready-made view
	 * instead of inflating a new one.
	 */
	public SettingFragment(Context c) {
		mSelf = LayoutInflater.from(c).inflate(R.layout.setting_activity, null);
	}

	//返回控件在父控件里的位置
	public static int getPagePos(){
		// The tab index depends on the language: 3 when LanguageUtils.isChinese() is true and 2
		// otherwise. onViewCreated applies the same language check to the share rows.
		return LanguageUtils.isChinese() ? VIEW_PAGE_INDEX : VIEW_PAGE_INDEX_NO_CHINA;
	}
	
	public static final int VIEW_PAGE_INDEX = 3; 
	public static final int VIEW_PAGE_INDEX_NO_CHINA = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a pre-inflated mSelf the container is ignored; otherwise the layout is inflated
		// against the container without attaching it, as the pager requires.
		return mSelf == null ? inflater.inflate(R.layout.setting_activity,
				container, false) : mSelf;
	}

	@Override
	public void onDestroy() {
		// A NullPointerException from the superclass is logged and swallowed, so the listener
		// removal below still runs and the singleton manager does not keep a reference to this
		// fragment.
		try {
			super.onDestroy();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		if (mMsgCenterManager != null){
			mMsgCenterManager.removeOnMsgListener(mMsgCenterListener);
		}
	}
	
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSettingAutoBackup = view.findViewById(R.id.setting_album_autobackup);
		mSettingShareTip = view.findViewById(R.id.setting_share_tip);
		mSettingShare = view.findViewById(R.id.setting_share_layout);
		// The share row only gets a click handler in the Chinese locale; elsewhere both it and its
		// tip are hidden.
		if (LanguageUtils.isChinese()){
			mSettingShare.setOnClickListener(this);
		}else {
			mSettingShareTip.setVisibility(View.GONE);
			mSettingShare.setVisibility(View.GONE);
		}
		
		mMsgCenterView = view.findViewById(R.id.setting_msgCenter_layout);
		
		view.findViewById(R.id.setting_cloud_layout_autobackup)
				.setOnClickListener(this);
		
		view.findViewById(R.id.setting_upload_layout).setOnClickListener(this);
		view.findViewById(R.id.setting_feedback_layout).setOnClickListener(
				this);
		view.findViewById(R.id.setting_about_layout).setOnClickListener(this);
		
		view.findViewById(R.id.setting_clear_files).setOnClickListener(this);
		view.findViewById(R.id.setting_score_layout).setOnClickListener(this);
		
		view.findViewById(R.id.setting_update_layout).setOnClickListener(this);		
		view.findViewById(R.id.setting_logout_layout).setOnClickListener(this);
		view.findViewById(R.id.setting_login_layout).setOnClickListener(this);

		view.findViewById(R.id.setting_keylock_layout).setOnClickListener(this);
		
		mMsgCenterView.setOnClickListener(this);
		
		mTextviewOpened = (TextView) view
				.findViewById(R.id.setting_cloud_auto);
		mTextviewKeylockEnable = (TextView) view
				.findViewById(R.id.setting_keylock_enable);		
		mTextUploadSize = (TextView) view
				.findViewById(R.id.setting_cloud_upload_size);
		mUserCenterView = view.findViewById(R.id.user_center_content);
		mMsgCenterNewIcon = view.findViewById(R.id.msgCenter_new_icon);
		
		mUsername = (TextView) view.findViewById(R.id.username);
		mTypeAccount = (TextView) view.findViewById(R.id.account_type_tv);

		spaceView = view.findViewById(R.id.spaceView);
		// The space summary stays hidden until showSpace receives a successful user-info response.
		spaceView.setVisibility(View.GONE);

		mSpace = (TextView) view.findViewById(R.id.used_space);
		mTotal = (TextView) view.findViewById(R.id.total_space);
		
		mBtnOrientationSet = (MySwitch) view.findViewById(R.id.setting_save_orientation);
		// Each toggle is written straight to SettingUtil and reported as an on or off statistic
		// event; initUserData later reads the value back to set the switch.
		mBtnOrientationSet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LogUtils.d(TAG, "isChecked=" + isChecked);
				SettingUtil.setAutoOrientation(isChecked);
				if (isChecked) {
					StatisticUtil.onEvent(getActivity(), "自动旋转", "设置自动旋转为开"); 
				} else {
					StatisticUtil.onEvent(getActivity(), "自动旋转", "设置自动旋转为关");
				}
			}
		});
		
		mTotal.setText("");
		// initUserData runs before pollingNewMsg. Because onResume also calls initUserData, the
		// first display of the fragment runs it twice.
		initUserData();
		pollingNewMsg();
	}
	
	/**
	 * Counts badges currently shown through setNewIconVisibile and never drops below zero.
	 */
	private int curNewMsgCount = 0;
	
	/**
	 * @param visible 包括:View.VISIBLE,View.GONE
	 */
	private void setNewIconVisibile(View v, int visible){
		// Returning early when the view already has the requested visibility keeps the counter
		// from counting the same badge twice. For example, two onHasNewMsg calls in a row raise
		// the count to 1, not 2.
		if (v.getVisibility() == visible){
			return;
		}
		
		v.setVisibility(visible);
		if (visible == View.VISIBLE) {
			curNewMsgCount++;
		} else {
			curNewMsgCount--;
		}
		
		if (curNewMsgCount < 0){
			curNewMsgCount = 0;
		}
		
		if(curNewMsgCount==0){
		}
	}	
	
	/**
	 * Ignores the count it receives and only makes the badge visible; startMsgCenter hides it
	 * again.
	 */
	private MsgCenterManager.OnMsgCenterListener mMsgCenterListener = new MsgCenterManager.SimpleMsgCenterListener(){

		@Override
		public void onHasNewMsg(int count) {
			setNewIconVisibile(mMsgCenterNewIcon, View.VISIBLE);
		}
		
	};
	
	private void pollingNewMsg(){
		mMsgCenterManager = MsgCenterManager.getInstance(getActivity());
		mMsgCenterManager.addOnMsgListener(mMsgCenterListener);
		// Registers the listener before starting the task, so a result from the first run is not
		// missed. The period argument evaluates to 120000.
		mMsgCenterManager.startMsgTask(1000 * 60 * 2);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		LogUtils.d(TAG, "onresume");
		// Skipped when the fragment is detached, because initUserData dereferences getActivity()
		// straight away.
		if (getActivity() != null)
			initUserData();
	}

	@Override
	public void onClick(View v) {
		// CounterDoubleClick.handle() returning true swallows the tap, so a rapid second tap opens
		// nothing.
		if (CounterDoubleClick.handle()) {
			return;
		}

		switch (v.getId()) {
		case R.id.setting_msgCenter_layout:
			startMsgCenter();
			break;
		case R.id.setting_cloud_layout_autobackup:
			handleAutoBackUp();
			break;
		case R.id.setting_upload_layout:
			startActivity(new Intent(getActivity(), SettingUploadActivity.class));
			break;
		case R.id.setting_keylock_layout:
			// An empty stored keylock password sends the user to create one; any non-empty value
			// opens the keylock settings instead.
			if(SettingUtil.getKeylockPwd().length()==0){
				startActivity(new Intent(getActivity(), KeylockCreatePwdActivity.class));
			}
			else {
				startActivity(new Intent(getActivity(), KeylockSettingActivity.class));
			}
			break;
		case R.id.setting_clear_files:
			showClearFilesDialog();
			break;
		case R.id.setting_share_layout:
			startShareSetting();
			break;
		case R.id.setting_feedback_layout:
			startActivityForResult(
					new Intent(getActivity(), FeedbackActivity.class),
					REQ_FEEDBACK);
			break;
		case R.id.setting_update_layout:
			UpdateApk.checkUpdate(getActivity(), true,null);
			break;
		case R.id.setting_score_layout:
			scoreApp();
			break;
		case R.id.setting_about_layout: {
			Intent i = new Intent(getActivity(), SettingAboutActivity.class);
			startActivity(i);
			break;
		}
		case R.id.setting_logout_layout:
			showLogoutDialog();
			break;
		case R.id.setting_login_layout:
			// If BaiduPhoneHelper reports false, the SAPI LoginActivity opens with the "relogin"
			// extra; otherwise gotoLoginPage fetches a token from the system account.
			if (!BaiduPhoneHelper.isBaiduPhone(getActivity().getApplicationContext())) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("relogin", true);
				startActivity(intent);
			} else {
				gotoLoginPage(getActivity());
			}
			break;
		default:
			break;
		}
	}
	
	private void scoreApp(){
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		// Tries the store link first; if building the chooser dialog throws, it retries once with
		// the web link on the same intent.
		i.setData(Uri.parse(getString(R.string.google_play_link)));
		try {
			new IntentResolverDialog(getActivity(), i);
		} catch (Exception e) {
			e.printStackTrace();
			i.setData(Uri.parse(getString(R.string.google_play_web_link)));
			new IntentResolverDialog(getActivity(), i);
		}
	}

	private void showClearFilesDialog() {
		// This guard is a fresh instance for each dialog, so repeated presses of OK in one dialog
		// start at most one ClearTask, provided isClicked reports the earlier press.
		final CounterDoubleClick counterDoubleClick = new CounterDoubleClick();
		TwoButtonWarningDialog dialog = new TwoButtonWarningDialog(
				getActivity());
		dialog.setTitleText(R.string.settings_clear_files_warning)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (!counterDoubleClick.isClicked())
									new ClearTask().execute();
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}

	private void startMsgCenter(){
		// Hiding the badge here lowers curNewMsgCount before the message center opens.
		setNewIconVisibile(mMsgCenterNewIcon, View.GONE);
		Intent intent = new Intent(getActivity(), MsgCenterActivity.class);		
		startActivity(intent);
	}
	
	private void startShareSetting(){
		Intent intent = new Intent(getActivity(), SettingShareActivity.class);		
		startActivity(intent);
	}

	public void initUserData() {

		((App) getActivity().getApplicationContext()).initLogin();

		if (SettingUtil.getSaveOrignalImageSetting())
			mTextUploadSize.setText(R.string.settings_upload_size_origin);
		else
			mTextUploadSize.setText(R.string.settings_upload_size_compression);

		boolean isAuto = SettingUtil.isAutoOrientation();
		mBtnOrientationSet.setChecked(isAuto);
		
		if (SettingUtil.isKeylockEnable()){
			mTextviewKeylockEnable.setText(R.string.setting_keylock_enable);
		}else{
			mTextviewKeylockEnable.setText(R.string.setting_keylock_disable);
		}

		if (NetworkHolder.token_valid) { // 已经登录
			setLoginUI(true);

			mUsername.setText(UserInfo.getUsername(getActivity()));

			initAccountType();

			new GetUserInfoReq()
					.execute(new HttpRequest.OnResponseListener() {
						@Override
						public void onGetResponse(HttpResponse resp) {
							GetUserInfoResponse r = (GetUserInfoResponse) resp;
							// A successful response caches the encrypted uid both in UserInfo and
							// in NetworkHolder before the space figures are worked out.
							if (r != null && r.error == 0) {
								if (getActivity() != null) {
									UserInfo.saveCrypedUid(r.usid,
											getActivity().getApplicationContext());
								}
								NetworkHolder.crypedUid = r.usid;

								// Values are converted from bytes to GiB. For example, totalSpace
								// 5368709120 and usedSpace 1610612736 give total 5.0, used 1.5 and
								// now 3.5.
								float now = (r.totalSpace - r.usedSpace) / 1024
										/ 1024 / 1024f;
								float total = r.totalSpace / 1024 / 1024 / 1024f;
								float usedSpace = r.usedSpace / 1024 / 1024
										/ 1024f;
								showSpace(now, total);
								GuideUtil.setUserExtendTypeAndSize(
										getActivity(), r.extendType, total,
										usedSpace);
								// Less than 0.5 GiB free raises the guide flag that suggests
								// adding space.
								if (now < 0.5) {
									// user space is not enough
									GuideUtil.setAddUserNetSpaceGuide(
											getActivity(), true);
									if (getActivity() != null) {
									}
								}
							} else if (r != null && (r.error == 101 || r.error == 102)) {
								// Token无效
								if (getActivity() != null) {
									UserInfo.LogOut(getActivity());
									// The response can arrive after the view has gone, and
									// setLoginUI needs getView(), so the guard is required here.
									if (getView() != null)
										setLoginUI(false);
								}
							}
						}
					});
		} else { // 未登录
			setLoginUI(false);
		}
	}

	/**
	 * Requires getView() to be non-null. The login row always takes the opposite visibility of the
	 * logged-in rows, so exactly one of the login and logout rows is shown.
	 */
	private void setLoginUI(boolean isLogined) {
		int visibility = isLogined ? View.VISIBLE : View.GONE;
		View view = getView();

		mUserCenterView.setVisibility(visibility);
		if (LanguageUtils.isChinese()){
		}
		
		mSettingAutoBackup.setVisibility(visibility);
		view.findViewById(R.id.setting_cloud_layout_autobackup)
				.setVisibility(visibility);
		view.findViewById(R.id.setting_upload_layout).setVisibility(visibility);
		view.findViewById(R.id.setting_login_layout).setVisibility(
				visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.setting_logout_layout).setVisibility(visibility);

		view.findViewById(R.id.setting_album).setVisibility(visibility);

		if (isLogined) {
			// A missing "auto_backup" key counts as false and shows the closed label;
			// updateBackUpText reads the same preference.
			SharedPreferences p = getActivity().getApplicationContext().getSharedPreferences("backup_info",
					Context.MODE_PRIVATE);
			boolean isBackup = p.getBoolean("auto_backup", false);
			if (isBackup)
				mTextviewOpened.setText(R.string.settings_auto_backup_open);
			else
				mTextviewOpened.setText(R.string.settings_auto_backup_close);
		}

	}

	private void handleAutoBackUp() {
		startActivity(new Intent(getActivity(), SettingBackupActivity.class));
	}

	public void updateBackUpText() {
		SharedPreferences p = getActivity().getApplicationContext().getSharedPreferences("backup_info",
				Context.MODE_PRIVATE);
		boolean isBackup = p.getBoolean("auto_backup", false);
		if (isBackup)
			mTextviewOpened.setText(R.string.settings_auto_backup_open);
		else
			mTextviewOpened.setText(R.string.settings_auto_backup_close);
	}

	public boolean hasYiAccount() {
		boolean result = false;
		AccountManager am = AccountManager.get(getActivity());
		final AuthenticatorDescription[] desGroup = am.getAuthenticatorTypes();

		// Compares each authenticator type with "com.baidu", ignoring case, and stops at the first
		// match. An empty list returns false.
		for (AuthenticatorDescription des : desGroup) {
			if (des.type.equalsIgnoreCase("com.baidu")) {
				result = true;
				break;
			}
		}
		return result;
	}

	public void setAccount(String accountType) {
		// A null or empty type falls back to "com.baidu".
		if (null == accountType || 0 == accountType.length()) {
			accountType = "com.baidu";
		}

		AccountManager am = AccountManager.get(getActivity());

		if (null != am) {
			Account[] accounts = am.getAccountsByType(accountType);
			// Exactly one account opens that account's sync settings; zero or several accounts
			// open the general sync settings through manageAccount.
			if (accounts.length == 1) {
				Intent intent = new Intent(
						"android.settings.ACCOUNT_SYNC_SETTINGS");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("account", accounts[0]);
				getActivity().startActivity(intent);
			} else {
				manageAccount();
			}
		}
	}

	private void manageAccount() {
		// FLAG_ACTIVITY_NEW_TASK is added because the system settings screen runs outside this
		// app's task.
		Intent intent = new Intent("android.settings.SYNC_SETTINGS");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getActivity().startActivity(intent);
	}

	private void showLogoutDialog() {
		TwoButtonWarningDialog dialog = new TwoButtonWarningDialog(
				getActivity());
		dialog.setTitleText(R.string.logout_msg)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 清除帐户信息
								if (!BaiduPhoneHelper.isBaiduPhone(getActivity().getApplicationContext())) {
									if (hasYiAccount()) {
										setAccount("com.baidu");
									} else {
										// 清除登录信息
										SapiHelper.getInstance()
												.invalidateAuthToken();
										// logout() is only called while a token exists; an empty
										// Token is then set in every case, so later getToken()
										// calls do not return null.
										if (SapiHelper.getInstance().getToken() != null)
											SapiHelper.getInstance().logout();
										SapiHelper.getInstance().setToken(
												new Token());
									}

									// CookieSyncManager.createInstance must be called before
									// CookieManager is used on older Android releases.
									CookieSyncManager.createInstance(getActivity().getApplicationContext());
									CookieManager.getInstance().removeAllCookie();
								}
								
								// These steps run for every device. The local login is cleared,
								// the UI switches to logged out, both album list caches are
								// emptied and released, and pending cloud and group-album uploads
								// are deleted from the database.
								UserInfo.LogOut(getActivity());
								CheckInManager cm = CheckInManager.getSingleton();
								LogUtils.d("NotificationService", "showLogoutDialog");
								cm.checkIn(getActivity());
								mUsername.setText("");
								spaceView.setVisibility(View.GONE);
								setLoginUI(false);

								CloudAlbumListHelper cloudalbumlistHelper = CloudAlbumListHelper
										.getSingleton();
								cloudalbumlistHelper.clear();
								cloudalbumlistHelper.release();

								GroupAlbumListHelper groupAlbumListHelper = GroupAlbumListHelper
										.getInstance();
								groupAlbumListHelper.clear();
								groupAlbumListHelper.release();

								DBHelper.getInstance(getActivity().getApplicationContext()).deletUpload();
								DBHelper.getInstance(getActivity().getApplicationContext()).deletGroupAlbumUpload();
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * now is the free space and total the quota, both in GiB; the used figure shown is total minus
	 * now. The null-activity guard covers responses that arrive after the fragment has detached.
	 */
	private void showSpace(float now, float total) {
		FragmentActivity ac = getActivity();
		if (ac != null) {
			spaceView.setVisibility(View.VISIBLE);
			mSpace.setText(getString(R.string.settings_gallery_space, total
					- now));
			mTotal.setText(
					getString(R.string.settings_gallery_space_all, total));
		}
	}

	// 登录后回复界面
	public void onLoginKnow() {
		// Unlike initUserData, this does not save the encrypted uid or set guide flags, and any
		// failure, including a null response, shows the network-failure toast.
		if (NetworkHolder.token_valid) { // 已经登录
			setLoginUI(true);
			mUsername.setText(UserInfo.getUsername(getActivity()));

			new GetUserInfoReq()
					.execute(new HttpRequest.OnResponseListener() {
						@Override
						public void onGetResponse(HttpResponse resp) {
							GetUserInfoResponse r = (GetUserInfoResponse) resp;
							if (r != null && r.error == 0) {
								float now = (r.totalSpace - r.usedSpace) / 1024
										/ 1024 / 1024f;
								float total = r.totalSpace / 1024 / 1024 / 1024f;
								showSpace(now, total);
							} else
								ToastUtils.show(R.string.network_fail);
						}
					});
		}
	}

	public static final int REQUEST_SCORE = 100;

	/**
	 * Deletes the root storage directory in the background behind a cancelable progress dialog;
	 * canceling asks for confirmation before the task is actually cancelled.
	 */
	private class ClearTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mPd;
		private CancelDeletePhotoDialog mCancelDeletePhotoDialog;
		/**
		 * Set only by onPostExecute, so a declined cancel prompt does not reopen the progress
		 * dialog once the work has finished.
		 */
		private boolean mIsOver = false;

		@Override
		protected void onPreExecute() {
			mPd = ProgressDialog
					.show(getActivity(), null, getString(R.string.settings_clear_files_waiting), true, true,
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Back-press dismisses the progress dialog. Confirming in the
									// follow-up dialog calls cancel(true), which interrupts the
									// worker; declining shows the progress dialog again.
									mPd.dismiss();
									mCancelDeletePhotoDialog = new CancelDeletePhotoDialog(
											getActivity(),
											new CancelDeletePhotoDialog.onConfirmListener() {

												@Override
												public void onConfirm() {
													cancel(true);
												}

												@Override
												public void onCancel() {
													if (!mIsOver)
														mPd.show();
												}
											});
									mCancelDeletePhotoDialog.show();
								}
							});
		}

		@Override
		protected Void doInBackground(Void... params) {
			String s = Directories.getRootDir();
			// The directory comes from Directories.getRootDir(), and Directories.init is called
			// after the deletion.
			FileDelete.deleteFolder(s);
			Directories.init(getActivity());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only runs when the task was not cancelled. It closes both dialogs, drops cached
			// bitmaps of the removed files and shows the success toast.
			mPd.dismiss();
			mIsOver = true;
			if (mCancelDeletePhotoDialog != null
					&& mCancelDeletePhotoDialog.isShowing()) {
				mCancelDeletePhotoDialog.dismiss();
			}

			BitmapCache.getInstance().clear();

			ToastUtils.show(R.string.settings_clear_files_ok);
		}

		@Override
		protected void onCancelled() {
			// The deletion may already have removed files, so the bitmap cache is cleared here too.
			BitmapCache.getInstance().clear();
		}
	}

	public void gotoLoginPage(final Context activity) {

		AccountProxy mAccountProxy = new AccountProxy(activity);
		// A null or empty token leaves the user logged out and shows nothing.
		mAccountProxy.getTokenAsync("com.baidu",
				new AccountProxy.TokenCallback() {

					@Override
					public void callBack(String token) {
						if (token != null && !token.equals("")) {
							// The token is stored in NetworkHolder.bduss before GetUserInfoReq is
							// sent.
							NetworkHolder.bduss = token;
							GetUserInfoReq request = new GetUserInfoReq();
							request.execute(new HttpRequest.OnResponseListener() {

								@Override
								public void onGetResponse(HttpResponse resp) {
									GetUserInfoResponse response = (GetUserInfoResponse) resp;
									// The check uses the uncast resp; a null response or a
									// non-zero error shows the login-failure toast and skips every
									// save below.
									if (resp == null || resp.error != 0) {
										ToastUtils.show(R.string.login_fail);
										return;
									}
									UserInfo.save(activity.getApplicationContext(), response.name, "",
											response.usid, false, null);
									UserInfo.saveAlbumId(response.mobileAlbumId, activity.getApplicationContext());
									UserInfo.saveReceiveAlbumId(
											response.receiveAlbumId,
											activity.getApplicationContext());

									UserInfo.saveToken(NetworkHolder.bduss, activity.getApplicationContext());
									UserInfo.saveCrypedUid(response.usid, activity.getApplicationContext());
									NetworkHolder.crypedUid = response.usid;
									NetworkHolder.mobileAlbumId = response.mobileAlbumId;

									// token_valid is set only after the user fields are stored, so
									// initUserData then takes its logged-in branch.
									NetworkHolder.token_valid = true;
									NetworkHolder.user_sid = response.usid;
									NetworkHolder.username = response.name;
									if (getActivity() != null && getView() != null)
										initUserData();
									// After login, the fragment at tab 1 of the main activity is
									// told to refresh when it exists.
									CloudAlbumListFragment f = (CloudAlbumListFragment) BaseMainActivity.getMainActivity().getTabView(1);
									if (f != null)
										f.onLoginSuccsee();
								}

							});
						}
					}

				});

	}

	private void initAccountType() {

		int type = UserInfo.getAccountType(getActivity());
		// Types 1, 2 and 3 each select their own account label. Any other value, including 0 or a
		// negative number, shows the default label.
		if (type == 1)
			mTypeAccount.setText(R.string.settings_tencent_account);
		else if (type == 2)
			mTypeAccount.setText(R.string.settings_sina_account);
		else if (type == 3)
			mTypeAccount.setText(R.string.settings_renren_account);
		else
			mTypeAccount.setText(R.string.settings_baidu_account);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the feedback screen shows a toast, and its text is the "result"
		// string extra.
		if (requestCode == REQ_FEEDBACK && resultCode == Activity.RESULT_OK) {
			Toast.makeText(getActivity(),
					data.getStringExtra("result"),
					Toast.LENGTH_SHORT).show();
		}
	}
}
