/*
 * Builds a request that sends a picture id as picture_id on top of the base parameters.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取图片文件信息
 */
public class GetImageFileInfoRequest extends HttpRequestWithToken {

    /**
     * Starts as an empty string, but the constructor always overwrites it with the given sid,
     * which may be null.
     */
    private String mSid = "";

    public GetImageFileInfoRequest(String sid) {
        mSid = sid;
    }

    @Override
    protected String getUrl() {
        return "";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return null;
    }

    @Override
    protected int postOrGet() {
        return 1;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("picture_id", mSid));
    }

}
