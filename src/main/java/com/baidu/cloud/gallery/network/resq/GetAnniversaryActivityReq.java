/*
 * Builds a request for one activity's settings by activity id and app id, without the token
 * parameters, and parses the reply with GetAnniversaryActivityResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetAnniversaryActivityReq extends HttpRequest {

    private int id;
    private int appId;
    public GetAnniversaryActivityReq(int id, int appId) {
        this.id = id;
        this.appId = appId;
    }


    @Override
    protected void fillParams(List<NameValuePair> params) {
        // Whatever HttpRequest.fillParams adds comes first; both ints are then sent as text, so id
        // 7 becomes "7".
        super.fillParams(params);
        params.add(new BasicNameValuePair("id", "" + id));
        params.add(new BasicNameValuePair("app_id", "" + appId));

    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/misapi/service/activity";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GetAnniversaryActivityResponse(rst,tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
