/*
 * Reads the "group" object under "data" into an AlbumObj, which callers get from getAlbumInfo.
 * Every key is optional except group_id.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupAlbumResponse extends HttpJSONResponse {

    private AlbumObj albumInfo;

    public CreateGroupAlbumResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        JSONObject data = json.optJSONObject("data");
        // When "data" or its "group" object is missing, albumInfo stays null and no exception is
        // thrown.
        if (data != null) {
            JSONObject groupsObj = data.optJSONObject("group");
            if (groupsObj != null) {
                albumInfo = new AlbumObj();
                albumInfo.isInCloud = true;
                albumInfo.isLocal = false;
                albumInfo.name = groupsObj.optString("group_name");
                // This is the only required read: a group without group_id throws JSONException
                // after albumInfo has already been created with its first fields set.
                albumInfo.albumId = groupsObj.getString("group_id");
                albumInfo.mCurrentLoadUrl = groupsObj.optString("cover_picture_url");
                albumInfo.usersNum = groupsObj.optString("users_num", "");
            }
        }
    }

    public AlbumObj getAlbumInfo() {
        return albumInfo;
    }

}
