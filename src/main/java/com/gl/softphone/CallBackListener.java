/*
 * Callback carrying a type, a state and a message string.
 */
package com.gl.softphone;

public interface CallBackListener {
	void callBack(int type, int state, String message);
}
