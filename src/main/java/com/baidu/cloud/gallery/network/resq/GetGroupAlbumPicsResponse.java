/*
 * Turns the pictures reply into a list of PicUrlBean entries plus the cursor for the next page.
 * Each picture is marked as held in the cloud and not local, and starts out loading its small URL.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.PicUrlBean;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupAlbumPicsResponse extends HttpJSONResponse {
    /**
     * Stays null when data is absent. Otherwise it holds one entry per item of data.pictures, in
     * server order.
     */
    public ArrayList<PicUrlBean> mPicList; // 照片列表
    public String streamNext;

    public GetGroupAlbumPicsResponse(byte[] response, Object passData) {
        super(response, passData);
    }

    @Override
    protected void parse(JSONObject rstJson) throws JSONException {
        JSONObject data = rstJson.optJSONObject("data");
        if( data != null ) {
            // optString gives an empty string when stream_next is missing, so this is "" rather
            // than null.
            streamNext = data.optString("stream_next");
            // getJSONArray throws JSONException if pictures is missing, so parsing stops instead
            // of producing an empty list.
            JSONArray pictureArray = data.getJSONArray("pictures");
            if( pictureArray != null ) {
                mPicList = new ArrayList<PicUrlBean>();
                int size = pictureArray.length();
                for (int i = 0; i < size; ++i) {
                    JSONObject jsonObj = pictureArray.getJSONObject(i);
                    PicUrlBean picObj = new PicUrlBean();
                    picObj.isInCloud = true;
                    picObj.isLocal = false;
                    picObj.sid = jsonObj.getString("picture_id");
                    picObj.uid = jsonObj.getString("user_id");
                    picObj.uploadTime = jsonObj.getString("upload_time");
                    picObj.width = jsonObj.optInt("picture_width");
                    // Width and height fall back to 0 when absent. The id, user, upload time, both
                    // URLs and reply_num are required and throw if missing.
                    picObj.height = jsonObj.optInt("picture_height");
                    JSONObject picUrlObj = jsonObj.getJSONObject("picture_url");
                    picObj.url_small = picUrlObj.getString("small");
                    picObj.url_large = picUrlObj.getString("big");
                    // The small URL is the one loaded first; url_large keeps the big one.
                    picObj.mCurrentLoadUrl = picObj.url_small;
                    picObj.reply_num = jsonObj.getInt("reply_num");
                    mPicList.add(picObj);
                }
            }
        }
    }
}
