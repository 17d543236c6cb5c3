/*
 * Creates an album from a name and a permission value, sending both to the add-album endpoint, and
 * CreateAlbumResponse turns the reply into an AlbumObj.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateAlbumReq extends HttpRequestWithToken {

    private String albumName;
    /**
     * The 0 initializer is always overwritten by the constructor, which is the only one.
     */
    private int permission = 0;

    public CreateAlbumReq(String albumName, int permission) {
        this.albumName = albumName;
        this.permission = permission;
    }

    @Override
    protected String getUrl() {
        return "http://m.photo-service.example/mobileapp/add-album";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new CreateAlbumResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("album_name", albumName));
        // The permission int goes out as decimal text, so 1 is sent as "1".
        params.add(new BasicNameValuePair("permission", "" + permission));
    }

}
