/*
 * Submits a phone number, a record signature, the SMS code the user received and a coupon flag to
 * the message-check endpoint, with the reply parsed as AnniversaryVerifyCodeResponse. It pairs
 * with AnniversaryVerifyMobileReq, which sends the same first three values to a sibling endpoint.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AnniversaryVerifyCodeReq extends HttpRequestWithToken {
    
    /**
     * Sent as an explicit form field, separately from whatever the parent's fillParams adds.
     */
    private String bdstoken;
    //手机号码
    private String mobile;
    private String record_sign;
    //短信验证码
    private String msg_code;
    //是否发送优惠券
    private String send_coupon;
    
    public AnniversaryVerifyCodeReq(String bdstoken, String mobile, String record_sign, String msg_code, String send_coupon){
        this.bdstoken = bdstoken;
        this.mobile = mobile;
        this.record_sign = record_sign;
        this.msg_code = msg_code;
        this.send_coupon = send_coupon;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("bdstoken", bdstoken));
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("record_sign", record_sign));
        params.add(new BasicNameValuePair("msg_code", msg_code));
        // All five values are strings and go out in constructor order, and send_coupon is sent as
        // whatever text the caller gave, with no conversion from a boolean.
        params.add(new BasicNameValuePair("send_coupon", send_coupon));
    }
    
    @Override
    protected String getUrl() {
        return "http://m.photo-service.example/misapi/service/checkmsg";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new AnniversaryVerifyCodeResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }
}
