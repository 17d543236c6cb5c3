/*
 * Reacts to SD card state broadcasts by asking the registered WelcomActivity to reload its local
 * album and, if the card is missing, showing a short error toast. A static helper lets activities
 * check the card and return to WelcomActivity when it is absent. An exception in onReceive is
 * logged, not thrown. The file also holds a background task that reports whether this app's
 * process is in the foreground.
 */
package com.baidu.cloud.gallery;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

import java.util.List;

public class SDCardStateChangeReceiver extends BroadcastReceiver {

    private static final String TAG = SDCardStateChangeReceiver.class.getSimpleName();
    /**
     * Used on each broadcast to find WelcomActivity; the lookup yields null when that activity is
     * not registered.
     */
    private ActivityHashMap activityHashMap;
    
    public SDCardStateChangeReceiver(){
        activityHashMap = ActivityHashMap.getInstance();
    }
    
    
    private static void jumpToWelcome(final Context context){
        final Intent i = new Intent(context, WelcomActivity.class);
        // CLEAR_TOP with SINGLE_TOP closes any activities above an existing WelcomActivity and
        // reuses it instead of starting a new instance.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(i);
    }
    /**
     * Returns true after starting the jump when the card is missing, so the caller can stop its
     * own work.
     */
    public static boolean onSDCardIsNotExsit(final Activity activity){
        boolean sdcardIsNotExsit = false;
        if( !PhoneBasicUtil.isSdcardExist() ) {
            jumpToWelcome(activity);
            sdcardIsNotExsit = true;
        }
        return sdcardIsNotExsit;
    }
    
    
    private static class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        /**
         * True only when a running process named like the package has IMPORTANCE_FOREGROUND; a
         * null process list gives false.
         */
        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List <ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
       try {
	   final WelcomActivity welcomActivity = (WelcomActivity) activityHashMap.get(WelcomActivity.class);
	   if(welcomActivity != null){
	       welcomActivity.runOnUiThread(new Runnable() {
		  @Override
		  public void run() {
		      // The reload is requested on every broadcast, whether the card was added or removed.
		      welcomActivity.forceReloadLocalAlbum(true);
		  }
	      });
	      
	   }
        // The toast is shown only when the card is missing.
        if( !PhoneBasicUtil.isSdcardExist() ) {
            //SD卡不存在
            if ( !PhoneBasicUtil.isSdcardExist() ) {
                ToastUtils.showToastShort(R.string.sdcard_error);
                 return;
            }
        }
        
       } catch (Exception e) {
	  // The exception itself is passed to the log.
	  LogUtils.e(TAG,"error",e);
       }
    }
    
};
