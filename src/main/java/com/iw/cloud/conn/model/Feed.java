/*
 * Normalizes a news-feed entry from any of the three networks into one JSON shape: id, text, a
 * numeric ctime, comment count cnum, poster fields and sns code, plus optional type, rt and images
 * array. Each read method resets the listed fields and then maps the network's keys. Renren text
 * is stitched together from up to four optional parts. A missing Sina cnum falls back to a default
 * through readRequiredField.
 */
package com.iw.cloud.conn.model;

import com.iw.cloud.conn.DateTime;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feed extends UnifiedModel {

	public final static String[] fields = {"id", "sns", "ctime", "cnum", "text", "user_id", "user_image", "user_name"};
	public Feed(JSONObject source) throws JSONException {
		super(source);
	}

	@Override
	public void readKaixin(JSONObject source) throws JSONException {
		clear();
		put("id", source.get("id"));
		put("type", source.get("ntype"));
		put("text", source.get("intro"));
		put("ctime", source.get("ctime"));
		put("cnum", source.get("cnum"));
		put("sns", "kx");
		put("user_id", source.get("fuid"));
		put("user_name", source.get("fname"));
		put("user_image", source.get("flogo"));
		JSONArray imglist = source.getJSONArray("imglist");
		// An entry without thumbnails gets no images key at all rather than an empty array.
		if ((imglist == null) || (imglist.length() <= 0)) return;
		JSONArray images = new JSONArray();
		for (int i = 0; i < imglist.length(); i ++) {
			images.put(imglist.getJSONObject(i).get("thumbnail"));
		}
		put("images", images);
	}

	@Override
	public String[] getFields() {
		return fields;
	}

	/**
	 * Appends the value plus one space only when the key exists; readRenren trims the last space
	 * afterwards.
	 */
	private void tryReadRenrenField(StringBuilder buf, JSONObject source, String field) throws JSONException {
		if (source.has(field)) {
			buf.append(source.getString(field));
			buf.append(" ");
		}
	}
	
	@Override
	public void readRenren(JSONObject source) throws JSONException {
		clear();
		int type = (Integer) source.get("feed_type");
		put("type", type);
		// Integer division groups the types by tens, e.g. 32 / 10 = 3 takes this branch while 20 /
		// 10 = 2 uses source_id. In this branch the id and the single image come from the first
		// attachment, so that array must hold at least one entry.
		if (type / 10 == 3) {
			JSONObject first = source.getJSONArray("attachment").getJSONObject(0);
			put("id", first.get("media_id"));
			JSONArray arr = new JSONArray();
			arr.put(first.get("src"));
			put("images", arr);
		}
		else put("id", source.get("source_id"));
		StringBuilder buf = new StringBuilder();
		tryReadRenrenField(buf, source, "prefix");	
		tryReadRenrenField(buf, source, "message");
		tryReadRenrenField(buf, source, "title");
		tryReadRenrenField(buf, source, "description");
		// Drops the trailing space, e.g. prefix "a" and title "b" give "a b"; with none of the
		// four keys present, text is empty.
		if(buf.length()>0){
			buf.deleteCharAt(buf.length()-1);
		}
		put("text", buf.toString());
		long ts = 0;
		try {
			ts = DateTime.parseRenren(source.getString("update_time")) / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		put("ctime", ts);
		int cnum = 0;
		try {
			// A missing comments object or count is swallowed, so cnum stays 0.
			cnum = source.getJSONObject("comments").getInt("count");
		} catch (JSONException e) {
		}
		put("cnum", cnum);
		put("sns", "rr");
		put("user_id", source.get("actor_id"));
		put("user_name", source.get("name"));
		put("user_image", source.get("headurl"));
		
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
		readRequiredField("cnum", source, 0);
		readOptionalField("rt", source);
		put("sns", "sn");
		JSONObject user = source.getJSONObject("user");
		put("user_id", user.get("id"));
		put("user_name", user.get("name"));
		put("user_image", user.get("profile_image_url"));
		if (source.has("thumbnail_pic")) {
			JSONArray arr = new JSONArray();
			arr.put(source.get("thumbnail_pic"));
			put("images", arr);
		}
	}
	
	protected void readOptionalField(String key, JSONObject source) throws JSONException {
		if (source.has(key)) put(key, source.get(key));
	}
	
	/**
	 * Unlike readOptionalField, the key is always written, with value as the fallback, e.g. a
	 * record without cnum stores 0.
	 */
	protected void readRequiredField(String key, JSONObject source, Object value) throws JSONException {
		if (source.has(key)) put(key, source.get(key));
		else put(key, value);
	}

	
}
