/*
 * Reads invite_code and invite_url from the reply's "data" object. Both stay null when "data" is
 * absent, and getString throws JSONException if either key is missing.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumInviteGroupMemberResponse extends HttpJSONResponse {
    public String invite_code;
    public String invite_url;

    public GroupAlbumInviteGroupMemberResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {

        JSONObject data = json.optJSONObject("data");
        if(data != null) {

            invite_code = data.getString("invite_code");
            invite_url = data.getString("invite_url");

        }

    }

}
