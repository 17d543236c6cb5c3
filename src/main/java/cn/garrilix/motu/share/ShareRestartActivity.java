/*
 * Stores a restart reason and then kills its own process; the reason comes as an int intent extra.
 */
package cn.garrilix.motu.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.baidu.cloud.gallery.BaseActivity;

public class ShareRestartActivity extends BaseActivity {

	public static final String SETTING = "SETTING";
	public static final String CRASH = "CRASH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives reason 0.
		int reason = getIntent().getIntExtra("reason", 0);
		restartFromShare(this, reason);
	}

	public static void restartFromShare(Context context, int reason) {
		// 杀死当前进程前，存储标准
		SharedPreferences settings = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is saved before the process is killed.
		settings.edit().putInt(CRASH, reason).commit();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
