/*
 * Sends a single group id to the quit-group endpoint, after whatever parameters the superclass
 * adds, and hands the reply to GroupAlbumQuitResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupAlbumQuitReq extends HttpRequestWithToken {
    private String group_id;

    public GroupAlbumQuitReq(String group_id) {
        this.group_id = group_id;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("group_id", group_id));
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/quit-group";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumQuitResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        // Returns 0, the same value as the other group-changing requests here. GetPostReplies and
        // SearchGroupMember return 1, and the base class decides what each value means.
        return 0;
    }
}
