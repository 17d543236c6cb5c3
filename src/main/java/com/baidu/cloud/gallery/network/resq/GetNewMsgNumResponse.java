/*
 * Reduces data.new_msg_num of a successful reply to a flag; on a nonzero error code hasNewMsg
 * stays false.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * data{new_msg_num}: the number of unread messages of the asked types.
 */
public class GetNewMsgNumResponse extends HttpJSONResponse {

    public boolean hasNewMsg;

    public GetNewMsgNumResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        if (error == 0) {
            JSONObject data = json.getJSONObject("data");
            // Any count above zero sets the flag: 3 gives true and 0 gives false. The count itself
            // is not kept.
            hasNewMsg = data.getInt("new_msg_num") > 0;
        }
    }
}
