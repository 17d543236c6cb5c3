/*
 * Builds a request carrying a system type, a language and an app type, each sent as text along
 * with a fixed version pair; getResponse hands the reply to ActivityResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetAdReq extends HttpRequest
{
    private int systype = 0;
    private int apptype = 0;
    /**
     * Null until the constructor sets it; a null language is sent as the text "null" because
     * fillParams concatenates it with an empty string.
     */
    private String language = null;

    public GetAdReq(int systype, String language, int apptype)
    {
        this.systype = systype;
        this.language = language;
        this.apptype = apptype;
    }

    @Override
    protected String getUrl()
    {
        return "http://api.52youtu.com/ann/list.php";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new ActivityResponse(rst, tag);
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
        params.add(new BasicNameValuePair("sys_type", "" + systype));
        params.add(new BasicNameValuePair("language", "" + language));
        params.add(new BasicNameValuePair("app_type", "" + apptype));
        // The version is fixed at 1 whatever the constructor arguments are.
        params.add(new BasicNameValuePair("version", "1"));
    }
}
