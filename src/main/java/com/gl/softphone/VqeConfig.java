/*
 * Plain public-field holder of five boolean voice enhancement switches.
 */
package com.gl.softphone;

// 语音增强配置：自动增益、回声消除、降噪（由引擎按字段名读写）
public class VqeConfig {
	public boolean Agc_enable;
	public boolean Agc_Rx_enable;
	public boolean Ec_enable;
	public boolean Ns_enable;
	public boolean Ns_Rx_enable;
}
