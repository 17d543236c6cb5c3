/*
 * Reads data.user_name into userName without checking the error code first.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOtherUserNameResponse extends HttpJSONResponse {

    public String userName;//user_name

    public GetOtherUserNameResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        // If data or user_name is missing, getJSONObject or getString throws JSONException out of
        // parse and userName stays null.
        JSONObject data = json.getJSONObject("data");
        userName = data.getString("user_name");
    }
}
