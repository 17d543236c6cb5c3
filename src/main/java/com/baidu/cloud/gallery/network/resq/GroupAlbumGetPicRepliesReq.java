/*
 * Builds the paged request for the comments on one group picture; picture id, order, page and size
 * are sent after the base-class pairs, and GroupAlbumGetPicRepliesResponse parses the answer into
 * Reply objects.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取图片评论列表.
 *
 */
public class GroupAlbumGetPicRepliesReq extends HttpRequestWithToken {

    private String picture_id;
    private int size;
    private int page;
    private String order;

    /**
     * Argument order differs from field order: order comes second, then page, then size.
     */
    public GroupAlbumGetPicRepliesReq(String picture_id, String order, int page, int size) {
        super();

        this.picture_id = picture_id;
        this.page = page;
        this.size = size;
        this.order = order;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);

        params.add(new BasicNameValuePair("picture_id", picture_id));
        // order is passed through as given; page and size become decimal text, so page 1 is sent
        // as "1".
        params.add(new BasicNameValuePair("order", order));
        params.add(new BasicNameValuePair("page", "" + page));
        params.add(new BasicNameValuePair("size", "" + size));
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-group-picture-replies";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumGetPicRepliesResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 1;
    }
}
