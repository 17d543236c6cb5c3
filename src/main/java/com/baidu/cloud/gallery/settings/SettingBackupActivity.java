/*
 * Runs the auto-backup settings screen. All state lives in the "backup_info" preferences: the
 * auto_backup flag, the semicolon-joined backup_albums_id list and the 3g_can_use network choice.
 * The switch or its row turns backup on or off. The folder and network rows open their own
 * screens, and only the folder result is read back. When the screen closes with backup on and
 * folders saved, the backup manager is stopped, its last scan time is reset and a new scan starts;
 * if no folders are saved, backup is switched off.
 */
package com.baidu.cloud.gallery.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cloud.gallery.BaseActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.backup.BackupManager;
import com.baidu.cloud.gallery.base.LocalImageManager;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.util.CounterDoubleClick;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.SystemDataUtils;
import com.baidu.cloud.gallery.widget.MySwitch;

import java.util.ArrayList;
import java.util.List;

public class SettingBackupActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "BackUpSettingActivity";
	private MySwitch mBtnSettingBackup;
	private TextView mFolderNum;
	private RelativeLayout mRlAutoBackupNetworkset;
	private RelativeLayout mRlAutoBackupCheck;
	private RelativeLayout mRlSelectBackUpFolder;
	private TextView mNetWorkState;
	
	/**
	 * Request codes used to tell the two child screens apart in onActivityResult.
	 */
	private final int REQUEST_FOLDER_CODE = 1;
	private final int REQUEST_NETWORK_CODE = 2;

	private CounterDoubleClick dbc = new CounterDoubleClick();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_backup_layout);

		initCustomActionBar(R.string.set_auto_backup);
	
		// findViews must run first, because the listener and data setup use the view fields it
		// fills.
		findViews();
		initialListener();
		initData();
		
		// 判断是否是默认打开开关的
		procDefaultOpen();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		StatisticUtil.onResume(this);
		
		setNetWorkDetail();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		StatisticUtil.onPause(this);
	}
	
	public void findViews() {
		mRlAutoBackupCheck = (RelativeLayout)findViewById(R.id.rl_aoto_backup);
		
		mRlAutoBackupNetworkset = (RelativeLayout)findViewById(R.id.rl_set_backup_network);
		mRlSelectBackUpFolder = (RelativeLayout)findViewById(R.id.rl_setting_folder);
		
		mBtnSettingBackup = (MySwitch)findViewById(R.id.setting_backup);
		mFolderNum = (TextView) findViewById(R.id.tv_folder_num);
		mNetWorkState = (TextView) findViewById(R.id.tv_network);
	}

	/**
	 * 如果是默认打开，则进行默认备份的相关操作
	 */
	private void procDefaultOpen() {
		// An intent with "default_open" set switches backup on right away: the flag is saved, the
		// rows are shown, default folders are filled in by init and the folder count is loaded
		// before the switch is checked.
		boolean defaultOpen = getIntent().getBooleanExtra("default_open", false);
		if (defaultOpen) {
			getSharedPreferences("backup_info", MODE_PRIVATE).edit().putBoolean("auto_backup", true).commit();
			setBackUpContentVisibility(true);
			init();
			setBackupFolderDetail();
			mBtnSettingBackup.setChecked(true);
			tellPrePageState();
		}
	}
	
	public void initialListener() {
		mRlAutoBackupCheck.setOnClickListener(this);
		mRlAutoBackupNetworkset.setOnClickListener(this);
		mRlSelectBackUpFolder.setOnClickListener(this);
		
		mBtnSettingBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override 
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				backup(isChecked);
			}
		});
	}
	
	/**
	 * 初始化UI数据
	 */
	private void initData() {
		// Shows the folder count only when backup is already on; otherwise the folder and network
		// rows are hidden.
		boolean isBackup = getSharedPreferences("backup_info", MODE_PRIVATE).getBoolean("auto_backup", false);
		mBtnSettingBackup.setChecked(isBackup);
		if (isBackup) {
			setBackupFolderDetail();
		} else {
			setBackUpContentVisibility(false);
		}
	}
	
	/**
	 * Prefers the user's saved list and falls back to default_backup_albums_id; returns null when
	 * both are empty. For example "a;b" gives {"a","b"}.
	 */
	private String[] getBackUpBucketIds() {
		String bucketIdString = getSharedPreferences("backup_info", MODE_PRIVATE).getString(
				"backup_albums_id", "");
		String[] bucketIds = null;
		if (!TextUtils.isEmpty(bucketIdString)) {			
			bucketIds = bucketIdString.split(";");
		} else {
			bucketIdString = getSharedPreferences("backup_info", MODE_PRIVATE).getString(
					"default_backup_albums_id", "");
			if (!TextUtils.isEmpty(bucketIdString)) {			
				bucketIds = bucketIdString.split(";");
			}
		}
		
		return bucketIds;	
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.rl_aoto_backup) {
			// Tapping the whole row flips the switch, and the switch's listener then calls backup.
			mBtnSettingBackup.setChecked(!mBtnSettingBackup.isChecked());
		} else if (v.getId() == R.id.rl_set_backup_network) {
			Intent intent = new Intent(SettingBackupActivity.this, SettingBackupNetActivity.class);					
			startActivityForResult(intent, REQUEST_NETWORK_CODE);
		} else if (v.getId() == mRlSelectBackUpFolder.getId()) {
				Intent intent = new Intent(this, SelectBackupFolderActivity.class);
				startActivityForResult(intent, REQUEST_FOLDER_CODE);	
		} 
	}
	
	/**
	 * Saves the flag before anything else, so later reads see the new state. Turning backup on
	 * fills in default folders if none are saved; turning it off stops the running backup.
	 */
	private void backup(boolean backup) {
		getSharedPreferences("backup_info", MODE_PRIVATE).edit().putBoolean("auto_backup", backup).commit();
		setBackUpContentVisibility(backup);
		if (backup) {
			init();
			setBackupFolderDetail();
			StatisticUtil.onEvent(this, "自动备份", "成功开启自动备份");
		} else {
			BackupManager bm = BackupManager.getInstance(this);
			bm.stop();
		}
		
		tellPrePageState();
	}
	
	private void tellPrePageState() {
	}

	private void setBackUpContentVisibility(boolean value) {
		if (value) { 
			mRlSelectBackUpFolder.setVisibility(View.VISIBLE);
			mRlAutoBackupNetworkset.setVisibility(View.VISIBLE);
			findViewById(R.id.aoto_backup_above_line).setVisibility(View.VISIBLE);
			findViewById(R.id.setting_folder_above_line).setVisibility(View.VISIBLE);
		} else {
			mRlSelectBackUpFolder.setVisibility(View.GONE);
			mRlAutoBackupNetworkset.setVisibility(View.GONE);
			findViewById(R.id.aoto_backup_above_line).setVisibility(View.GONE);
			findViewById(R.id.setting_folder_above_line).setVisibility(View.GONE);
		}
	}

	@Override
	public void finish() {
		// super.finish runs first; the checks after it only change preferences and background
		// work, not this screen.
		super.finish();

		boolean isBackup = getSharedPreferences("backup_info", MODE_PRIVATE).getBoolean("auto_backup", false);
		
		if (isBackup) {
			String bucketIdString = getSharedPreferences("backup_info", MODE_PRIVATE).getString("backup_albums_id", "");
			// Backup that is on but has no folders is switched off instead of being left on.
			if (TextUtils.isEmpty(bucketIdString)) {
				getSharedPreferences("backup_info", MODE_PRIVATE).edit().putBoolean("auto_backup", false).commit();
				
			} else {
				LogUtils.d(TAG, "auto backuped");
				BackupManager bm = BackupManager.getInstance(this);
				try {
					bm.stop();
					// 清除上次扫描时间
					getSharedPreferences("backup_info", MODE_PRIVATE).edit().putLong("last_scanned_time", 0).commit();
					
					bm.scan();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// With backup off, the upload view in WelcomActivity's action bar is restored, but
			// only if that activity is registered.
			WelcomActivity activity = (WelcomActivity)ActivityHashMap.getInstance().get(WelcomActivity.class);
			if(activity != null) {
				activity.getUploadViewInActionBar().restore();
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the folder screen's result is read; the network screen writes its own preference,
		// and onResume refreshes the label.
		if (requestCode == REQUEST_FOLDER_CODE) {
				if(resultCode== Activity.RESULT_OK) {	
				String[] bucketIds = data.getExtras().getStringArray("list");
				// A missing "list" extra leaves the settings unchanged.
				if (bucketIds == null) {
					return;
				}
				
				// An empty selection turns backup off, clears the saved ids, hides the rows and
				// unchecks the switch.
				if (bucketIds.length == 0) {
					// 没有选中备份文件夹，直接关闭自动备份
					getSharedPreferences("backup_info", MODE_PRIVATE).edit().putBoolean("auto_backup", false).commit();

					getSharedPreferences("backup_info", MODE_PRIVATE).edit().putString("backup_albums_id", "").commit();
					setBackUpContentVisibility(false);

					mBtnSettingBackup.setChecked(false);
					
					tellPrePageState();
				} else {
					StringBuffer sb = new StringBuffer();

					for(String id: bucketIds) {
						sb.append(id);
						sb.append(";");
					}
					// Drops the trailing ";", e.g. {"a","b"} becomes "a;b". bucketIds is non-empty
					// here, so the buffer is never empty.
					String list = sb.substring(0, sb.length() -1);
					getSharedPreferences("backup_info", MODE_PRIVATE).edit().putString("backup_albums_id", list).commit();

					setBackupFolderDetail();
				}
		}
		}
	}
	
	/**
	 * Fills backup_albums_id with the system's backup bucket ids only when the list is empty; if
	 * there are none, a toast says no camera folder was found.
	 */
	private void init() {
		String albums_id = getSharedPreferences("backup_info", MODE_PRIVATE).getString("backup_albums_id", "");
		if(TextUtils.isEmpty(albums_id)) {
			// 若没有选中文件夹，则把默认的文件夹设为备份文件夹
			String bucketId = SystemDataUtils.getBackupBucketIds(this);
			if (TextUtils.isEmpty(bucketId)) {
				// 没有默认的文件夹，提示未找到照相机目录
				Toast.makeText(getApplicationContext(), getString(R.string.no_camera),Toast.LENGTH_SHORT).show();
			} else {
				getSharedPreferences("backup_info", MODE_PRIVATE).edit().putString("backup_albums_id", bucketId).commit();
			}
		}		
	}

	private void setNetWorkDetail() {
		// Called from onResume, so the label reflects any choice saved on the network screen.
		boolean is3GCanUse = getSharedPreferences("backup_info", MODE_PRIVATE).getBoolean("3g_can_use", false);
		if (is3GCanUse) {
			mNetWorkState.setText("3G/Wi-Fi");
		} else {
			mNetWorkState.setText(getString(R.string.only_wifi));
			mNetWorkState.setText("Wi-Fi");
		}
	}
	
	// 设置备份文件夹的详细信息
	private void setBackupFolderDetail() {
		// The count arrives in a callback once the local albums have loaded.
		App app = App.getInstance();
		LocalImageManager manager = app.getLocalImageManager();
		
		manager.getLocalAlbumsData(new LocalImageManager.OnAlbumLoaderListener() {
			@Override
			public void onDataLoadedPart(List<? extends Image> list) {	
				
			}
			
			@Override
			public void onDataLoadedFinish(List<? extends Image> list) {
				int foldernum = 0;
				if (list!= null) {
					// Counts album entries whose bucket id is in the saved list; with ids
					// {"a","b"} and albums "a" and "c" the count is 1. An id shared by two albums
					// counts twice.
					String[] bucketIds = getBackUpBucketIds();
					if(bucketIds!= null && bucketIds.length > 0) {
						ArrayList<AlbumObj> list2 = (ArrayList<AlbumObj>)list;							
						for(String bucketId: bucketIds) {				
							for(AlbumObj album: list2) {
								if(bucketId.equals(album.mAlbumLocationUnit.localbucketId)) {
									foldernum++;
								}
							}
						}
					}
				}
				
				// The label is shown only for a nonzero count; a zero count leaves it as it was.
				if (foldernum != 0) {
					mFolderNum.setVisibility(View.VISIBLE);
					mFolderNum.setText(getString(R.string.backup_album_num, foldernum));
				}
			}
			
			@Override
			public void onDataLoadedError(int errorCode) {
				
			}
		});
	}
}
