/*
 * Asks to join a group by sending its id and an application message, with the reply parsed as
 * ApplyJoinGroupAlbumResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApplyJoinGroupAlbumReq extends HttpRequestWithToken {
    private String group_id;
    private String apply_content;

    public ApplyJoinGroupAlbumReq(String group_id, String apply_content) {
        this.group_id = group_id;
        this.apply_content = apply_content;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("group_id", group_id));
        // apply_content is free text from the caller and is sent unchanged. The parent's fields
        // are added first, so both group keys follow them.
        params.add(new BasicNameValuePair("apply_content", apply_content));
    }

    @Override
    protected String getUrl() {
        return "http://m.photo-service.example/mobileapp/apply-join-group";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new ApplyJoinGroupAlbumResponse(rst, tag);
    }

    /**
     * Returns 0 here too, matching every request except FaceRecRequest.
     */
    @Override
    protected int postOrGet() {
        return 0;
    }
}
