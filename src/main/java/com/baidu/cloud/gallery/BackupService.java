/*
 * A started service that tells BackupManager to scan, using the application context, each time it
 * receives a start command; binding is not supported, because onBind returns null.
 */
package com.baidu.cloud.gallery;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.cloud.gallery.backup.BackupManager;
import com.baidu.cloud.gallery.util.LogUtils;

public class BackupService extends Service {
	private static final String TAG = "BackupService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtils.d(TAG, "on start");
		BackupManager.getInstance(getApplicationContext()).scan();
	}
}
