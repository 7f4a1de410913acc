/*
 * Plain public-field holder with one boolean and one int RTP setting.
 */
package com.gl.softphone;

// RTP配置（由引擎按字段名读写）
public class RtpConfig {
	public boolean uiFixLowPayload;
	public int uiRTPTimeout;
}
