/*
 * Turns the reply to a picture update into PicInfo objects. parse reads the "data" array only when
 * the inherited error is 0, and parsePicList maps each element to a PicInfo marked as in the cloud
 * and not local. On a non-zero error, picList stays null.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePermissionResponse extends HttpJSONResponse{
    public List<PicInfo> picList;

    public ChangePermissionResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        if (error == 0) {
            JSONArray data = json.getJSONArray("data");
            picList = parsePicList(data);
        }
    }

    /**
     * This method is public and takes any array of the same picture objects. Every required key
     * uses a get call, so one missing field throws JSONException and no list is returned.
     */
    public ArrayList<PicInfo> parsePicList(JSONArray jarr) throws JSONException {
        ArrayList<PicInfo> picList = new ArrayList<PicInfo>();

        for (int i = 0; i < jarr.length(); i++) {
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

            info.mCurrentLoadUrl = info.url_mid;

            info.width = jobj.optInt("picture_width");
            info.height = jobj.optInt("picture_height");
            // Width and height default to 0 when absent, so 800 by 600 gives "800:600" and a
            // missing pair gives "0:0".
            info.picScale = info.width + ":" + info.height;

            info.uid = jobj.optString("user_id");

            picList.add(info);
        }
        return picList;
    }
}
