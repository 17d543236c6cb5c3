/*
 * Asks for one page of picture id and MD5 pairs for a device, sending device_id, phone_model_name
 * and cursor after the base token parameters. The reply, a RetriveMD5Response, carries the next
 * cursor and a has_more flag. That cursor can be passed to a new request to fetch the following
 * page.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RetriveMD5Request extends HttpRequestWithToken {

	private String mDeviceId;
	private String mDeviceName;
	private String mCursor;

	public RetriveMD5Request(String deviceId, String deviceName, String cursor) {
		mDeviceId = deviceId;
		mDeviceName = deviceName;
		mCursor = cursor;
	}

	@Override
	protected String getUrl() {
		return "https://m.xiangce.baidu.com/mobileapp/get-xcloud-md5";
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new RetriveMD5Response(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 1;
	}

	@Override
	protected void fillParams(List<NameValuePair> params) {
		super.fillParams(params);
		params.add(new BasicNameValuePair("device_id", mDeviceId));
		params.add(new BasicNameValuePair("phone_model_name", mDeviceName));
		// The cursor is sent exactly as the caller gave it.
		params.add(new BasicNameValuePair("cursor", mCursor));
	}
}
