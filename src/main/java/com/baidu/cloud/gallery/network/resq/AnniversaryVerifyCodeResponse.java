/*
 * Reads coupon_sign from the data object of a successful verify-code answer.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AnniversaryVerifyCodeResponse extends HttpJSONResponse {

    public String coupon_sign;

    public AnniversaryVerifyCodeResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        // parse also runs on failure; if a success lacks data, getJSONObject throws and the base
        // sets error to -1.
        if (error == 0) {
            JSONObject data = json.getJSONObject("data");
            coupon_sign = data.optString("coupon_sign");
        }
    }
}
