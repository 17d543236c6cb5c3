/*
 * Builds the request for the pictures of one group post and wraps the answer in
 * GroupAlbumGetPostPicsResponse, which turns it into PicInfo objects.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupAlbumGetPostPicsReq extends HttpRequestWithToken {

    private String post_id;
    private int page;
    private int size;


    public GroupAlbumGetPostPicsReq(String post_id, int page, int size) {
        super();

        this.post_id = post_id;
        this.page = page;
        this.size = size;
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-post-pictures";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumGetPostPicsResponse(rst, tag);
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);

        // post_id is the only request-specific pair sent, added after the base-class pairs.
        params.add(new BasicNameValuePair("post_id", post_id));
    }

    /**
     * Returns 1, like the other fetch requests here.
     */
    @Override
    protected int postOrGet() {
        return 1;
    }
}
