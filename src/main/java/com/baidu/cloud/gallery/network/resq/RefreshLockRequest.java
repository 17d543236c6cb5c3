/*
 * Builds a token-carrying refresh request for the device id given to the constructor, adding it as
 * device_id after the base parameters. The reply is parsed as a RefreshLockResponse.
 * ReleaseLockRequest sends the same device_id parameter and returns the same postOrGet value.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RefreshLockRequest extends HttpRequestWithToken {
	private String mDeviceId;
	public RefreshLockRequest(String deviceId){
		mDeviceId = deviceId;
	}
	@Override
	protected String getUrl() {
		return "https://m.xiangce.baidu.com/mobileapp/refresh-xcloud-lock";
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new RefreshLockResponse(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 1;
	}
	@Override
	protected void fillParams(List<NameValuePair> params) {
		super.fillParams(params);
		params.add(new BasicNameValuePair("device_id", mDeviceId));
		
	}

}
