/*
 * Asks to share one cloud picture with a given permission; the base request sends the parameters
 * filled here, and SharePictureResp turns the reply into the share url and the picture.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shares one of the user's cloud pictures; the answer gives the share url.
 */
public class SharePictureReq extends HttpRequestWithToken {

	private String mPicId;
	/**
	 * Sent as decimal text, so 2 becomes "2".
	 */
	private int mPermission;

	public SharePictureReq(String picId, int permission) {
		mPicId = picId;
		mPermission = permission;
	}

	@Override
	protected String getUrl() {
		return "http://m.photo-service.example/mobileapp/share-picture";
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new SharePictureResp(rst, tag);
	}

	@Override
	protected int postOrGet() {
		// 0 is the method selector value, the same one SharePublicPictureReq and the feedback
		// request use.
		return 0;
	}

	@Override
	protected void fillParams(List<NameValuePair> params) {
		// The base token parameters come first, then picture_id and permission.
		super.fillParams(params);
		params.add(new BasicNameValuePair("picture_id", mPicId));
		params.add(new BasicNameValuePair("permission", String.valueOf(mPermission)));
	}

}
