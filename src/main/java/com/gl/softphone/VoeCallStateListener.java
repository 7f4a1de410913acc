/*
 * Voice engine call state callback with state, cause and info text.
 */
package com.gl.softphone;

public interface VoeCallStateListener {
	void voeCallState(int state, int cause, String info);
}
