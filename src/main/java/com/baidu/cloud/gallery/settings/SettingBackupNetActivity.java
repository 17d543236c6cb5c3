/*
 * Lets the user choose between backing up over Wi-Fi only or over 3G and Wi-Fi. The choice is kept
 * in mIs3GCanUse and shown as one checked box; it is written to the "backup_info" preference
 * 3g_can_use only by the confirm button in the action bar or the MENU_ITEM_CONFIRM item, both of
 * which then close the screen. The home item closes the screen without saving.
 */
package com.baidu.cloud.gallery.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.cloud.gallery.BaseActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.StatisticUtil;

public class SettingBackupNetActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mImageWifi;
	private ImageView mImageWifi_3g;
	private View mRelativieWifi;
	private View mRelativieWifi_3g;
	
	/**
	 * Unsaved choice; true means 3G is allowed as well as Wi-Fi.
	 */
	private boolean mIs3GCanUse;
	
	private final int MENU_ITEM_CONFIRM = 100;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_backup_network_layout);

		findViews();
		initialListener();
		initData();
		
		// Forces onCreateOptionsMenu to run, which builds the custom action bar with the confirm
		// button.
		invalidateOptionsMenu();
	}
	
	public void findViews() {
		mImageWifi = (ImageView) findViewById(R.id.iv_wifi);
		mImageWifi_3g = (ImageView) findViewById(R.id.ivwifi_3g);
		mRelativieWifi = findViewById(R.id.rl_wifi);
		mRelativieWifi_3g = findViewById(R.id.rl_wifi_3g);
	}

	public void initialListener() {
		mRelativieWifi.setOnClickListener(this);
		mRelativieWifi_3g.setOnClickListener(this);
	}
	
	public void initData() {
		// Starts from the saved choice, defaulting to Wi-Fi only.
		mIs3GCanUse = getSharedPreferences("backup_info", MODE_PRIVATE).getBoolean("3g_can_use", false);
		changeWifi3GUi(mIs3GCanUse);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == mRelativieWifi.getId()) {
			mIs3GCanUse = false;
			changeWifi3GUi(false);
		} else if (v.getId() == mRelativieWifi_3g.getId()) {
			mIs3GCanUse = true;
			changeWifi3GUi(true);
		}
	}
	
	/**
	 * Exactly one of the two boxes is checked: false checks Wi-Fi only, true checks 3G/Wi-Fi.
	 */
	private void changeWifi3GUi(boolean value) {
		if (!value) {
			mImageWifi.setImageResource(R.drawable.checkbox_checked);
			mImageWifi_3g.setImageResource(R.drawable.checkbox_normal);
		} else {
			mImageWifi.setImageResource(R.drawable.checkbox_normal);
			mImageWifi_3g.setImageResource(R.drawable.checkbox_checked);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Replaces the action bar with a custom view holding the title, icon and a confirm button;
        // no menu items are added to menu.
        View v = getLayoutInflater().inflate(R.layout.btn_actionbar_custom, null, false);
        ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);     
        getSupportActionBar().setCustomView(v, param);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        mActionBarLeftIcon = (ImageView) v.findViewById(R.id.action_bar_left_icon);
        mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
        setActionBarTitle(R.string.network_setting);
        setActionBarIcon();

        Button confirm = (Button) v.findViewById(R.id.btn_common_blue);
        confirm.setText(getString(R.string.confirm));
        confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the pending choice before finishing, so the backup screen reads it in its
				// onResume.
				getSharedPreferences("backup_info", MODE_PRIVATE).edit().putBoolean("3g_can_use", mIs3GCanUse).commit();
				
				finish();
			}
		});
        
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		switch (item.getItemId()) {
		case MENU_ITEM_CONFIRM:
			getSharedPreferences("backup_info", MODE_PRIVATE).edit().putBoolean("3g_can_use", mIs3GCanUse).commit();
			
			finish();
			break;
		// Home closes the screen without saving the pending choice.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		
		// Returns true for every item, including ones not handled here.
		return true;
	}
}
