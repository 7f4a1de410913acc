/*
 * Robolectric tests of what MainActivity does on and after start: the tab bar with its animated
 * underline, the guide popup and unread-notice dot, and the system notice popup and recharge tip
 * bar. They also cover opening the dial page from a dial intent, the upgrade prompt with its
 * download and notification, the once-a-day counters and the more menu. Server replies are set
 * through the FrameTest server object before the activity starts. Results are read back from
 * KcUserConfig, popup windows, dialogs and started intents. Several tests start MainActivity a
 * second time to check what the first start stored.
 */
package com.quadalor.activity.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.view.animation.*;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.quadalor.FrameTest;
import com.quadalor.activity.recharge.KcRechargeMainActivity;
import com.quadalor.activity.sildingscreen.KcWelcomeLoginActivity;
import com.quadalor.activity.ui.*;
import com.quadalor.activity.util.*;
import com.quadalor.base.KcUserConfig;
import com.taldara.R;

public class MainActivityTest extends FrameTest {

	@Test
	public void tabsGuideAndNoticeDot() throws Exception {
		// With this stored flag true, the first start shows the guide popup KcMoreToastInfoWindow.
		KcUserConfig.setData(app, "jkey_show_daohange", true);
		server.pushNotice("unread");
		startApp();
		// The unread notice has been fetched once the stored jkey_pushread turns false; true is
		// the default read when the key is unset.
		waitFor(() -> !KcUserConfig.getDataBoolean(app, "jkey_pushread", true));
		// startApp() goes through the earlier screens first, so the test waits for MainActivity to
		// be started.
		MainActivity main = waitNext(MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.image_tab_more_notice).getVisibility());
		waitFor(() -> shadowOf(app).getLatestPopupWindow() instanceof KcMoreToastInfoWindow);
		PopupWindow guide = shadowOf(app).getLatestPopupWindow();
		assertTrue(guide.isShowing());

		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		main.findViewById(R.id.text_contact).performClick();
		assertEquals(2, pager.getCurrentItem());
		// x2 and x1 are the underline's end positions for the contact and call-log tabs; the swipe
		// checks below compare against them.
		float x2 = lineX(main);
		main.findViewById(R.id.text_calllog).performClick();
		assertEquals(1, pager.getCurrentItem());
		float x1 = lineX(main);
		// A drag from x 300 to 20 moves one page forward, from 1 to 2. The underline ends within 1
		// px of where the contact tab put it.
		swipe(pager, 300, 20);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(x2, lineX(main), 1);
		// Two drags the other way step back from 2 to 1 to 0. The underline then lies left of both
		// earlier positions.
		swipe(pager, 20, 300);
		swipe(pager, 20, 300);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(lineX(main) < x1 && x1 < x2);

		// the next start: the notice was read, the guide is not shown again
		KcUserConfig.setData(app, "jkey_pushread", true);
		// This start happens with the notice marked read. The sleep and rest() give its start-up
		// work time to run before the checks.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		Thread.sleep(700);
		rest();
		assertEquals(View.GONE, again.findViewById(R.id.image_tab_more_notice).getVisibility());
		// The same guide object is still the latest popup, so the second start opened no new one.
		assertSame(guide, shadowOf(app).getLatestPopupWindow());
	}

	@Test
	public void systemNoticeAndTipBar() throws Exception {
		server.addSysMsg("新年活动", "充值送话费", "去看看", "in", "200");
		server.setRechargeTip("充值优惠", "充100送50");
		startMain();
		waitFor(() -> shadowOf(app).getLatestPopupWindow() instanceof KcSystemNoticeWindow);
		// The recharge tip from the server is stored under these two keys, and the dial page's tip
		// bar shows the same values later.
		assertEquals("充100送50", KcUserConfig.getDataString(app, "jkey_recharge_message"));
		assertEquals("充值优惠", KcUserConfig.getDataString(app, "jkey_recharge_title"));
		PopupWindow notice = shadowOf(app).getLatestPopupWindow();
		assertEquals("新年活动", text(notice.getContentView(), R.id.tv_title));
		assertEquals("充值送话费", text(notice.getContentView(), R.id.tv_content));
		// The go button closes the notice and, with the link values given to addSysMsg, opens the
		// recharge screen.
		notice.getContentView().findViewById(R.id.image_go).performClick();
		assertFalse(notice.isShowing());
		assertEquals(KcRechargeMainActivity.class.getName(), screen(started()));

		// a second notice the same day is not shown; the dial page shows the tip bar
		server.addSysMsg("又一个", "内容", "去看看", "in", "200");
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The second start is awaited through this stored flag; only after that does the test
		// check that no new notice popup appeared.
		waitFor(() -> KcUserConfig.getDataString(app, "appserver_sysmsg__flag").equals("2"));
		rest();
		assertSame(notice, shadowOf(app).getLatestPopupWindow());
		View dial = page(again, 1);
		// The tip bar joins the stored title and message as "title: message".
		assertEquals("充值优惠: 充100送50", text(dial, R.id.tv_system_tip));
		dial.findViewById(R.id.tv_detail).performClick();
		// The detail link hides the tip bar and opens KcSystemDetailActivity with the stored
		// message.
		assertEquals(View.GONE, dial.findViewById(R.id.layout_tip).getVisibility());
		assertEquals("充100送50", text(next(KcSystemDetailActivity.class), R.id.tv_msg_detail));
	}

	@Test
	public void noticeWithoutALinkOnlyCloses() throws Exception {
		// No link values are given, so the go button only closes the popup and starts nothing.
		server.addSysMsg("停机维护", "今晚维护", "知道了", null, null);
		startMain();
		waitFor(() -> shadowOf(app).getLatestPopupWindow() instanceof KcSystemNoticeWindow);
		PopupWindow notice = shadowOf(app).getLatestPopupWindow();
		notice.getContentView().findViewById(R.id.image_go).performClick();
		assertFalse(notice.isShowing());
		assertNull(started());
	}

	@Test
	public void dialIntentFillsTheDialPad() throws Exception {
		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:13900139000"));
		// Checks the manifest: MainActivity is the activity that resolves ACTION_DIAL for a tel:
		// URI.
		ResolveInfo answer = app.getPackageManager().resolveActivity(dial, 0);
		assertEquals(MainActivity.class.getName(), answer.activityInfo.name);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, dial.setClassName(app, answer.activityInfo.name)).setup().get();
		rest();
		// The number from the tel: URI lands in the dial page's number field, and the pager shows
		// that page.
		assertEquals("13900139000", text(page(main, 1), R.id.PhoneNumberView));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
	}

	@Test
	public void upgrade() throws Exception {
		// A forced upgrade whose package URL points at the test server; the notes text is what the
		// prompt dialog shows.
		server.setUpgrade("2.0", server.getUrl() + "/taldara-2.apk", "修正了一些问题", "force");
		MainActivity main = startMain();
		assertEquals("修正了一些问题", dialog());
		pressInDialog(R.id.positiveButton);
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda keep the started intent, while waitFor polls until
		// the download ends and the install intent starts.
		waitFor(() -> (install[0] = started()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The downloaded file, read from the path in the intent's data URI, holds exactly the body
		// the server sent for that path.
		assertEquals("upgrade package taldara-2.apk", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath())));

		// one prompt a day is used up; the next day "no" to a forced upgrade quits
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Moving the stored prompt day into the past makes the next start prompt again.
		KcUserConfig.setData(app, "jkey_upgrade_day", "2000-01-01");
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		assertFalse(main.isFinishing());
		// main is still alive until "no" is pressed on the forced prompt; after that both
		// MainActivity instances finish.
		pressInDialog(R.id.negativeButton);
		assertTrue(main.isFinishing() && next.isFinishing());
	}

	@Test
	public void upgradeDownloadWithoutItsLength() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0); // chunked: no Content-Length
			ex.getResponseBody().write("upgrade package".getBytes());
			ex.close();
		});
		chunked.start();
		server.setUpgrade("2.0", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/taldara-3.apk", "修正了一些问题", "force");
		startMain();
		pressInDialog(R.id.positiveButton);
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = started()) != null);
		// Even without a length header, the whole body is saved before the install intent starts.
		assertEquals("upgrade package", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath())));
		chunked.stop(0);
	}

	@Test
	public void failedUpgradeDownloadStopsItsProgress() throws Exception {
		// The package path does not exist on the test server, so the download fails.
		server.setUpgrade("2.0", server.getUrl() + "/gone", "修正了一些问题", "force");
		startMain();
		pressInDialog(R.id.positiveButton);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download's progress notification appears first. After the wait, the same single
		// notification reads 下载失败 and no longer carries FLAG_ONGOING_EVENT.
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Thread.sleep(1500);
		idle();
		Notification failed = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("下载失败", shadowOf(failed).getContentText());
		assertEquals(0, failed.flags & Notification.FLAG_ONGOING_EVENT);
		// After cancelAll and another wait no notification comes back, so the failed download
		// posts nothing further.
		nm.cancelAll();
		Thread.sleep(1500);
		idle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void dailyCounters() throws Exception {
		MainActivity main = startMain();
		// Two prompts are allowed and one is already counted, so the first call is let through and
		// the second is refused.
		KcUserConfig.setData(app, "jkey_upgradetipsnumber", "2");
		KcUserConfig.setData(app, "jkey_upgradecurrenttipsnumber", 1);
		assertTrue(main.IsNeedupgradeForTipsNumber());
		assertFalse(main.IsNeedupgradeForTipsNumber());
		// A past day starts a new count, and after the allowed call the counter reads 1.
		KcUserConfig.setData(app, "jkey_upgrade_day", "2000-01-01");
		assertTrue(main.IsNeedupgradeForTipsNumber());
		assertEquals(1, KcUserConfig.getDataInt(app, "jkey_upgradecurrenttipsnumber"));

		// isShowSystem returns true once per day and false after that, until its stored day is
		// moved back.
		assertTrue(main.isShowSystem());
		assertFalse(main.isShowSystem());
		KcUserConfig.setData(app, "jkey_system_upgrade_day", "2000-01-01");
		assertTrue(main.isShowSystem());
	}

	@Test
	public void moreMenu() throws Exception {
		MainActivity main = startMain();
		Object[][] entries = { { R.id.linear_notice, KcNoticeMsgActivity.class }, { R.id.tv_balance, KcSearchBalanceActivity.class },
				{ R.id.tv_recharge, KcRechargeMainActivity.class }, { R.id.tv_set, KcSettingActivity.class },
				{ R.id.tv_help, KcHelpCenterActivity.class }, { R.id.tv_opinion, KcFeedBackActivity.class },
				{ R.id.tv_bill, KcHtmlActivity.class } };
		View more = main.findViewById(R.id.layout_more);
		// Pressing the more button sets its background alpha to 100, and lifting restores 255.
		more.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(100, more.getBackground().getAlpha()); // pressed look
		more.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(255, more.getBackground().getAlpha());
		more.performClick();
		View items = shadowOf(app).getLatestPopupWindow().getContentView();
		// The menu header shows the logged-in account's uid and phone.
		assertEquals(account.uid + " " + account.phone, text(items, R.id.tv_name) + " " + text(items, R.id.tv_phone));
		for (Object[] e : entries) {
			// The menu is opened again for each entry, since each entry click below closes it.
			main.findViewById(R.id.layout_more).performClick();
			PopupWindow menu = shadowOf(app).getLatestPopupWindow();
			assertTrue(menu instanceof KcMorePopupWindow && menu.isShowing());
			menu.getContentView().findViewById((Integer) e[0]).performClick();
			assertFalse(menu.isShowing());
			assertEquals(((Class<?>) e[1]).getName(), screen(started()));
		}

		// without an account the bill asks to log in first
		KcUserConfig.setData(app, "PREFS_ID_OF_KC", "");
		main.findViewById(R.id.layout_more).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_bill).performClick();
		assertNull(started());
		assertEquals(main.getString(R.string.seach_bill_login_prompt), dialog());
		pressInDialog(R.id.positiveButton);
		assertEquals(KcWelcomeLoginActivity.class.getName(), screen(started()));
	}

	private static float lineX(MainActivity main) {
		// The underline's position lives in its current Animation rather than its layout, so the
		// animation is evaluated directly. It is initialized with sizes of 1, given start time 0
		// and sampled at 1000 ms, taken as its end state. The X translation of the resulting
		// matrix is returned.
		Animation a = main.findViewById(R.id.iv_bottom_line).getAnimation();
		a.initialize(1, 1, 1, 1);
		a.setStartTime(0);
		Transformation t = new Transformation();
		a.getTransformation(1000, t);
		float[] v = new float[9];
		t.getMatrix().getValues(v);
		return v[Matrix.MTRANS_X];
	}

	private static void swipe(View pager, int fromX, int toX) {
		// Sends six events 10 ms apart: DOWN at i 0, MOVE at 1 to 4 and UP at 5, with x held at
		// its end for the UP. For 300 to 20 the x values are 300, 230, 160, 90, 20, 20, all at y
		// 100.
		for (int i = 0; i <= 5; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * Math.min(i, 4) / 4, 100, 0));
		idle();
	}
}
