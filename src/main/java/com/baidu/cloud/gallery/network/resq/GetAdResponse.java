/*
 * Parses the reply into a single AdInfo when the top-level code is 0; for any other code adInfo
 * stays null, so callers must check it.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.AdInfo;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdResponse extends HttpJSONResponse
{
    public AdInfo adInfo;

    public GetAdResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException
    {
        int code = json.getInt("code");
        if (code == 0)
        {
            JSONArray array = json.getJSONArray("result");
            // Only the first entry of result is read and the rest are ignored; an empty array
            // makes getJSONObject(0) throw JSONException.
            JSONObject object = array.getJSONObject(0);

            adInfo = new AdInfo();
            // Every field is required; one missing key aborts the parse after adInfo has already
            // been assigned, leaving it partly filled.
            adInfo.setSmallUri(object.getString("small_img_uri"));
            adInfo.setEndTime(object.getLong("end_time"));
            adInfo.setBigUri(object.getString("big_img_uri"));
            adInfo.setSysType(object.getInt("sys_type"));
            adInfo.setAppType(object.getInt("app_type"));
            adInfo.setLanguage(object.getInt("language"));
            adInfo.setBtnWord(object.getString("button_word"));
        }
    }
}
