/*
 * Covers registration from the welcome screen: entering the phone twice, free registration, a
 * refused card key, a phone that already has an account, the screen's own phone checks, and keypad
 * tones. Two private helpers walk the common path from app start to the phone screen and then on
 * to KcCardRegisterActivity, so each test begins where its case differs. Results are read from the
 * server stub's accounts, stored KcUserConfig values, toasts, dialogs and the receivers registered
 * with the application.
 */
package com.quadalor.activity.sildingscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import com.taldara.R;
import com.quadalor.AccountTest;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.activity.ui.KcUpdatePwdActivity;
import com.quadalor.activity.util.CustomDialog;
import com.quadalor.base.KcUserConfig;
import com.quadalor.util.KcUtil;

public class RegisterTest extends AccountTest {

	/** From the start: welcome, "register", the phone typed twice, "next". */
	private KcWelcomePhoneActivity enterPhone(String phone) throws Exception {
		click(startApp(KcWelcomeNewMainActivity.class), R.id.welcome_main_register_btn);
		KcWelcomePhoneActivity screen = next(KcWelcomePhoneActivity.class);
		type(screen, R.id.edit_phone, phone);
		type(screen, R.id.edit_phone_sure, phone);
		// Both fields get the same number; phoneMistakesAreToldApart shows that a differing
		// confirmation is refused.
		click(screen, R.id.btn_next);
		return screen;
	}

	/**
	 * The test waits for card registration instead of expecting it at once, because the phone
	 * screen moves on only after checking the number, as the existing-phone case shows.
	 */
	private KcCardRegisterActivity toCardRegister(String phone) throws Exception {
		enterPhone(phone);
		return waitNext(KcCardRegisterActivity.class);
	}

	@Test
	public void freeRegistrationStoresTheAccountLogsInAndReachesMain() throws Exception {
		KcCardRegisterActivity reg = toCardRegister("13800138000");
		assertEquals("手机号码：13800138000", text(reg, R.id.tv_phone));
		click(reg, R.id.free_register);
		waitNext(MainActivity.class);
		// The uid is read from the app's store and must match the server's account for the phone.
		// Because no password is typed here, the stored password must be the one the server holds
		// for that uid.
		String uid = KcUserConfig.getDataString(app, "PREFS_ID_OF_KC");
		assertEquals(server.getAccount("13800138000").uid, uid);
		assertEquals(server.getAccount(uid).pwd, KcUserConfig.getDataString(app, "PREFS_PASSWORD_OF_KC"));
		assertEquals("13800138000", KcUserConfig.getDataString(app, "PREFS_PHONE_NUMBER"));
		// the log-in that follows is handled by the screen, which has the push channel log in for the account
		waitFor(() -> KcUserConfig.getDataString(app, "tcpsid").length() > 0);
		server.pushNotice("欢迎使用");
		waitFor(() -> KcUtil.noticeViewList.size() == 1);
		// After the log-in that follows registration, no receiver for the no_bind_login action may
		// remain registered with the application.
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			assertFalse(w.intentFilter.hasAction("com.kc.logic.no_bind_login"));
	}

	@Test
	public void aCardKeyIsRefusedWithTheServersReason() throws Exception {
		KcCardRegisterActivity reg = toCardRegister("13800138001");
		click(reg, R.id.card_register_btn);
		// An empty key is refused by the screen with its own string, which is read at once.
		assertEquals(reg.getString(R.string.regiter_input_card_null), toast());
		// Eleven digits give the wrong-key message. Twelve digits pass the screen's check and
		// reach the server, whose refusal text is waited for.
		type(reg, R.id.card_pwd, "12345678901");
		click(reg, R.id.card_register_btn);
		assertEquals(reg.getString(R.string.regiter_input_card_wrong), toast());
		type(reg, R.id.card_pwd, "123456789012");
		click(reg, R.id.card_register_btn);
		waitToast("充值卡注册未完成：本服务不受理付款");
		// The refusal creates no account on the server and stores no uid.
		assertNull(server.getAccount("13800138001"));
		assertEquals("", KcUserConfig.getDataString(app, "PREFS_ID_OF_KC"));
	}

	@Test
	public void anExistingPhoneLeadsToTheLogInOffer() throws Exception {
		server.addAccount("13800138002", "abc123");
		KcWelcomePhoneActivity screen = enterPhone("13800138002");
		// The dialog appears only after the number has been checked, so the test waits until a
		// CustomDialog is the latest dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertEquals("您是老用户,无需注册，请直接登录！", dialog());
		pressInDialog(R.id.positiveButton);
		KcWelcomeLoginActivity login = next(KcWelcomeLoginActivity.class);
		// Spaces are stripped before comparing, so only the digits pre-filled into the log-in
		// field must match.
		assertEquals("13800138002", text(login, R.id.welcome_logon).replace(" ", ""));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void phoneMistakesAreToldApart() throws Exception {
		KcWelcomePhoneActivity screen = Robolectric.buildActivity(KcWelcomePhoneActivity.class).setup().get();
		// The cases are, in order: both fields empty; ten digits; eleven digits starting with 2; a
		// confirmation that differs in its last digit. Each case names a string resource, which is
		// looked up by name and compared with the toast.
		String[][] cases = { { "", "", "wel_input_phone_null" }, { "1380013800", "1380013800", "wel_input_phone_wrong" },
				{ "23800138000", "23800138000", "wel_input_phone_wrong_1" },
				{ "13800138000", "13800138009", "wel_input_phone_sure_wrong" } };
		for (String[] c : cases) {
			type(screen, R.id.edit_phone, c[0]);
			type(screen, R.id.edit_phone_sure, c[1]);
			click(screen, R.id.btn_next);
			int id = screen.getResources().getIdentifier(c[2], "string", "com.taldara");
			assertEquals(screen.getString(id), toast());
		}
		// None of the cases starts a new screen.
		assertNull(started());
	}

	@Test
	public void keypadTonesPlayWhenTheSettingIsOn() throws Exception {
		// The keypad-tone setting is switched on before any of the three screens is built.
		KcUserConfig.setData(app, KcUserConfig.JKEY_SETTING_KEYPAD_TONE, true);
		Class<?>[] screens = { KcWelcomePhoneActivity.class, KcCardRegisterActivity.class, KcUpdatePwdActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// Every screen gets the same phone extra, so all three can be built by the same line.
			Intent intent = new Intent(app, screens[i]).putExtra("phone", "13800138000");
			click(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get(), R.id.keyboard_btn_01);
			// Played tones add up across screens, so after screen i the expected count is i + 1:
			// 1, then 2, then 3.
			final int played = i + 1;
			waitFor(() -> ShadowToneGenerator.getPlayedTones().size() == played);
		}
	}
}
