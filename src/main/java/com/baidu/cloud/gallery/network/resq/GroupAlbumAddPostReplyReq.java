/*
 * Builds the request that posts a comment on a group post: post id and text are sent after the
 * base-class pairs, the replied-to user only when given, and the server's answer is wrapped in
 * GroupAlbumAddPostReplyResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 添加post评论.
 *
 */
public class GroupAlbumAddPostReplyReq extends HttpRequestWithToken {

    private String post_id;
    private String replied_user_id;
    private String content;

    public GroupAlbumAddPostReplyReq(String post_id, String content, String replied_user_id) {
        super();

        this.post_id = post_id;
        this.content = content;
        this.replied_user_id = replied_user_id;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);

        params.add(new BasicNameValuePair("post_id", post_id));
        params.add(new BasicNameValuePair("content", content));

        // Null means no replied-to user; the key is then omitted, so the request carries only
        // post_id and content beyond the base pairs.
        if (replied_user_id != null) {
            params.add(new BasicNameValuePair("replied_user_id", replied_user_id));
        }
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/add-group-post-reply";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumAddPostReplyResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }
}
