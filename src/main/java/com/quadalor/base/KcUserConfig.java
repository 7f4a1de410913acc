/*
 * Stores and reads user settings as key-value pairs in one private SharedPreferences file. Typed
 * setters commit each write at once, and getters take defaults. Static fields hold callback call
 * times and balance-change state, and these are not persisted.
 */
package com.quadalor.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * 用户配置，保存在SharedPreferences文件PREFS_KC2011中
 */
public class KcUserConfig {
	private static final String PREFS_NAME = "PREFS_KC2011";

	/**
	 * Key names for preference entries; other code also passes literal keys such as
	 * PREFS_PHONE_NUMBER directly.
	 */
	public static final String JKEY_AGREE_SERVISE = "jkey_agree_servise";
	public static final String JKEY_YESORNOT_SHOW = "jkey_yesornot_show";
	public static final String JKEY_ISLOGOUTBUTTON = "jkey_islogoutbutton";
	public static final String JKEY_SETTING_KEYPAD_TONE = "jkey_setting_keypad_tone";
	public static final String JKEY_SETTING_AUTO_ANSWER = "jkey_setting_auto_answer";
	public static final String JKEY_SYSTEM_TIP_SHOW = "jkey_system_tip_show";
	public static final String JKEY_FIRST_START = "jkey_first_start";
	public static final String JKEY_CALL_COUNT = "jkey_call_count";
	public static final String JKEY_REPORT_CONFIGFLAG = "jkey_report_configflag";
	public static final String JKEY_MEDIA_SPEAKERON = "jkey_media_speakeron";
	public static final String JKEY_MEDIA_RINGERMODE = "jkey_media_ringermode";
	public static final String Index_Ad_Title = "index_ad_title";
	public static final String Index_Ad_Url = "index_ad_url";

	/**
	 * Read once, when the class loads.
	 */
	public static final int SDK_VERSON = Build.VERSION.SDK_INT;
	/** 回拨来电开始、结束时间（秒） */
	public static long CallBackStartTime;
	public static long CallBackEndTime;
	/** 充值后余额已变化，以及充值时间 */
	public static boolean isChangeBalance = false;
	public static long changeBalanceTime;

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setData(Context context, String key, String value) {
		// commit writes synchronously and blocks the calling thread until the file is saved; each
		// setter opens its own editor, so writes to several keys are not grouped.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void setData(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setData(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static void setData(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}

	/** 没有保存过的key返回"" */
	public static String getDataString(Context context, String key) {
		// Callers such as checkHasAccount rely on this to call length() without a null check.
		return getDataString(context, key, "");
	}

	public static String getDataString(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static boolean getDataBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static int getDataInt(Context context, String key) {
		return getDataInt(context, key, 0);
	}

	public static int getDataInt(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	/** 是否保存了帐号和密码 */
	public static boolean checkHasAccount(Context context) {
		// Both PREFS_ID_OF_KC and PREFS_PASSWORD_OF_KC must be non-empty; a saved account with an
		// empty password counts as no account.
		return getDataString(context, "PREFS_ID_OF_KC").length() > 0
				&& getDataString(context, "PREFS_PASSWORD_OF_KC").length() > 0;
	}
}
