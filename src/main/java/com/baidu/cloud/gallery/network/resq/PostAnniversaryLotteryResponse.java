/*
 * Reads the lottery reply's optional data object. info falls back to 0, and lotteryInfo stays null
 * unless data holds an award object, whose id, type, name and record_sign are copied into a new
 * LotteryInfo.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.LotteryInfo;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAnniversaryLotteryResponse extends HttpJSONResponse {

    public LotteryInfo lotteryInfo;
    public int statusCode;
    public String statusMsg;
    public int info;

    public PostAnniversaryLotteryResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        JSONObject data = json.optJSONObject("data");
        info = 0;
        // A missing or non-object data leaves info at 0. When data exists, info is required and
        // getInt throws if it is absent.
        if(data!=null){
            info = data.getInt("info");
            JSONObject award = data.optJSONObject("award");
            // Once award is present, all four of its keys are required. lotteryInfo is assigned
            // before they are read, so a missing key throws JSONException and leaves a partly
            // filled lotteryInfo behind.
            if(award != null){
                lotteryInfo = new LotteryInfo();
                lotteryInfo.id = award.getInt("award_id");
                lotteryInfo.type = award.getInt("award_type");
                lotteryInfo.name = award.getString("award_name");
                lotteryInfo.recordSign = award.getString("record_sign");
            }

        }

    }
}
