/*
 * Listens for connectivity broadcasts. When Wi-Fi is not connected but mobile data is connected or
 * connecting, it posts a notification if a group album publish or an upload is in progress and
 * this app's package is not at the top of the foreground task. Tapping the notification reopens
 * WelcomActivity as a launcher entry and dismisses the notification.
 */
package com.baidu.cloud.gallery;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import com.baidu.cloud.gallery.upload.GroupAlbumPublishManager;
import com.baidu.cloud.gallery.upload.UploadManager;
import com.baidu.cloud.gallery.util.LogUtils;

public class ConnectionStateReceiver extends BroadcastReceiver {

    private final String TAG = "ConnectionStateReceiver";

    /**
     * A fixed id, so each new warning replaces the previous one instead of stacking.
     */
    private final static int NOTIFICATION_ID = 112;

    @Override
    public void onReceive(Context context, Intent preIntent) {

        LogUtils.d(TAG, "network state changed");

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // wifi
        NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // mobile
        NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Covers the case of running on mobile data with Wi-Fi down. With no network at all, or
        // with Wi-Fi connected, nothing is posted.
        if ((wifiNetInfo == null || !wifiNetInfo.isConnected()) && mobileNetInfo != null
                && mobileNetInfo.isConnectedOrConnecting()) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            // Only the top task is read. An empty task list gives a null package, which never
            // equals curPkg, so it counts as being in the background.
            String pkg = tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
            String curPkg = context.getPackageName();

            LogUtils.d(TAG, "wifi disconneted");

            // 上传时且不在前台时提醒
            if ((GroupAlbumPublishManager.getInstance(context).isUploading() || UploadManager.getInstance(context)
                    .isOngoing()) && !curPkg.equals(pkg)) {
                LogUtils.d(TAG, "wifi desconneted send notify");
                notifyStateChanged(context);
            }

        }

    }

    /**
     * 显示notification
     */
    private void notifyStateChanged(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(R.drawable.ic_launcher_38,
                context.getString(R.string.group_album_network_change_notification_title),
                System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(context, WelcomActivity.class);

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across notifications
        // and refreshes its contents.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        notification.setLatestEventInfo(context, context.getString(R.string.group_album_network_change_notification_title), context.getString(R.string.group_album_network_change_notification_content), contentIntent);
        notificationManager.notify(NOTIFICATION_ID, notification);

    }

}
