/*
 * Builds a paged request for the pictures of one album: an album id, an optional start marker, a
 * page size and a fixed web_order flag, with the reply parsed by GetAlbumPicsResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetAlbumPicsReq extends HttpRequestWithToken{
    private String albumId;
    private String startTime;
    private int count;

    public GetAlbumPicsReq(String albumId, String startTime, int count) {
        this.albumId = albumId;
        this.startTime = startTime;
        this.count = count;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("album_id", albumId));
        // A null start marker leaves stream_start out entirely; this matches
        // GetAlbumPicsResponse.nextTime, which is null when no next marker exists.
        if(startTime != null) {
            params.add(new BasicNameValuePair("stream_start", "" + startTime));
        }
        // count is sent as text, so 30 becomes "30"; it is not range-checked here.
        params.add(new BasicNameValuePair("stream_size", "" + count));
        params.add(new BasicNameValuePair("web_order", "1"));
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-album-pictures";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GetAlbumPicsResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
