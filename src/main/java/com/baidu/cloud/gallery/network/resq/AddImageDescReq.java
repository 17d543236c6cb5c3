/*
 * Request that sends a picture id and a description to the picture-description endpoint, with an
 * AddImageDescResponse built from the reply bytes.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddImageDescReq extends HttpRequestWithToken {

    private String picture_desc;
    private String picture_id;

    public AddImageDescReq(String picture_id, String picture_desc) {
        this.picture_id = picture_id;
        this.picture_desc = picture_desc;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        // The id is sent under the key "picture_sign", not "picture_id", and the parent's
        // parameters are added first.
        params.add(new BasicNameValuePair("picture_sign", picture_id));
        params.add(new BasicNameValuePair("picture_desc", picture_desc));
    }
    
    @Override
    protected String getUrl() {
        return "http://m.photo-service.example/mobileapp/update-picture-desc";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new AddImageDescResponse(rst, tag);
    }

    /**
     * Returns 0, as do all requests here except FaceRecRequest, which returns 1.
     */
    @Override
    protected int postOrGet() {
        return 0;
    }


}
