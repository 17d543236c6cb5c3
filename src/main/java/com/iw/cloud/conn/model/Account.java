/*
 * Fills one JSON object with a person's profile in a shared shape, from whichever network's record
 * the inherited constructor manages to read. Each read method first resets the listed fields to
 * JSON null, then copies and renames the network's keys and sets type to a short network code. It
 * may also add network, status or birthday, which sit outside fields and so are not reset by
 * clear.
 */
package com.iw.cloud.conn.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account extends UnifiedModel {
	
	public static final String[] fields = { "id", "name", "small_url", "large_url", "type"};

	public Account(JSONObject source) throws JSONException {
		super(source);
	}

	@Override
	public String[] getFields() {
		return fields;
	}
	
	public void readKaixin(JSONObject source) throws JSONException {
		clear();
		put("id", source.get("fuid"));
		put("name", source.get("fname"));
		String logo = source.get("flogo").toString();
		put("small_url", logo);
		// The large picture URL comes from text replacement, e.g. .../50_a.jpg becomes
		// .../120_a.jpg; a URL without "/50_" is copied unchanged.
		String logo120 = logo.replace("/50_", "/120_");
		put("large_url", logo120);
		put("type", "kx");
		JSONArray arr = source.getJSONArray("education");
		String univ = null;
		// Only the first education entry is used; an empty array leaves network unset.
		if (arr.length() > 0)
			univ = arr.getJSONObject(0).getString("school");
		if (univ != null) put("network", univ); 		
		put("status", source.get("state"));
	}
	
	public void readRenren(JSONObject source) throws JSONException {
		clear();
		System.out.println("try: " + source);
		put("id", source.get("uid"));
		put("name", source.get("name"));
		put("small_url", source.get("tinyurl"));
		// Falling back to tinyurl keeps large_url filled whenever small_url is.
		if (source.has("mainurl"))
			put("large_url", source.get("mainurl"));
		else
			put("large_url", source.get("tinyurl"));
		put("type", "rr");
		if (source.has("university_history")) {
			JSONArray arr = source.getJSONArray("university_history");
			String univ = null;
			if(arr.length() > 0){
				univ = arr.getJSONObject(0).getString("name");
			}
			if (univ != null) put("network", univ);
		}
		if (source.has("birthday")) put("birthday", source.get("birthday"));
	}
	public void readSina(JSONObject source) throws JSONException {
		clear();
		put("id", source.get("id"));
		put("name", source.get("name"));
		String url = source.get("profile_image_url").toString();
		put("small_url", url);
		String largeUrl = url.replace("/50/", "/180/");
		put("large_url", largeUrl);
		put("type", "sn");
		put("network", source.get("location"));
		put("status", source.get("description"));
		
		
	}

}
