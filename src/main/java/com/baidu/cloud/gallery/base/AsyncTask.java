package com.baidu.cloud.gallery.base;

/**
 * The app's background task type. It is the platform AsyncTask under the app's own name, so
 * doInBackground runs on a worker thread and the other callbacks on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
