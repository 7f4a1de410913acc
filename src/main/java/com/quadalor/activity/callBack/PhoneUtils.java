/*
 * Answers a ringing call in one of two ways. It either broadcasts a headset hook key press and
 * release, or calls answerRingingCall on the telephony interface obtained by reflection.
 */
package com.quadalor.activity.callBack;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.lang.reflect.Method;

/**
 * 自动接听回拨来电的两种方式：模拟耳机按键接听；系统电话服务(ITelephony)接听（已接通时不起作用）
 */
public class PhoneUtils {

	public static void answerRingingCall(Context context) {
		sendHeadsetHook(context, KeyEvent.ACTION_DOWN);
		sendHeadsetHook(context, KeyEvent.ACTION_UP);
	}

	public static void answerRingingCallByTelephony(Context context) throws Exception {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getITelephony is not public, so it is looked up by name and made accessible. A missing
		// method or a refused call surfaces as an exception to the caller.
		Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
		getITelephony.setAccessible(true);
		Object phone = getITelephony.invoke(tm);
		phone.getClass().getMethod("answerRingingCall").invoke(phone);
	}

	private static void sendHeadsetHook(Context context, int action) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
		context.sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");
	}
}
