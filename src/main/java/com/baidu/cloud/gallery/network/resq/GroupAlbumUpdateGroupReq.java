/*
 * Changes a group's invite and upload permissions through the update-group endpoint. Each
 * permission has a set flag and a value. fillParams sends a permission as "1" or "0" only when its
 * set flag is true, so a setting the caller leaves alone is left out of the request.
 * GroupAlbumUpdateGroupResponse parses the reply.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupAlbumUpdateGroupReq extends HttpRequestWithToken {
    private String group_id;
    private boolean allow_invite;
    private boolean allow_upload;
    private boolean set_invite;
    private boolean set_upload;

    public GroupAlbumUpdateGroupReq(String group_id, boolean allow_invite, boolean allow_upload, boolean set_invite, boolean set_upload) {
        this.group_id = group_id;
        this.allow_invite = allow_invite;
        this.allow_upload = allow_upload;
        this.set_invite = set_invite;
        this.set_upload = set_upload;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("group_id", group_id));
        // For example, set_invite true, allow_invite false and set_upload false gives group_id
        // plus allow_invite=0 and nothing else. With both set flags false, only group_id is sent.
        if(set_invite) {
            if(allow_invite) {
                params.add(new BasicNameValuePair("allow_invite", "1"));
            } else {
                params.add(new BasicNameValuePair("allow_invite", "0"));
            }
        }
        if(set_upload) {
            if(allow_upload) {
                params.add(new BasicNameValuePair("allow_upload", "1"));
            } else {
                params.add(new BasicNameValuePair("allow_upload", "0"));
            }
        }
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/update-group";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GroupAlbumUpdateGroupResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }
}
