/*
 * Moves pictures into an album. The constructor packs the picture ids into a JSON array string
 * once, and fillParams sends that string with the destination album id to the move-pictures
 * endpoint. MovePicsResponse parses the reply.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class MovePicsReq extends HttpRequestWithToken {


    private String destId;
    private String picIds;
    public MovePicsReq(String albumId, String[] picIds) {
        destId = albumId;
        // For ids {"a1","b2"}, picIds becomes ["a1","b2"]. An empty array gives [], and a null
        // array throws NullPointerException in the loop.
        JSONArray jarr = new JSONArray();
        for (String id : picIds) {
            jarr.put(id);
        }
        this.picIds = jarr.toString();
    }


    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/move-pictures";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new MovePicsResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }


    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);

        params.add(new BasicNameValuePair("album_id", destId));
        params.add(new BasicNameValuePair("picture_ids", picIds));
    }
}
