/*
 * Tests password recovery reached from the log-in screen. It covers the password sent by SMS, the
 * call to customer service, and the ways a request is refused. The screen's own checks produce
 * toasts at once, while server replies and network failures are waited for. The last case shows
 * one network failure giving either a toast or the network dialog, depending on a stored probe
 * state.
 */
package com.quadalor.activity.ui;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.taldara.R;
import com.quadalor.AccountTest;
import com.quadalor.activity.sildingscreen.KcWelcomeLoginActivity;
import com.quadalor.base.KcUserConfig;

public class FindPwdTest extends AccountTest {

	@Test
	public void passwordIsSentBySmsAndServiceCanBeCalled() throws Exception {
		server.addAccount("13600136000", "mine12");
		// The path runs from log-in to KcUpdatePwdActivity, whose title opens KcFindPwdActivity.
		click(Robolectric.buildActivity(KcWelcomeLoginActivity.class).setup().get(), R.id.goGetPwd);
		click(next(KcUpdatePwdActivity.class), R.id.titile_info);
		KcFindPwdActivity find = next(KcFindPwdActivity.class);
		type(find, R.id.e_acount, "13600136000");
		click(find, R.id.btn_find_pwd);
		// The success toast is the two resource strings with the phone and a line break between
		// them.
		waitToast(find.getString(R.string.find_pwd_success_1) + "13600136000\n" + find.getString(R.string.find_pwd_success_2));
		// The server's SMS to the phone must carry the account's password.
		assertTrue(server.getMessage("13600136000").contains("mine12"));
		// After one success the button is no longer clickable.
		assertFalse(find.findViewById(R.id.btn_find_pwd).isClickable());
		click(find, R.id.tv_findwrong);
		KcFindPwdServiceActivity service = next(KcFindPwdServiceActivity.class);
		// The service screen shows the number and the hours from resources, the hours after a
		// fixed label.
		assertEquals(find.getString(R.string.ap_kf_mobile), text(service, R.id.text_phone));
		assertEquals("客服时间:" + find.getString(R.string.ap_kf_time), text(service, R.id.text_time));
		click(service, R.id.layout_call);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + find.getString(R.string.ap_kf_mobile), call.getDataString());
	}

	@Test
	public void repliesAndMistakesAreToldApart() throws Exception {
		// The account exists but is marked unbound on the server.
		server.addAccount("13600136001", "mine12").bound = false;
		KcFindPwdActivity find = Robolectric.buildActivity(KcFindPwdActivity.class).setup().get();
		// Both cases are refused by the screen itself: empty input and a ten-digit number.
		String[][] cases = { { "", "findpwd_phone_null" }, { "1360013600", "findpwd_right_phonenumber" } };
		for (String[] c : cases) {
			type(find, R.id.e_acount, c[0]);
			click(find, R.id.btn_find_pwd);
			int id = find.getResources().getIdentifier(c[1], "string", "com.taldara");
			assertEquals(find.getString(id), toast());
		}
		type(find, R.id.e_acount, "13600136001");
		click(find, R.id.btn_find_pwd);
		waitToast(find.getString(R.string.find_pwd_no_bind)); // "24"
		type(find, R.id.e_acount, "13600136009");
		click(find, R.id.btn_find_pwd);
		waitToast("账号不存在"); // other codes: the server's reason
		// "-99" (no reply): its reason while the start probe found the network, else the network dialog
		KcUserConfig.setData(app, "jkey_url_port", "http://127.0.0.1:1");
		click(find, R.id.btn_find_pwd);
		waitToast("网络连接失败，请检查你的网络!");
		assertNull(started());
		// With the probe state set to 100, the same failure opens KcDialogActivity instead. Toasts
		// are reset first so that toast() can prove none was shown.
		KcUserConfig.setData(app, "jkey_testaccesspointstate", 100);
		ShadowToast.reset();
		click(find, R.id.btn_find_pwd);
		KcDialogActivity dialog = waitNext(KcDialogActivity.class);
		assertTrue(dialog.getIntent().getBooleanExtra("NetworkError", false));
		assertNull(toast());
	}
}
