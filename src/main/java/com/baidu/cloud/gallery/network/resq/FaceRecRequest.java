/*
 * Asks the face-info endpoint about one picture by its id, with FaceRecResponse reading the
 * result.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FaceRecRequest extends HttpRequestWithToken {

    private String mPicId;

    public FaceRecRequest(String picId) {
        mPicId = picId;
    }

    @Override
    protected String getUrl() {
        return "http://m.photo-service.example/mobileapp/get-face-info";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new FaceRecResponse(rst, tag);
    }

    /**
     * This is the only request in this set that returns 1 here; the others return 0.
     */
    @Override
    protected int postOrGet() {
        return 1;
    }
    
    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        // The id is sent as picture_id after the parent's parameters.
        params.add(new BasicNameValuePair("picture_id", mPicId));
    }
}
