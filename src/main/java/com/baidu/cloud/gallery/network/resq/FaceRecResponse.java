/*
 * Copies a face-recognition reply into a FaceRecResult: first the error code and message from the
 * top level, then an ask_again flag that decides which data field is read.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.FaceRecResult;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceRecResponse extends HttpJSONResponse {

    public FaceRecResult mFaceRecResult;

    public FaceRecResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        mFaceRecResult = new FaceRecResult();
        mFaceRecResult.mErrorCode = json.getInt("err_code");
        mFaceRecResult.mErrorMsg = json.getString("err_msg");
        JSONObject dataJSONObject = json.getJSONObject("data");
        mFaceRecResult.mAskAgain = dataJSONObject.getInt("ask_again");
        // With ask_again 1 only the interval is read, and with 0 only the pictures string; any
        // other value leaves both unset. All reads use get calls, so missing keys throw
        // JSONException.
        if (mFaceRecResult.mAskAgain == 1) {
            mFaceRecResult.mInterval = dataJSONObject.getInt("interval");
        } else if (mFaceRecResult.mAskAgain == 0) {
            mFaceRecResult.mPics = dataJSONObject.getString("pictures");
        }
    }
}
