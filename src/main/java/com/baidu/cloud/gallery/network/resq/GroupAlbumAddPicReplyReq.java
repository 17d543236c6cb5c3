/*
 * Builds the request that posts a comment on a group picture: the constructor captures the picture
 * id, text and optional replied-to user, fillParams turns them into pairs added after the
 * base-class pairs, and getResponse wraps the returned bytes in GroupAlbumAddPicReplyResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 添加图片评论.
 *
 */
public class GroupAlbumAddPicReplyReq extends HttpRequestWithToken {

    private String picture_id;
    private String replied_user_id;
    private String content;

    public GroupAlbumAddPicReplyReq(String picture_id, String content, String replied_user_id) {
        super();

        this.picture_id = picture_id;
        this.content = content;
        this.replied_user_id = replied_user_id;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);

        params.add(new BasicNameValuePair("picture_id", picture_id));
        params.add(new BasicNameValuePair("content", content));

        // A null replied_user_id leaves the key out entirely rather than sending it with an empty
        // value.
        if (replied_user_id != null) {
            params.add(new BasicNameValuePair("replied_user_id", replied_user_id));
        }
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/add-group-picture-reply";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumAddPicReplyResponse(rst, tag);
    }

    /**
     * Returns 0, as the add, copy and delete requests here do; the fetch requests return 1.
     */
    @Override
    protected int postOrGet() {
        return 0;
    }
}
