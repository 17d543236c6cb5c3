/*
 * Parses an activity-info reply: a body carrying "error_code" marks the response with error 88 and
 * stops, while a "code" of 0 sets error to 0 and copies the first entry of "result" into the
 * public URL and end-time fields. Callers read those fields after parsing, and on any non-zero
 * code the fields keep their defaults.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpJSONResponse;
import com.baidu.cloud.gallery.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回结果 格式 json 活动相关信息
 * {"error_code":52902,"error_msg":"actid invalid","log_id":1766180384,"request_id":"0008504368"}
 * {"result":[{"act_id":"af1fedd7-5134-56bc-680f-d7490d4d4267","small_img_uri":"","big_img_uri":
 *              "...","end_time":0,"web_uri":"dfdfsfdf"}],"code":0}
 *
 */
public class ActivityResponse extends HttpJSONResponse {
    private static final String TAG = "ActivityResponse";

    public String mSmallImgUrl;
    public String mLargeImgUrl;
    public String mWapUrl;
    public String mWebUrl;
    public long mEndTime;

    public ActivityResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        // This check runs before "code" is read, because the error form of the body has no "code"
        // key and getInt would throw JSONException.
        if (json.has("error_code")) {
            error = 88;
            return;
        } else {
            LogUtils.d(TAG, "json:" + json.toString());
        }
        int code = json.getInt("code");
        if (code == 0) {
            error = 0;
            JSONArray jarr = json.getJSONArray("result");

            // Only element 0 is read, so extra entries are ignored and an empty array throws
            // JSONException.
            JSONObject jobj = jarr.getJSONObject(0);

            // The image URLs stay null when their keys are absent, whereas the opt calls below
            // yield 0 or an empty string instead.
            if (jobj.has("big_img_uri")) {
                mLargeImgUrl = jobj.getString("big_img_uri");
            }

            if (jobj.has("small_img_uri")) {
                mSmallImgUrl = jobj.getString("small_img_uri");

                LogUtils.d(TAG, "small url:" + mSmallImgUrl);
            }
            mEndTime = jobj.optLong("end_time");
            mWapUrl = jobj.optString("wap_uri");
            mWebUrl = jobj.optString("web_uri");
        }

    }

}
