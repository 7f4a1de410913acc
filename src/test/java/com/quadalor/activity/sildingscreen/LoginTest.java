/*
 * Drives the log-in screen end to end against the server stub that the base class holds. It covers
 * a successful log-in from the welcome screen, the terms line, and each way a log-in is refused.
 * Success is checked through the values stored in KcUserConfig, the push channel's session value
 * and the bill page addresses. Refusals are checked through the toast, dialog and started-screen
 * helpers.
 */
package com.quadalor.activity.sildingscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.taldara.R;
import com.quadalor.AccountTest;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.activity.ui.KcHtmlActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.util.KcUtil;

public class LoginTest extends AccountTest {

	@Test
	public void logInStoresTheAccountAndReachesMain() throws Exception {
		// The account must exist on the server before the screen sends the log-in; its uid is kept
		// so it can be compared with what the app stores.
		String uid = server.addAccount("13900139000", "abc123").uid;
		click(startApp(KcWelcomeNewMainActivity.class), R.id.welcome_login_ll);
		KcWelcomeLoginActivity login = next(KcWelcomeLoginActivity.class);
		type(login, R.id.welcome_logon, "13900139000");
		type(login, R.id.welcome_logon_pwd, "abc123");
		click(login, R.id.welcome_manual_login_btn);
		waitNext(MainActivity.class);
		// All three preference keys are checked right after MainActivity opens, so they must
		// already be written by the time it appears.
		assertEquals(uid, KcUserConfig.getDataString(app, "PREFS_ID_OF_KC"));
		assertEquals("13900139000", KcUserConfig.getDataString(app, "PREFS_PHONE_NUMBER"));
		assertEquals("abc123", KcUserConfig.getDataString(app, "PREFS_PASSWORD_OF_KC"));
		assertTrue(login.isFinishing());
		// the push channel logs in for the account, a notice pushed now arrives, and the bill pages are the account's
		waitFor(() -> KcUserConfig.getDataString(app, "tcpsid").length() > 0);
		// The notice is pushed only after tcpsid is set, so the push channel is already logged in
		// when the notice is sent.
		server.pushNotice("欢迎回来");
		waitFor(() -> KcUtil.noticeViewList.size() == 1);
		// The address is the server URL plus /call_log.html?uid= plus the account's uid; it is
		// waited for because it is written some time after the log-in.
		waitFor(() -> KcUserConfig.getDataString(app, "call_log").equals(server.getUrl() + "/call_log.html?uid=" + uid));
		assertEquals(server.getUrl() + "/account_log.html?uid=" + uid, KcUserConfig.getDataString(app, "account_log"));
	}

	@Test
	public void termsLineLeadsInToTheTermsLink() {
		KcWelcomeLoginActivity login = Robolectric.buildActivity(KcWelcomeLoginActivity.class).setup().get();
		// The lead-in text and the link text sit in two separate views; only their concatenation
		// forms the whole line.
		assertEquals("登录即表示同意《服务条款》", text(login, R.id.tv_url_view) + text(login, R.id.service_terms_1));
		login.findViewById(R.id.service_terms_1).performClick();
		assertEquals("服务协助", text(next(KcHtmlActivity.class), R.id.sys_title_txt));
	}

	@Test
	public void mistakesAndRefusalsGetTheirOwnMessages() throws Exception {
		server.addAccount("13900139001", "abc123");
		final KcWelcomeLoginActivity login = Robolectric.buildActivity(KcWelcomeLoginActivity.class).setup().get();
		// The screen refuses each of these before sending any request, so the toast is read at
		// once rather than waited for: an empty account, a five-digit account, an empty password
		// and a five-character password.
		String[][] cases = { { "", "abc123", "请输入账号" }, { "13900", "abc123", "帐号格式错误" }, { "13900139001", "", "请输入密码" },
				{ "13900139001", "abc12", "密码位数不对" } };
		for (String[] c : cases) {
			type(login, R.id.welcome_logon, c[0]);
			type(login, R.id.welcome_logon_pwd, c[1]);
			click(login, R.id.welcome_manual_login_btn);
			// The account/password pair is the assertion message, so a failure names the case that
			// broke.
			assertEquals(c[0] + "/" + c[1], c[2], toast());
		}
		// an unknown account: the server's reason
		type(login, R.id.welcome_logon, "13900139009");
		type(login, R.id.welcome_logon_pwd, "abc123");
		click(login, R.id.welcome_manual_login_btn);
		// This input passes the screen's checks, so the refusal comes back from the server and has
		// to be waited for.
		waitToast("账号不存在");
		// a wrong password ("3"): the screen's own dialog
		type(login, R.id.welcome_logon, "13900139001");
		type(login, R.id.welcome_logon_pwd, "abc124");
		click(login, R.id.welcome_manual_login_btn);
		waitFor(() -> login.getString(R.string.input_pwd_fail_info)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// None of the failed attempts stores a uid or starts another screen.
		assertEquals("", KcUserConfig.getDataString(app, "PREFS_ID_OF_KC"));
		assertNull(started());
	}
}
