/*
 * Sends delivery details for a lottery award by adding bdstoken, record_sign, user_name, address,
 * mobile and zip_code after the base token parameters. The reply is parsed by
 * PostAnniversaryAddressResponse. record_sign uses the same key name that
 * PostAnniversaryLotteryResponse reads into LotteryInfo.recordSign.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PostAnniversayAddressReq extends HttpRequestWithToken {

    private String btstoken;
    private String record_sign;
    private String user_name;
    private String mobile;
    private String addr;
    private int app_id;
    private String zipCode;
    private String bduss;


    /**
     * The constructor takes mobile before addr, while fillParams adds address before mobile. Keep
     * this order in mind when passing positional strings.
     */
    public PostAnniversayAddressReq(String bdstoken, String record_sign, String user_name,String mobile,String addr, String zipCode, int app_id){
        this.btstoken = bdstoken;
        this.record_sign = record_sign;
        this.user_name = user_name;
        this.mobile = mobile;
        this.addr = addr;
        this.zipCode = zipCode;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        // The field btstoken holds the constructor's bdstoken argument and is sent under the key
        // bdstoken.
        params.add(new BasicNameValuePair("bdstoken", btstoken));
        params.add(new BasicNameValuePair("record_sign", record_sign));
        params.add(new BasicNameValuePair("user_name", user_name));
        // addr is sent under the key address, and zipCode under zip_code.
        params.add(new BasicNameValuePair("address", addr));
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("zip_code", zipCode));
    }


    @Override
    protected String getUrl() {
        return "https://m.xiangce.baidu.com/misapi/service/record";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new PostAnniversaryAddressResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }
}
