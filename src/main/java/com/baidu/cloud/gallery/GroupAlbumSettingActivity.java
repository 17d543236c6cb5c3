/*
 * Shows a group album's settings screen: its name, id and member count, two switches for whether
 * members may invite and upload, and entries for the member list, adding members and leaving the
 * group. The album arrives as a serialized extra in init. Each onResume fetches fresh info and
 * redraws the screen through updateGroupAlbumSettingView on the UI thread. A switch flipped by the
 * user sends an update request, while a flip made during a redraw is suppressed by the two
 * mOnlyUpdate flags: the redraw raises them and the switch listeners clear them. Leaving the group
 * goes through a confirmation dialog and a quit request, then finishes with a result code.
 */
package com.baidu.cloud.gallery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.GetGroupAlbumInfoReq;
import com.baidu.cloud.gallery.network.resq.GetGroupAlbumInfoResponse;
import com.baidu.cloud.gallery.network.resq.GroupAlbumQuitReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumQuitResponse;
import com.baidu.cloud.gallery.network.resq.GroupAlbumUpdateGroupReq;
import com.baidu.cloud.gallery.ui.dialog.AlertDialog;
import com.baidu.cloud.gallery.ui.dialog.GroupAlbumCommonWarningDialog;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.MySwitch;

@SuppressLint("ResourceAsColor")
public class GroupAlbumSettingActivity extends BaseActivity implements View.OnClickListener{
	
	public final static int FROM_GROUP_PUBLISH = 1000;
	
	public final static String GROUP_ID = "group_id";
	/**
	 * Current album. It is replaced by the server copy after each successful refresh in onResume
	 * and is passed to the member screens from onClick.
	 */
	private AlbumObj mGroupAlbum;
	/**
	 * Set once from the intent's album in init. The update and quit requests use it, and refreshes
	 * in onResume never change it.
	 */
	private String mGroupId;
	
	private View mMemberListLayout;
	private View mAddMemerLayout;
	private TextView mMemberNum;
	private Button mLogout;
	private MySwitch mAllowInvite;
	private MySwitch mAllowUpload;
	/**
	 * Raised by updateGroupAlbumSettingView just before it flips a switch, so the next change
	 * callback only clears the flag instead of sending an update request.
	 */
	private boolean mOnlyUpdateInviteSwitchUi = false;
	private boolean mOnlyUpdateUploadSwitchUi = false;
	
	private View mOtherFunc;
	private View mOtherFuncText;
	
	private TextView mDivider;
	private TextView mName;
	private TextView mId;

	@Override
	public void findView() {
		mMemberListLayout = findViewById(R.id.group_member_list_layout);
		mAddMemerLayout = findViewById(R.id.add_group_member_layout);
		mMemberNum = (TextView) findViewById(R.id.group_member_list_num);
		mLogout = (Button) findViewById(R.id.close_group_album);
		mAllowInvite = (MySwitch) findViewById(R.id.group_album_setting_allow_members_invite_switch);
		mAllowUpload = (MySwitch) findViewById(R.id.group_album_setting_allow_members_upload_switch);
		mAllowInviteLayout = findViewById(R.id.group_album_allow_invite_layout);
		mAllowUploadLayout = findViewById(R.id.group_album_allow_upload_layout);
		mOtherFunc = findViewById(R.id.group_album_other_function);
		mOtherFuncText = findViewById(R.id.group_alnum_other_func_text);
		
		mDivider = (TextView) findViewById(R.id.add_group_member_divider);
		
		mName = (TextView) findViewById(R.id.group_album_name_text);
		mId = (TextView) findViewById(R.id.group_album_id_text);
	}

	@Override
	public void addListener() {
		mMemberListLayout.setOnClickListener(this);
		mAddMemerLayout.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		// A user toggle sends the new invite setting as the second request argument with true as
		// the fourth; the upload listener below uses the third and fifth arguments instead. In
		// both cases the result only shows a success or error toast.
		mAllowInvite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LogUtils.d("switch", "mOnlyUpdateInviteSwitchUi" + mOnlyUpdateInviteSwitchUi);
				if (mOnlyUpdateInviteSwitchUi) {
					mOnlyUpdateInviteSwitchUi = false;
				} else {
					StatisticUtil.onEvent(getApplicationContext(), "群设置页", "变更允许群成员邀请的点击次数");
					GroupAlbumUpdateGroupReq req = new GroupAlbumUpdateGroupReq(mGroupId, isChecked, false, true, false);
					req.execute(new HttpRequest.OnResponseListener() {
						
						@Override
						public void onGetResponse(HttpResponse resp) {
							if (resp != null && resp.error == 0) {
								ToastUtils.show(R.string.group_album_update_success);
							} else {
								ToastUtils.showGroupAlbumError(resp);
							}
						}
					});
				}
			}
		});
		
		mAllowUpload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LogUtils.d("switch", "mOnlyUpdateUploadSwitchUi" + mOnlyUpdateUploadSwitchUi);
				if (mOnlyUpdateUploadSwitchUi) {
					mOnlyUpdateUploadSwitchUi = false;
				} else {
					StatisticUtil.onEvent(getApplicationContext(), "群设置页", "变更允许群成员上传的点击次数");
					GroupAlbumUpdateGroupReq req = new GroupAlbumUpdateGroupReq(mGroupId, false, isChecked, false, true);
					req.execute(new HttpRequest.OnResponseListener() {
						
						@Override
						public void onGetResponse(HttpResponse resp) {
							if (resp != null && resp.error == 0) {
								ToastUtils.show(R.string.group_album_update_success);
							} else {
								ToastUtils.showGroupAlbumError(resp);
							}
						}
					});
				}
			}
		});

	}
	
	private View mAllowInviteLayout;
	private View mAllowUploadLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_album_setting);
		// Views must be looked up before listeners can attach to them, and init writes into those
		// views, so these three calls must run in this order.
		findView();
		addListener();
		init();
	}
	
	/**
	 * Redraws the screen from the latest mGroupAlbum. Unlike init, it always shows the member
	 * count, whether or not usersNum is null.
	 */
	private void updateGroupAlbumSettingView() {
		mMemberNum.setVisibility(View.VISIBLE);
		mMemberNum.setText(getString(R.string.group_album_member_num, mGroupAlbum.usersNum));
		
		mName.setText(mGroupAlbum.name);
		mId.setText(mGroupAlbum.albumId);
		
		// An isSelfAllowInvite of 0 hides the add-member entry and its divider; any other value
		// shows them.
		if (mGroupAlbum.isSelfAllowInvite == 0) {
			mDivider.setVisibility(View.GONE);
			mAddMemerLayout.setVisibility(View.GONE);
		} else {
			mDivider.setVisibility(View.VISIBLE);
			mAddMemerLayout.setVisibility(View.VISIBLE);
		}
		
		// Only identity 1 or 2 sees the other-function section with the two switches. For any
		// other identity the section is hidden and the switches are not synced.
		if (mGroupAlbum.identity != 1 && mGroupAlbum.identity != 2) {
			mOtherFunc.setVisibility(View.GONE);
			mOtherFuncText.setVisibility(View.GONE);
		} else {
			mOtherFunc.setVisibility(View.VISIBLE);
			mOtherFuncText.setVisibility(View.VISIBLE);
			
			// The flag is raised only when setChecked will really flip the switch, because the
			// listener clears the flag on the next change, and a flag raised with no change would
			// swallow the user's next toggle. Example: the server says 1 while the switch is off,
			// so the flag goes true, setChecked(true) fires the listener, and the listener resets
			// the flag and sends nothing.
			if (mGroupAlbum.isAllowInvite == 1) {
				if (!mAllowInvite.isChecked()) {
					mOnlyUpdateInviteSwitchUi = true;
					mAllowInvite.setChecked(true);
				} 
			} else {
				if (mAllowInvite.isChecked()) {
					mOnlyUpdateInviteSwitchUi = true;
					mAllowInvite.setChecked(false);
				}
			}
			
			if (mGroupAlbum.isAllowUpload == 1) {
				if (!mAllowUpload.isChecked()) {
					mOnlyUpdateUploadSwitchUi = true;
					mAllowUpload.setChecked(true);
				} 
			} else {
				if (mAllowUpload.isChecked()) {
					mOnlyUpdateUploadSwitchUi = true;
					mAllowUpload.setChecked(false);
				}
			}
		}
	}
	
	
	/**
	 * Fills the screen from the album passed as the "gallery" extra before any network data
	 * arrives. The extra must be present, since its fields are read at once.
	 */
	private void init() {
		getSupportActionBar().setTitle(R.string.group_album_management_title);
		mGroupAlbum = (AlbumObj) getIntent().getSerializableExtra("gallery");
		mGroupId = mGroupAlbum.albumId;
		
		LogUtils.v("setting", "1111111 identity is " + mGroupAlbum.identity + " allow " + mGroupAlbum.isAllowInvite + "self allowed  " + mGroupAlbum.isSelfAllowInvite);
		// A null usersNum hides the count until a refresh supplies one.
		if (mGroupAlbum.usersNum != null) {
			mMemberNum.setText(getString(R.string.group_album_member_num, mGroupAlbum.usersNum));
		} else {
			mMemberNum.setVisibility(View.GONE);
		}
		
		mName.setText(mGroupAlbum.name);
		mId.setText(mGroupAlbum.albumId);
	}


	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	
	
	@Override
	protected void onPause() {
		super.onPause();
		StatisticUtil.onPause(this);
	}

	/**
	 * Each resume refreshes the album from the server, so changes made in the member screens show
	 * up on return. A null or failed response leaves the current views as they are. The redraw
	 * goes through runOnUiThread because it touches views from inside the response callback.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatisticUtil.onResume(this);
		GetGroupAlbumInfoReq req = new GetGroupAlbumInfoReq(mGroupAlbum.albumId);
		req.execute(new HttpRequest.OnResponseListener() {
			
			@Override
			public void onGetResponse(HttpResponse resp) {
				if (resp != null && resp.error == 0) {
					GetGroupAlbumInfoResponse response = (GetGroupAlbumInfoResponse) resp;
					mGroupAlbum = response.albumObj;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							updateGroupAlbumSettingView();
						}
					});
				}
			}
		});
	}
	
	
	
	private GroupAlbumCommonWarningDialog mCloseAlbumDialog;
	
	/**
	 * The dialog is built on first use and reused afterwards. When it reports finished, a quit
	 * request is sent for mGroupId.
	 */
	private void closeAlbum() {
		if (mCloseAlbumDialog == null) {
			mCloseAlbumDialog = new GroupAlbumCommonWarningDialog(this, R.string.group_album_close_group_album, new AlertDialog.OnFinishListenr() {
				
				@Override
				public void onFinished(int err, String errMsg, Object obj) {
					StatisticUtil.onEvent(getApplicationContext(), "群设置页", "退出该群的点击次数");
					GroupAlbumQuitReq req = new GroupAlbumQuitReq(mGroupId);
					req.execute(new HttpRequest.OnResponseListener() {
						
						@Override
						public void onGetResponse(HttpResponse resp) {
							if (resp != null && resp.error == 0) {
								GroupAlbumQuitResponse response = (GroupAlbumQuitResponse) resp;
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// The result code is set before finish so the caller can
										// tell that the user left the group.
										setResult(GroupAlbumActivity.RESULT_CODE_CLOSE_ALBUM);
										finish();
										ToastUtils.show(R.string.group_album_quit_sucess);
									}
								});
							} else {
								// A null response logs "no response" in place of an error message.
								LogUtils.d("GroupAlbumSettingActivity", resp != null ? resp.errorMsg : "no response");
								ToastUtils.showGroupAlbumError(resp);
							}
						}
					});
				}
			});
		}
		mCloseAlbumDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_member_list_layout:
			StatisticUtil.onEvent(getApplicationContext(), "群设置页", "群成员列表点击次数");
			Intent i = new Intent(this, GroupAlbumMemberListActivity.class);
			i.putExtra("gallery", mGroupAlbum);
			startActivity(i);
			break;
		case R.id.add_group_member_layout:
			StatisticUtil.onEvent(getApplicationContext(), "群设置页", "添加群成员点击次数");
			Intent it = new Intent(this, GroupAlbumAddMemberActivity.class);
			it.putExtra("gallery", mGroupAlbum);
			startActivity(it);
			break;
		case R.id.close_group_album:
			closeAlbum();
			break;
		default:
			break;
		}
	}

}
