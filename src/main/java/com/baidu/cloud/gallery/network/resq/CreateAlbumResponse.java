/*
 * Builds an AlbumObj from the "data" object of an album-creation reply, unless the inherited error
 * is 203 or 204.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAlbumResponse extends HttpJSONResponse {
    public AlbumObj albumInfo;

    public CreateAlbumResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        // For those two codes albumInfo stays null. Any other non-zero error still reaches
        // getJSONObject, which throws if "data" is absent.
        if (error == 203 ||  error == 204) {
            return;
        }

        JSONObject data = json.getJSONObject("data");
        AlbumObj item = new AlbumObj();
        item.isInCloud = true;
        item.isLocal = false;
        item.name = data.getString("album_name");
        item.albumId = data.getString("album_id");
        item.num = data.getInt("picture_num");
        item.permission = data.getInt("permission");
        // The cover URL is stored as the URL to load.
        item.mCurrentLoadUrl = data.getString("cover_picture_url");
        albumInfo = item;
    }
}
