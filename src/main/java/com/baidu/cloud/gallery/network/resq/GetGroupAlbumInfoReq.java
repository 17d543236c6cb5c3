/*
 * Builds a request for one group album's details by group id, sent after the token parameters, and
 * parses the reply with GetGroupAlbumInfoResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetGroupAlbumInfoReq extends HttpRequestWithToken{
    private String groupId ;
    public GetGroupAlbumInfoReq(String groupId) {
        this.groupId = groupId;
    }
    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-group-info";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GetGroupAlbumInfoResponse(rst, tag);
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        // groupId is sent as given; the constructor does not check it for null or empty.
        params.add(new BasicNameValuePair("group_id", groupId));
    }

    @Override
    protected int postOrGet() {
        return 1;
    }
}
