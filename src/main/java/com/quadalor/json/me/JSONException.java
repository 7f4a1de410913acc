/*
 * A checked exception that the json.me wrappers throw in place of org.json errors.
 */
package com.quadalor.json.me;

/**
 * json解析、取值出错
 */
public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}
}
