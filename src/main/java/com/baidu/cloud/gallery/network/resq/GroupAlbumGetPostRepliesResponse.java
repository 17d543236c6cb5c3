/*
 * Turns a reply-list JSON answer into public fields. parse reads total_num and page from the
 * "data" object, then builds mReplyList with one Reply per entry of its "replies" array. Callers
 * read the fields after parsing.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.Reply;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumGetPostRepliesResponse extends HttpJSONResponse {

    /**
     * Stays null when "data" is absent. Otherwise it is a fresh list, which is empty when
     * "replies" has no entries.
     */
    public ArrayList<Reply> mReplyList;
    public int total_num;
    public int page;

    public GroupAlbumGetPostRepliesResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {

        JSONObject data = json.optJSONObject("data");
        if (data != null) {

            // getJSONArray throws JSONException if "replies" is missing or is not an array, while
            // total_num and page fall back to 0 through optInt.
            JSONArray replies = data.getJSONArray("replies");
            total_num = data.optInt("total_num");
            page = data.optInt("page");

            Reply bean;
            mReplyList = new ArrayList<Reply>();
            JSONObject dataReply;
            if (replies != null) {

                for (int i = 0; i < replies.length(); i++) {

                    dataReply = replies.getJSONObject(i);
                    bean = new Reply();
                    // Every field is read with a strict getter. A single reply that lacks any of
                    // these keys, or whose allow_delete is not an integer, aborts the whole parse
                    // with JSONException.
                    bean.post_id = dataReply.getString("post_id");
                    bean.reply_id = dataReply.getString("reply_id");
                    bean.content = dataReply.getString("content");
                    bean.user_id = dataReply.getString("user_id");
                    bean.user_name = dataReply.getString("user_name");
                    bean.allow_delete = dataReply.getInt("allow_delete");
                    bean.create_time = dataReply.getString("create_time");
                    mReplyList.add(bean);

                }
            }

        }

    }

}
