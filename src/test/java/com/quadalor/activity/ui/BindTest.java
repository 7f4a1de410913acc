/*
 * Exercises phone verification and phone changes reached from the settings screen. The cases are
 * verifying a number after free registration, pressing the voice-code bind button twice, and
 * binding a new phone to a logged-in account. Codes are read back from the server stub. Each
 * result is checked on the server account, in KcUserConfig, or through the receivers left
 * registered.
 */
package com.quadalor.activity.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.taldara.R;
import com.quadalor.AccountTest;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.activity.sildingscreen.KcCardRegisterActivity;
import com.quadalor.base.KcUserConfig;

import stubs.server.KcServer;

public class BindTest extends AccountTest {

	@Test
	public void aFreelyRegisteredNumberIsVerifiedFromSettings() throws Exception {
		Intent reg = new Intent(app, KcCardRegisterActivity.class).putExtra("phone", "13500135000");
		// Free registration starts from KcCardRegisterActivity built with the phone extra,
		// skipping the welcome screens.
		click(Robolectric.buildActivity(KcCardRegisterActivity.class, reg).setup().get(), R.id.free_register);
		waitNext(MainActivity.class);
		KcSettingActivity settings = Robolectric.buildActivity(KcSettingActivity.class).setup().get();
		click(settings, R.id.relative_change_p);
		KcPhoneCodeActivity code = next(KcPhoneCodeActivity.class);
		assertEquals("验证手机", text(code, R.id.welcomeMainBindBtn));
		// The code screen is expected to request a code on opening, before anything is pressed.
		waitToast("获取验证码成功，请稍后查看短信！");
		// The code the server sent to the number is typed back.
		type(code, R.id.inputVerificationCodeEt, server.getCode("13500135000"));
		click(code, R.id.welcomeMainBindBtn);
		waitNext(MainActivity.class);
		assertEquals("验证手机号成功，现在马上去拨打电话吧！", toast());
		assertTrue(server.getAccount("13500135000").bound);
		// Once the account is bound, the same settings row opens KcbindChangeActivity instead of
		// the code screen.
		click(settings, R.id.relative_change_p); // verified: the row changes the number
		assertNotNull(next(KcbindChangeActivity.class));
	}

	@Test
	public void bindByVoiceCodePressedTwiceLeavesNoReceiver() throws Exception {
		login("13500135003", "abc123");
		Intent i = new Intent(app, KcPhoneCodeActivity.class).putExtra("isBind", "isBind");
		// The bottom text leads to the voice-code screen; its started intent is used to build that
		// screen.
		click(Robolectric.buildActivity(KcPhoneCodeActivity.class, i).setup().get(), R.id.tv_bt_bottom);
		ActivityController<KcPhoneCodeVoiceActivity> voice = Robolectric.buildActivity(KcPhoneCodeVoiceActivity.class, started()).setup();
		type(voice.get(), R.id.inputVerificationCodeEt, "0000");
		// The button is pressed twice, once directly and once through the helper, with a code the
		// server rejects.
		voice.get().findViewById(R.id.welcomeMainBindBtn).performClick();
		click(voice.get(), R.id.welcomeMainBindBtn);
		waitToast("验证码错误");
		// Once the screen is fully torn down, the application must hold no receiver for the
		// bind_new_phone action, despite the two presses.
		voice.pause().stop().destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.kc.logic.bind_new_phone")));
	}

	@Test
	public void settingsBindANewPhone() throws Exception {
		KcServer.Account a = login("13500135001", "abc123");
		click(Robolectric.buildActivity(KcSettingActivity.class).setup().get(), R.id.relative_change_p);
		final KcbindChangeActivity bind = next(KcbindChangeActivity.class);
		// The account's current password is required alongside the new number and its code.
		type(bind, R.id.edit_pwd, "abc123");
		type(bind, R.id.edit_new_phone, "13500135002");
		click(bind, R.id.btn_get_code);
		waitToast("获取验证码成功，请稍后查看短信！");
		type(bind, R.id.edit_vorification_code, server.getCode("13500135002"));
		click(bind, R.id.btn_bind);
		waitFor(() -> bind.isFinishing());
		// Both the server account and the stored phone preference now hold the new number.
		assertEquals("13500135002", a.phone);
		assertEquals("13500135002", KcUserConfig.getDataString(app, "PREFS_PHONE_NUMBER"));
	}
}
