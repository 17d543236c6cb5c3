/*
 * Turns a reply whose data object holds a pictures array and a stream_next value into a list of
 * cloud PicInfo entries. parse stores the marker, resets the list and passes the array to
 * parseList, which adds one PicInfo per element in array order. Every key except range is read
 * with a throwing getter, so a missing key aborts the parse with a JSONException.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNearbyPicListResponse extends HttpJSONResponse{
    public List<PicInfo> list;

    public String tagId;
    public String streamStart;

    public GetNearbyPicListResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        JSONArray pics = data.getJSONArray("pictures");
        if(pics!=null){
            int len = pics.length();
            // The list is created once and cleared on each parse, so it holds only the latest
            // reply; if stream_next is absent, getString throws after the clear and the list stays
            // empty.
            if(list==null){
                list = new ArrayList<PicInfo>();
            }
            list.clear();
            streamStart = data.getString("stream_next");
            parseList(pics);
        }
    }

    private void parseList(JSONArray jarr) throws JSONException {
        if(jarr != null){
            int len = jarr.length();
            for(int i=0;i<len;i++){
                JSONObject jobj = jarr.getJSONObject(i);
                PicInfo info = new PicInfo();
                info.isInCloud = true;
                info.isLocal = false;
                info.sid = jobj.getString("picture_id");
                info.uid = jobj.getString("user_id");
                info.userName = jobj.getString("user_name");
                info.width = jobj.getInt("picture_width");
                info.height = jobj.getInt("picture_height");
                // Ratio text built from the two sizes, e.g. width 1024 and height 768 give
                // "1024:768".
                info.picScale = info.width+":"+info.height;
                info.like_count = jobj.getInt("like_count");
                info.url_large = jobj.getString("picture_big_url");
                info.url_small = jobj.getString("picture_small_url");
                info.mCurrentLoadUrl = info.url_small;
                info.originalUrl = jobj.getString("picture_raw_url");
                // optString yields an empty string when range is absent, so only this key may be
                // missing without failing the parse.
                info.range = jobj.optString("range");
                list.add(info);
            }
        }
    }
}
