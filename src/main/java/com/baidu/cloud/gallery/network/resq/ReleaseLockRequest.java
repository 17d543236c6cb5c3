/*
 * Builds the release counterpart of RefreshLockRequest. It keeps one device id from the
 * constructor and adds it as device_id after the base token parameters. Only the endpoint and the
 * reply handling differ from the refresh request.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReleaseLockRequest extends HttpRequestWithToken {

	private String mDeviceId;
	public ReleaseLockRequest(String deviceId){
		mDeviceId = deviceId;
	}
	@Override
	protected String getUrl() {
		return "https://m.xiangce.baidu.com/mobileapp/release-xcloud-lock";
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return null;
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
