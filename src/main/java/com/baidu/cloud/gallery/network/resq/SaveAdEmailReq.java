/*
 * Sends a single email address as the email parameter after the base token parameters, and parses
 * the reply as a SaveAdEmailResponse. The address goes out exactly as given, with no format check
 * in this class.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SaveAdEmailReq extends HttpRequestWithToken {
	private String email;
	
	public SaveAdEmailReq(String email){
		this.email = email;
	}

	@Override
	protected String getUrl() {
		return "https://m.xiangce.baidu.com/mobileapp/add-user-award";
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new SaveAdEmailResponse(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 0;
	}
	
	@Override
	protected void fillParams(List<NameValuePair> params) {
        super.fillParams(params);
        
        params.add(new BasicNameValuePair("email", email));
	}

}
