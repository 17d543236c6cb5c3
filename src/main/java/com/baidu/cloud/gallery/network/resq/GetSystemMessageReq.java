/*
 * Asks for a notification for one device. Unlike the other requests here it extends the plain
 * HttpRequest and adds no base parameters in fillParams: it sends fixed appid, secret_key and
 * api_key values plus the device id, and parses the reply as GetSystemMessageResp.
 */
package com.baidu.cloud.gallery.network.resq;

import android.content.Context;

import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetSystemMessageReq extends HttpRequest{

    Context mContext;
    String device_id;
    String language;

    public GetSystemMessageReq(Context context, String id){
        device_id = id;
        mContext = context;
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-notification";
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("appid", "YOUR_APP_ID"));
        params.add(new BasicNameValuePair("secret_key", "YOUR_SECRET_KEY"));
        params.add(new BasicNameValuePair("api_key", "YOUR_API_KEY"));
        // device_id is read only when parameters are filled, so setDeviceId must run before then
        // to change what is sent.
        params.add(new BasicNameValuePair("device_id", device_id));
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GetSystemMessageResp(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 1;
    }

    public String getDeviceId() {
        return device_id;
    }

    public void setDeviceId(String device_id) {
        this.device_id = device_id;
    }
}
