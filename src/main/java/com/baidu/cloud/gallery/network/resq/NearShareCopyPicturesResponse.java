/*
 * Reads the copy reply into a new NearShareEntity holding the error code and message, and keeps
 * the data value as a raw string in mReturnString.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.nearshare.NearShareEntity;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class NearShareCopyPicturesResponse extends HttpJSONResponse {

	public NearShareEntity mNearShareEntity;
	public String mReturnString;

	public NearShareCopyPicturesResponse(byte[] rst, Object tag) {
		super(rst, tag);
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		mNearShareEntity = new NearShareEntity();
		mNearShareEntity.mErrorCode = json.getInt("err_code");
		mNearShareEntity.mErrorMsg = json.getString("err_msg");

		// data is read even when err_code is nonzero, so that key must exist in failure replies
		// too. If it is missing, JSONException is thrown.
		mReturnString = json.getString("data");

	}

}
