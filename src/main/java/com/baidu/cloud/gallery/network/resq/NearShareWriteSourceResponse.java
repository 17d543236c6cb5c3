/*
 * Wraps the reply's top-level err_code and err_msg in a new NearShareEntity; no data object is
 * read.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.nearshare.NearShareEntity;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class NearShareWriteSourceResponse extends HttpJSONResponse {

	public NearShareEntity mNearShareEntity;

	public NearShareWriteSourceResponse(byte[] rst, Object tag) {
		super(rst, tag);
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		// The entity is created before the reads, so a missing err_msg still leaves an entity with
		// its code set.
		mNearShareEntity = new NearShareEntity();
		mNearShareEntity.mErrorCode = json.getInt("err_code");
		mNearShareEntity.mErrorMsg = json.getString("err_msg");
	}

}
