/*
 * Requests one page of posts in a group, paging by a stream cursor and asking for covers at the
 * given pictureQuality. The reply is parsed by GetGroupAlbumPostsResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import android.text.TextUtils;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 协作空间相册列表
public class GetGroupAlbumPostsReq extends HttpRequestWithToken {
    private int streamSize;
    private String streamStart;
    private String groupId;
    private String pictureQuality;

    public GetGroupAlbumPostsReq(String groupId, String streamStart, int mStreamSize, String mPictureQuality) {
        this.groupId = groupId;
        this.streamStart = streamStart;
        streamSize = mStreamSize;
        pictureQuality = mPictureQuality;
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-group-posts";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GetGroupAlbumPostsResponse(rst,tag);
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("group_id", groupId));
        // When streamStart is null or empty, no stream_start is sent, so the request carries no
        // starting point.
        if (!TextUtils.isEmpty(streamStart))
            params.add(new BasicNameValuePair("stream_start", "" + streamStart));
        // stream_size goes as decimal text, for example 10 as "10". picture_quality is added every
        // time, with no check for null or empty.
        params.add(new BasicNameValuePair("stream_size", "" + streamSize));
        params.add(new BasicNameValuePair("picture_quality", pictureQuality));
    }

    @Override
    protected int postOrGet() {
        return 1;
    }


}
