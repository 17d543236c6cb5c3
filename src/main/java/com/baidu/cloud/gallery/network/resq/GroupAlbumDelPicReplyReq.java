/*
 * Builds the request that deletes one comment on a group picture, naming it only by reply_id after
 * the base-class pairs.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupAlbumDelPicReplyReq extends HttpRequestWithToken {

    private String reply_id;

    public GroupAlbumDelPicReplyReq(String reply_id) {
        super();

        this.reply_id = reply_id;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);

        // Only the reply id is sent; the picture the comment belongs to is not.
        params.add(new BasicNameValuePair("reply_id", reply_id));
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/delete-group-picture-reply";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumDelPostReplyResponse(rst, tag);
    }

    /**
     * Returns 0, matching the other delete requests here.
     */
    @Override
    protected int postOrGet() {
        return 0;
    }
}
