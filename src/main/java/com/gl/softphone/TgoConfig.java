/*
 * Plain public-field holder of four int engine settings.
 */
package com.gl.softphone;

// 引擎配置：协议、通话质量统计、实时类型、视频开关（由引擎按字段名读写）
public class TgoConfig {
	public int ucPhoneProtocol;
	public int ucEmodelEnable;
	public int ucRealTimeType;
	public int ucVideoEnable;
}
