/*
 * Builds one AlbumObj from the group and member objects under data and marks it as a cloud album.
 * Missing data or group leaves albumObj null rather than failing, but once group exists its name,
 * id, picture count and cover URL are required.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupAlbumInfoResponse extends HttpJSONResponse {
    public AlbumObj albumObj;
    public GetGroupAlbumInfoResponse(byte[] rst, Object tag){
        super(rst,tag);
    }
    @Override
    protected void parse(JSONObject json) throws JSONException {
        JSONObject data =  json.optJSONObject("data");
        if(data != null) {
            JSONObject groupsObj = data.optJSONObject("group");
            if (groupsObj != null) {
                albumObj = new AlbumObj();
                albumObj.isInCloud = true;
                albumObj.isLocal = false;
                albumObj.name = groupsObj.getString("group_name");
                albumObj.albumId = groupsObj.getString("group_id");
                albumObj.num = groupsObj.getInt("pictures_num");
                albumObj.mCurrentLoadUrl = groupsObj.getString("cover_picture_url");
                // These counts are kept as text; a missing users_num or posts_num gives an empty
                // string, and a missing allow flag gives 0.
                albumObj.usersNum = groupsObj.optString("users_num","");
                albumObj.postsNum = groupsObj.optString("posts_num");
                albumObj.isAllowInvite = groupsObj.optInt("allow_invite");
                albumObj.isAllowUpload = groupsObj.optInt("allow_upload");
                // member is read from data, beside group rather than inside it; when it is absent,
                // the three member fields keep the AlbumObj defaults.
                JSONObject member = data.optJSONObject("member");
                if(member != null) {
                    albumObj.identity = member.optInt("identity");
                    albumObj.isSelfAllowInvite = member.optInt("self_allow_invite");
                    albumObj.isSelfAllowUpload = member.optInt("self_allow_upload");
                }
            }
        }
    }
}
