/*
 * Loads thumbnails from Image objects on one lazily started worker thread, in FIFO order, and
 * hands each bitmap to its item's callback on that worker thread. Items tied to a View replace any
 * pending item for the same view, and an item already running is cancelled through its Image.
 * Items without a view are de-duplicated by tag. mQueue is the single lock for the queue, the view
 * map and the worker's wakeups.
 */
package com.baidu.cloud.gallery.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageLoader {

    private static final String TAG = "ImageLoader";

    private WorkThread mThread;

    /**
     * Maps each view to the latest item enqueued for it.
     */
    private HashMap<View, WorkItem> mMap = new HashMap<View, ImageLoader.WorkItem>();
    private ArrayList<WorkItem> mQueue = new ArrayList<WorkItem>();
    /**
     * Set by the worker when it takes an item, and still set after that load finishes until the
     * next item is taken; compared against to decide whether to cancel.
     */
    private WorkItem currentItem;
    private Context mContext;
    private CallbackThread ct;

    public ImageLoader(Context context) {
        // Uses the App instance for thumbnail loading, not the passed context.
        mContext = App.getInstance();
    }

    /**
     * Drops all pending work, then stops the worker: a waiting worker returns on the interrupt,
     * and a loading one exits at its next stop check after delivering its callback.
     */
    public void ternimate() {
        ct = null;

        synchronized (mQueue) {
            mQueue.clear();
            mMap.clear();
        }

        if (mThread != null) {
            mThread.stop = true;
            mThread.interrupt();
            mThread = null;
        }
    }

    public void enQueue(WorkItem item) {
        if (mThread == null) {
            mThread = new WorkThread();
            // Priority 4, one below Thread.NORM_PRIORITY.
            mThread.setPriority(4);
            mThread.start();
        }
        synchronized (mQueue) {

            if (item.iv == null) {

                // Tags are ints, so == compares values; a duplicate tag is dropped, and the
                // earlier item's callback is the one that fires.
                for (WorkItem w : mQueue) {
                    if (w.tag == item.tag) {
                        return;
                    }
                }
                LogUtils.d("tina", "add:" + item.tag);
                mQueue.add(item);
                mQueue.notifyAll();
                return;
            }

            // A reused View, for example in a scrolling list, has its older pending item removed
            // so only the newest request loads.
            WorkItem wi = mMap.get(item.iv);
            if (wi != null) {
                synchronized (mQueue) {
                    mQueue.remove(wi);
                }
                // 该 View 的旧任务正在执行时取消它
                if (wi == currentItem) {
                    wi.img.cancle();
                }
            }
            // Re-enqueuing the exact object already mapped to the view removes it above and does
            // not add it back.
            if (item != wi) {
                mQueue.add(item);
                mMap.put(item.iv, item);
                mQueue.notifyAll();
            }
        }
    }

    /**
     * Removes whatever item is mapped to item's view, not necessarily item itself, and cancels it
     * if running. Viewless items and calls before the worker exists are ignored, and the map entry
     * is kept.
     */
    public void deQueue(WorkItem item) {
        if (mThread != null) {
            synchronized (mQueue) {
                if (item.iv != null) {
                    WorkItem wi = mMap.get(item.iv);
                    if (wi != null) {
                        synchronized (mQueue) {
                            mQueue.remove(wi);
                        }
                        LogUtils.d("sohu", "remove item tag " + item.tag);
                        if (wi == currentItem) {
                            wi.img.cancle();
                            LogUtils.d("sohu", "remove item tag " + item.tag + "is running");
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the tags of all pending items in queue order, then empties the queue and the map;
     * the item being loaded is not touched.
     */
    public Integer[] clear(int start, int end) {
        List<Integer> tags = new ArrayList<Integer>();
        synchronized (mQueue) {
            for (int i = 0; i < mQueue.size(); i++) {
                WorkItem item = mQueue.get(i);
                tags.add(item.tag);
            }
            mQueue.clear();
            mMap.clear();
        }

        return tags.toArray(new Integer[0]);
    }

    public void clearTask() {
        synchronized (mQueue) {
            mQueue.clear();
            mMap.clear();
        }
    }

    /**
     * onFinished runs on the worker thread, not the UI thread.
     */
    public static interface Callback {
        public void onFinished(Bitmap bm);
    }

    public static class WorkItem {
        public Image img;
        public int tag;
        public View iv;
        public Callback cb;


        public WorkItem(Image img, int tag, Callback cb) {
            this.img = img;
            this.tag = tag;
            this.cb = cb;
        }

        public WorkItem(Image img, View iv, int tag, Callback cb) {
            this.img = img;
            this.tag = tag;
            this.cb = cb;
            this.iv = iv;
        }

    }

    class Unit {
        WorkItem item;
        Bitmap bm;
        Callback cb;

        public Unit(Bitmap bm, Callback cb) {
            this.bm = bm;
            this.cb = cb;
        }

        public Unit(WorkItem item) {
            this.item = item;

        }

    }

    class CallbackThread extends Thread {
        private List<Unit> mList = new ArrayList<ImageLoader.Unit>();

        @Override
        public void run() {
            while (true) {
                synchronized (mList) {
                    if (mList.isEmpty()) {
                        try {
                            mList.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                synchronized (mList) {
                    Unit unit = mList.remove(0);
                    unit.bm = unit.item.img.getThumbBitmap(mContext);
                    unit.item.cb.onFinished(unit.bm);
                }

            }
        }

        public void add(Unit unit) {
            synchronized (mList) {
                mList.add(unit);
                mList.notifyAll();
            }
        }
    }

    class WorkThread extends Thread {
        public boolean stop = false;

        @Override
        public void run() {
            while (true) {
                if (stop) {
                    break;
                }
                synchronized (mQueue) {
                    if (mQueue.isEmpty()) {
                        try {
                            mQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }

                if (stop) {
                    break;
                }

                WorkItem item;
                synchronized (mQueue) {
                    // The queue may be empty again here, for example after clearTask() or a wakeup
                    // with no work, so the loop goes back to waiting.
                    if (mQueue.size() <= 0) {
                        continue;
                    }
                    item = mQueue.remove(0);
                    // Set under the lock so enQueue and deQueue see a consistent running item.
                    currentItem = item;
                }
                // Loaded outside the lock so callers can enqueue while a thumbnail is being
                // decoded.
                Bitmap bm = item.img.getThumbBitmap(mContext);

                try {
                    // Exceptions from a callback are caught so one failing callback doesn't end
                    // the worker.
                    item.cb.onFinished(bm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
