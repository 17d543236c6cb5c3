/*
 * Requests the tag list for the find tab and, through writeOfflineCache, stores the parsed tags
 * locally. The is_new flag is sent only while hasFirstVisitFindTab is false, and sending it flips
 * that field.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.FindTabBean;
import com.baidu.cloud.gallery.dataproxy.LocalObjectFileUtil;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetFindTabReq extends HttpRequestWithToken {

    /**
     * fillParams both reads and changes this field, so its value depends on how many times
     * parameters have been built for this instance.
     */
    boolean hasFirstVisitFindTab = false;

    public GetFindTabReq(boolean hasFirstVisitFindTab)
    {
        this.hasFirstVisitFindTab = hasFirstVisitFindTab;
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-square-tags";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new GetFindTabResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 1;
    }
    @Override
    protected void fillParams(List<NameValuePair> params)
    {
        super.fillParams(params);
        if(!hasFirstVisitFindTab) {
            params.add(new BasicNameValuePair("is_new", "1"));
            // Setting it here means a second fillParams call on the same object leaves is_new out.
            hasFirstVisitFindTab = true;
        }

    }

    @Override
    protected void writeOfflineCache(HttpResponse resp,
                                     HttpRequest.OfflineCacheConfig config) {
        // The cast holds because getResponse always builds a GetFindTabResponse; config is not
        // used.
        GetFindTabResponse response = (GetFindTabResponse) resp;
        ArrayList<FindTabBean> list =  response.list;
        LocalObjectFileUtil.writeFindTabOfflineData(list);
    }
}
