package com.baidu.cloud.gallery.base.task;

import com.baidu.cloud.gallery.base.AsyncTask;

/**
 * Runs plain work on the shared AsyncTask thread pool, for callers that need no result.
 */
public class AsyncTaskAssistant {

    public static void executeOnThreadPool(Runnable runnable) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }
}
