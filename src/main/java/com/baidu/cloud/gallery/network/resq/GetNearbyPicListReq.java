/*
 * Requests a page of pictures near a longitude and latitude, using a stream cursor, and links the
 * reply to a tag id. getResponse copies tagId onto the parsed GetNearbyPicListResponse.
 * writeOfflineCache uses that same tagId to store the parsed list locally, so both steps see the
 * tag the request was built with.
 */
package com.baidu.cloud.gallery.network.resq;

import android.text.TextUtils;

import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.dataproxy.LocalObjectFileUtil;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetNearbyPicListReq extends HttpRequestWithToken {

    private String lon;
    private String lat;
    private String stream_start;
    private String stream_size;
    private String tagId;

    /**
     * Coordinates, cursor and size are all passed as strings and sent unchanged.
     */
    public GetNearbyPicListReq(String lon, String lat, String stream_start,
            String stream_size, String tagId) {
        super();
        this.lon = lon;
        this.lat = lat;
        this.stream_start = stream_start;
        this.stream_size = stream_size;
        this.tagId = tagId;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("lon", lon));
        params.add(new BasicNameValuePair("lat", lat));
        // stream_start is sent even when it is null or empty, unlike the group requests that skip
        // an empty cursor.
        params.add(new BasicNameValuePair("stream_size", stream_size));
        params.add(new BasicNameValuePair("stream_start", stream_start));
        // picture_quality is added only when PhoneBasicUtil.getPicQualityForWidth returns a
        // non-empty value. That value is fetched a second time to fill the parameter.
        if(!TextUtils.isEmpty(PhoneBasicUtil.getPicQualityForWidth()))
            params.add(new BasicNameValuePair("picture_quality", PhoneBasicUtil.getPicQualityForWidth()));
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-nearby-pictures";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        GetNearbyPicListResponse resp = new GetNearbyPicListResponse(rst, tag);
        // tagId is set on the response here, since the response constructor takes only the bytes
        // and the tag object.
        resp.tagId = tagId;
        return resp;
    }

    @Override
    protected int postOrGet() {
        return 1;
    }

    @Override
    protected void writeOfflineCache(HttpResponse resp,
                                     HttpRequest.OfflineCacheConfig config) {
        // The cast expects the response built by getResponse above. The parsed list, tagId and the
        // config's append flag are handed to LocalObjectFileUtil, with null as the last argument.
        GetNearbyPicListResponse response = (GetNearbyPicListResponse) resp;
        List<PicInfo> list = response.list;
        LocalObjectFileUtil.writePicSquareOfflineData(list, tagId, config.isAppand(), null);
    }

}
