/*
 * Requests one page of the picture plaza for a tag, sending the tag, page number and page size as
 * text, and parses the reply as a GetPhotoSquareResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetPhotoSqaureReq extends HttpRequestWithToken{
    /**
     * The tag goes out as tn, the page as pn and the page size as ps.
     */
    private String tag;
    private int page;
    private int num;

    public GetPhotoSqaureReq(String tag, int page, int num){
        this.tag = tag;
        this.page = page;
        this.num = num;
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/picture-plaza";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GetPhotoSquareResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 1;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("tn", tag));
        // Numbers are turned into decimal text, e.g. page 2 and num 30 give pn "2" and ps "30".
        params.add(new BasicNameValuePair("pn", ""+page));
        params.add(new BasicNameValuePair("ps", ""+num));
    }
}
