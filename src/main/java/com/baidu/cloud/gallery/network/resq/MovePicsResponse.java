package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MovePicsResponse extends HttpJSONResponse {

    public MovePicsResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        // The answer is the envelope only: error and errorMsg are all the callers read.
    }
}
