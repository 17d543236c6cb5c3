/*
 * Shows one centered line, the app name and version joined by a space, as the whole screen, and
 * sets the custom action bar title. Resume and pause are reported to StatisticUtil, each after the
 * base class has run.
 */
package com.baidu.cloud.gallery.settings;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.cloud.gallery.BaseActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.StatisticUtil;

/**
 * About page: the app's name and version.
 */
public class SettingAboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView version = new TextView(this);
		version.setGravity(Gravity.CENTER);
		version.setText(getString(R.string.app_name) + " " + getString(R.string.version_name));
		setContentView(version);
		initCustomActionBar(R.string.app_name);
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
}
