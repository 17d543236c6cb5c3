/*
 * Deletes one album by sending its id to the delete-album endpoint, with the reply parsed as
 * DeleteAlbumResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeleteAlbumReq extends HttpRequestWithToken{

    private String albumId;

    public DeleteAlbumReq(String id) {
        albumId = id;
    }

    @Override
    protected String getUrl() {
        return "http://m.photo-service.example/mobileapp/delete-album";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new DeleteAlbumResponse(rst, tag);
    }

    /**
     * Returns 0, as for every request here but FaceRecRequest.
     */
    @Override
    protected int postOrGet() {
        return 0;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        // Only album_id is added beyond the parent's parameters, and DeletePicsReq uses the same
        // response class.
        params.add(new BasicNameValuePair("album_id", albumId));
    }
}
