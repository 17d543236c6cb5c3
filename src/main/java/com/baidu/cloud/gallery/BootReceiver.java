/*
 * On each broadcast it receives, schedules repeating RTC alarms that start BackupService and
 * NotificationService every 60 seconds, beginning 10 seconds from now, and also starts both
 * services at once.
 */
package com.baidu.cloud.gallery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.cloud.gallery.util.LogUtils;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {
	private final String TAG = "BootReceiver";

	@Override
	public void onReceive(Context context, Intent startIntent) {
		LogUtils.d(TAG, "BOOT");
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, BackupService.class);
		// Both PendingIntents use request code 0 and flags 0 but target different services, so
		// they stay separate, and each new registration replaces the earlier alarm for the same
		// service.
		PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// For example, a broadcast at 12:00:00 sets the first alarm for 12:00:10, and each one
		// after it a minute later.
		calendar.add(Calendar.SECOND, 10);

		// RTC alarms do not wake the device, so alarms due while it sleeps are delivered when it
		// wakes.
		am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				60 * 1000, pi);
		// Started immediately as well, so the first scan does not wait for the alarm.
		context.startService(intent);

		Intent i = new Intent(context, NotificationService.class);

		PendingIntent pi2 = PendingIntent.getService(context, 0, i, 0);

		am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				60 * 1000, pi2);
		context.startService(i);
	}
}
