/*
 * Builds the star-face lookup request for one picture. The constructor stores the picture id and
 * thumbnail URL, fillParams sends them with three fixed key parameters, and getResponse hands the
 * raw bytes to FaceStarResponse for parsing.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FaceStarRequest extends HttpRequest {
    private String mPicId;
    private String mThumbNailUrl;

    public FaceStarRequest(String pid, String thumbnailUrl) {
        this.mPicId = pid;
        this.mThumbNailUrl = thumbnailUrl;
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-star-face-info";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new FaceStarResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }

    /**
     * super.fillParams is not called, so nothing the base class would add is sent; only these five
     * pairs go out.
     */
    @Override
    protected void fillParams(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("appid", "YOUR_FACE_APP_ID"));
        params.add(new BasicNameValuePair("secret_key", "YOUR_FACE_SECRET_KEY"));
        params.add(new BasicNameValuePair("api_key", "YOUR_FACE_API_KEY"));
        params.add(new BasicNameValuePair("picture_id",mPicId));
        params.add(new BasicNameValuePair("picture_url",mThumbNailUrl));
    }
}
