/*
 * Parses one page of picture comments: each element of data.replies becomes a Reply in mReplyList,
 * and data.total_num and data.page are kept for paging.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.Reply;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumGetPicRepliesResponse extends HttpJSONResponse {

    public ArrayList<Reply> mReplyList;
    public int page;
    public int total_num;

    public GroupAlbumGetPicRepliesResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        JSONObject data = json.optJSONObject("data");

        if (data != null) {
            // replies must be present once data is; a missing array throws JSONException before
            // any list is made.
            JSONArray replies = data.getJSONArray("replies");
            // Both counts are optional and fall back to 0.
            total_num = data.optInt("total_num");
            page = data.optInt("page");
            // Created even for an empty array, so callers get an empty list; only a missing data
            // object leaves it null.
            mReplyList = new ArrayList<Reply>();

            if (replies != null) {
                for (int i = 0; i < replies.length(); i++) {
                    JSONObject dataReply = replies.getJSONObject(i);
                    Reply reply = new Reply();

                    // Every field read with get is required; one missing key throws and ends the
                    // loop, leaving the replies parsed so far in the list.
                    reply.picture_id = dataReply.getString("picture_id");
                    reply.reply_id = dataReply.getString("reply_id");
                    reply.content = dataReply.getString("content");
                    reply.user_id = dataReply.getString("user_id");
                    reply.user_name = dataReply.getString("user_name");
                    reply.app_id = dataReply.getString("app_id");
                    reply.allow_delete = dataReply.getInt("allow_delete");
                    reply.create_time = dataReply.getString("create_time");

                    mReplyList.add(reply);
                }
            }

        }
    }
}
