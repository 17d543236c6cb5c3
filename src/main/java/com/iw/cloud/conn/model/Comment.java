/*
 * Turns one comment record from any of the three networks into a single JSON shape keyed by
 * fields, with ctime as a number and sns as a short network code. Renren records may name the same
 * value under either of two keys. tryRenren picks whichever key is present and throws when neither
 * is, which makes the inherited constructor's fallback chain end with an error.
 */
package com.iw.cloud.conn.model;

import com.iw.cloud.conn.DateTime;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends UnifiedModel {
	public final static String[] fields = {"id", "sns", "text", "ctime", "user_id", "user_name", "user_image"};

	public Comment(JSONObject source) throws JSONException {
		super(source);
	}

	@Override
	public String[] getFields() {
		return fields;
	}

	@Override
	public void readKaixin(JSONObject source) throws JSONException {
		clear();
		put("id", source.get("id"));
		put("text", source.get("abscont"));
		put("ctime", source.get("ctime"));
		put("sns", "kx");
		put("user_id", source.get("fuid"));
		put("user_name", source.get("fname"));
		put("user_image", source.get("flogo"));
	}

	@Override
	public void readRenren(JSONObject source) throws JSONException {
		clear();
		put("sns", "rr");
		tryRenren("id", source, "id", "comment_id");
		tryRenren("text", source, "text", "content");
		long ts = 0;
		try {
			// A time that fails to parse is printed and leaves ctime at 0; a parsed value is
			// divided by 1000, e.g. 5000 gives 5.
			ts = DateTime.parseRenren2(source.getString("time")) / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		put("ctime", ts);
		put("user_id", source.get("uid"));
		tryRenren("user_name", source, "name", "user_name");
		tryRenren("user_image", source, "tinyurl", "headurl");
	}
	
	/**
	 * The first key wins when both exist, e.g. a record carrying both id and comment_id stores id.
	 */
	protected void tryRenren(String target, JSONObject source, String f1, String f2) throws JSONException {
		if (source.has(f1))
			put(target, source.get(f1));
		else if (source.has(f2))
			put(target, source.get(f2));
		else
			throw new JSONException("not a rr format");
	}

	@Override
	public void readSina(JSONObject source) throws JSONException {
		clear();
		put("id", source.get("id"));
		put("text", source.get("text"));
		long ts = 0;
		try {
			ts = DateTime.parseSina(source.getString("created_at")) / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		put("ctime", ts);
		put("sns", "sn");
		JSONObject user = source.getJSONObject("user");
		put("user_id", user.get("id"));
		put("user_name", user.get("name"));
		put("user_image", user.get("profile_image_url"));
	}
}
