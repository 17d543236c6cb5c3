/*
 * Converts data.pictures into PicInfo objects marked as in the cloud, each with its id, owner,
 * size, small and big URLs, reply count and description, collected in mPicList in server order.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumGetPostPicsResponse extends HttpJSONResponse {

    public ArrayList<PicInfo> mPicList;
    public int total_page;

    public GroupAlbumGetPostPicsResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {

            // pictures is required once data exists; without data the method returns and mPicList
            // stays null.
            JSONArray picsObj = data.getJSONArray("pictures");

            if (picsObj != null) {
                mPicList = new ArrayList<PicInfo>();
                final int size = picsObj.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObj = picsObj.getJSONObject(i);
                    PicInfo picObj = new PicInfo();

                    // Pictures from this call are marked as in the cloud and not on the device.
                    picObj.isInCloud = true;
                    picObj.isLocal = false;
                    picObj.sid = jsonObj.getString("picture_id");
                    picObj.uid = jsonObj.getString("user_id");

                    // Width and height are optional and default to 0.
                    picObj.width = jsonObj.optInt("picture_width");
                    picObj.height = jsonObj.optInt("picture_height");

                    // picture_url must be an object holding both small and big, or JSONException
                    // stops the parse.
                    JSONObject picUrlObj = jsonObj.getJSONObject("picture_url");
                    picObj.url_small = picUrlObj.getString("small");

                    picObj.url_large = picUrlObj.getString("big");
                    // Loading starts from the small URL.
                    picObj.mCurrentLoadUrl = picObj.url_small;
                    picObj.reply_num = jsonObj.getInt("reply_num");
                    // The description is optional, so a missing key does not throw.
                    picObj.setPictureDesc(jsonObj.optString("picture_desc"));

                    mPicList.add(picObj);
                }
            }
        }
    }
}
