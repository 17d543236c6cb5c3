/*
 * Builds the request that copies pictures into a group together with a post title; fillParams
 * sends group_id, post_title and a JSON-array string of picture ids, in that order after the
 * base-class pairs, and the answer becomes a GroupAlbumCopyPicturesToGroupResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import org.json.JSONArray;
import org.json.JSONException;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupAlbumCopyPicturesToGroupReq extends HttpRequestWithToken {

    private String group_id;
    private String[] picture_ids;
    /**
     * Title sent alongside the copied pictures, stored and passed on unchanged.
     */
    private String post_title;

    public GroupAlbumCopyPicturesToGroupReq(String group_id, String[] ids, String post_title) {
        super();

        this.group_id = group_id;
        this.picture_ids = ids;
        this.post_title = post_title;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);

        params.add(new BasicNameValuePair("group_id", group_id));

        JSONArray js = null;
        try {
            // Encodes the ids as one JSON text, so {"a","b","c"} becomes ["a","b","c"] in a single
            // picture_ids value.
            js = new JSONArray(picture_ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.add(new BasicNameValuePair("post_title", post_title));
        params.add(new BasicNameValuePair("picture_ids", js.toString()));
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/copy-pictures-to-group";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumCopyPicturesToGroupResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }
}
