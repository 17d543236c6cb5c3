/*
 * Requests the user's groups page by page, using a page number and page size rather than a cursor.
 * The reply is parsed by GetGroupAlbumsResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 获取协作空间相册列表
public class GetGroupAlbumsReq extends HttpRequestWithToken {
    private int size;
    private int page;

    /**
     * The constructor takes page before size, the reverse of the field order.
     */
    public GetGroupAlbumsReq(int page, int size) {
        this.size = size;
        this.page = page;
    }
    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-user-groups";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GetGroupAlbumsResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 1;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        // Both values are sent as decimal text; for example, page 2 and size 30 become "2" and
        // "30".
        params.add(new BasicNameValuePair("page", "" + page));
        params.add(new BasicNameValuePair("size", "" + size));
    }

}
