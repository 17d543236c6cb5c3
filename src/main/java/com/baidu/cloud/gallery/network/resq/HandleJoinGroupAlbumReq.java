/*
 * Sends a yes-or-no decision about one user for one group to the handle-join-group endpoint, as a
 * group id, an allow flag and a user id. The reply is handed to HandleJoinGroupAlbumResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HandleJoinGroupAlbumReq extends HttpRequestWithToken {
    private String group_id;
    private String allow;
    private String user_id;

    /**
     * The argument order is group, user, flag. The boolean is turned into "1" for true and "0" for
     * false once, here, so fillParams only copies strings.
     */
    public HandleJoinGroupAlbumReq(String group_id, String  user_id, boolean allow) {
        this.group_id = group_id;
        this.allow = allow ? "1" : "0";
        this.user_id = user_id;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("group_id", group_id));
        params.add(new BasicNameValuePair("allow", allow));
        params.add(new BasicNameValuePair("user_id", user_id));

    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/handle-join-group";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new HandleJoinGroupAlbumResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }
}
