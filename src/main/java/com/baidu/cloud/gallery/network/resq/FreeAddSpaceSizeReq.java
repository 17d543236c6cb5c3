/*
 * Builds a request whose only parameters are those HttpRequestWithToken adds; getResponse hands
 * the reply to FreeAddSpaceSizeResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class FreeAddSpaceSizeReq extends HttpRequestWithToken
{
    @Override
    protected String getUrl()
    {
        return "http://m.xiangce.baidu.com/mobileapp/do-expand";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new FreeAddSpaceSizeResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 0;
    }

    /**
     * Overriding only to delegate leaves the parameter list exactly as the base class builds it.
     */
    @Override
    protected void fillParams(List<NameValuePair> params)
    {
        super.fillParams(params);
    }
}
