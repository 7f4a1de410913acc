/*
 * Call state callback carrying type, cause, info text and an online value.
 */
package com.gl.softphone;

public interface CallStateListener {
	void callState(int type, int cause, String info, int online);
}
