/*
 * Pulls data.bdstoken out of a successful reply; on any nonzero error code the field stays null.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAnniversaryUserLoginInfoResponse extends HttpJSONResponse {

    public String bdstoken;

    public GetAnniversaryUserLoginInfoResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        // With a nonzero code data is skipped, so a failure reply that has no data object never
        // reaches getJSONObject.
        if (error == 0) {
            JSONObject data = json.getJSONObject("data");
            bdstoken = data.getString("bdstoken");
        }
    }
}
