/*
 * Parses one group album into an AlbumObj. A missing data or group object is not an error:
 * albumObj then stays null, so callers must check it. Inside group, the id, name, picture count
 * and cover URL are required and throw when absent; the other fields fall back to defaults.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserGroupAlbumResponse extends HttpJSONResponse {

    public AlbumObj albumObj;
    public GetUserGroupAlbumResponse(byte[] rst, Object tag){
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        JSONObject data = json.optJSONObject("data");
        if(data != null) {
            JSONObject groupsObj = data.optJSONObject("group");

            if(groupsObj != null){
                albumObj = new AlbumObj();
                albumObj.isInCloud = true;
                albumObj.isLocal = false;
                albumObj.albumId = groupsObj.getString("group_id");
                albumObj.name = groupsObj.getString("group_name");
                // Both counts stay text; either key being absent gives an empty string.
                albumObj.usersNum = groupsObj.optString("users_num", "");
                albumObj.postsNum = groupsObj.optString("posts_num");
                albumObj.num = groupsObj.getInt("pictures_num");
                albumObj.mCurrentLoadUrl = groupsObj.getString("cover_picture_url");
                // optInt gives 0 for an absent flag, so missing permission and identity values
                // read as 0.
                albumObj.isAllowUpload = groupsObj.optInt("allow_upload");
                albumObj.isAllowInvite = groupsObj.optInt("allow_invite");
                albumObj.identity = groupsObj.optInt("identity");
                albumObj.isSelfAllowInvite = groupsObj.optInt("self_allow_invite");
                albumObj.isSelfAllowUpload = groupsObj.optInt("self_allow_upload");
            }
        }
    }
}
