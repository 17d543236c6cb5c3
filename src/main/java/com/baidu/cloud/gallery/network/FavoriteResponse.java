/*
 * Result of a favourite request; callers read error and errorMsg, which the base class sets before
 * parse runs.
 */
package com.baidu.cloud.gallery.network;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteResponse extends HttpJSONResponse {

    public FavoriteResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        // collect-picture answers with the envelope only.
    }
}
