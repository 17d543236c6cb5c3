/*
 * Parses a page of group posts into AlbumPostObj entries, each with its cover pictures, and keeps
 * the stream_next cursor. The list stays null when data is absent. Because albumPostList is
 * created before the loop, a missing required field throws JSONException and leaves the posts
 * parsed before it in the list.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.AlbumPostObj;
import com.baidu.cloud.gallery.data.PicUrlBean;
import com.baidu.cloud.gallery.network.HttpJSONResponse;
import com.baidu.cloud.gallery.util.DateUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupAlbumPostsResponse extends HttpJSONResponse {
    public ArrayList<AlbumPostObj> albumPostList; // 协作空间相册列表
    public String streamNext;

    public GetGroupAlbumPostsResponse(byte[] response, Object passData) {
        super(response, passData);
    }

    @Override
    protected void parse(JSONObject rstJson) throws JSONException {
        JSONObject data = rstJson.optJSONObject("data");
        if( data != null ) {
            // A missing stream_next becomes an empty string, not null.
            streamNext = data.optString("stream_next");
            JSONArray postArray = data.getJSONArray("posts");
            if( postArray != null ) {
                albumPostList = new ArrayList<AlbumPostObj>();
                int size = postArray.length();
                for (int i = 0; i < size; ++i) {
                    JSONObject jsonObj = postArray.getJSONObject(i);
                    AlbumPostObj albumPostObj = new AlbumPostObj();
                    albumPostObj.postId = jsonObj.getString("post_id");
                    albumPostObj.userId = jsonObj.getString("user_id");
                    albumPostObj.groupId = jsonObj.getString("group_id");
                    // user_name, pictures_num, reply_num and create_time are optional and default
                    // to "" or 0. The other post fields are required.
                    albumPostObj.userName = jsonObj.optString("user_name", "");
                    albumPostObj.userPortraitUrl = jsonObj.getString("user_portrait_url");
                    albumPostObj.postTitle = jsonObj.getString("post_title");
                    albumPostObj.picsNum = jsonObj.optInt("pictures_num");
                    albumPostObj.replyNum = jsonObj.optInt("reply_num");
                    albumPostObj.createTime = jsonObj.optLong("create_time");
                    // A zero or missing createTime leaves createTimeFormat unset. Otherwise the
                    // value is multiplied by 1000 before formatting; for example, 1500 becomes
                    // 1500000.
                    if( albumPostObj.createTime > 0 ) {
                        albumPostObj.createTimeFormat = DateUtil.getTime(albumPostObj.createTime*1000);
                    }

                    // cover_picture_urls must be present even when empty, and each of its entries
                    // must hold both small and big strings.
                    JSONArray picListJson = jsonObj.getJSONArray("cover_picture_urls");
                    int picListSize = picListJson.length();
                    albumPostObj.coverPicList = new ArrayList<PicUrlBean>();
                    ArrayList<PicUrlBean> picList = albumPostObj.coverPicList;
                    for (int j = 0; j < picListSize; j++) {
                        JSONObject urlObj = picListJson.getJSONObject(j);
                        PicUrlBean urlBean = new PicUrlBean();
                        urlBean.small = urlObj.getString("small");
                        urlBean.big = urlObj.getString("big");
                        picList.add(urlBean);
                    }

                    // Posts are appended in the order the server sent them.
                    albumPostList.add(albumPostObj);
                }
            }
        }
    }
}
