/*
 * Sends this device's pairing answer and the pictures it shares, using the entity's sid, matched
 * time and partner user id. fillParams turns mIsSelfComfirmed into {"isConfirmed":"1"} or
 * {"isConfirmed":"0"} in the data parameter, which is the key NearShareReadSourceResponse reads.
 * It also serializes mSendList into picture_ids as a JSON array.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.nearshare.NearShareEntity;
import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearShareWriteSourceRequest extends HttpRequestWithToken {

	/**
	 * NearShareReadSourceResponse uses the literal "isConfirmed" instead of this constant, so
	 * renaming the constant breaks that match.
	 */
	public static final String CONFIRM_MESSAGE = "isConfirmed";

	private NearShareEntity mNearShareEntity;

	public NearShareWriteSourceRequest(NearShareEntity nearShareEntity) {
		mNearShareEntity = nearShareEntity;
	}

	@Override
	protected String getUrl() {
		return "https://m.xiangce.baidu.com/mobileapp/write-source";
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new NearShareWriteSourceResponse(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 0;
	}

	@Override
	protected void fillParams(List<NameValuePair> params) {
		super.fillParams(params);

		params.add(new BasicNameValuePair("sid", mNearShareEntity.mSid));
		JSONObject confirmJSONObject = new JSONObject();
		try {
			if (mNearShareEntity.mIsSelfComfirmed) {
				confirmJSONObject.put(CONFIRM_MESSAGE, "1");
			} else {
				confirmJSONObject.put(CONFIRM_MESSAGE, "0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray jsonArray = new JSONArray();
		// An empty mSendList is sent as [].
		for (String shareStr : mNearShareEntity.mSendList) {
			jsonArray.put(shareStr);
		}
		params.add(new BasicNameValuePair("picture_ids", jsonArray.toString()));
		params.add(new BasicNameValuePair("data", confirmJSONObject.toString()));
		// t and target_user_id carry the matched time and user id that NearShareCheckInResponse
		// stores when stat is 1.
		params.add(new BasicNameValuePair("t", mNearShareEntity.mMatched_time));
		params.add(new BasicNameValuePair("target_user_id",
				mNearShareEntity.mUserId));
	}

}
