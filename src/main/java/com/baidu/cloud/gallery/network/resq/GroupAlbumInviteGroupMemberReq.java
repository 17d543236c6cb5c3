/*
 * Asks the invite-group-member endpoint for an invitation to one group, sending the group id and
 * an invite count. GroupAlbumInviteGroupMemberResponse parses the answer to get an invite code and
 * link.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupAlbumInviteGroupMemberReq extends HttpRequestWithToken {
    private String group_id;
    private int invite_times;

    public GroupAlbumInviteGroupMemberReq(String group_id, int invite_times) {
        this.group_id = group_id;
        this.invite_times = invite_times;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("group_id", group_id));
        // invite_times is sent as its decimal text, so 3 becomes "3"; the value is passed through
        // without any check.
        params.add(new BasicNameValuePair("invite_times", invite_times+""));
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/invite-group-member";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumInviteGroupMemberResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }
}
