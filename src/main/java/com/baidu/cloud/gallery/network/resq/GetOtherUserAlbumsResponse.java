/*
 * Parses another user's albums and name from the data object: each element of the album array
 * becomes a cloud AlbumObj in array order, then the user's name is read from the nested user
 * object. Every key uses a throwing getter, so any missing key ends the parse with a
 * JSONException.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOtherUserAlbumsResponse extends HttpJSONResponse {

    public List<AlbumObj> albumList;
    public String userName;

    public GetOtherUserAlbumsResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        JSONArray jarr = data.getJSONArray("album");
        // A new list per parse, so parsing again replaces rather than appends.
        albumList = new ArrayList<AlbumObj>();
        for(int i=0;i<jarr.length();i++){
            JSONObject jobj = jarr.getJSONObject(i);
            AlbumObj item = new AlbumObj();

            item.isInCloud = true;
            item.isLocal = false;
            item.name = jobj.getString("album_name");
            item.albumId = jobj.getString("album_id");
            // num and public_num below both come from public_picture_num, so both hold the public
            // picture count.
            item.num = jobj.getInt("public_picture_num");
            item.mCurrentLoadUrl = jobj.getString("cover_picture_url");
            // Any value other than 1 counts as not system.
            item.isSystem = jobj.getInt("is_system") == 1;
            item.public_num = jobj.getInt("public_picture_num");

            albumList.add(item);
        }
        
        // Read after the loop, so if user is missing the exception comes with albumList already
        // filled.
        userName = data.getJSONObject("user").getString("user_name");
    }
}
