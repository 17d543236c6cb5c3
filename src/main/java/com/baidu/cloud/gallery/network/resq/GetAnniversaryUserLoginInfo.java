/*
 * Builds a request that carries only the parameters HttpRequestWithToken adds, since fillParams is
 * not overridden, and hands the reply to GetAnniversaryUserLoginInfoResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

public class GetAnniversaryUserLoginInfo extends HttpRequestWithToken {

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/user/data/login_info";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GetAnniversaryUserLoginInfoResponse(rst,tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
