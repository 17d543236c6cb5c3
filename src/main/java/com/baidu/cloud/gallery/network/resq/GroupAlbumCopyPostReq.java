/*
 * Builds the request that copies a group post into an album, sending the post id and target album
 * id after the base-class pairs and wrapping the answer in GroupAlbumCopyPostResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupAlbumCopyPostReq extends HttpRequestWithToken {

    private String post_id;
    private String album_id;

    public GroupAlbumCopyPostReq(String post_id, String album_id) {
        super();

        this.post_id = post_id;
        this.album_id = album_id;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);

        // Both ids are sent as given; the post is named by one id rather than a JSON array of
        // picture ids.
        params.add(new BasicNameValuePair("post_id", post_id));
        params.add(new BasicNameValuePair("album_id", album_id));
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/copy-post";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumCopyPostResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }
}
