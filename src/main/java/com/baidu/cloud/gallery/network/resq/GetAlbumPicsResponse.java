/*
 * Parses one page of an album listing. nextTime receives the next-page marker or null, and picList
 * is built by the static parsePicList, which turns each JSON entry into a cloud-only PicInfo. Any
 * missing required key throws JSONException and leaves the page unparsed.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.network.HttpJSONResponse;
import com.baidu.cloud.gallery.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAlbumPicsResponse extends HttpJSONResponse {
    public List<PicInfo> picList;
    public String nextTime;
    public GetAlbumPicsResponse(byte[] rst,Object tag) {
        super(rst,tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        JSONObject data =  json.getJSONObject("data");

        // isNull is true for a missing key as well as for a JSON null, and the literal string
        // "null" is also mapped to null, so {"stream_next":"null"} and an absent key both leave
        // nextTime null.
        if(!data.isNull("stream_next")) {
            nextTime = data.getString("stream_next");
            LogUtils.d("HttpJSONResponse", "next time:"+nextTime);
            if(nextTime.equals("null")) {
                nextTime = null;
            }

        } else {
            nextTime = null;
        }

        JSONArray jarr = data.getJSONArray("picture_list");
        picList = parsePicList(jarr);
    }

    /**
     * Being static and public, it needs no response instance; an empty array gives an empty list,
     * never null.
     */
    public static ArrayList<PicInfo> parsePicList(JSONArray jarr) throws JSONException{
        int length = jarr.length();
        ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
        for(int i = 0; i < length; i++) {
            JSONObject jobj = jarr.getJSONObject(i);
            PicInfo info = new PicInfo();
            info.isInCloud = true;
            info.isLocal = false;

            info.sid = jobj.getString("picture_id");
            info.scope = jobj.getInt("permission");
            info.originalUrl = jobj.getString("picture_raw_url");

            JSONObject url = jobj.getJSONObject("picture_url");
            info.url_large = url.getString("big");
            info.url_mid = url.getString("middle");
            info.url_small = url.getString("small");

            info.shareUrl = jobj.getString("picture_share_url");

            info.mCurrentLoadUrl = info.url_small;
            // picScale is "width:height", so 800 and 600 give "800:600"; these getInt calls make
            // both keys required, so the optInt reads below never fall back to their 0 default.
            info.picScale = jobj.getInt("picture_width") + ":" + jobj.getInt("picture_height");
            info.width = jobj.optInt("picture_width");
            info.height = jobj.optInt("picture_height");
            info.uid = jobj.optString("user_id");
            info.albumName = jobj.optString("album_name");
            info.setPictureDesc(jobj.optString("picture_desc"));
            picList.add(info);
        }
        return picList;
    }
}
