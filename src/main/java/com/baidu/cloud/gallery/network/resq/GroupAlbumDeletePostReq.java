/*
 * Builds the request that deletes a whole group post by its id and wraps the server's answer in
 * GroupAlbumDeletePostResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupAlbumDeletePostReq extends HttpRequestWithToken {

    private String post_id;

    public GroupAlbumDeletePostReq(String post_id) {
        super();

        this.post_id = post_id;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);

        // The post id is the only request-specific pair, added after the base-class pairs.
        params.add(new BasicNameValuePair("post_id", post_id));
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/delete-post";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumDeletePostResponse(rst, tag);
    }

    /**
     * Returns 0, the value shared by the add, copy and delete requests here.
     */
    @Override
    protected int postOrGet() {
        return 0;
    }
}
