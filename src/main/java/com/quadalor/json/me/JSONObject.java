/*
 * Wraps org.json.JSONObject: parsing and the typed getters turn org.json errors into
 * JSONException, while get and getJSONArray return null instead of throwing. wrap turns nested
 * objects and arrays into this package's types, so callers never handle org.json classes.
 */
package com.quadalor.json.me;

/**
 * json对象，交给平台的org.json处理
 */
public class JSONObject {
	/**
	 * Package-private so that put can take the inner object out of a nested wrapper.
	 */
	final org.json.JSONObject json;

	public JSONObject() {
		json = new org.json.JSONObject();
	}

	public JSONObject(String text) throws JSONException {
		try {
			json = new org.json.JSONObject(text);
		} catch (Exception e) {
			// String.valueOf turns a null message into the text "null" rather than passing null
			// on.
			throw new JSONException(String.valueOf(e.getMessage()));
		}
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	/** 对象、数组包装为本包的类型，json的null为null */
	static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) value);
		} else if (value instanceof org.json.JSONArray) {
			return new JSONArray((org.json.JSONArray) value);
		}
		// JSONObject.NULL becomes Java null, so an explicit JSON null looks the same to callers as
		// a missing key.
		return value == org.json.JSONObject.NULL ? null : value;
	}

	/** 没有该键时返回null */
	public Object get(String key) {
		return wrap(json.opt(key));
	}

	/** 没有该键时抛出异常；数字等取其文本 */
	public String getString(String key) throws JSONException {
		try {
			return json.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public int getInt(String key) throws JSONException {
		try {
			// org.json converts numeric strings, so "12" gives 12; a non-numeric value or a
			// missing key throws.
			return json.getInt(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/** 没有该键或不是数组时返回null */
	public JSONArray getJSONArray(String key) {
		Object value = get(key);
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	public JSONObject put(String key, Object value) throws JSONException {
		try {
			// A wrapped JSONObject is replaced by its inner org.json object so that it serializes
			// as a nested object.
			json.put(key, value instanceof JSONObject ? ((JSONObject) value).json : value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
