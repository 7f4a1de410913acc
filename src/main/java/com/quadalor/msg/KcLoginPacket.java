/*
 * Serializes a login request as JSON holding the device MAC address, a numeric brand code, the
 * stored uid and password, a numeric network mode, the inherited protocol version LOGIN_PV_THREE,
 * and the version and invite values from DfineAction.
 */
package com.quadalor.msg;

import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.json.me.JSONException;
import com.quadalor.json.me.JSONObject;
import com.quadalor.service.KcCoreService;

/**
 * 登陆请求
 * ***/
public class KcLoginPacket extends KcDataPack {
	
	/**
	 * A JSONException stops filling partway, and the partly filled object is still returned as a
	 * string.
	 */
	@Override
	public String toJSON(){
		byte netType= getNetType();
		byte brandid=getBrandId();
		JSONObject json = new JSONObject();
		try {
			String deviceid = KcCoreService.getMacAddress(KcApplication.getContext());
			json.put("deviceid", deviceid);
			json.put("brandid", brandid);
			json.put("uid", KcUserConfig.getDataString(KcApplication.getContext(), "PREFS_ID_OF_KC"));
			json.put("password", KcUserConfig.getDataString(KcApplication.getContext(), "PREFS_PASSWORD_OF_KC"));
			json.put("netmode", netType);
			json.put("pv", LOGIN_PV_THREE);
			json.put("v", DfineAction.v);
			json.put("invite", DfineAction.invite);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	
	/**
	 * Reorders the KcNetWorkTools type: 1 stays 1, 2 becomes 3, 3 becomes 2, and anything else is
	 * 0. By getNetTypeString, mode 3 therefore means 3g and mode 2 means gprs.
	 */
	public byte getNetType() {
		int net_type = KcNetWorkTools.getSelfNetworkType(KcApplication.getContext());
		byte netType = 0;
		if (net_type == 1) {
			netType = 1;
		} else if (net_type == 2) {
			netType = 3;
		} else if (net_type == 3) {
			netType = 2;
		}
		return netType;
	}
	
	/**
	 * Reads the same network type as getNetType and returns an empty string for anything other
	 * than 1, 2 or 3.
	 */
	public static String getNetTypeString() {
		int net_type = KcNetWorkTools.getSelfNetworkType(KcApplication.getContext());
		String netType="";
		if (net_type == 1) {
			netType = "wifi";
		} else if (net_type == 2) {
			netType = "3g";
		} else if (net_type == 3) {
			netType = "gprs";
		}
		return netType;
	}
	
	
	/**
	 * Maps the brand string to a code from 0 to 12 and stores it in the inherited
	 * LOGIN_BRAND_THREE before returning it. An unlisted brand leaves whatever value that field
	 * already held.
	 */
	public byte getBrandId(){
		String bid = DfineAction.brandid;
		if (bid.equals("kc")) {
			LOGIN_BRAND_THREE = 0;
		} else if (bid.equals("uu")) {
			LOGIN_BRAND_THREE = 1;
		} else if (bid.equals("sky")) {
			LOGIN_BRAND_THREE = 2;
		} else if (bid.equals("efl")) {
			LOGIN_BRAND_THREE = 3;
		} else if (bid.equals("3g")) {
			LOGIN_BRAND_THREE = 4;
		} else if (bid.equals("feiin")) {
			LOGIN_BRAND_THREE = 5;
		} else if (bid.equals("yxin")) {
			LOGIN_BRAND_THREE = 6;
		} else if (bid.equals("mm")) {
			LOGIN_BRAND_THREE = 7;
		} else if (bid.equals("4g")) {
			LOGIN_BRAND_THREE = 8;
		} else if (bid.equals("ss")) {
			LOGIN_BRAND_THREE = 9;
		}else if (bid.equals("ly")) {
			LOGIN_BRAND_THREE = 10;
		}else if (bid.equals("tt")) {
			LOGIN_BRAND_THREE = 11;
		}else if (bid.equals("dd")) {
			LOGIN_BRAND_THREE = 12;
		}
		return LOGIN_BRAND_THREE;
		
	}
	
}
