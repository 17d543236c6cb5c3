/*
 * Keeps one app-wide watcher that asks for the unlock screen whenever the app leaves the
 * foreground or the device is locked while the app is on top. A background thread runs a check
 * every two seconds. Before each check it can park on mQueue, and start() or resume() wakes it.
 * When a lock is needed it sets bKeylockShow and the persisted keylock state. It then posts a
 * launch of KeylockUnlockActivity to the main thread, using the registered WelcomActivity as the
 * context. A screen-off broadcast receiver feeds mScreenOff, which stands in for the keyguard
 * check before Jelly Bean. The pause flag is the only shared field changed under a lock.
 */
package com.baidu.cloud.gallery.keylock;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.cloud.gallery.KeylockUnlockActivity;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 解密界面触发管理类
 * 后台线程按固定间隔检测程序是否被切到后台、屏幕是否被锁定，满足条件时弹出解密界面。
 */
public class KeylockManager {

    private final static String TAG = "RunBackgroundCheckThread";

    /**
     * Application context from the constructor, so this long-lived singleton and its thread don't
     * hold on to an Activity.
     */
    private Context mContext;

    private static KeylockManager mKeylockManager;
    /**
     * Used only as the lock and wait/notify monitor for mPauseNow; nothing is ever added to the
     * list.
     */
    private List<Integer> mQueue;

    /**
     * 后台检测间隔（毫秒）
     */
    private static int INTERVAL = 1000*2;

    private  boolean mIsRunBackground;//是否程序在后台运行

    /**
     * Loop condition of the check thread: stopRun() clears it and start() sets it again when it
     * creates a new thread.
     */
    boolean bRun = true;

    /**
     * Guard against posting the unlock launch twice: set when a launch is requested, and cleared
     * when the app is found in the foreground and unlocked, or through setKeylockScreenShowed().
     */
    boolean bKeylockShow = false;


    private KeylockCheckThread mKeylockCheckThread = null;
    /**
     * When true, the thread waits on mQueue at the top of its next pass. stop() sets it, and so
     * does the thread itself when the token is invalid or keylock is off; start() and resume()
     * clear it.
     */
    private boolean mPauseNow=false;

    /**
     * 是否不显示解密界面
     */
    private boolean mDoNotShowLockScreen = false;
    /**
     * 应用启动时是否显示解密界面
     */
    private boolean bShowKeylockWhenAppStart = false;

    /**
     * Set by the receiver on screen-off and consumed by the thread before Jelly Bean, so one
     * screen-off counts as locked for one pass only.
     */
    private boolean mScreenOff=false;

    private BroadcastReceiver mScreenReceiver;


    /**
     * A thread blocked in wait is interrupted and returns. One that is sleeping is interrupted
     * and returns as well. A later start() creates a fresh thread.
     */
    public void stopRun() {
        // With the loop flag cleared, the thread also ends at its next loop test if the interrupt
        // arrives while a pass is running.
        bRun = false;
        if(mKeylockCheckThread!=null){
            mKeylockCheckThread.interrupt();
            mKeylockCheckThread = null;
        }
        if (mScreenReceiver != null) {
        }
    }


    private KeylockManager(Context context) {
        super();
        mContext = context.getApplicationContext();

        mQueue = new ArrayList<Integer>();

        // Only screen-off sets the flag; screen-on just logs, because the check thread resets the
        // flag itself.
        mScreenReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    LogUtils.d(TAG, "screen is on...");
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    LogUtils.d(TAG, "screen is off...");
                    mScreenOff=true;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered once per process, since getInstance() runs the constructor only once.
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    /**
     * Synchronized so two callers can't build two instances and register the receiver twice; the
     * context is used only on the first call.
     */
    public static synchronized KeylockManager getInstance(Context c){
        if(mKeylockManager==null){
            mKeylockManager = new KeylockManager(c);
        }

        return mKeylockManager;
    }


    /**
     * Wakes an existing thread only if it is paused, and does nothing if it is running; after
     * stopRun() the thread field is null, so a new thread is created.
     */
    public void start(){
        if(mKeylockCheckThread!=null){
            LogUtils.d(TAG, "2222 pause  "+mPauseNow);
            if( mPauseNow ){
                synchronized(mQueue){
                    mPauseNow = false;
                    LogUtils.d(TAG, "33333 pause  "+mPauseNow);
                    mQueue.notifyAll();
                }
            }
        }else{
            bRun = true;
            mKeylockCheckThread = new KeylockCheckThread();
            mKeylockCheckThread.start();

            LogUtils.d(TAG, "1111 mKeylockCheckThread created ");
        }
    }

    public void pause(){
    }

    /**
     * Doesn't interrupt the sleep, so the thread notices the pause at the top of its next pass, up
     * to one interval later.
     */
    public void stop(){
        synchronized(mQueue){
            mPauseNow = true;
            LogUtils.d(TAG, "22222 pause  "+mPauseNow);
        }
    }

    public void resume(){
        synchronized(mQueue){
            mPauseNow = false;
            LogUtils.d(TAG, "33333 pause  "+mPauseNow);
            mQueue.notifyAll();
        }
    }

    public boolean showKeylockWhenAppStart() {
        return bShowKeylockWhenAppStart;
    }

    public void setShowKeylockWhenAppStart(boolean bShowKeylockWhenAppStart) {
        this.bShowKeylockWhenAppStart = bShowKeylockWhenAppStart;
    }

    public void setDoNotShowLockScreen(boolean notShow) {
        mDoNotShowLockScreen = notShow;
    }

    public void setKeylockScreenShowed(boolean showed){
        bKeylockShow = showed;
    }

    class KeylockCheckThread extends Thread{

        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            while(bRun) {

                LogUtils.d(TAG, "run");

                // Not logged in or keylock disabled: the thread pauses itself. After being woken
                // it finishes the current pass without re-testing these conditions, which are then
                // tested again on the following pass.
                if(!NetworkHolder.token_valid || !SettingUtil.isKeylockEnable()){
                    mPauseNow = true;
                }

                synchronized(mQueue){
                    LogUtils.d(TAG, "1111pause  "+mPauseNow);
                    if(mPauseNow){
                        try {
                            LogUtils.d(TAG, "keylock -- pause");
                            mQueue.wait();

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }

                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

                String curPkg = mContext.getPackageName();

                // Only element 0, the task currently on top, is read.
                List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(30);

                // An empty or null list gives null, and curPkg.equals(null) is false, so it counts
                // as background.
                String pkg = (taskList == null || taskList.isEmpty()) ? null : taskList.get(0).topActivity.getPackageName();

                // Another package is on top, or no own task is left, so the app has been sent to the background.
                if(!curPkg.equals(pkg)){
                    LogUtils.d(TAG, "now curPkg is  " + pkg + "compont is " + (pkg == null ? null : taskList.get(0).topActivity.getClassName()));

                    mIsRunBackground = true;

                    KeylockUnlockActivity c = (KeylockUnlockActivity)ActivityHashMap.getInstance().get(KeylockUnlockActivity.class);
                    LogUtils.d(TAG, "running KeylockUnlockActivity " + c + "bKeylockShow " +bKeylockShow);
                    // Launch only if no launch is pending, no KeylockUnlockActivity is registered,
                    // and the stored state isn't already locked. Both guards are set before
                    // posting, so the pass two seconds later won't post again.
                    if(!bKeylockShow && c == null && !SettingUtil.isKeylocked()){
                        bKeylockShow = true;
                        SettingUtil.setKeylockState(true);
                        // The launch runs on the main looper. If no WelcomActivity is registered,
                        // only a log line is written, and the guards set above stay true.
                        new Handler(Looper.getMainLooper()).post(new Runnable(){

                            @Override
                            public void run() {
                                //启动
                                WelcomActivity c = (WelcomActivity)ActivityHashMap.getInstance().get(WelcomActivity.class);
                                if(c!=null){

                                    LogUtils.d(TAG, "running background show keylock");
                                    Intent i = new Intent(c, KeylockUnlockActivity.class);
                                    c.startActivity(i);

                                }else{
                                    LogUtils.d(TAG, "111 WelcomActivity is null");
                                }

                            }});
                    }

                }else{
                    KeyguardManager km = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE); 
					
					boolean keypadLocked = true;  

	                // isKeyguardLocked() exists from API 16; older systems use the screen-off flag
	                // from the receiver.
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  
	                    keypadLocked = km.isKeyguardLocked(); 
	                }else{
						keypadLocked = mScreenOff;
						
						if(mScreenOff){
							mScreenOff=false;
						}
	            }

                    // Locked while this app is on top: same guarded launch as in the background
                    // case.
                    if(keypadLocked) {

                    mIsRunBackground = true;

                        KeylockUnlockActivity c = (KeylockUnlockActivity)ActivityHashMap.getInstance().get(KeylockUnlockActivity.class);
                        LogUtils.d(TAG, "running KeylockUnlockActivity " + c + "bKeylockShow " +bKeylockShow);

                    if(!bKeylockShow && c == null && !SettingUtil.isKeylocked()){
                        bKeylockShow = true;
                        SettingUtil.setKeylockState(true);

                        LogUtils.d(TAG, "running background screen locked");
                        new Handler(Looper.getMainLooper()).post(new Runnable(){

                            @Override
                            public void run() {
                                WelcomActivity c = (WelcomActivity)ActivityHashMap.getInstance().get(WelcomActivity.class);
                                if(c!=null){

                                    LogUtils.d(TAG, "running background show keylock");
                                    Intent i = new Intent(c, KeylockUnlockActivity.class);
                                    c.startActivity(i);

                                }else{
                                    LogUtils.d(TAG, "222 WelcomActivity is null");
                                }

                            }});
                    }
                    } else{
                        // Foreground and unlocked: clearing the guard lets a later background
                        // switch or lock show the screen again. The stored keylock state is not
                        // reset here.
                        mIsRunBackground = false;
                        bKeylockShow = false;

                        LogUtils.d(TAG, "running foreground");
                    }
                }


                try{
                    // An interrupt here ends the thread.
                    sleep(INTERVAL);
                } catch(InterruptedException e){
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

}
