/*
 * Requests the recommended groups list, with an optional size limit. The reply is parsed by
 * GetHotGroupAlbumListResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import android.text.TextUtils;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetHotGroupAlbumListReq extends HttpRequestWithToken {
    private String size;
    /**
     * With the no-argument constructor, size stays null, so no size parameter is sent.
     */
    public GetHotGroupAlbumListReq(){}
    public GetHotGroupAlbumListReq(String size) {
        this.size = size;
    }
    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        // An empty size string is treated the same as null and left out.
        if( !TextUtils.isEmpty(size) ) {
            params.add(new BasicNameValuePair("size", size));
        }
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-recommend-groups";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GetHotGroupAlbumListResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 1;
    }

}
