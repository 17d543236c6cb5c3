/*
 * Gives a single entry point for logging the name of a common album as a statistics event. It
 * fires a LogHttpRequest with a fixed page value and discards the response.
 */
package com.baidu.cloud.gallery.logsystem;

import android.content.Context;

import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;

public class LogUpload {
	public static String BASIC = "Basic";
	public static int RANDOM = 10;
	public static int RANDOM_NUMBER = 3;
	
	public final static String sPage = "common_album_name";
	
	/*
	 * It is only used for the common albumname.
	 */
	public static void onEvent(Context context, String albumName) {
		// Any exception while building or starting the request is printed and swallowed, so
		// logging never fails the caller.
		try {
			new LogHttpRequest(context, LogUpload.sPage, albumName).execute(
					new HttpRequest.OnResponseListener() {
						@Override
						public void onGetResponse(HttpResponse resp) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
