/*
 * Requests a share link for a group of pictures with a public or private permission. The reply is
 * parsed by SharePictureGroupResp. Unlike the near-share requests, the ids become a JSON array
 * string once, in the constructor, so later changes to the caller's array are not sent.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpRequestWithToken;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class SharePictureGroupReq extends HttpRequestWithToken {

	public static final int PERMISSION_PUBLIC = 1;
	public static final int PERMISSION_PRIVATE = 0;
	/**
	 * The constructor overwrites this default. Any int passes through, not only the two constants;
	 * for example, 1 is sent as "1".
	 */
	private int mPermission = PERMISSION_PRIVATE;

	private String mPicIds;

	public SharePictureGroupReq(String[] picIds, int permission) {
		mPermission = permission;
		JSONArray jarr = new JSONArray();
		// A null picIds throws NullPointerException here. An empty array gives [].
		for (String id : picIds) {
			jarr.put(id);
		}
		mPicIds = jarr.toString();
	}
	
	@Override
	protected String getUrl() {
		return "https://m.xiangce.baidu.com/mobileapp/share-picture-group";
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new SharePictureGroupResp(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 0;
	}
	
	@Override
	protected void fillParams(List<NameValuePair> params) {
		super.fillParams(params);
		params.add(new BasicNameValuePair("permission", String
				.valueOf(mPermission)));
		params.add(new BasicNameValuePair("picture_ids", mPicIds));
	}

}
