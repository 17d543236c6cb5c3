/*
 * Builds the request that asks the server for new-post counts per group; the group ids travel as
 * one ready-made string, and the reply is parsed by GetGroupAlbumNewPostNumResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetGroupAlbumNewPostNumReq extends HttpRequestWithToken {
    private String group_ids_json;
    public GetGroupAlbumNewPostNumReq(String group_ids_json) {
        this.group_ids_json = group_ids_json;
    }
    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-group-notice";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GetGroupAlbumNewPostNumResponse(rst, tag);
    }
    @Override
    protected int postOrGet() {
        return 0;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        // group_ids is added after the base parameters, and the string goes out exactly as the
        // caller passed it.
        params.add(new BasicNameValuePair("group_ids", group_ids_json));
    }

}
