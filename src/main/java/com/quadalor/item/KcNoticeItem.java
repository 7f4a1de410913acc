package com.quadalor.item;

/**
 * 消息中心的一条消息
 */
public class KcNoticeItem {
	public String notice_id = "";// 本地编号
	public String messageid = "";// 服务器的消息id（push_id）
	public String messagebody = "";
	public String messagetype = "";// "0" 未读，"1" 已读
}
