/*
 * Base for the normalized models: the object is itself the JSON result, and its constructor finds
 * the source's network by trying each subclass reader until one finishes without an exception.
 */
package com.iw.cloud.conn.model;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UnifiedModel extends JSONObject {
	public abstract String[] getFields();
	public abstract void readKaixin(JSONObject source) throws JSONException;
	public abstract void readRenren(JSONObject source) throws JSONException;
	public abstract void readSina(JSONObject source) throws JSONException;
	
	public UnifiedModel(JSONObject source) throws JSONException {
		super();
		// try each network's format in turn: Sina, then Kaixin, then Renren
		try {
			readSina(source);
		}
		catch (Exception exc) {
			try {
				readKaixin(source);
			}
			catch (Exception exc2) {
				readRenren(source);
			}
		}
	}
	
	/**
	 * Resets only the names returned by getFields to JSON null, so every listed key exists after a
	 * read.
	 */
	public void clear() throws JSONException {
		for (String field : getFields()) {
			put(field, NULL);
		}
	}
	
	/**
	 * Joins the listed field values, each followed by a space; a missing one is written as null.
	 */
	public String repr() {
		StringBuilder buf = new StringBuilder();
		for (String field : getFields()) {
			try {
				buf.append(get(field).toString());
			} catch (JSONException e) {
				buf.append(NULL);
			}
			buf.append(" ");
		}
		return buf.toString();
	}
}
