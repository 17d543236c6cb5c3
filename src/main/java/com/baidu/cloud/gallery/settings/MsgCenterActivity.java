package com.baidu.cloud.gallery.settings;

import android.os.Bundle;

import com.baidu.cloud.gallery.BaseActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.fragments.MsgCenterFragment;
import com.baidu.cloud.gallery.util.StatisticUtil;

/**
 * Message centre screen; the list itself is MsgCenterFragment, which fills the whole content.
 */
public class MsgCenterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomActionBar(R.string.msg_center_title);
		// After a restart the fragment manager brings the fragment back by itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new MsgCenterFragment()).commit();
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
}
