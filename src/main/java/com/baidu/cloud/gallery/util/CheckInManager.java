/*
 * Registers the device with a check-in request and keeps the server's device id in the
 * news_notification preferences under device_id. The singleton is created lazily on the first
 * getSingleton call. When the server answers error 601, the stored id is blanked and checkIn
 * retries once, tracked by a static counter. Any other non-null response resets that counter, and
 * error 0 writes the server's id locally when it differs from the stored one.
 */
package com.baidu.cloud.gallery.util;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.SystemMessageCheckInRequest;
import com.baidu.cloud.gallery.network.resq.SystemMessageCheckInResp;

public class CheckInManager {
	private static CheckInManager mCheckInManager;
    /**
     * Retry counter for error 601: 0 means no retry has been sent, 1 means one retry was already
     * sent.
     */
    private static int check_in_already = 0;
    
	private CheckInManager(){
		
	}
	
	public static CheckInManager getSingleton(){
		if(null == mCheckInManager){
			mCheckInManager = new CheckInManager();
		}
		
		return mCheckInManager;
	}
	
	 public void checkIn(final Context context){
            SystemMessageCheckInRequest request = 
            		new SystemMessageCheckInRequest(context);
            request.execute(new HttpRequest.OnResponseListener() {
            	
                @Override
                public void onGetResponse(HttpResponse resp) {
                   if(resp!= null){
                	   int error = resp.error;
                	   if(error == 601){
                		   Editor edit = context.getSharedPreferences("news_notification", Context.MODE_PRIVATE).edit();
                           edit.putString("device_id", "");
                           edit.commit();
                           
                           // Trace: the first 601 sees 0, retries and sets the counter to 1; a
                           // second 601 sees 1, resets it to 0 and stops, so each run retries at
                           // most once.
                           if(check_in_already  < 1){
                        	   //本地device id和服务端不一致 重new一个
                        	   checkIn(context);
                        	   check_in_already ++;
                           }else{
                        	   check_in_already = 0;
                           }
                	   }else{
                		   check_in_already = 0;
                		   // The cast happens for every non-601 response, including nonzero errors
                		   // that store nothing.
                		   SystemMessageCheckInResp r = (SystemMessageCheckInResp) resp;
                		   if(error == 0){
                			   String deviceId = r.strDevice_id;
                               String old_deviceid = context.getSharedPreferences("news_notification", Context.MODE_PRIVATE).getString("device_id", "");
                               //检查如果当前deviceid为空 且从服务端获得的deviceid不为空 则本地保存下来
                               if (TextUtils.isEmpty(old_deviceid) && !TextUtils.isEmpty(deviceId)) {
                                   Editor edit = context.getSharedPreferences("news_notification", Context.MODE_PRIVATE).edit();
                                   edit.putString("device_id", deviceId);
                                   edit.commit();
                               }
                               
                               // Covers a changed id: a stored abc and a server xyz overwrite to
                               // xyz, and an empty server id also overwrites a stored abc with an
                               // empty string.
                               if (!TextUtils.isEmpty(old_deviceid) && !old_deviceid.equals(deviceId)) {
                                   Editor edit = context.getSharedPreferences("news_notification", Context.MODE_PRIVATE).edit();
                                   edit.putString("device_id", deviceId);
                                   edit.commit();
                                   LogUtils.d("NotificationService", "new :"+deviceId);
                               }
                		   }
                	   }
                   }
                }
            });
        }
	
}
