/*
 * Parses a share reply into url and a PicInfo marked as in the cloud and not local, without
 * looking at the error code.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to SharePictureReq and SharePublicPictureReq: data{url, picture{picture_id, album_id,
 * picture_raw_url, picture_url{big, middle, small}, user_id}}.
 */
public class SharePictureResp extends HttpJSONResponse {

	public String url;
	public PicInfo pic;

	public SharePictureResp(byte[] rst, Object tag) {
		super(rst, tag);
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		JSONObject data = json.getJSONObject("data");
		url = data.getString("url");

		JSONObject jobj = data.getJSONObject("picture");
		// The picture is built in a local and assigned to pic only at the end, so a JSONException
		// from any required field leaves pic null while url may already be set.
		PicInfo info = new PicInfo();
		info.isInCloud = true;
		info.isLocal = false;
		info.sid = jobj.getString("picture_id");
		// album_id and user_id use optString, so a missing one becomes an empty string instead of
		// throwing; picture_id, picture_raw_url and the three sizes are required.
		info.albumId = jobj.optString("album_id");
		info.originalUrl = jobj.getString("picture_raw_url");

		JSONObject picUrl = jobj.getJSONObject("picture_url");
		info.url_large = picUrl.getString("big");
		info.url_mid = picUrl.getString("middle");
		info.url_small = picUrl.getString("small");
		info.uid = jobj.optString("user_id");
		pic = info;
	}
}
