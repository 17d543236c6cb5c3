/*
 * Parses one page of the user's groups into AlbumObj entries, each marked as in the cloud and not
 * local, and records the total page count.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupAlbumsResponse extends HttpJSONResponse {
    public List<AlbumObj> albumList; // 协作空间相册列表
    /**
     * Stays -1 unless parse reaches the total_page read. A missing total_page gives 0.
     */
    public int totalPage = -1;

    public GetGroupAlbumsResponse(byte[] response, Object passData) {
        super(response, passData);
    }

    @Override
    protected void parse(JSONObject rstJson) throws JSONException {
        // data and groups are both required. Without either, JSONException is thrown before
        // albumList is created, so it stays null.
        JSONObject data = rstJson.getJSONObject("data");

        JSONArray jarr = data.getJSONArray("groups");
        totalPage = data.optInt("total_page");

        albumList = new ArrayList<AlbumObj>();
        for (int i = 0; i < jarr.length(); i++) {
            JSONObject jobj = jarr.getJSONObject(i);
            AlbumObj item = new AlbumObj();
            item.isInCloud = true;
            item.isLocal = false;
            item.name = jobj.getString("group_name");
            item.albumId = jobj.getString("group_id");
            item.num = jobj.getInt("pictures_num");
            // The cover URL goes into mCurrentLoadUrl, and the identity and permission fields are
            // read as raw integers. Every field in this loop is required.
            item.mCurrentLoadUrl = jobj.getString("cover_picture_url");
            item.identity = jobj.getInt("identity");
            item.isAllowUpload = jobj.getInt("allow_upload");
            item.isAllowInvite = jobj.getInt("allow_invite");
            item.isSelfAllowUpload = jobj.getInt("self_allow_upload");
            item.isSelfAllowInvite = jobj.getInt("self_allow_invite");
            // users_num is kept as a string and is not parsed as a number.
            item.usersNum = jobj.getString("users_num");
            albumList.add(item);
        }
    }
}
