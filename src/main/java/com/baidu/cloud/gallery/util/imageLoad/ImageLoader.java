/*
 * Runs thumbnail loads for views on a fixed-size thread pool and keeps the latest task recorded
 * for each view. enQueue cancels any task already recorded for the item's view and submits a new
 * one. That task fetches the image's thumbnail with the loader's context and passes the bitmap to
 * the item's callback. deQueue, clearTask and ternimate cancel tasks and drop them from the map,
 * and ternimate also shuts the pool down.
 */
package com.baidu.cloud.gallery.util.imageLoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.util.LogUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {
    private static final String TAG = "ImageLoader";    // 标签
    /**
     * Keyed by the view being filled, so a later request for the same view can find and cancel the
     * earlier task. Items without a view are never recorded.
     */
    private Map<View, WorkThread> map = new HashMap<View, ImageLoader.WorkThread>();
    private ExecutorService executor;
    private Context context;

    /**
     * 初始化一个图像加载器，指定线程池的线程数量
     * @param context
     * @param numThreads
     */
    public ImageLoader(Context context, int numThreads) {
        // Pool threads run one step below normal priority, so loads run below threads at normal
        // priority.
        this.executor = Executors.newFixedThreadPool(numThreads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
            }});
        this.context = context;
    }

    /**
     * 初始化一个图像加载器，默认线程池数量
     * @param context
     */
    public ImageLoader(Context context){
        this(context, 2);
    }

    /**
     * 取消所有加载图像的任务
     */
    public void ternimate(){
        clearTask();
        // After shutdown the pool rejects new submissions, so an enQueue that creates a WorkThread
        // then throws.
        executor.shutdown();
    }

    /**
     * 向任务队列中添加一个加载图片的任务
     * @param item
     */
    public void enQueue(WorkItem item) {
        // Items without a view are ignored and no task is submitted for them.
        if (item.iv != null) {
            WorkThread previousTask = map.get(item.iv);
            // 删除同一View相对应的Task
            if (previousTask != null) {
                LogUtils.d(TAG, "future in map,cancel privous task");
                previousTask.cancel();
                map.remove(item);
            }
            WorkThread t = new WorkThread(item);
            map.put(item.iv, t);
        }
    }

    /**
     * 删除指定的ImageView的加载图片的任务
     * @param item
     */
    public void deQueue(WorkItem item) {
        // Only the view identifies the task, so the item passed need not be the one that was
        // enqueued.
        if (item.iv != null) {
            WorkThread workThread = map.get(item.iv);
            if (workThread != null) {
                map.remove(item.iv);
                workThread.cancel();
            }
        }
    }

    /**
     * 清除所有图像加载的任务，参数范围不使用
     * @param start
     * @param end
     * @return
     */
    public Integer[] clear(int start, int end) {
        // start and end are ignored, and the result is always a one-element array holding 0.
        clearTask();
        return new Integer[]{0};
    }

    /**
     * 终止所有加载图像的任务
     */
    public void clearTask() {
        Collection<WorkThread> threads = this.map.values();
        Iterator<WorkThread> it = threads.iterator();
        while (it.hasNext()) {
            WorkThread workThread  = it.next();
            workThread.cancel();
        }
        // Clearing after the loop, not inside it, keeps the iterator over the live values view
        // valid.
        this.map.clear();
    }


    /**
     * 以当前网络状态获取图片加载器对象，以提高加载任务执行的速度
     * @param context
     * @return
     */
    public static ImageLoader getImageLoaderByNet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        int lt;
        // Wi-Fi gets five threads, and any other connection, or no active network, gets one.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            lt = 5;
        } else {
            lt = 1;
        }
        return new ImageLoader(context, lt);
    }

    /**
     * 内置类，包含加载对应项的图片的路劲图片所显示的ImageView, 数据索引位置，回调函数等参数
     *
     */
    public static class WorkItem {
        public Image img;    // 记录加载图片的路劲
        public int tag;    // 索引的位置
        public Callback cb;    // 回调函数接口
        public View iv;    // 显示图片的imageView

        /**
         * This constructor leaves the view null, so enQueue ignores items built with it.
         */
        public WorkItem(Image img, int tag, Callback cb){
            this.img = img;
            this.tag = tag;
            this.cb = cb;
        }
        public WorkItem(Image img, View iv, int tag, Callback cb){
            this.img = img;
            this.tag = tag;
            this.cb = cb;
            this.iv = iv;
        }
    }

    /**
     * 回调函数接口
     *
     */
    public interface Callback {
        /**
         * Invoked on a pool thread, so implementations that touch views need to post back to the
         * UI thread.
         */
        public void onFinished(Bitmap bitmap);
    }

    /**
     * 一个工人线程类，用于异步执行只加载图片任务
     *
     */
    private class WorkThread {
        private WorkItem item;
        private FutureTask<?> workTask;
        /**
         * 初始化一个工人线程，并加工执行队列中
         * @param item
         */
        public WorkThread(WorkItem item) {
            this.item = item;
            // The cast holds because the pool from Executors.newFixedThreadPool wraps submitted
            // work in a FutureTask.
            this.workTask = (FutureTask<?>) executor.submit(new Runnable() {
                public void run() {
                    WorkItem wi = WorkThread.this.item;
                    Bitmap bitmap = wi.img.getThumbBitmap(context);
                    wi.cb.onFinished(bitmap);
                }});
        }

        public void cancel(){
            // The image's own load is stopped first, then the future is cancelled with
            // interruption; a task that has already finished is unaffected.
            item.img.cancle();
            workTask.cancel(true);
            item = null;
            workTask = null;
        }
    }
}
