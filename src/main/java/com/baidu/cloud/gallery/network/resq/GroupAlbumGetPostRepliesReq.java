/*
 * Builds a request for one page of replies to a post. The constructor stores the post id, sort
 * order, page and page size. fillParams adds them as form parameters after the superclass's own
 * parameters, and getResponse hands the raw reply bytes to GroupAlbumGetPostRepliesResponse for
 * parsing.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupAlbumGetPostRepliesReq extends HttpRequestWithToken {
    private String post_id;
    private String order;
    private int page;
    private int size;

    public GroupAlbumGetPostRepliesReq(String post_id, String order, int page, int size) {
        this.post_id = post_id;
        this.page = page;
        this.size = size;
        this.order = order;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("post_id", post_id));
        params.add(new BasicNameValuePair("order", order));
        // page and size go out as decimal text, so page 2 with size 20 is sent as "2" and "20"; no
        // range check is made here.
        params.add(new BasicNameValuePair("page", page+""));
        params.add(new BasicNameValuePair("size", size+""));
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-group-post-replies";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumGetPostRepliesResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        // Returns 1, as GroupAlbumSearchGroupMemberReq does, while the group-changing requests
        // here return 0; the base class decides what each value means.
        return 1;
    }
}
