/*
 * Builds a share request for one picture by id alone; the base token request combines the URL, the
 * method selector and the parameters given here.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shares a picture of the public picture wall; answered like SharePictureReq.
 */
public class SharePublicPictureReq extends HttpRequestWithToken {

	private String mPicId;

	public SharePublicPictureReq(String picId) {
		mPicId = picId;
	}

	@Override
	protected String getUrl() {
		return "http://m.photo-service.example/mobileapp/share-public-picture";
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		// Reusing SharePictureResp gives callers url and pic in the same shape as for a
		// SharePictureReq.
		return new SharePictureResp(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 0;
	}

	@Override
	protected void fillParams(List<NameValuePair> params) {
		super.fillParams(params);
		// Only picture_id is added after the base parameters; unlike SharePictureReq, no
		// permission is sent.
		params.add(new BasicNameValuePair("picture_id", mPicId));
	}

}
