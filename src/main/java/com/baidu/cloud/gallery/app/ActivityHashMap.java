package com.baidu.cloud.gallery.app;

import android.app.Activity;

import java.util.HashMap;

/**
 * App-wide registry of live screens, keyed by their class. Activities put themselves in onCreate
 * and remove themselves when they finish, so other screens can reach the running instance.
 */
public class ActivityHashMap {

    private static ActivityHashMap sInstance;

    private final HashMap<Class<?>, Activity> mActivities = new HashMap<Class<?>, Activity>();

    public static synchronized ActivityHashMap getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityHashMap();
        }
        return sInstance;
    }

    /**
     * A later put for the same class replaces the earlier instance.
     */
    public synchronized void put(Class<?> cls, Activity activity) {
        mActivities.put(cls, activity);
    }

    /**
     * Returns null when no instance of that class is registered.
     */
    public synchronized Activity get(Class<?> cls) {
        return mActivities.get(cls);
    }

    public synchronized void remove(Class<?> cls) {
        mActivities.remove(cls);
    }
}
