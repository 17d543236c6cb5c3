/*
 * Builds the request that collects one picture into an album. The constructor fixes the picture
 * id, album id and permission, fillParams sends them after the token parameters, and the reply is
 * parsed by FavoriteResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.FavoriteResponse;
import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FavoriteReq extends HttpRequestWithToken
{
    private String picId;
    private String albumId;
    private int permission;
    public FavoriteReq(String picId, String albumId, int permission)
    {
        this.picId = picId;
        this.albumId = albumId;
        this.permission = permission;
    }
    @Override
    protected String getUrl()
    {
        return "http://m.xiangce.baidu.com/mobileapp/collect-picture";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag)
    {
        return new FavoriteResponse(rst, tag);
    }

    @Override
    protected int postOrGet()
    {
        return 0;
    }

    @Override
    protected void fillParams(List<NameValuePair> params)
    {
        // super.fillParams adds whatever HttpRequestWithToken contributes; dropping it would send
        // only the three pairs below.
        super.fillParams(params);
        params.add(new BasicNameValuePair("picture_id", picId));
        params.add(new BasicNameValuePair("album_id", albumId));
        // The int is turned into text by concatenation, so permission 2 is sent as "2".
        params.add(new BasicNameValuePair("permission", "" + permission));
    }
}
