package com.baidu.cloud.gallery.base.task;

import android.os.Handler;
import android.os.Looper;

import com.baidu.cloud.gallery.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Start-up work of the main screen. Tasks given while the executor is not ready are held, and all
 * of them run on the main thread, in order, once App.launchTaskExecutorReady(true) is called.
 */
public class LaunchTaskExecutor {

    private static final String TAG = "LaunchTaskExecutor";

    private static boolean sReady = false;

    private static final List<Task> sPending = new ArrayList<Task>();

    private static class Task implements Runnable {
        final Runnable runnable;
        final String name;
        final long delayMillis;

        Task(Runnable runnable, String name, long delayMillis) {
            this.runnable = runnable;
            this.name = name;
            this.delayMillis = delayMillis;
        }

        @Override
        public void run() {
            LogUtils.d(TAG, "run " + name);
            runnable.run();
        }
    }

    public static void execute(Runnable runnable, String name) {
        execute(runnable, name, 0);
    }

    /**
     * The delay counts from the moment the task is released, not from this call.
     */
    public static synchronized void execute(Runnable runnable, String name, long delayMillis) {
        Task task = new Task(runnable, name, delayMillis);
        if (sReady) {
            post(task);
        } else {
            LogUtils.d(TAG, "hold " + name);
            sPending.add(task);
        }
    }

    /**
     * Going back to not ready holds later tasks again; tasks already released still run.
     */
    public static synchronized void setReady(boolean ready) {
        sReady = ready;
        if (ready) {
            for (Task task : sPending) {
                post(task);
            }
            sPending.clear();
        }
    }

    private static void post(Task task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, task.delayMillis);
    }
}
