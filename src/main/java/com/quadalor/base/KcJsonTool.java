/*
 * Any exception from getString yields an empty string, not only a missing key.
 */
package com.quadalor.base;

import com.quadalor.json.me.JSONObject;

public class KcJsonTool {

	/** 取json中的字符串，没有该键时返回"" */
	public static String GetStringFromJSON(JSONObject json, String key) {
		try {
			return json.getString(key);
		} catch (Exception e) {
			return "";
		}
	}
}
