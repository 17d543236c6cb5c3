/*
 * Changes the permission of several pictures at once. The constructor packs the ids into a JSON
 * array string, and fillParams sends it with the permission value to the update-pictures endpoint,
 * whose reply ChangePermissionResponse turns into PicInfo objects.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class  ChangePermissionReq extends HttpRequestWithToken{

    public static final int PUBLIC = 1;
    public static final int PRIVATE = 0;

    private String picIds;
    private int permission;

    public ChangePermissionReq(int permission, String[] ids) {
        this.permission = permission;

        // Ids {"a","b"} become the text ["a","b"], an empty array gives "[]", and a null array
        // throws NullPointerException in the loop.
        JSONArray jarr = new JSONArray();
        for (String id: ids) {
            jarr.put(id);
        }
        this.picIds = jarr.toString();
    }

    @Override
    protected String getUrl() {
        return "http://m.photo-service.example/mobileapp/update-pictures";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new ChangePermissionResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("picture_ids", picIds));
        params.add(new BasicNameValuePair("permission", "" + permission));
    }
}
