/*
 * Holds app-wide constants and a few mutable static settings: server hosts and ports,
 * resource-derived names, broadcast action strings, JSON key names and default table data. Several
 * values are read from Android string resources while the class initializes, and most action
 * strings are built by prefixing PACKAGE_NAME, so they all depend on those resources.
 */
package com.quadalor;

import android.content.res.Resources;

import com.taldara.R;

public class DfineAction {
	/**
	 * Static initialization calls KcApplication.getContext().getResources(), so first use of any
	 * field here needs that context to be available; PACKAGE_NAME, addr_url, url_temp, brandid,
	 * product, v and invite are all read through this object.
	 */
	public static Resources res = KcApplication.getContext().getResources();
	public static final int ACTION_INCALL_DRWDIAL = R.raw.dialling_tone;
	public static final String PACKAGE_NAME = res.getString(R.string.package_name);

	public static final String DIAL_DEFAULT = "0";
	public static final String WAPURI = "http://wap.provider.example";
	public static final String defaultIp = "vps1.ftpserver.example";
	public static final String defaultPort = "21";
	public static final String mobilewap = "wap.provider.example";
	public static final String computerwap = "www.provider.example";
	public static final String mobile = "000-00000000";
	public static final String pv = "android";
	public static final String new_key ="NEW_KEY_PLACEHOLDER";
	public static final String passwad_key = "PASSWORD_KEY_PLACEHOLDER";
	public static final String push_key = "PUSH_KEY_PLACEHOLDER";
	public final static String Tcp_key = "TCP_KEY_PLACEHOLDER";
	public static final String addr_url = res.getString(R.string.addr_url);
	public static final String url_temp = res.getString(R.string.uri_and_port);
	public static final String[] url_arr = {"agw.provider.example","agw1.provider.example","agw2.provider.example"
		,"agw3.provider.example","agw4.provider.example"};
	public static final String[] port_arr = {"2002","2003","2004","2005"};
	public static boolean issaveLog = false; //控制是否把日志写到文本中
	public static boolean cpcswitch = false;//控制是否允许cpc计费
	public static String NETWORK_INVISIBLE = "当前网络不可以用，请检查网络!";
	public static String phoneNumberUrl = "http://wap.numberlookup.example/location/PhoneNumberQuery.dat";
	/**
	 * Action strings are concatenated with no dot between PACKAGE_NAME and "call": if PACKAGE_NAME
	 * were "abc", this value would be "com.abccall.upmop". Senders and receivers must build the
	 * string the same way to match.
	 */
	public static final String ACTION_UPMOP = "com."+PACKAGE_NAME+"call.upmop";
	public static final String ACTION_REGSENDMONEY = "com."+PACKAGE_NAME+"call.regsendmoeny";
	public static final String ACTION_SHOW_CALLLOG = "com."+PACKAGE_NAME+"call.show.calllog";
	public static final String ACTION_DIAL_CALL = "com."+PACKAGE_NAME+"call.dial.call";
	public static final String orderListReason_action = "com."+PACKAGE_NAME+"call.succeed_getorderlist";
	public static final String CURRENT_LOGD_CONTACTLISTACTION = "com."+PACKAGE_NAME+"call.currentloadcontentlistaction";
	public static final String REFERSHLISTACTION = "com."+PACKAGE_NAME+"call.refreshlistaction";
	public static final String ACTION_UPDATETIPSCONTENT = "com."+PACKAGE_NAME+"call.updatetipscontent";
	public static final String ACTION_LOAD_NOTICE = "com."+PACKAGE_NAME+"call.loadnotice";
	public static final String ACTION_SHOW_NOTICE = "com."+PACKAGE_NAME+"call.shownotice";
	public static final String ACTION_SHOW_NOTICEACTIVITY = "android.intent.action.sscall.noticeactivity";
	public static final String ACTION_UPDATENOTICENUM = "com."+PACKAGE_NAME+"call.updatenoticenum";
	/**
	 * PACKAGE_FIRST and PACKAGE_SECOND hold the same text, which is also the prefix shared by the
	 * action strings above.
	 */
	public static final String PACKAGE_FIRST = "com."+PACKAGE_NAME+"call";
	public static final String PACKAGE_SECOND = "com."+PACKAGE_NAME+"call";
	public static final String JKey_TimeoutCount = "TimeoutCount";
	public static final String brandid = res.getString(R.string.brandid);
	public static final String image_head = brandid+"adspace://";
	public static final String authType_Key = "key";
	public static final String authType_UID = "uid";
	public static final String authType_AUTO = "auto";
	public static final String getNumberType_bind = "bind";
	public static final String feedbackbid = brandid;
	public static final String product = res.getString(R.string.product);
	public static String v = res.getString(R.string.version_v);
	public static String invite = res.getString(R.string.invite);
	/**
	 * Mutable copy of the resource-derived url_temp; KcTestAccessPoint writes it back to
	 * "jkey_url_port" when no probed address works.
	 */
	public static String uri_and_port = url_temp;	
	public static String uri_prefix_test = "203.0.113.10";
	public static String uri_port_test = "11314";
	public static String uri_and_port_test = "http://" + uri_prefix_test + ":" + uri_port_test;
	public static final String ACTION_DIAL_BroadcastReceiver = "com."+PACKAGE_NAME+"call.dial.call.BroadcastReceiver";
	public static boolean istest = false;
	public static final String KC_ACTION_LOCALPUSH_ALARM = "android.alarm.localpush.action.sscall";
	public static String uri_verson = "1.0";
	public static final String PUSH_NOTIFY = "statistic/push_notify";
	public static final String INTERFACE_PULLMSG ="statistic/pull_msg2"; 
	public static final String REASON ="reason";
	public static final String RESULT ="result";
	public static final String MSG = "msg";
	/**
	 * A JSON body that uses the same "result" and "reason" keys as RESULT and REASON, with a fixed
	 * negative result and a network-failure message.
	 */
	public static final String defaultResult = "{\"result\":-99,\"reason\":\"网络连接失败，请检查你的网络!\"}";
	public static String AUTO_REG_MARK = "J";
	
	public static String partner = "l";
	
	public static String goMainAction = "android.intent.action.xycall";
	public static String projectAUTHORITY = "com."+PACKAGE_NAME+"call.provider.customprovider";

	/**
	 * Each row has nine string columns in a fixed order, so any code indexing these rows depends
	 * on that column position.
	 */
	public static final String[][] defaultPackage = {
		{"xy", "1", "y", "充100元话费", "", "10000", "0", "money", "y"},
		{"xy", "5", "n", "充30元话费", "", "3000", "0", "money", "y"},
		{"xy", "6", "n", "充50元话费", "", "5000", "0", "money", "y"},
		{"xy", "2", "n", "充200元话费", "", "20000", "0", "money", "y"},
		{"xy", "3", "n", "充300元话费", "", "30000", "0", "money", "y"},
		};
	/**
	 * Each row pairs a readable payment label with two numeric code strings; two rows share the
	 * middle code and differ only in the last one.
	 */
	public static final String[][] defaultRegType = {
		{"移动充值卡支付", "211", "701"},
		{"联通充值卡支付", "213", "702"},
		{"支付宝客户端支付", "31", "704"},
		{"支付宝网页支付", "236", "707"},
		{"银行卡支付", "225", "705"},
		{"信用卡支付", "225", "706"},
		};

}
