/*
 * Copies the id, name and identity of the "member" object inside the reply's "data" into public
 * fields. The fields keep their defaults when "data" is absent.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumSearchGroupMemberResponse extends HttpJSONResponse {
    public String user_id;
    public String user_name;
    public int identity;
    public String portrait_url;

    public GroupAlbumSearchGroupMemberResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {

        JSONObject data = json.optJSONObject("data");
        if(data != null) {

            // getJSONObject throws JSONException when "member" is missing. Each getter below also
            // throws if its key is missing, or, for identity, if the value is not an integer.
            JSONObject member = data.getJSONObject("member");
            if(member != null) {
                user_id = member.getString("user_id");
                user_name = member.getString("user_name");
                identity = member.getInt("identity");
            }

        }

    }

}
