/*
 * Parses the answer to adding a post comment into mPostReply, taken from data.reply; unlike the
 * picture version it fills post_id and reads neither app_id nor picture_id.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.Reply;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumAddPostReplyResponse extends HttpJSONResponse {

    public Reply mPostReply;

    public GroupAlbumAddPostReplyResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        // With no data object mPostReply stays null; with one, reply and every listed field must
        // be present or JSONException propagates.
        JSONObject data = json.optJSONObject("data");

        if (data != null) {
            JSONObject dataReply = data.getJSONObject("reply");
            if (dataReply != null) {
                // Assigned before the reads below, so a missing field leaves a partly filled
                // Reply.
                mPostReply = new Reply();
                mPostReply.post_id =  dataReply.getString("post_id");
                mPostReply.reply_id =  dataReply.getString("reply_id");
                mPostReply.content =  dataReply.getString("content");
                mPostReply.user_id =  dataReply.getString("user_id");
                mPostReply.user_name =  dataReply.getString("user_name");
                mPostReply.allow_delete = dataReply.getInt("allow_delete");
                mPostReply.create_time =  dataReply.getString("create_time");
            }
        }
    }
}
