/*
 * Deletes several pictures in one call. The constructor turns the ids into a JSON array string
 * that is sent as picture_ids, and the reply is parsed by DeleteAlbumResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class DeletePicsReq extends HttpRequestWithToken{
    private String picIds;

    public DeletePicsReq(String[] ids) {
        // For ids {"p1","p2"} the field holds ["p1","p2"], and an empty array sends "[]".
        JSONArray jarr = new JSONArray();
        for (String id: ids) {
            jarr.put(id);
        }
        this.picIds = jarr.toString();
    }

    @Override
    protected String getUrl() {
        return "http://m.photo-service.example/mobileapp/delete-pictures";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        // The reply is parsed with the same response class as DeleteAlbumReq.
        return new DeleteAlbumResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("picture_ids", picIds));
    }
}
