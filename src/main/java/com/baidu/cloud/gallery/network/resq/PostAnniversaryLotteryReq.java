/*
 * Requests a lottery draw for an activity, adding activity_id, bdstoken, bduss and app_id after
 * the base token parameters. The reply is parsed by PostAnniversaryLotteryResponse, which stores
 * an award's record_sign, the same key PostAnniversayAddressReq sends. All four values are fixed
 * in the constructor.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PostAnniversaryLotteryReq extends HttpRequestWithToken {

    private int activityId;
    private String bduss;
    private String bdstoken;
    private int appId;

    /**
     * The argument order differs from the parameter order in fillParams: appId comes second, and
     * bduss comes before bdstoken.
     */
    public PostAnniversaryLotteryReq(int activityId,int appId, String bduss, String bdstoken){
        this.activityId = activityId;
        this.bduss = bduss;
        this.bdstoken = bdstoken;
        this.appId = appId;
    }

    @Override
    protected String getUrl() {
        return "https://m.xiangce.baidu.com/misapi/service/lottery";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new PostAnniversaryLotteryResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);

        // The ints become decimal strings by concatenation; for example, activityId 12 is sent as
        // "12".
        params.add(new BasicNameValuePair("activity_id", activityId + ""));
        params.add(new BasicNameValuePair("bdstoken", bdstoken));
        params.add(new BasicNameValuePair("bduss", bduss));
        params.add(new BasicNameValuePair("app_id", appId + ""));
    }
}
