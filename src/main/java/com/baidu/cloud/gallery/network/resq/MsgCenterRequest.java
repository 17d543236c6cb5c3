/*
 * Requests one page of the message list. page and size are already strings and go out as given.
 * The list of message types is fetched from MsgCenterBean each time the parameters are built, and
 * MsgCenterResponse parses the reply.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.MsgCenterBean;
import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MsgCenterRequest extends HttpRequestWithToken {

    private String page;
    private String size;

    /**
     * No number check is made: page "1" and size "20" are sent as the text given, and a null is
     * passed along as a null value.
     */
    public MsgCenterRequest(String page, String size) {
        this.page = page;
        this.size = size;
    }

    @Override
    protected String getUrl() {
        return "http://m.xiangce.baidu.com/mobileapp/get-msg-list";
    }

    @Override
    protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));

        //消息类型列表从MsgCenterBean中取
        String msgTypeJson = MsgCenterBean.getMsgTypeJson();
        params.add(new BasicNameValuePair("msg_types", msgTypeJson));
    }

    @Override
    protected HttpResponse getResponse(byte[] rst, Object tag) {
        return new MsgCenterResponse(rst, tag);
    }

    @Override
    protected int postOrGet() {
        return 0;
    }
}
