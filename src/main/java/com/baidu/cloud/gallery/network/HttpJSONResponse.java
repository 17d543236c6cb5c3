package com.baidu.cloud.gallery.network;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes the UTF-8 JSON envelope {err_code, err_msg, data}: error and errorMsg are set first,
 * then parse() runs, also when err_code is not 0. A missing err_code counts as -1.
 */
public abstract class HttpJSONResponse extends HttpResponse {

    public HttpJSONResponse(byte[] rst, Object tag) {
        super(rst, tag);
        if (rst == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(rst, "UTF-8"));
            error = json.optInt("err_code", -1);
            errorMsg = json.optString("err_msg");
            parse(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // An answer that can't be read is no success.
            if (error == 0) {
                error = -1;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = -1;
        }
    }

    protected abstract void parse(JSONObject json) throws JSONException;
}
