/*
 * Reads one page of MD5 strings from data.list, and from data.is_over whether it is the last page.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpJSONResponse;
import com.baidu.cloud.gallery.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllMD5Response extends HttpJSONResponse {
    public List<String> md5List;
    public boolean isAll; // set by parse(), which runs inside the super constructor: an initializer would reset it

    public GetAllMD5Response(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {

        LogUtils.d("baidu", "response:" + json.toString());
        JSONObject data = json.getJSONObject("data");
        JSONArray arr = data.getJSONArray("list");
        // An empty array leaves md5List null rather than empty, so callers must null-check it; a
        // missing list key throws JSONException instead.
        if(arr != null && arr.length() > 0) {
            md5List = new ArrayList<String>();
            for(int i = 0; i < arr.length(); i++) {
                String md5 = arr.getString(i);
                LogUtils.d("baidu", "md5:" + md5);
                md5List.add(md5);
            }
        }

        // optInt gives 0 when is_over is absent, so only an explicit 1 marks the last page.
        isAll = data.optInt("is_over") == 1;
    }
}
