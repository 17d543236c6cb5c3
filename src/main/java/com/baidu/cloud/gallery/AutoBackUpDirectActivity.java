/*
 * A setup screen that offers to turn on automatic backup. The switch is selected each time the
 * screen is created, and a tap toggles it. A tap on the open button records a statistics event
 * according to the switch state, starts backup only when the switch is selected, and then closes
 * the screen. startBackUp first stores the album ids if none are saved, then sets the auto_backup
 * flag in the "backup_info" preferences and restarts BackupManager with stop followed by scan.
 */
package com.baidu.cloud.gallery;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.cloud.gallery.backup.BackupManager;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.SystemDataUtils;

public class AutoBackUpDirectActivity extends BaseActivity implements
		View.OnClickListener {

	private View mOpenBackupBtn;
	private ImageView mSettingSwitch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_backup_direct_act);
		findView();
		addListener();
		initBackupSwitch();
	}

	@Override
	public void findView() {
		mOpenBackupBtn = findViewById(R.id.tv_open_backup);
		mSettingSwitch = (ImageView) findViewById(R.id.setting_switch);
	}

	@Override
	public void addListener() {
		mOpenBackupBtn.setOnClickListener(this);
		mSettingSwitch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mOpenBackupBtn.getId()) {
			if (mSettingSwitch.isSelected()) {
				StatisticUtil.onEvent(this,
						"开机自动备份引导",
						"点击开启自动备份");
				startBackUp();
			} else {
				StatisticUtil.onEvent(this,
						"开机自动备份引导",
						"点击关闭自动备份");
			}
			// Runs whatever the switch state is, and it only finishes this screen.
			enterWelcomeActivity();

		} else if (v.getId() == mSettingSwitch.getId()) {
			setSelected(!mSettingSwitch.isSelected());
		}
	}

	private void enterWelcomeActivity() {
		finish();
	}

	private void startBackUp() {
		// Runs before the auto_backup flag is written, so the album ids are stored before the scan
		// below. When no bucket ids are found, a toast is shown, but the flag is still set and the
		// scan still runs.
		init();
		// 设置自动备份为开启状态
		getSharedPreferences("backup_info", Context.MODE_PRIVATE).edit()
				.putBoolean("auto_backup", true).commit();
		// 开始自动备份
		BackupManager bm = BackupManager.getInstance(this);
		// When init has just stored the ids, it has already called stop and scan, so this pair
		// runs a second time.
		bm.stop();
		bm.scan();
	}

	private void init() {
		String albums_id = this
				.getSharedPreferences("backup_info", Context.MODE_PRIVATE)
				.getString("backup_albums_id", "");
		// Album ids are filled in only when none are stored, so an earlier selection is kept.
		if (TextUtils.isEmpty(albums_id)) {
			String bucketId = SystemDataUtils.getBackupBucketIds(this);
			if (TextUtils.isEmpty(bucketId)) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.no_camera), Toast.LENGTH_SHORT)
						.show();
			} else {

				this.getSharedPreferences("backup_info", Context.MODE_PRIVATE)
						.edit().putString("backup_albums_id", bucketId)
						.commit();
				BackupManager bm = BackupManager.getInstance(this);
				// Exceptions from this pair are printed and swallowed, unlike the stop and scan in
				// startBackUp.
				try {
					bm.stop();
					bm.scan();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticUtil.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key counts as declining for statistics, but it is still passed to super, which
		// handles it as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			StatisticUtil.onEvent(this, "开机自动备份引导",
					"点击关闭自动备份");
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setSelected(boolean isSave) {
		mSettingSwitch.setSelected(isSave);
	}

	private void initBackupSwitch() {
		// The switch starts as on each time the screen is created, so backup is offered by
		// default.
		setSelected(true);
	}
}
