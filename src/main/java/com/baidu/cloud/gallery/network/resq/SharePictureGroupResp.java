/*
 * Parses the share reply: data.url becomes url, and data.pictures becomes a list of PicInfo
 * objects marked as cloud-only. parsePicList uses no instance state, so it can convert any array
 * in this picture format.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePictureGroupResp extends HttpJSONResponse {

	public static final int PIC_NOT_EXSIT = 302;
	public static final int GALLERY_NOT_SAME = 303;

	public String url;
	public ArrayList<PicInfo> picList;

	public SharePictureGroupResp(byte[] rst, Object tag) {
		super(rst, tag);
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		JSONObject jsonObject = json.getJSONObject("data");
		url = jsonObject.getString("url");
		picList = parsePicList(jsonObject.getJSONArray("pictures"));

	}

	public ArrayList<PicInfo> parsePicList(JSONArray jarr) throws JSONException {
		ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
		for (int i = 0; i < jarr.length(); i++) {
			JSONObject jobj = jarr.getJSONObject(i);
			PicInfo info = new PicInfo();
			// Every entry is marked as in the cloud and not local, whatever copies exist on the
			// device.
			info.isInCloud = true;
			info.isLocal = false;
			info.sid = jobj.getString("picture_id");
			info.originalUrl = jobj.getString("picture_raw_url");

			// picture_url must be an object with big, middle and small keys, which map to
			// url_large, url_mid and url_small. A missing key throws and discards the whole list.
			JSONObject url = jobj.getJSONObject("picture_url");
			info.url_large = url.getString("big");
			info.url_mid = url.getString("middle");
			info.url_small = url.getString("small");
			// user_id is the only optional key: optString returns a default instead of throwing
			// when it is absent.
			info.uid = jobj.optString("user_id");
			picList.add(info);
		}
		return picList;
	}
}
