/*
 * Looks up a group member by user name. The group id and the name are sent to the
 * search-group-member endpoint, and GroupAlbumSearchGroupMemberResponse parses the member that
 * comes back.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupAlbumSearchGroupMemberReq extends HttpRequestWithToken {
    private String user_name;
    private String group_id;

    /**
     * The group id is the first argument even though it is the second field, so callers pass the
     * group id first and the name second.
     */
    public GroupAlbumSearchGroupMemberReq(String group_id, String user_name) {
        this.user_name = user_name;
        this.group_id = group_id;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("group_id", group_id));
        // The name is sent under the key "username", without the underscore the field has.
        params.add(new BasicNameValuePair("username", user_name));
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/search-group-member";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumSearchGroupMemberResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 1;
    }
}
