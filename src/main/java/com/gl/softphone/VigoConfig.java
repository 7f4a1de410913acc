package com.gl.softphone;

// 视频配置，引擎接口占位（不使用视频）
public class VigoConfig {
}
