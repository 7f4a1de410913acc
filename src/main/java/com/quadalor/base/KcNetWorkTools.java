/*
 * Reports the active network from ConnectivityManager in three ways: connected or not, a numeric
 * speed class, and an access mode name. Each method queries afresh and treats a missing service or
 * no active network as no network.
 */
package com.quadalor.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class KcNetWorkTools {

	private static NetworkInfo getInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 当前是否有可用的网络连接 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getInfo(context);
		return info != null && info.isConnected();
	}

	/** 网络类型：1 wifi，2 3g，3 gprs（2g），0 无网络 */
	public static int getSelfNetworkType(Context context) {
		NetworkInfo info = getInfo(context);
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		// The mobile subtypes listed here count as 2G (3); every other subtype, including unknown
		// ones, counts as 3G (2).
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 3;
		default:
			return 2;
		}
	}

	/** 接入方式：wifi 或 移动网络的接入点名（如cmwap、cmnet），无网络时为"" */
	public static String getNetMode(Context context) {
		NetworkInfo info = getInfo(context);
		// Unlike the other two methods this does not check isConnected, so a disconnected active
		// network still reports its mode.
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		return info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
	}
}
