/*
 * Keeps data.device_id of a successful check-in reply; on a nonzero code such as 601, strDevice_id
 * stays null.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageCheckInResp extends HttpJSONResponse {
    public String strDevice_id;

    public SystemMessageCheckInResp(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        // Data is read only on code 0, so a failure reply needs no data object.
        if (error == 0) {
            JSONObject data = json.getJSONObject("data");
            strDevice_id = data.getString("device_id");
        }
    }
}
