/*
 * Creates a group album: the name and two permission flags go to the add-group endpoint, and the
 * reply is parsed as CreateGroupAlbumResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateGroupAlbumReq extends HttpRequestWithToken {

    /**
     * 群空间名称
     */
    private String albumName;
    /**
     * Both true defaults are replaced by the sole constructor, so they never reach the request on
     * their own.
     */
    private boolean isAllowUpload = true;
    private boolean isAllowInvite = true;

    public CreateGroupAlbumReq(String albumName, boolean isAllowUpload, boolean isAllowInvite) {
        this.albumName = albumName;
        this.isAllowUpload = isAllowUpload;
        this.isAllowInvite = isAllowInvite;
    }

    @Override
    protected String getUrl() {
        return "http://m.photo-service.example/mobileapp/add-group";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new CreateGroupAlbumResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("group_name", albumName));
        // The booleans go out as "1" or "0". Invite is added before upload, which is the reverse
        // of the constructor's argument order, and the name is sent as group_name.
        params.add(new BasicNameValuePair("allow_invite", isAllowInvite ? "1" : "0"));
        params.add(new BasicNameValuePair("allow_upload", isAllowUpload ? "1" : "0"));
    }

}
