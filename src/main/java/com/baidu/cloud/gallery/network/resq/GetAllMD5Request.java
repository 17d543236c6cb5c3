/*
 * Builds a paged request for the user's picture MD5 list, sending page and size as text after the
 * token parameters, and parses the reply with GetAllMD5Response.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetAllMD5Request extends HttpRequestWithToken {
    private int page;
    private int size;
    public GetAllMD5Request(int page, int size) {
        this.page = page;
        this.size = size;
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-user-pic-md5";
    }


    /**
     * Neither value is checked, so a zero or negative page or size goes to the server as given;
     * size 0, for example, becomes "0".
     */
    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("page", "" + page));
        params.add(new BasicNameValuePair("size", "" + size));
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GetAllMD5Response(rst,tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
}
