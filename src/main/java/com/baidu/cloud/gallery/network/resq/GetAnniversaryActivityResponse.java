/*
 * Copies one activity's name, four time values and game mode out of the data object into public
 * fields.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAnniversaryActivityResponse extends HttpJSONResponse {

    public String name;
    public long startTime;
    public long endTime;
    public long startAwardTime;
    public long endAwardTime;
    public int gameMode;
    public int code;
    public String msg;
    public GetAnniversaryActivityResponse(byte[] rst, Object tag) {
        super(rst,tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        // Every key is required: one missing or non-numeric value throws JSONException, which
        // leaves the fields parsed before it set and the rest at their defaults.
        JSONObject data = json.getJSONObject("data");
        name = data.getString("name");
        startTime = data.getLong("startTime");
        endTime = data.getLong("endTime");
        startAwardTime = data.getLong("startAwardTime");
        endAwardTime = data.getLong("endAwardTime");
        gameMode = data.getInt("gameMode");
    }
}
