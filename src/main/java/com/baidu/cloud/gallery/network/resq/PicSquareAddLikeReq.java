/*
 * Builds a token-carrying request that adds one like to a single picture, sending its id as
 * picture_id after the base parameters. The reply is parsed as a PicSquareAddLikeResponse. The id
 * is stored exactly as the constructor receives it and is read again each time fillParams runs.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PicSquareAddLikeReq extends HttpRequestWithToken {
	private String picture_id;
	
	public PicSquareAddLikeReq(String id){
		picture_id = id;
	}
	
	@Override
	protected void fillParams(List<NameValuePair> params) {
		super.fillParams(params);
		
		params.add(new BasicNameValuePair("picture_id", picture_id));
	}

	@Override
	protected String getUrl() {
		return "https://m.xiangce.baidu.com/mobileapp/add-picture-like-num";
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new PicSquareAddLikeResponse(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 0;
	}

	
	
}
