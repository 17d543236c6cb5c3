package com.baidu.cloud.gallery.network;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A request made for the signed-in user: it carries the login credential as "bduss".
 */
public abstract class HttpRequestWithToken extends HttpRequest {

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("bduss", NetworkHolder.bduss));
    }
}
