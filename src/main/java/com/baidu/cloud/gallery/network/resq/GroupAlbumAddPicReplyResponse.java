/*
 * Turns the JSON answer to adding a picture comment into one Reply object, read from data.reply
 * and held in mPicReply.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.Reply;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumAddPicReplyResponse extends HttpJSONResponse {

    public Reply mPicReply;

    public GroupAlbumAddPicReplyResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        // data is optional: when it is absent or not an object, parse returns with mPicReply still
        // null.
        JSONObject data = json.optJSONObject("data");

        if (data != null) {
            // Once data exists, reply and every field read below are required, and each get call
            // throws JSONException when its key is missing.
            JSONObject dataReply = data.getJSONObject("reply");
            if (dataReply != null) {
                // mPicReply is assigned before its fields are read, so an exception on a later
                // field leaves a partly filled Reply.
                mPicReply = new Reply();
                mPicReply.picture_id =  dataReply.getString("picture_id");
                mPicReply.reply_id =  dataReply.getString("reply_id");
                mPicReply.content =  dataReply.getString("content");
                mPicReply.user_id =  dataReply.getString("user_id");
                mPicReply.user_name =  dataReply.getString("user_name");
                mPicReply.app_id =  dataReply.getString("app_id");
                mPicReply.allow_delete = dataReply.getInt("allow_delete");
                mPicReply.create_time =  dataReply.getString("create_time");
            }
        }
    }
}
