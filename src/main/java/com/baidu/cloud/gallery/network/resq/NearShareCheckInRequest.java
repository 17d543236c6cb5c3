/*
 * Checks in a set of pictures with a position. fillParams packs the entity's send list into a JSON
 * array string and adds the longitude and latitude that the MyLocation singleton holds at that
 * moment. NearShareCheckInResponse parses the reply.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.nearshare.NearShareEntity;
import com.baidu.cloud.gallery.nearshare.locate.MyLocation;
import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class NearShareCheckInRequest extends HttpRequestWithToken {
    private NearShareEntity mNearShareEntity;

    public NearShareCheckInRequest(NearShareEntity nearShareEntity) {
        mNearShareEntity = nearShareEntity;
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/check-in";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new NearShareCheckInResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        JSONArray jsonArray = new JSONArray();
        // The list is read when the parameters are built, not when the request is constructed, so
        // ids added to mSendList in between are included. A null list throws NullPointerException.
        for (String shareStr : mNearShareEntity.mSendList) {
            jsonArray.put(shareStr);
        }
        params.add(new BasicNameValuePair("picture_ids", jsonArray.toString()));
        params.add(new BasicNameValuePair("lon", String.valueOf(MyLocation.getSingleton().getLongitude())));
        params.add(new BasicNameValuePair("lat", String.valueOf(MyLocation.getSingleton().getLatitude())));
    }
}
