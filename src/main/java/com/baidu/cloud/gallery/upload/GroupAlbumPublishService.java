/*
 * A started-only service passes intent commands to the GroupAlbumPublishManager singleton: the
 * "action" extra 1 starts the upload and 2 retries it, and destroying the service stops the
 * upload.
 */
package com.baidu.cloud.gallery.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GroupAlbumPublishService extends Service {
    public static int START = 1;
    public static int RETRY = 2;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can't be bound; it only runs through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startID) {
        // A null intent is ignored, and an action other than 1 or 2, including the missing default
        // 0, does nothing.
        if (intent == null)
            return;
        try {
            int flag = intent.getIntExtra("action", 0);
            if (flag == START) {
                GroupAlbumPublishManager um = GroupAlbumPublishManager.getInstance(this.getApplicationContext());
                if (um != null) {
                    try {
                        // upload() throws when no queue was set. That is reported here.
                        um.upload();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (flag == RETRY) {
                GroupAlbumPublishManager um = GroupAlbumPublishManager.getInstance(this.getApplicationContext());
                if (um != null) {
                    // retry() uses the queue left by the last run. A missing queue raises the null
                    // pointer exception caught below.
                    um.retry();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        GroupAlbumPublishManager um = GroupAlbumPublishManager.getInstance(this.getApplicationContext());
        if (um != null) {
            // Stopping here also deletes the saved upload rows.
            um.stop();
        }
    }
}
