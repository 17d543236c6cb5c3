/*
 * Runs a background loop that pulls system messages every 30 minutes and surfaces them as
 * notifications. The thread reads the stored device id, and a non-empty id makes it request
 * messages. A success reply has the entries in its data array stored in the news database, and
 * error 601 triggers a check-in. Each pass then posts the oldest unread message it gets, marks it
 * read and plays the notification sound. onStart creates the thread once; onDestroy stops it.
 */
package com.baidu.cloud.gallery;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;

import com.baidu.cloud.gallery.data.SystemMessage;
import com.baidu.cloud.gallery.database.NewsDBOperation;
import com.baidu.cloud.gallery.network.resq.GetSystemMessageReq;
import com.baidu.cloud.gallery.util.CheckInManager;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.NotifyUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {
	private static final String TAG = "NotificationService";

	/**
	 * 1000 × 60 × 30 = 1,800,000 ms between passes.
	 */
	private static int INTERVAL = 1000 * 60 * 30;// 30分钟请求一次网络

	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder, so the service is only usable through start requests.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private NewsDBOperation mNewsDBOperation;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Only one scan thread is created per service instance, however often onStart runs. The
		// database is set before the thread starts, since the thread uses it at once.
		if (null == mNewsDBOperation) {
			mNewsDBOperation = NewsDBOperation.getSingleton(this);
		}
		if (null == mThread) {
			mThread = new ScanNewsThread();
			mThread.start();
		}

	}

	private ScanNewsThread mThread;

	/**
	 * use the GetSystemMessageReq objct to get the message frequently
	 */
	GetSystemMessageReq mGetSystemMessageReq;

	class ScanNewsThread extends Thread {
		/**
		 * Volatile so the flag cleared by onDestroy on the main thread is seen by this loop.
		 */
		volatile boolean bRun = true;

		public void stopRun() {
			bRun = false;
		}

		@Override
		public void run() {
			while (bRun) {
				LogUtils.d(TAG, "run");

				// 获取设备id
				SharedPreferences preferences = getSharedPreferences(
						"news_notification", MODE_PRIVATE);
				String device_id = preferences.getString("device_id", "");
				// The request is built once with whatever id is stored at that time, possibly
				// empty; setDeviceId then keeps it in step with later changes to the stored id.
				if (mGetSystemMessageReq == null) {
					mGetSystemMessageReq = new GetSystemMessageReq(
							NotificationService.this, device_id);
				}
				if (!TextUtils.isEmpty(device_id)) {
					// 设置设备id
					mGetSystemMessageReq.setDeviceId(device_id);
				}

				if (!TextUtils.isEmpty(device_id)) {
					LogUtils.d(TAG, device_id);
					byte[] data = mGetSystemMessageReq.syncExecute();

					if (data != null) {
						try {
							String str_messags = new String(data, "utf-8");
							LogUtils.d(TAG, str_messags);

							JSONObject jobj = new JSONObject(str_messags);

							// A reply without err_code stays at -1 and is handled as a failure.
							int error = -1;
							if (jobj.has("err_code"))
								error = jobj.getInt("err_code");

							if (error != 0) {
								if (error == 601) {
									SharedPreferences mpreferences = getSharedPreferences("news_notification", MODE_PRIVATE);
									String now_device_id = mpreferences
											.getString("device_id", "");// 获取设备id
									// The id is read again and check-in only happens if it still
									// matches the one used for this request.
									if (now_device_id != null
											&& device_id.equals(now_device_id)) {
										// checkin
										LogUtils.d(TAG, "from NotificationService"+ now_device_id);
										CheckInManager.getSingleton().checkIn(NotificationService.this);
									}
								}
							} else {
								List<SystemMessage> messages = new ArrayList<SystemMessage>();

								JSONArray ja = jobj.getJSONArray("data");

								// A malformed entry is skipped without aborting the rest of the
								// array; "t" is read as an int and stored as text.
								for (int i = 0; i < ja.length(); i++)
									try {
										JSONObject js = ja.getJSONObject(i);
										String content = js.getString("m");
										String type = String.valueOf(js.getInt("t"));
										SystemMessage sm = new SystemMessage();
										sm.content = content;
										sm.type = type;
										messages.add(sm);
									} catch (Exception e) {
									}
								mNewsDBOperation.insertMessages(messages);
							}

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
				
				if(mNewsDBOperation == null){
					mNewsDBOperation = NewsDBOperation.getSingleton(NotificationService.this);
				}

				List<SystemMessage> messages = mNewsDBOperation.getUnReadMessage();
				// Only one unread message is posted per pass, so three pending messages take three
				// passes, the last about 60 minutes after the first.
				if(messages != null && messages.size() > 0){
					NotifyUtils.notify(NotificationService.this, messages.get(0));
					mNewsDBOperation.updateReadFlag(messages.get(0).id);
					messages.clear();
					PlayAlarmRing();
				}

				// 扫描一次后，Sleep
				try {
					Thread.sleep(INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}

	}
	

	private void PlayAlarmRing(){
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Acquired and released at once: the flags wake the screen, and no lock is held
		// afterwards.
		WakeLock mWakeLock = pm.newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, 
				"");
		mWakeLock.acquire();
		mWakeLock.release();
		// get the Ringtone Default uri
		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(this, alert);
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The alarm stream is used only when its volume is above zero; otherwise the player
			// keeps its default stream.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			}
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Playback is skipped only in silent ringer mode; vibrate mode still plays.
		if(!isInSilence()){
			try {
				mMediaPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		try{
			// Plays for about one second before release cuts the sound; this blocks the scan
			// thread for that time.
			Thread.sleep(1000);
		}catch (InterruptedException e) {
				e.printStackTrace();
			}
		mMediaPlayer.release();
	}
	
	private boolean isInSilence(){
		boolean isSilence = false;
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int curMode = am.getRingerMode() ;
        // Only RINGER_MODE_SILENT sets the result to true; normal, vibrate and any other mode
        // return false.
        switch(curMode) {
        case AudioManager.RINGER_MODE_NORMAL: //普通模式
            break;
        case AudioManager.RINGER_MODE_SILENT: //静音模式
        	isSilence = true;
            break;
        case AudioManager.RINGER_MODE_VIBRATE: //震动模式
            break;
        }
        return isSilence;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mThread != null) {
			mThread.stopRun();
			// The interrupt ends the 30-minute sleep early. The loop then sees bRun false and
			// exits after the current pass.
			mThread.interrupt();
		}
		LogUtils.d(TAG, "stop");
	}

}
