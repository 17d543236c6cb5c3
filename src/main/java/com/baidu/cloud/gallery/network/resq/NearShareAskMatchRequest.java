/*
 * Sends the fixed parameters t=1 and u=uid2 to the ask-match endpoint. The reply is parsed with
 * NearShareCheckInResponse, the same response class the check-in request uses.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NearShareAskMatchRequest extends HttpRequestWithToken {
    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/ask-match";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new NearShareCheckInResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        // Returns 1, where NearShareCheckInRequest returns 0; the base class decides what each
        // value means.
        return 1;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("t", "1"));
        params.add(new BasicNameValuePair("u", "uid2"));
    }
}
