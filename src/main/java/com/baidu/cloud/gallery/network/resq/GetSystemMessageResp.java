/*
 * Reads a system message's text and type from the data object, but only when the inherited error
 * code is 0.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSystemMessageResp extends HttpJSONResponse{
    public static final int PARAM_ERROR = 104;//参数错误
    public String content;
    public String type;

    public GetSystemMessageResp(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        // On a nonzero error, content and type stay null and the data key is not required.
        if(error == 0) {
            JSONObject js = json.getJSONObject("data");
            content = js.getString("m");
            type = js.getString("t");
        }
    }
}
