/*
 * Wraps org.json.JSONArray. It turns parse failures into this package's checked JSONException and
 * returns elements through JSONObject.wrap.
 */
package com.quadalor.json.me;

/**
 * json数组，交给平台的org.json处理
 */
public class JSONArray {
	private final org.json.JSONArray array;

	public JSONArray(String text) throws JSONException {
		try {
			array = new org.json.JSONArray(text);
		} catch (Exception e) {
			throw new JSONException(String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Used by JSONObject.wrap to wrap a nested array without parsing it again.
	 */
	JSONArray(org.json.JSONArray array) {
		this.array = array;
	}

	public int length() {
		return array.length();
	}

	/** 对象为本包的JSONObject，越界或null时返回null */
	public Object get(int index) {
		return JSONObject.wrap(array.opt(index));
	}

	@Override
	public String toString() {
		return array.toString();
	}
}
