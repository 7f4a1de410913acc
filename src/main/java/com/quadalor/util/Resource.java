/*
 * Shared static state for the dialpad: its current search results, the number waiting to be filled
 * in, and two contact-menu labels.
 */
package com.quadalor.util;

import com.quadalor.item.KcContactItem;

import java.util.ArrayList;

public class Resource {
	/** 拨号盘搜索结果 */
	public static ArrayList<KcContactItem> CONTACTIONFOLIST = new ArrayList<KcContactItem>();
	/** 待填入拨号盘的号码 */
	public static String dialPhoneNumber = "";
	public static final String CREATE_CONTACT = "新建联系人";
	public static final String ADD_CURRENT_CONTACT = "添加到已有联系人";
}
