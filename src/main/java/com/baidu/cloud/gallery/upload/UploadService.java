/*
 * Android service that turns an intent's "action" extra into calls on the UploadManager singleton:
 * START calls upload() and RETRY calls retry(). Destroying the service stops the manager, which
 * clears its queue and stored upload rows.
 */
package com.baidu.cloud.gallery.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UploadService extends Service {

    /**
     * Values of the "action" extra; any other value, including the default 0, does nothing.
     */
    public static int START = 1; // start action
    public static int RETRY = 2; // retry action

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        if (intent != null) {
            try {
                int action = intent.getIntExtra("action", 0);
                if (action == START) {
                    UploadManager manager = UploadManager.getInstance(getApplicationContext());
                    if (manager != null) {
                        try {
                            // Exceptions are reported, including the one upload() throws when no
                            // list was set.
                            manager.upload();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (action == RETRY) {
                    UploadManager manager = UploadManager.getInstance(getApplicationContext());
                    if (manager != null) {
                        manager.retry();
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        UploadManager manager = UploadManager.getInstance(getApplicationContext());
        if (manager != null) {
            // Tears down the whole upload: interrupts the thread, empties the queue and deletes
            // the stored rows.
            manager.stop();
        }
    }

}
