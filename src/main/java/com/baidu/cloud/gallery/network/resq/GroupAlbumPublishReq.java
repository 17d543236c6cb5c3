/*
 * Publishes a post under a title. The post id and title are sent to the publish-post endpoint
 * after the superclass's parameters, and the reply goes to GroupAlbumPublishResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupAlbumPublishReq extends HttpRequestWithToken {
    private String post_id;
    private String title;

    public GroupAlbumPublishReq(String post_id, String title) {
        this.post_id = post_id;
        this.title = title;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("post_id", post_id));
        // The title goes out under the key "post_title", not "title", so the field name here
        // differs from the parameter name.
        params.add(new BasicNameValuePair("post_title", title));

    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/publish-post";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumPublishResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }
}
