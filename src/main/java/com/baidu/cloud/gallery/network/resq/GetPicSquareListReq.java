/*
 * Requests a page of pictures for one square tag, paging by a stream start marker and a page size,
 * with an optional quality. getResponse copies the tag id into the response it builds.
 * writeOfflineCache then stores that response's picture list in the offline cache under the same
 * tag, appending or not as the cache config says.
 */
package com.baidu.cloud.gallery.network.resq;

import android.text.TextUtils;

import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.dataproxy.LocalObjectFileUtil;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetPicSquareListReq extends HttpRequestWithToken{

    private String tag_id;
    private String stream_start;
    private String stream_size;
    private String picture_quality;

    public GetPicSquareListReq(String tag_id, String stream_start,String stream_size, String picture_quality){
        this.tag_id = tag_id;
        this.stream_start = stream_start;
        this.stream_size = stream_size;
        this.picture_quality = picture_quality;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("tag_id", tag_id));
        params.add(new BasicNameValuePair("stream_start", stream_start));
        params.add(new BasicNameValuePair("stream_size", stream_size));
        // TextUtils.isEmpty treats null and "" alike, so picture_quality is left out in both
        // cases, while the other three pairs are always sent.
        if(!TextUtils.isEmpty(picture_quality)){
            params.add(new BasicNameValuePair("picture_quality", picture_quality));
        }
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-square-tag-pictures";
    }

    @Override
    protected HttpResponse getResponse(byte[]rst, Object tag){
        // The response has no other source for the tag, so it is copied in here for its readers.
        GetPicSquareListResponse resp = new GetPicSquareListResponse(rst, tag);
        resp.tagId = tag_id;
        return resp;
    }

    @Override
    protected int postOrGet() {
        return 1;
    }

    @Override
    protected void writeOfflineCache(HttpResponse resp, HttpRequest.OfflineCacheConfig config) {
        // The cast relies on resp having been built by getResponse above, which always returns
        // this type.
        GetPicSquareListResponse response = (GetPicSquareListResponse) resp;
        List<PicInfo> list = response.list;
        LocalObjectFileUtil.writePicSquareOfflineData(list, tag_id, config.isAppand(),null);
    }
}
