/*
 * Builds the paged request for a group's member list: group id, page and size are sent after the
 * base-class pairs, and GroupAlbumGetMemberResponse parses the answer into member objects.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupAlbumGetMemberReq extends HttpRequestWithToken {
    private String group_id;
    private int page;
    private int size;

    public GroupAlbumGetMemberReq(String group_id, int page, int size) {
        super();

        this.group_id = group_id;
        this.page = page;
        this.size = size;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);

        params.add(new BasicNameValuePair("group_id", group_id));
        // Page and size are sent as decimal text, so page 2 and size 20 become "2" and "20".
        params.add(new BasicNameValuePair("page", "" + page));
        params.add(new BasicNameValuePair("size", "" + size));
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-group-members";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumGetMemberResponse(rst, tag);
    }

    /**
     * Returns 1, as the other fetch requests here do, where add, copy and delete requests return
     * 0.
     */
    @Override
    protected int postOrGet() {
        return 1;
    }
}
