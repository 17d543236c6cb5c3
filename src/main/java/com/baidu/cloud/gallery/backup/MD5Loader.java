/*
 * Copies MD5 and sid pairs from a server response into the local backup table for the current
 * user, skipping pairs already recorded. The response listener hands the pairs to a low-priority
 * worker thread. stop() cancels the request and sets a flag that the worker checks before each
 * pair. loading stays true from just before that thread starts until its loop ends, whether it
 * finished or was stopped.
 */
package com.baidu.cloud.gallery.backup;

import android.content.Context;

import com.baidu.cloud.gallery.database.DBHelper;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.RetriveMD5Request;
import com.baidu.cloud.gallery.network.resq.RetriveMD5Response;
import com.baidu.cloud.gallery.util.LogUtils;

public class MD5Loader {

	private static final String TAG = "MD5Loader";
	
	private static MD5Loader sLoader;
	private Context mContext;
	
	private RetriveMD5Request mRequest;
	private boolean loading = false;
	private boolean bStop = false;
	
	private MD5Loader(Context context){
		mContext = context.getApplicationContext();
	}

	public boolean isLoading() {
		return loading;
	}
	
	public void stop(){
		
		if(null != mRequest){
			mRequest.cancel();
		}
		
		bStop = true;
	}

	private HttpRequest.OnResponseListener mResponserListener = new HttpRequest.OnResponseListener() {

		@Override
		public void onGetResponse(HttpResponse resp) {

			final RetriveMD5Response response = (RetriveMD5Response) resp;
			// Only a zero error starts the import; any other value leaves loading and the table
			// unchanged.
			if (resp.error == 0) {
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						
						for(int i = 0; i < response.pairs.length; ++i){
							
							// Checked before each pair, so stop() ends the import between inserts,
							// and pairs already written stay in the table.
							if(bStop)
								break;
							
							RetriveMD5Response.Md5SidPair pair = response.pairs[i];
							if(!DBHelper.getInstance(mContext).isBackupExisted(NetworkHolder.user_sid, pair.md5, pair.sid)){
								LogUtils.d(TAG, "insert");
								DBHelper.getInstance(mContext).insertBackupMD5(NetworkHolder.user_sid, pair);
							}
						}
						loading = false;
					}
				});

				t.setPriority(Thread.MIN_PRIORITY);
				loading = true;
				t.start();
			}
		}

	};
}
