/*
 * Posts and cancels status bar notifications. System-message notifications all use id _ID, so each
 * one replaces the one before and cancelNotifies removes whichever is shown. Download progress
 * uses the app name as tag together with NOTIFY_DOWN_LOAD_ID, so each app keeps its own entry,
 * updated in place on every notifyDownload call. isAppOnForeground checks whether the gallery
 * process is in the foreground.
 */
package com.baidu.cloud.gallery.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.data.SystemMessage;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class NotifyUtils {
    /**
     * Shared by both system-message styles, so notify and notifyEvent replace each other's
     * notification.
     */
    public static final int _ID = 111;
    /**
     * Used with the app name as tag; the tag and id together identify one download notification.
     */
    public static final int NOTIFY_DOWN_LOAD_ID = 1001; 
    
    public static void cancelNotifies(Context context) {
        cancelNotify(context, _ID);

    }

    /**
     * Skips the cancel when the notification service is not available.
     */
    public static void cancelNotify(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancel(id);
    }

    /**
     * 方法名称：notify 显示通知 输入参数：context 上下文对象 sm 系统消息 输出值：
     * 
     * @param sm
     */
    public static void notify(Context context, SystemMessage sm) {

        // Shows the message in the custom remote_notification layout beside the current time as
        // HH:mm, and also uses it as the ticker text.
        String content = sm.content;

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(
                R.drawable.ic_launcher_38, content,
                System.currentTimeMillis());
        // Auto cancel removes the entry once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Shaped like the launcher's own start intent, aimed at WelcomActivity.
        Intent intent = new Intent(context, WelcomActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews v = new RemoteViews(context.getPackageName(),
                R.layout.remote_notification);

        v.setTextViewText(R.id.tv_content, content);

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);

        v.setTextViewText(R.id.tv_time, time);

        notification.contentView = v;
        notification.contentIntent = contentIntent;

        notificationManager.notify(_ID, notification);
    }

    /**
     * 方法名称：notifyEvent 显示单一事件的通知 输入参数：context 上下文 sm 系统消息 输出参数：
     */
    public static void notifyEvent(Context context, SystemMessage sm) {
        // The empty title serves as both ticker text and content title, so only the message text
        // shows, in the standard layout.
        String title = "";
        String info = sm.content;

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(R.drawable.i_ok, title,
                System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        Intent intent = new Intent(context, WelcomActivity.class);
        // CLEAR_TOP finishes any activities above an existing WelcomActivity in the task instead
        // of adding a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, title, info, contentIntent);

        notificationManager.notify(_ID, notification);

    }
    
    /**
     * Instance method, unlike the others here. Compares each running process name with the gallery
     * package name and returns true only for a match with foreground importance; returns false
     * when the system gives no process list.
     */
    public boolean isAppOnForeground(Context c) {
        ActivityManager activityManager = (ActivityManager) c
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals("com.baidu.cloud.gallery")
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
    /**
     * Must receive the same appName that was passed to notifyDownload, because the tag is part of
     * the notification's identity.
     */
    public static void cancelDownloadNotify(Context context, String apkName) {
        NotificationManager myNotiManager = (NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        if (myNotiManager != null) {
            myNotiManager.cancel(apkName,NOTIFY_DOWN_LOAD_ID);
        }
    }
    
    /**
     * Meant to be called again with each new percentage; reusing tag appName and the same id
     * replaces the earlier text, so 40 shows the download state string followed by " 40%".
     */
    public static void notifyDownload(Context context, String appName, int percentage) {
        String downloadState = context.getString(R.string.download_state);
        String downloadStatusbar = context.getString(R.string.download_statusbar, appName);
        NotificationManager myNotiManager = (NotificationManager) context.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent();
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The wrapped intent names no component or action; it only carries FLAG_ACTIVITY_NEW_TASK.
        PendingIntent appIntent = PendingIntent.getActivity(
                context, 0, notifyIntent, 0);

        Notification notification = new Notification();
        notification.icon = R.drawable.ic_download;
        notification.tickerText = downloadStatusbar;
        notification.setLatestEventInfo(context, appName, downloadState + " " + percentage + "%",
                appIntent);

        myNotiManager.notify(appName,NOTIFY_DOWN_LOAD_ID, notification);
    }
}
