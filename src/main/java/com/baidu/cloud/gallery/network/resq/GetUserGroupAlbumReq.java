/*
 * Requests one group album by its id and parses the reply as a GetUserGroupAlbumResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUserGroupAlbumReq extends HttpRequestWithToken{
    private String groupId;

    public GetUserGroupAlbumReq(String groupId){
        this.groupId = groupId;
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-user-group";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag){
        return new GetUserGroupAlbumResponse(rst, tag);
    }

    /**
     * Overrides the base method even without the annotation; base parameters are added first, then
     * group_id.
     */
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("group_id", groupId));
    }

    @Override
    protected int postOrGet() {
        return 1;
    }
}
