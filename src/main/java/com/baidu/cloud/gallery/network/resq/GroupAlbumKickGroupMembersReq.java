/*
 * Builds a request to the kick-group-member endpoint that names one group and one user to remove
 * from it. fillParams appends the two ids after the superclass's parameters, and the reply is
 * wrapped in GroupAlbumKickGroupMembersResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupAlbumKickGroupMembersReq extends HttpRequestWithToken {
    private String group_id;
    private String user_id;

    /**
     * Both ids are stored as given and sent unchanged, so a null id goes into the parameter list
     * as a null value.
     */
    public GroupAlbumKickGroupMembersReq(String group_id, String  user_id) {
        this.group_id = group_id;
        this.user_id = user_id;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("group_id", group_id));
        params.add(new BasicNameValuePair("user_id", user_id));
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/kick-group-member";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumKickGroupMembersResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }
}
