/*
 * Builds a token-carrying request that asks the server to copy the pictures a partner shared,
 * taking the ids from the entity's mRecievedList. The reply is parsed by
 * NearShareCopyPicturesResponse. The entity is held by reference, so the list is read when
 * fillParams runs, not when the request is built.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.nearshare.NearShareEntity;
import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class NearShareCopyPictureRequest extends HttpRequestWithToken {

	private NearShareEntity mNearShareEntity;

	public NearShareCopyPictureRequest(NearShareEntity nearShareEntity) {
		mNearShareEntity = nearShareEntity;
	}

	@Override
	protected String getUrl() {
		return "https://m.xiangce.baidu.com/mobileapp/copy-pictures";
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new NearShareCopyPicturesResponse(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 0;
	}

	@Override
	protected void fillParams(List<NameValuePair> params) {
		// The base parameters are added first, and picture_ids is appended after them.
		super.fillParams(params);
		
		JSONArray jsonArray = new JSONArray();
		for (String shareStr : mNearShareEntity.mRecievedList) {
			jsonArray.put(shareStr);
		}
		// All ids go as a single JSON array string, for example ["a","b"]. An empty list is sent
		// as [].
		params.add(new BasicNameValuePair("picture_ids", jsonArray.toString()));
	}
}
