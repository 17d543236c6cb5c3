package com.iw.cloud.conn.robots;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values shared by the methods a robot runs: credentials, ids and results that a later
 * step reads. A key may hold null; has() still reports it.
 */
public class ExecutionContext {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public Object get(String key) {
		return values.get(key);
	}

	/**
	 * Returns the value the key held before, or null.
	 */
	public Object put(String key, Object value) {
		return values.put(key, value);
	}

	public Object remove(String key) {
		return values.remove(key);
	}

	public boolean has(String key) {
		return values.containsKey(key);
	}

	public void clear() {
		values.clear();
	}
}
