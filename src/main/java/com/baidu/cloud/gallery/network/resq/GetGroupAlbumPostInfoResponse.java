/*
 * Parses the single-post reply into one AlbumPostObj, including its cover pictures. Nothing is set
 * when data is absent, which leaves albumPostObj null.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.AlbumPostObj;
import com.baidu.cloud.gallery.data.PicUrlBean;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupAlbumPostInfoResponse extends HttpJSONResponse {
    public AlbumPostObj albumPostObj;

    public GetGroupAlbumPostInfoResponse(byte[] response, Object passData) {
        super(response, passData);
    }

    @Override
    protected void parse(JSONObject rstJson) throws JSONException {
        JSONObject data = rstJson.optJSONObject("data");
        if( data != null ) {
            // data.post is required. A missing post, post_id, user_id, group_id, user_portrait_url
            // or post_title throws JSONException and stops parsing.
            JSONObject jsonObj = data.getJSONObject("post");
            albumPostObj = new AlbumPostObj();
            albumPostObj.postId = jsonObj.getString("post_id");
            albumPostObj.userId = jsonObj.getString("user_id");
            albumPostObj.groupId = jsonObj.getString("group_id");
            // When absent, user_name falls back to an empty string, and pictures_num and
            // create_time fall back to 0.
            albumPostObj.userName = jsonObj.optString("user_name", "");
            albumPostObj.userPortraitUrl = jsonObj.getString("user_portrait_url");
            albumPostObj.postTitle = jsonObj.getString("post_title");
            albumPostObj.picsNum = jsonObj.optInt("pictures_num");
            albumPostObj.createTime = jsonObj.optLong("create_time");

            // reply_num and createTimeFormat are not filled here, so only the raw createTime is
            // set.
            JSONArray picListJson = jsonObj.getJSONArray("cover_picture_urls");
            int picListSize = picListJson.length();
            albumPostObj.coverPicList = new ArrayList<PicUrlBean>();
            ArrayList<PicUrlBean> picList = albumPostObj.coverPicList;
            for (int j = 0; j < picListSize; j++) {
                JSONObject urlObj = picListJson.getJSONObject(j);
                PicUrlBean urlBean = new PicUrlBean();
                // Cover entries fill the small and big fields, not url_small and url_large as
                // picture entries do. Their order follows cover_picture_urls.
                urlBean.small = urlObj.getString("small");
                urlBean.big = urlObj.getString("big");
                picList.add(urlBean);
            }
        }
    }
}
