/*
 * Parses one page of picture id and MD5 pairs. data.cursor and data.has_more go into public
 * fields, and each md5_list item becomes an Md5SidPair. Every key is required, so a missing one
 * throws JSONException and leaves pairs unassigned.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpJSONResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetriveMD5Response extends HttpJSONResponse {

	public static class Md5SidPair {
		public String sid;
		public String md5;
	};

	public String cursor;
	public boolean hasMore;
	public Md5SidPair[] pairs;

	public RetriveMD5Response(byte[] rst, Object tag) {
		super(rst, tag);
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		JSONObject jObj = json.getJSONObject("data");
		cursor = jObj.getString("cursor");
		hasMore = jObj.getBoolean("has_more");
		List<Md5SidPair> list = new ArrayList<Md5SidPair>();
		JSONArray jarr = jObj.getJSONArray("md5_list");
		for (int i = 0; i < jarr.length(); i++) {
			JSONObject item = jarr.getJSONObject(i);
			Md5SidPair pair = new Md5SidPair();
			// picture_id is stored under the name sid.
			pair.sid = item.getString("picture_id");
			// The MD5 is upper-cased so case-sensitive comparisons see a single form; for example,
			// "ab12" becomes "AB12".
			pair.md5 = item.getString("picture_md5").toUpperCase();
			list.add(pair);
		}
		// An empty md5_list yields a zero-length array, not null.
		pairs = list.toArray(new Md5SidPair[0]);
	}

}
