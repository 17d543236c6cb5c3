/*
 * Sends a group id together with its invite code to the join-group endpoint, after the
 * superclass's parameters, and parses the reply with JoinGroupAlbumResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class JoinGroupAlbumReq extends HttpRequestWithToken {
    private String group_id;
    private String invite_code;

    // invite_code:加入群组需要使用的邀请码，与group_id对应
    public JoinGroupAlbumReq(String group_id, String  invite_code) {
        this.group_id = group_id;
        this.invite_code = invite_code;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("group_id", group_id));
        // Both values go out exactly as given, and nothing here checks that the code belongs to
        // the group.
        params.add(new BasicNameValuePair("invite_code", invite_code));

    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/join-group";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new JoinGroupAlbumResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }
}
