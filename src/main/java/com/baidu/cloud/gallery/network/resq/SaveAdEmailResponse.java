package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveAdEmailResponse extends HttpJSONResponse {

	public boolean success;

	public SaveAdEmailResponse(byte[] rst, Object tag) {
		super(rst, tag);
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		// add-user-award answers with the envelope only; err_code 0 means the address was kept.
		success = (error == 0);
	}
}
