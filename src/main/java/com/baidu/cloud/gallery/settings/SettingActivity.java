/*
 * Hosts the settings screen. The SettingFragment is added into the setting_main container only on
 * first creation: after a restore the fragment manager brings back the earlier one, and adding it
 * again would duplicate it.
 */
package com.baidu.cloud.gallery.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.baidu.cloud.gallery.ImageActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.fragments.SettingFragment;

public class SettingActivity extends ImageActivity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		if (savedInstanceState == null) {
			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			Fragment fg = new SettingFragment(this);
			ft.add(R.id.setting_main, fg);
			ft.commit();
		}
		initCustomActionBar(R.string.setting);
	}	
	
	@Override
	public void onClick(View v) {
	}

}
