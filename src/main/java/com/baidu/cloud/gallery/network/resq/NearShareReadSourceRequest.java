/*
 * Asks the server whether the partner has answered the pairing, sending the session's sid and
 * matched time as "sid" and "t" after the base token parameters. The reply becomes a
 * NearShareReadSourceResponse. Both values are the ones NearShareCheckInResponse stores when stat
 * is 1, so the entity must come from a successful check-in.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.nearshare.NearShareEntity;
import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NearShareReadSourceRequest extends HttpRequestWithToken {

	private NearShareEntity mNearShareEntity;

	public NearShareReadSourceRequest(NearShareEntity nearShareEntity) {
		mNearShareEntity = nearShareEntity;
	}

	@Override
	protected String getUrl() {
		return "https://m.xiangce.baidu.com/mobileapp/read-source";
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new NearShareReadSourceResponse(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 1;
	}

	@Override
	protected void fillParams(List<NameValuePair> params) {
		super.fillParams(params);
		params.add(new BasicNameValuePair("sid", mNearShareEntity.mSid));
		// The matched_time taken from check-in goes back under the short key "t".
		params.add(new BasicNameValuePair("t", mNearShareEntity.mMatched_time));

	}
}
