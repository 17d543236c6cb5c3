/*
 * Checks the server for a newer app version and acts on the user's answer. checkUpdate sends a
 * CheckVersionRequest carrying the version name resource, guarded by the static checking flag, and
 * the response leads to a forced dialog whose buttons both end the process, an optional dialog, or
 * a toast. Accepting the optional update opens the store listing on store-channel builds,
 * otherwise starts DownloadCloudGalleryThread guarded by the static isDownloading flag. The thread
 * downloads through Market and, on success, sends DOWNLOAD_FINISH with the APK name to the main
 * activity's handler, and installApk builds the install intent from that name. State lives in
 * static fields; getInstance supplies the enclosing instance the inner thread class needs.
 */
package com.baidu.cloud.gallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.garrilix.lib.DownloadStaticValues;

import com.baidu.cloud.gallery.base.ui.BaseMainActivity;
import com.baidu.cloud.gallery.lib.ImageFile;
import com.baidu.cloud.gallery.lib.Market;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.CheckVersionRequest;
import com.baidu.cloud.gallery.network.resq.CheckVersionResponse;
import com.baidu.cloud.gallery.ui.dialog.UpdateTipDialog;
import com.baidu.cloud.gallery.util.NotifyUtils;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

import java.io.File;

public class UpdateApk
{
    private static DownloadCloudGalleryThread mDownloadCloudGalleryThread = null;

	private static UpdateApk mUpdateApk = null;
	
	/**
	 * Created on first call and then shared by every caller.
	 */
	public static UpdateApk getInstance()
	{
		if( mUpdateApk == null )
		{
			mUpdateApk = new UpdateApk();
		}
		return mUpdateApk;
	}
	
	/**
	 * True from sending the request until its response arrives; calls made meanwhile return at
	 * once without any listener callback.
	 */
	private static boolean checking = false;
    
    public static void checkUpdate(final Context cx, final boolean showMessage, final checkUpdateListener l)
    {
        if (checking) return;
        checking = true;
        new CheckVersionRequest(cx.getString(R.string.version_name)).execute(new HttpRequest.OnResponseListener()
        {
            @Override
            public void onGetResponse(HttpResponse resp)
            {
                // Cleared before anything else so a later check can run whatever this response
                // holds.
                checking = false;
                CheckVersionResponse r = (CheckVersionResponse)resp;
                // On a non-zero error the listener is not called; the user only sees a toast when
                // showMessage is set.
                if (r.error != 0)
                {
                    if (showMessage)
                    {
                        ToastUtils.show(R.string.network_error);
                    }
                }
                else
                {
                	// The listener hears the result before any dialog is shown.
                	if( l != null )
                	{
                		l.onCheckFinish(r.hasUpdate);
                	}
                    if (r.hasUpdate)
                    {
                        if (r.force)
                        {
                            showForceDialog(cx, r);
                        }
                        else
                        {
                            showUpdateDialog(cx, r);
                        }
                    }
                    else
                    {
                        if (showMessage)
                        {
                            ToastUtils.show(R.string.update_no);
                        }
                    }
                }
            }
        });
    }

    /**
     * Not cancelable, and both buttons end the process, so the user cannot keep using this
     * version; the positive button first opens r.url in a viewer.
     */
    private static void showForceDialog(final Context cx, final CheckVersionResponse r)
    {
        UpdateTipDialog dialog = new UpdateTipDialog(cx, r.version, r.notice, r.description);

        //强制更新时，点击更新直接跳转到更新页面
        dialog.setOnPositiveCliclLisener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(r.url));
                cx.startActivity(i);
                System.exit(0);
            }
        });
        dialog.setCancelable(false);
        dialog.setOnCancelListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                System.exit(0);
            }
        });
        dialog.show();
    }

    private static void showUpdateDialog(final Context cx, final CheckVersionResponse r)
    {
        final UpdateTipDialog dialog = new UpdateTipDialog(cx, r.version, r.notice, r.description);
        dialog.setOnPositiveCliclLisener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String packageName = cx.getApplicationInfo().packageName;
                // Without an SD card the process exits right after the toast, so nothing below
                // runs.
                if( !ImageFile.isSdcardExist() )
                {
                    ToastUtils.show(R.string.sdcard_error);
                    System.exit(0);
                }
                // Store-channel builds open the store app's listing if that app is installed, and
                // the web listing otherwise.
                if( RecommendManager.isGooglePlayChannel(cx) )
                {
                    if (PhoneBasicUtil.checkApkExist(cx, GOOGLE_PLAY_PACKAGE_NAME))
                    {                  
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    intent.setData(uri);
                    intent.setPackage(GOOGLE_PLAY_PACKAGE_NAME);
                    cx.startActivity(intent);
                    } else {
                       
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                        intent.setData(uri);
                        cx.startActivity(intent);
                    }
                }else {
                    // Only one download at a time: the flag is set before the thread starts, and
                    // the thread clears it only when the download fails.
                    if(! isDownloading()){
                        setDownloading(true);
                        downloadApk(cx, r);
                        ToastUtils.show(R.string.download_is_starting);
                    } else {
                        ToastUtils.show(R.string.download_is_started);
                    }
                }
                // Dismissed after whichever branch ran, including the store redirects.
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static String getUpdateMessage(Context cx, String ver, String desc)
    {
        // For example, version "2.0" and description "Fixes" give the string resource text
        // followed by "2.0", a newline, then "Fixes".
        return cx.getString(R.string.update_yes_version) + ver + "\n" + desc;
    }
    
    private static boolean isDownloading = false;
    
    public static void setDownloading(boolean isDownloading) {
        UpdateApk.isDownloading = isDownloading;
    }

    public static void downloadApk(Context context, CheckVersionResponse r)
    {
        // The thread is a non-static inner class, so it must be created through an UpdateApk
        // instance, hence getInstance().new.
        mDownloadCloudGalleryThread = UpdateApk.getInstance().new DownloadCloudGalleryThread(context, r);
        mDownloadCloudGalleryThread.start();
    }
    
    public static boolean isDownloading() {
        return isDownloading;
    }
    
    public static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";
    class DownloadCloudGalleryThread extends Thread
    {
        Context mContext;
        CheckVersionResponse mResponse;
        
        Handler mHandler;
        
        /**
         * BaseMainActivity.getMainActivity() must return a live activity when the download starts,
         * because its handler is captured here.
         */
        public DownloadCloudGalleryThread(Context context, CheckVersionResponse r)
        {
            mContext = context;
            mResponse = r;
            // Settings starts the download too: the main screen's handler installs the APK
            mHandler = BaseMainActivity.getMainActivity().getHandler();
        }

        @Override
        public void run()
        {
            // The download notification is cancelled on both outcomes; a failure clears the
            // downloading flag and returns without messaging the handler.
            if( Market.getInstance().downloadFile(mContext,
                    mResponse.url, mResponse.apkName))
            {
                NotifyUtils.cancelDownloadNotify(mContext, mResponse.apkName);
            }
            else
            {
                NotifyUtils.cancelDownloadNotify(mContext, mResponse.apkName);
                setDownloading(false);
                return;
            }

            Message message = new Message();
            message.what = WelcomActivity.DOWNLOAD_FINISH;
            // The APK name travels as the message object so the receiver can pass it to
            // installApk.
            message.obj = mResponse.apkName;
            mHandler.sendMessage(message);
        }
    }
    
    /**
     * For name "app" the path is DOWNLOAD_BASE_PATH + "app.apk". NEW_TASK lets a non-activity
     * context start the installer. False comes back only if building the intent throws; errors
     * from startActivity are not caught.
     */
    public boolean installApk(Context context, String downloadApkName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);    
            String apkPathStr = null;
            try {
                apkPathStr = DownloadStaticValues.DOWNLOAD_BASE_PATH + downloadApkName + ".apk";
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(apkPathStr)), "application/vnd.android.package-archive");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        context.startActivity(intent);
        return true;
    }
    
    /**
     * Called only when the version check returns error 0, and never while an earlier check is
     * still pending.
     */
    public interface checkUpdateListener
    {
    	void onCheckFinish(boolean hasUpdate);
    }
}
