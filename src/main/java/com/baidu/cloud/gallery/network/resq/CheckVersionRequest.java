/*
 * Builds the version check call: the base token request takes the URL, the method selector and the
 * parameters from these overrides, and CheckVersionResponse parses the reply.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks whether a newer version than version_name is available.
 */
public class CheckVersionRequest extends HttpRequestWithToken {

    /**
     * The version name to compare, sent unchanged as version_name.
     */
    private String versionName;

    public CheckVersionRequest(String versionName) {
        this.versionName = versionName;
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/check-version";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new CheckVersionResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        // 1 is this request's method selector value, where the share and feedback requests return
        // 0.
        return 1;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        // The token request adds its own parameters first; version_name is appended after them.
        super.fillParams(params);
        params.add(new BasicNameValuePair("version_name", versionName));
    }
}
