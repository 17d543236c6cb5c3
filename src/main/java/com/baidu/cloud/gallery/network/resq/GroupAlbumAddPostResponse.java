/*
 * Copies post_id, group_id and batch_id from data into public fields, whatever the error code is.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The new, still empty post: the group uploads are attached to post_id and batch_id.
 */
public class GroupAlbumAddPostResponse extends HttpJSONResponse {

    public String post_id;
    public String group_id;
    /**
     * Read with getInt, so a batch_id that is not numeric throws JSONException; the other two ids
     * stay strings.
     */
    public int batch_id;

    public GroupAlbumAddPostResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        post_id = data.getString("post_id");
        group_id = data.getString("group_id");
        batch_id = data.getInt("batch_id");
    }
}
