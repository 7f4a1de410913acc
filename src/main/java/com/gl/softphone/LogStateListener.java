/*
 * Log callback giving a log text, its detail and a level.
 */
package com.gl.softphone;

public interface LogStateListener {
	void logBack(String log, String detail, int level);
}
