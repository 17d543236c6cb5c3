/*
 * Builds the request that copies group pictures into an album: the album id goes as a plain pair
 * and the picture ids as one JSON array string, and the answer becomes a
 * GroupAlbumCopyGroupPicturesResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import org.json.JSONArray;
import org.json.JSONException;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupAlbumCopyGroupPicturesReq extends HttpRequestWithToken {

    private String album_id;
    private String[] picture_ids;

    public GroupAlbumCopyGroupPicturesReq(String album_id, String[] ids) {
        super();

        this.album_id = album_id;
        this.picture_ids = ids;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        // Base-class pairs come first, then album_id, then picture_ids.
        super.fillParams(params);

        params.add(new BasicNameValuePair("album_id", album_id));

        JSONArray js = null;
        try {
            // The id array is encoded as JSON text, so ids {"p1","p2"} become the single value
            // ["p1","p2"].
            js = new JSONArray(picture_ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.add(new BasicNameValuePair("picture_ids", js.toString()));
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/copy-group-pictures";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumCopyGroupPicturesResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }
}
