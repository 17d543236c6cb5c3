/*
 * Builds the request that deletes several group pictures at once, packing their ids into one JSON
 * array string sent after the base-class pairs.
 */
package com.baidu.cloud.gallery.network.resq;

import org.json.JSONArray;
import org.json.JSONException;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupAlbumDeleteGroupPicturesReq extends HttpRequestWithToken {

    private String[] picture_ids;

    public GroupAlbumDeleteGroupPicturesReq(String[] ids) {
        super();

        this.picture_ids = ids;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);

        try {
            // The array goes under the singular key picture_id, so {"p1","p2"} is sent as
            // picture_id=["p1","p2"].
            params.add(new BasicNameValuePair("picture_id", new JSONArray(picture_ids).toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/delete-group-picture";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumDeleteGroupPicturesResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }
}
