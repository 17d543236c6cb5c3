/*
 * Requests the details of a single post, identified by postId, with pictureQuality passed as the
 * picture size. The reply is parsed by GetGroupAlbumPostInfoResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 协作空间相册详情
public class GetGroupAlbumPostInfoReq extends HttpRequestWithToken {
    private String postId; //帖子id
    private String pictureQuality; // 图片尺寸大小

    public GetGroupAlbumPostInfoReq(String postId, String pictureQuality) {
        this.postId = postId;
        this.pictureQuality = pictureQuality;
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-post-info";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GetGroupAlbumPostInfoResponse(rst,tag);
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("post_id", postId));
        // Both parameters are added after the base ones every time, with no check for null or
        // empty values.
        params.add(new BasicNameValuePair("picture_quality", pictureQuality));
    }

    @Override
    protected int postOrGet() {
        return 1;
    }
}
