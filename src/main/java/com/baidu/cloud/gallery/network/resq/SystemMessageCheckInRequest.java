package com.baidu.cloud.gallery.network.resq;

import android.content.Context;
import android.os.Build;

import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers this device for system notices. It sends the stored device_id (empty on the first
 * check-in); the server answers with the id to keep, or 601 when it doesn't know the one sent.
 */
public class SystemMessageCheckInRequest extends HttpRequest {

    Context mContext;

    public SystemMessageCheckInRequest(Context context) {
        mContext = context;
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/device-check-in";
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        String deviceId = mContext.getSharedPreferences("news_notification", Context.MODE_PRIVATE)
                .getString("device_id", "");
        params.add(new BasicNameValuePair("appid", "YOUR_APP_ID"));
        params.add(new BasicNameValuePair("api_key", "YOUR_API_KEY"));
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("phone_model_name", Build.MODEL));
        params.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new SystemMessageCheckInResp(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }
}
