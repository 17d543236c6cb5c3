/*
 * Sends a token, a phone number and a record signature to the message endpoint and wraps the reply
 * in AnniversaryVerifyMobileResponse. AnniversaryVerifyCodeReq posts the same three values plus
 * the received code to the check endpoint.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AnniversaryVerifyMobileReq extends HttpRequestWithToken {

    private String bdstoken;
    private String mobile;
    private String record_sign;

    public AnniversaryVerifyMobileReq(String bdstoken, String mobile, String record_sign){
        this.bdstoken = bdstoken;
        this.mobile = mobile;
        this.record_sign = record_sign;
    }
    
    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        // The token travels as its own form field after the parent's parameters. The three values
        // are stored unchanged from the constructor, so null inputs reach the list as null values.
        params.add(new BasicNameValuePair("bdstoken", bdstoken));
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("record_sign", record_sign));
    }
    
    @Override
    protected String getUrl() {
        return "http://m.photo-service.example/misapi/service/msg";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new AnniversaryVerifyMobileResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }


}
