/*
 * Looks up where a phone number belongs using only built-in tables, with no network access. Mobile
 * numbers map by their first three digits to a carrier name from MOBILE. Landlines map by a three-
 * or four-digit area code to a city from AREA. The number is first reduced to digits and a country
 * prefix is dropped.
 */
package com.quadalor.util;

import android.content.Context;

/**
 * 号码归属地：手机号按号段给出运营商，固话按区号给出城市（本地表，不联网）
 */
public class KcLocalNameFinder {
	private static final String[][] MOBILE = {
			{ "移动", "134,135,136,137,138,139,147,150,151,152,157,158,159,172,178,182,183,184,187,188,195,197,198" },
			{ "联通", "130,131,132,145,155,156,166,167,171,175,176,185,186,196" },
			{ "电信", "133,149,153,162,173,174,177,180,181,189,190,191,193,199" } };
	/**
	 * Each entry is a code followed directly by a city, with commas on both sides, so ",code"
	 * marks where a code starts and the city runs up to the next comma.
	 */
	private static final String AREA = ",010北京,020广州,021上海,022天津,023重庆,024沈阳,025南京,027武汉,028成都,029西安,"
			+ "0311石家庄,0351太原,0371郑州,0431长春,0451哈尔滨,0471呼和浩特,0531济南,0532青岛,0551合肥,0571杭州,0574宁波,"
			+ "0591福州,0592厦门,0731长沙,0755深圳,0769东莞,0771南宁,0791南昌,0851贵阳,0871昆明,0891拉萨,0898海口,"
			+ "0931兰州,0951银川,0971西宁,0991乌鲁木齐,0512苏州,0757佛山,";

	/**
	 * @param fullName 运营商用全称（中国移动），否则简称（移动）
	 * @return 归属地，查不到时为""
	 */
	public static String findLocalName(String number, boolean fullName, Context context) {
		if (number == null) {
			return "";
		}
		// Only digits and '+' survive, e.g. "+86 138-0013-8000" becomes "+8613800138000".
		String n = number.replaceAll("[^0-9+]", "");
		if (n.startsWith("+86") || n.startsWith("0086")) {
			// The first "86" sits at index 1 for "+86..." and at index 2 for "0086...", so only
			// the country prefix is removed.
			n = n.substring(n.indexOf("86") + 2);
		} else if (n.startsWith("86") && n.length() == 13) {
			// A bare leading "86" is stripped only when 13 digits remain, i.e. 86 followed by an
			// 11-digit mobile number.
			n = n.substring(2);
		}
		if (n.matches("1\\d{10}")) {
			for (String[] op : MOBILE) {
				// The three-digit prefix has no comma in it, so within the comma list it can only
				// match a whole entry.
				if (op[1].contains(n.substring(0, 3))) {
					return fullName ? "中国" + op[0] : op[0];
				}
			}
		} else if (n.startsWith("0") && n.length() > 9) {
			// Tries a 3-digit code first, then a 4-digit one. For "075512345678", ",075" is found
			// inside ",0755深圳", but the next char '5' is a digit and is rejected. With 4 digits,
			// ",0755" is followed by '深', which gives "深圳".
			for (int len = 3; len <= 4; len++) {
				int i = AREA.indexOf("," + n.substring(0, len));
				if (i >= 0 && !Character.isDigit(AREA.charAt(i + len + 1))) {
					return AREA.substring(i + len + 1, AREA.indexOf(',', i + 1));
				}
			}
		}
		return "";
	}
}
