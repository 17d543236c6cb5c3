/*
 * Reads the user's account details from the data object into public fields. Every key except
 * month_expand_flag uses a throwing getter, so a missing one ends the parse with a JSONException.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoResponse extends HttpJSONResponse{

    public String usid;//user_id
    public String name;//user_name
    /**
     * Quotas are read as long, so values beyond the int range still fit.
     */
    public long totalSpace;//total_quota
    public long usedSpace;//used_quota
    public String homeUrl;//home_url
    public int albumNum;//album_num
    public String mobileAlbumId;//mobile_album_id
    public String receiveAlbumId;//receive_album_id
    /**
     * Taken from month_expand_flag; 0 when that key is absent.
     */
    public int extendType;

    public GetUserInfoResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        JSONObject jsonObject = json.getJSONObject("data");
        usid = jsonObject.getString("user_id");
        name = jsonObject.getString("user_name");
        totalSpace = jsonObject.getLong("total_quota");
        usedSpace = jsonObject.getLong("used_quota");
        homeUrl = jsonObject.getString("home_url");
        albumNum = jsonObject.getInt("album_num");
        mobileAlbumId = jsonObject.getString("mobile_album_id");
        receiveAlbumId = jsonObject.getString("receive_album_id");
        extendType = jsonObject.optInt("month_expand_flag");
    }
}
