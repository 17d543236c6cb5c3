/*
 * Builds the request for the number of new messages, sending the message types to count on top of
 * the parameters the token-carrying base class adds, and parses the reply as a
 * GetNewMsgNumResponse.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.MsgCenterBean;
import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetNewMsgNumReq extends HttpRequestWithToken{

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-new-msg-num";
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new GetNewMsgNumResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        // Of the requests in this group, only this one returns 0; all others return 1.
        return 0;
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        String msgTypeJson = MsgCenterBean.getMsgTypeJson();
        params.add(new BasicNameValuePair("msg_types", msgTypeJson));
    }
}
