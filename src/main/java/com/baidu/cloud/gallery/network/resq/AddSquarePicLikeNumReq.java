/*
 * Request that carries one picture id to the like-count endpoint, with the reply parsed as an
 * AddSquarePicLikeNumResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddSquarePicLikeNumReq extends HttpRequestWithToken {
    private String picture_id;

    public AddSquarePicLikeNumReq(String picture_id) {
        this.picture_id = picture_id;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        // Unlike AddImageDescReq, the id goes out under the key "picture_id". The parent's
        // parameters are appended before it, so it comes last in the list.
        params.add(new BasicNameValuePair("picture_id", picture_id));
    }
    
    @Override
    protected String getUrl() {
        return "http://m.photo-service.example/mobileapp/add-picture-like-num";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new AddSquarePicLikeNumResponse(rst, tag);
    }

    /**
     * Returns the same 0 as every other request here except FaceRecRequest.
     */
    @Override
    protected int postOrGet() {
        return 0;
    }
}
