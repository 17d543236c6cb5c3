/*
 * Downloads an APK from a URL on a background thread and opens the package installer on the file
 * when it is done, while a system-alert progress dialog shows the percentage and sizes. State
 * lives in static fields that the download thread shares with the Handler from BatsdkService. The
 * thread writes the byte counters, and every dialog change is posted to that Handler. The dialog's
 * cancel button and the failure screen's "later" button set the stop flag, which the read loop
 * checks before writing each chunk. On failure the dialog stays up with a retry button that calls
 * startDownload again.
 */
package com.baidu.batsdk.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.WindowManager;

import com.baidu.batsdk.http.HttpClientFactory;
import com.baidu.batsdk.log.Logger;
import com.baidu.batsdk.util.AppInfo;
import com.baidu.batsdk.util.SizeFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class ApkDownloader {
    private static ProgressDialog progressDialog;
    private static Thread downloadThread;
    private static long totalBytes = 0; // 总共的bytes
    private static long downloadedBytes = 0; // 已经下载bytes
    /**
     * Volatile because dialog button callbacks set it and the download thread reads it between
     * chunks.
     */
    private static volatile boolean stopRequested = false;
    /**
     * Only one download runs at a time: a call made while the previous thread is alive is logged
     * and dropped. Without a Handler, no dialog is shown and no thread starts.
     */
    public static void startDownload(final Context context, final String url) {
        if (downloadThread != null && downloadThread.isAlive()) {
            Logger.debug("downloadThread is busing.");
            return;
        }

        final Handler handler = BatsdkService.getHandler();
        if (handler == null) {
            return;
        }
        
        // 创建ProgressDialog
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("下载更新 - " + AppInfo.getAppName());
                progressDialog.setMessage("正在计算下载时间...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setButton(Dialog.BUTTON_NEGATIVE, "取消下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 取消下载
                        stopRequested = true;
                    }
                });

                progressDialog.setIndeterminate(false);
                progressDialog.setCanceledOnTouchOutside(false);
                // A system alert window type lets the dialog appear even when context is not an
                // Activity; Android requires the system alert window permission for this type.
                progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); // 系统提示窗口类型
                progressDialog.show();
            }
        });

        // Reset here, before the thread starts, so a retry does not inherit the previous run's
        // byte count or cancel request.
        totalBytes = 0;
        downloadedBytes = 0;
        stopRequested = false;
        // 新开Thread进行下载
        downloadThread = new Thread() {
            @Override
            public void run() {
                DefaultHttpClient client = null;
                FileOutputStream fos = null;
                boolean downloadSucceeded = false;

                try {
                    client = HttpClientFactory.createClient();

                    HttpGet httpRequest = new HttpGet(url);
                    HttpResponse httpResponse = client.execute(httpRequest);
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity != null) {
                        // getContentLength returns a negative value when the server sends no
                        // length.
                        totalBytes = entity.getContentLength(); // 下载内容的大小

                        // If the length is not known and positive, or external storage is not
                        // mounted, nothing is written, downloadSucceeded stays false and the
                        // failure prompt appears.
                        if (totalBytes > 0 && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            InputStream is = entity.getContent();
                            final File apkFile = new File(Environment.getExternalStorageDirectory(), getApkFileName());
                            Logger.debug("apkFile:" + apkFile);
                            fos = new FileOutputStream(apkFile);

                            byte[] buffer = new byte[1024];
                            int readBytes = 0;
                            int preProgress = 0; // 上一次进度
                            while ((readBytes = is.read(buffer)) != -1) {
                                if (!stopRequested) {
                                    fos.write(buffer, 0, readBytes);
                                    downloadedBytes += readBytes;
                                    // Example: with totalBytes at 2,000,000, after 30 chunks
                                    // (30,720 bytes) this gives 1, so an update is posted. Updates
                                    // are posted only when the whole percent rises, which keeps
                                    // them to about one hundred.
                                    int newProgress = (int) (downloadedBytes * 100 / totalBytes);
                                    if (newProgress > preProgress) {
                                        preProgress = newProgress;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Recomputed when the Runnable runs, using the
                                                // shared counters, so the text shows the latest
                                                // count rather than the one that triggered the post.
                                                int progress = (int) (downloadedBytes * 100 / totalBytes);
                                                progressDialog.setMessage("进度：" + progress + "%, " + SizeFormatter.formatSize(downloadedBytes) + "/" + SizeFormatter.formatSize(totalBytes));
                                                progressDialog.setProgress(progress);
                                            }
                                        });
                                    }
                                } else {
                                    Logger.info("mShouldStopThread");
                                    break;
                                }
                            }
                            fos.close();

                            // A stop request that broke the loop leaves downloadSucceeded false,
                            // and the same flag also suppresses the failure prompt below.
                            if (!stopRequested) {
                                downloadSucceeded = true;

                                // 下载完成
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.cancel();

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                                        // NEW_TASK is required to start an activity from a context
                                        // that may not be an Activity.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                });

                            }
                        }
                    }
                } catch (ClientProtocolException e) {
                    Logger.error("download fail,", e);
                } catch (IOException e) {
                    Logger.error("download fail,", e);
                } catch (RuntimeException e) {
                    Logger.error("download fail,", e);
                } finally {

                    if (client != null) {
                        client.getConnectionManager().shutdown();
                    }

                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            Logger.error("fos.close,", e);
                        }
                    }
                }

                // 显示下载失败提示及重试按钮
                if (!downloadSucceeded && !stopRequested) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage("下载失败！！");
                        progressDialog.setButton(Dialog.BUTTON_POSITIVE, "重新下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starts over from scratch: startDownload builds a fresh dialog
                                // and resets the counters.
                                startDownload(context, url);
                            }
                        });
                        progressDialog.setButton(Dialog.BUTTON_NEGATIVE, "以后再说", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopRequested = true;
                            }
                        });
                    }
                });
                }
            }
        };
        downloadThread.start();
    }

    /**
     * The name depends only on the running app's version name, so every download under the same
     * version writes to the same file in the external storage root.
     */
    public static String getApkFileName() {
        return "bat_apk_" + AppInfo.getVersionName() + ".apk";
    }

}
