/*
 * Parses a check-in reply into a fresh NearShareEntity, copying the error code, message and the
 * data object's stat value. It also overwrites the static REQUEST_INTERVAL, which every instance
 * shares, so each reply's interval replaces the one before it. Only a stat of 1 makes it read the
 * partner's sid, user id, name, matched time and list of shared picture ids.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.nearshare.NearShareEntity;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearShareCheckInResponse extends HttpJSONResponse {

	/**
	 * Starts at 5 * 60 = 300, the same floor that parse enforces. It is static and not final, so
	 * parse changes it for the whole process.
	 */
	public static int REQUEST_INTERVAL = 5 * 60;
	/**
	 * Null until parse runs.
	 */
	public NearShareEntity mNearShareEntity;

	public NearShareCheckInResponse(byte[] rst, Object tag) {
		super(rst, tag);

	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		mNearShareEntity = new NearShareEntity();
		// getInt and getString throw JSONException when a key is missing, so err_code, err_msg and
		// data must be present even in error replies.
		mNearShareEntity.mErrorCode = json.getInt("err_code");
		mNearShareEntity.mErrorMsg = json.getString("err_msg");

		JSONObject dataJSONObject = json.getJSONObject("data");
		mNearShareEntity.mStat = dataJSONObject.getInt("stat");
		// 返回的时间间隔，不能设置为0
		if (dataJSONObject.has("interval")) {
			// The value is replaced only when the key exists; otherwise the default or an earlier
			// reply's value stays. For example, 120 is raised to 300 and 600 is kept as 600.
			REQUEST_INTERVAL = dataJSONObject.getInt("interval");
			// 设定服务器返回的数值有误或者不符合逻辑的时候，设定时间至少不低于300
			if (REQUEST_INTERVAL < 300) {
				REQUEST_INTERVAL = 300;
			}
		}

		// Any other stat leaves sid, user fields and mRecievedList at NearShareEntity's defaults.
		if (mNearShareEntity.mStat == 1) { // 配对成功
			mNearShareEntity.mSid = dataJSONObject.getString("sid");
			mNearShareEntity.mUserId = dataJSONObject.getString("user_id");
			mNearShareEntity.mUserName = dataJSONObject.getString("user_name");
			mNearShareEntity.mMatched_time = dataJSONObject
					.getString("matched_time");

			JSONArray receicedList = dataJSONObject.getJSONArray("share_list");
			for (int i = 0; i < receicedList.length(); i++) {
				// Each element is cast to String, so a numeric entry throws ClassCastException
				// rather than JSONException.
				mNearShareEntity.mRecievedList.add((String) receicedList.get(i));
			}

		}

	}

}
