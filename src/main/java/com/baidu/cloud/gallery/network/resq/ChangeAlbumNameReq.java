/*
 * Renames an album by sending its id and the new name to the update-album endpoint.
 * ChangeAlbumPermissionReq uses the same endpoint and response class but sends "permission"
 * instead of "album_name".
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangeAlbumNameReq extends HttpRequestWithToken {

    private String newName;
    private String albumId;

    /**
     * The arguments are id first, then name, which is the reverse of the field order above.
     */
    public ChangeAlbumNameReq(String id, String name) {
        this.albumId = id;
        this.newName = name;
    }

    @Override
    protected String getUrl() {
        return "http://m.photo-service.example/mobileapp/update-album";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new ChangeAlbumNameResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        // The field names in the request differ from the Java ones: albumId becomes album_id and
        // newName becomes album_name.
        params.add(new BasicNameValuePair("album_id", albumId));
        params.add(new BasicNameValuePair("album_name", newName));
    }

}
