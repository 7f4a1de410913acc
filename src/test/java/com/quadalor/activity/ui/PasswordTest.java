/*
 * Covers password reset and change against the stub server. The update screen collects phone and
 * new password and hands over to the SMS-code screen, which can switch to a voice-code screen. A
 * correct code changes the server's password and closes the chain of screens. forgotPassword walks
 * the route from the welcome screen and returns only after the code screen's send toast, so
 * callers can then read the code with server.getCode. Other tests check the update screen's
 * validation order and custom keypad, and the code screen's replies to an empty code, a wrong code
 * and an unregistered number.
 */
package com.quadalor.activity.ui;

import static org.junit.Assert.*;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.taldara.R;
import com.quadalor.AccountTest;
import com.quadalor.activity.sildingscreen.KcWelcomeLoginActivity;
import com.quadalor.activity.sildingscreen.KcWelcomeNewMainActivity;
import com.quadalor.base.KcUserConfig;

public class PasswordTest extends AccountTest {

	/**
	 * Types all three fields and presses submit; the validation test reuses one screen for every
	 * case, so each call overwrites the previous values.
	 */
	private static void fill(KcUpdatePwdActivity screen, String phone, String pwd, String again) {
		type(screen, R.id.edit_pwd_phone, phone);
		type(screen, R.id.edit_pwd_new, pwd);
		type(screen, R.id.edit_pwd_again, again);
		click(screen, R.id.btn_update_pwd);
	}

	/** From the start: log-in, "forgot password", phone and new password, then the SMS-code screen, its code sent. */
	private KcPhoneCodeActivity forgotPassword(String phone, String pwd) throws Exception {
		// The account must exist before the reset, and its old password is what the tests later
		// compare against.
		server.addAccount(phone, "old123");
		click(startApp(KcWelcomeNewMainActivity.class), R.id.welcome_login_ll);
		click(next(KcWelcomeLoginActivity.class), R.id.goGetPwd);
		fill(next(KcUpdatePwdActivity.class), phone, pwd, pwd);
		KcPhoneCodeActivity code = next(KcPhoneCodeActivity.class);
		// Waiting for this toast ensures the server has issued the code before the caller asks for
		// it.
		waitToast("获取验证码成功，请稍后查看短信！");
		return code;
	}

	@Test
	public void forgottenPasswordIsResetBySmsCode() throws Exception {
		final String phone = "13700137000";
		KcPhoneCodeActivity code = forgotPassword(phone, "new456");
		// Read from the static field right after the code screen opened, so the test can later
		// check that the update screen was finished too.
		KcUpdatePwdActivity update = KcUpdatePwdActivity.instance;
		// the countdown: "获取验证码" in white, then the seconds
		final Button get = (Button) code.findViewById(R.id.getVerificationCodeBtn);
		// The button label becomes a Spanned only once the countdown starts; before that it is
		// plain text.
		waitFor(() -> get.getText() instanceof Spanned);
		Spanned label = (Spanned) get.getText();
		ForegroundColorSpan[] spans = label.getSpans(0, label.length(), ForegroundColorSpan.class);
		// Two colour spans, one for the label and one for the seconds; the first must be opaque
		// white, 0xFFFFFFFF.
		assertEquals(2, spans.length);
		assertEquals(0xFFFFFFFF, spans[0].getForegroundColor());
		type(code, R.id.inputVerificationCodeEt, server.getCode(phone));
		click(code, R.id.welcomeMainBindBtn);
		waitNext(KcWelcomeLoginActivity.class);
		assertEquals(code.getString(R.string.updatepwd_change_success), toast());
		assertTrue(update.isFinishing() && code.isFinishing());
		assertEquals("new456", server.getAccount(phone).pwd);
	}

	@Test
	public void forgottenPasswordIsResetByVoiceCodeAndBothCodeScreensClose() throws Exception {
		final String phone = "13700137003";
		KcPhoneCodeActivity code = forgotPassword(phone, "new456");
		// tv_bt_bottom switches from the SMS code to a code delivered by call.
		click(code, R.id.tv_bt_bottom);
		KcPhoneCodeVoiceActivity voice = next(KcPhoneCodeVoiceActivity.class);
		click(voice, R.id.getVerificationCodeBtn);
		waitToast("获取验证码成功，请等待来电！");
		type(voice, R.id.inputVerificationCodeEt, server.getCode(phone));
		click(voice, R.id.welcomeMainBindBtn);
		waitNext(KcWelcomeLoginActivity.class);
		assertEquals("new456", server.getAccount(phone).pwd);
		assertTrue(voice.isFinishing() && code.isFinishing());
	}

	@Test
	public void passwordIsChangedFromSettingsByVoiceCode() throws Exception {
		final String phone = "13700137001";
		login(phone, "old123");
		click(Robolectric.buildActivity(KcSettingActivity.class).setup().get(), R.id.relative_update_pwd);
		KcUpdatePwdActivity update = next(KcUpdatePwdActivity.class);
		fill(update, phone, "new789", "new789");
		KcPhoneCodeActivity code = next(KcPhoneCodeActivity.class);
		waitToast("获取验证码成功，请稍后查看短信！");
		click(code, R.id.tv_bt_bottom);
		KcPhoneCodeVoiceActivity voice = next(KcPhoneCodeVoiceActivity.class);
		click(voice, R.id.getVerificationCodeBtn);
		waitToast("获取验证码成功，请等待来电！");
		// The voice request reaches the server as a message with this prefix, which tells it apart
		// from the SMS request.
		assertTrue(server.getMessage(phone).startsWith("语音验证码"));
		type(voice, R.id.inputVerificationCodeEt, server.getCode(phone));
		click(voice, R.id.welcomeMainBindBtn);
		waitFor(() -> voice.isFinishing());
		assertEquals("new789", server.getAccount(phone).pwd);
		// A change made from settings also updates the locally saved password under
		// PREFS_PASSWORD_OF_KC.
		assertEquals("new789", KcUserConfig.getDataString(app, "PREFS_PASSWORD_OF_KC"));
		assertTrue(update.isFinishing() && code.isFinishing());
	}

	@Test
	public void updateScreenChecksItsFieldsAndItsKeypadComesBack() throws Exception {
		KcUpdatePwdActivity screen = Robolectric.buildActivity(KcUpdatePwdActivity.class).setup().get();
		// Each row holds phone, new password, repeat, and the name of the string resource expected
		// as a toast. The rows are an empty phone, a 10-digit number, an 11-digit number not
		// starting with 1, an empty new password, a five-character password, and two mismatches,
		// one differing only in letter case.
		String[][] cases = { { "", "a", "a", "wel_input_phone_null" }, { "1370013700", "a", "a", "wel_input_phone_wrong" },
				{ "23700137000", "a", "a", "wel_input_phone_wrong_1" }, { "13700137000", "", "abc123", "updatepwd_newpwd_notnull" },
				{ "13700137000", "abc12", "abc12", "login_hint_again_newpwd" },
				{ "13700137000", "abc123", "ABC123", "updatepwd_pwd_notsame" },
				{ "13700137000", "abc123", "abc124", "updatepwd_pwd_notsame" } };
		for (String[] c : cases) {
			fill(screen, c[0], c[1], c[2]);
			// The expected text is looked up by resource name at run time, so a renamed string
			// breaks this lookup rather than the comparison.
			int id = screen.getResources().getIdentifier(c[3], "string", "com.taldara");
			assertEquals(screen.getString(id), toast());
		}
		// No case may pass validation, so no code screen may have been opened.
		assertNull(next(KcPhoneCodeActivity.class));
		View keyboard = screen.findViewById(R.id.layout_keyboard);
		click(screen, R.id.keyboard_btn_hide);
		assertEquals(View.GONE, keyboard.getVisibility());
		// Tapping a password field brings the hidden keypad back.
		click(screen, R.id.edit_pwd_new);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
	}

	@Test
	public void codeScreenRepliesAndMistakes() throws Exception {
		server.addAccount("13700137002", "old123");
		android.content.Intent i = new android.content.Intent(app, KcPhoneCodeActivity.class)
				.putExtra("phoneNumber", "13700137002").putExtra("pwd", "new123").putExtra("isBind", "findPwd");
		KcPhoneCodeActivity code = Robolectric.buildActivity(KcPhoneCodeActivity.class, i).setup().get();
		waitToast("获取验证码成功，请稍后查看短信！");
		click(code, R.id.welcomeMainBindBtn);
		// Submitting with an empty code field is rejected with bind_input_proving.
		assertEquals(code.getString(R.string.bind_input_proving), toast());
		// Picks a code that cannot match the real one: 0001 if the server's code happens to be
		// 0000, otherwise 0000.
		type(code, R.id.inputVerificationCodeEt, "0000".equals(server.getCode("13700137002")) ? "0001" : "0000");
		click(code, R.id.welcomeMainBindBtn);
		waitToast("验证码错误");
		// A wrong code must leave the old password in place.
		assertEquals("old123", server.getAccount("13700137002").pwd);
		// "39": the phone is no account; the screen tells the reason and closes
		i.putExtra("phoneNumber", "13700137009");
		final KcPhoneCodeActivity none = Robolectric.buildActivity(KcPhoneCodeActivity.class, i).setup().get();
		waitToast("该号码未注册");
		assertTrue(none.isFinishing());
	}
}
